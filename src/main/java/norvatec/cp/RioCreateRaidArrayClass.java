/*
 * Public-field holder for an array's card index, byte settings and per-member path, target and
 * list arrays, which stay null until assigned.
 */
package norvatec.cp;

public class RioCreateRaidArrayClass {
	public int cardIdx;
	public byte raidType;
	public byte stripeSize;
	public byte numMembers;
	public byte arrayIdx;
	public byte controlParam;
	public byte[] pathid;
	public byte[] targetid;
	public byte[] memberList;
}
