package norvatec.cp;

// RIO Add member structure
public class RioAddMemberClass
{
    public int  cardIdx;   // application controller index
    /**
     * arrayIdx and devIdx are signed bytes, so indexes above 127 read as negative.
     */
    public byte arrayIdx;	// Array Idx
    public byte devIdx; 	// Device Idx
}
