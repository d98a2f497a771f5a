/*
 * Public-field holder of three byte indexes: cardIdx, arrayIdx and locIdx.
 */
package norvatec.cp;

public class RioDeleteArrayClass {
	public byte cardIdx;
	public byte arrayIdx;
	public byte locIdx;
}
