/*
 * Holds one short activity value for each of channels 0 to 3.
 */
package norvatec.cp;

public class DevicesActivity
{
  public short    Chan0Activities;
  public short    Chan1Activities;
  public short    Chan2Activities;
  public short    Chan3Activities;
}
