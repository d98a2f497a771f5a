package norvatec.cp;

/**
 * Holds the request values for enabling or disabling spare use on an array.
 */
public class RioEnableSpareClass {
	public byte ctrllerIdx;
	public byte arrayIdx;
	public byte enableDisable;
}
