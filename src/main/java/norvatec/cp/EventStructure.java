/*
 * Holds one event record, including its GUID, severity, time, text and a fixed 44-byte data block;
 * the constructor creates an empty GUID.
 */
package norvatec.cp;

public class EventStructure
{
  public int       SeqNumber;
  public int       Size;
  public int       ControllerId;
  public int       Severity;
  public EventGUID EventGuid;
  public int       InstanceIdx;
  public long      Time;
  public byte      cData[] = new byte[44];
  public String    Description;
  
  public EventStructure()
  {
    EventGuid = new EventGUID();
  }
}
