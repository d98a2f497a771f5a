/*
 * Public-field holder grouping card and device indexes with byte path and target IDs.
 */
package norvatec.cp;

public class RioAddSpareDriveClass {
	public int devIdx;
	public int cardIdx;	
	public byte PathId;
	public byte TargetId;
}
