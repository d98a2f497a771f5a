/*
 * Public-field holder of an int card index with byte array and member indexes.
 */
package norvatec.cp;

public class RioRemoveMemberClass {
	public byte arrayIdx;
	public int cardIdx;
	public byte memIdx;
}
