/*
 * Public-field holder pairing int card and array indexes with a byte rate.
 */
package norvatec.cp;

public class RioRebuildRate {
	public int cardIdx;    
	public int arrayIdx; 
	public byte rate;   
}
