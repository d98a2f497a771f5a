/*
 * Public-field holder of a device's mode, maxmode, int indexes and display name.
 */
package norvatec.cp;

public class SetTransferMode {
	public int mode;
	public int devIdx;
	public int cardIdx;
	public String devName;
	public int maxmode;
}
