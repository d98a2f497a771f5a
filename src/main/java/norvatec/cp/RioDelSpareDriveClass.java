package norvatec.cp;

/**
 * Holds the request values for deleting a spare drive; every field is public and unchecked.
 */
public class RioDelSpareDriveClass {
	public int cardIdx;
	public int devIdx;
}
