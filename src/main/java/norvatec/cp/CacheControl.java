package norvatec.cp;

/**
 * Holds one device's cache settings; the fields are public and are not checked.
 */
public class CacheControl
{
	public int     cardIdx;			// controller index
	public String  DevName;	    // Full qualified device name
	public int     DeviceIndex;		// Device Idx in the device list
	public byte    PathId;			// Pathid from RIO Controller
	public byte    TargetId;		// TargetId from RIO Controller
	public byte    ReadCache;		// Read Cache policy
	public byte    CacheFlags;		// Cache flags
}
