/*
 * Holds an identifier split into a 32-bit part, two 16-bit parts and eight bytes, and tests two of
 * them for equality field by field.
 */
package norvatec.cp;

public class EventGUID
{
  public long     Data1;
  public short    Data2;
  public short    Data3;
  public byte     Data4[];
  
  public EventGUID()
  {
    Data4 = new byte[8];
  }
  
  public EventGUID(int data1, int data2, int data3, int data4_0, int data4_1, int data4_2, int data4_3,
                     int data4_4, int data4_5, int data4_6, int data4_7)
  {
    // Data1 is widened from int, so -1 stays -1 rather than 4294967295; the casts keep only the
    // low bits, so 0x1FFFF becomes short -1 and 255 becomes byte -1.
    Data1 = data1;
    Data2 = (short)data2;
    Data3 = (short)data3;
    Data4 = new byte[8];
    Data4[0] = (byte)data4_0;
    Data4[1] = (byte)data4_1;
    Data4[2] = (byte)data4_2;
    Data4[3] = (byte)data4_3;
    Data4[4] = (byte)data4_4;
    Data4[5] = (byte)data4_5;
    Data4[6] = (byte)data4_6;
    Data4[7] = (byte)data4_7;
  }
  
  /**
   * Returns true only when all eleven fields match; it reports equality, not ordering, and needs
   * other and both Data4 arrays non-null with at least eight bytes.
   */
  public boolean compareTo(EventGUID other)
  {
    if (Data1 != other.Data1)
      return false;
    if (Data2 != other.Data2)
      return false;
    if (Data3 != other.Data3)
      return false;
    if (Data4[0] != other.Data4[0])
      return false;
    if (Data4[1] != other.Data4[1])
      return false;
    if (Data4[2] != other.Data4[2])
      return false;
    if (Data4[3] != other.Data4[3])
      return false;
    if (Data4[4] != other.Data4[4])
      return false;
    if (Data4[5] != other.Data4[5])
      return false;
    if (Data4[6] != other.Data4[6])
      return false;
    if (Data4[7] != other.Data4[7])
      return false;
    return true;
  }
}
