package norvatec.cp;

/**
 * The fields are package-private, so only classes in norvatec.cp see them.
 */
public class IOHeader
{
  int ControlCode;
  int ReturnCode;
  int ControllerId;
  int Length;
  int TimeOut;
  int HeaderLength;
  byte Signature_0;
  byte Signature_1;
  byte Signature_2;
  byte Signature_3;
  byte Signature_4;
  byte Signature_5;
  byte Signature_6;
  byte Signature_7;
}
