/*
 * Holds one array block's codes, flags, stripe size and member list, tied at construction to a
 * RAIDArraySet whose controller id it copies. GetConfiguration formats each member's indices and
 * state through SIISprintf, and the get methods turn stored codes into display strings. assign
 * makes a deep copy in which each new member is bound to this block, so member state lookups read
 * this block's fields. equals compares the scalar fields first, then the members pairwise.
 */
package norvatec.entity;

import norvatec.ui.SIISprintf;

public class RioArrayBlockClass
{
    public byte arrayLoc;
    public short arrayState;
    public byte arrayType;
    public short flags;
    public byte numMembers;
    public RioArrayMemberClass[] members;
    public long stripeSize;
    public byte pad;
    int ControllerId;
    RAIDArraySet array;

    /**
     * getLocation indexes this table directly by arrayLoc, so only values 0 to 3 have an entry;
     * any other value throws ArrayIndexOutOfBoundsException.
     */
    static String location[] = { ObjectFactory.getString("RAID_SET_LOCATION1"), ObjectFactory.getString("RAID_SET_LOCATION2"), ObjectFactory.getString("RAID_SET_LOCATION3"), ObjectFactory.getString("RAID_SET_LOCATION4") };
    /**
     * No members are created here, so members stays null until it is set from outside or by
     * assign.
     */
    RioArrayBlockClass(RAIDArraySet ary)
    {
        array = ary;
        ControllerId = ary.ControllerId;
    }

    public String GetConfiguration()
    {
        String MbrConfig;
        int i;
        MbrConfig = "                Members information -\n";
        String fmtMbr = "                        Member index        %d\n                        Device index        %d\n                        Member state        %s\n";

        // Needs members to be non-null; each member adds three indented lines, and an empty array
        // leaves only the header line.
        for (i = 0; i < this.members.length; i++)
        {
            MbrConfig += SIISprintf.sprintf(fmtMbr, new Object[] {

                new Integer(this.members[i].memIdx),
                new Integer(this.members[i].DevIdx),
                (this.members[i].GetMbrState())
            });
        }

        return MbrConfig;
    }

    public int GetRebuildRate()
    {
        if (this.members == null) return 0;

        // Only member 0 is read, so a non-null array must hold at least one entry.
        return this.members[0].RebuildRate;
    }

    public void assign(RioArrayBlockClass rio)
    {
        arrayLoc = rio.arrayLoc;
        arrayState = rio.arrayState;
        arrayType = rio.arrayType;
        flags = rio.flags;
        numMembers = rio.numMembers;
        stripeSize = rio.stripeSize;

        // The array length comes from rio.members.length, not from numMembers. Each copy is
        // constructed with this as its block, so its ControllerId and GetMbrState lookups come
        // from this block rather than from rio's.
        members = new RioArrayMemberClass[rio.members.length];
        for (int i = 0; i < rio.members.length; i++)
        {
            members[i] = new RioArrayMemberClass(this);
            members[i].assign(rio.members[i]);
        }
    }

    public boolean equals(Object o)
    {
    	  RioArrayBlockClass rio=(RioArrayBlockClass)o;
        // pad, ControllerId and array are not part of the comparison.
        boolean result = (arrayLoc == rio.arrayLoc && arrayState == rio.arrayState && arrayType == rio.arrayType && flags == rio.flags && numMembers == rio.numMembers && stripeSize == rio.stripeSize);

        if (result)
        {
            // Checking lengths first keeps the pairwise loop below within both arrays.
            if (members.length != rio.members.length) return false;

            for (int i = 0; i < members.length; i++)
                if (!members[i].equals(rio.members[i])) return false;

            return true;
        }
        else
            return false;
    }

    public String getLocation()
    {
        //-- RAID Set Location:
        return location[arrayLoc];
    }

    public String getMemberCount()
    {
        // Reports the stored numMembers value, which may differ from members.length.
        return Byte.toString(numMembers);
    }

    public String getRaidType()
    {
    	  String result="";
    	
        // Example: arrayType 2 gives "Mirrored Set"; any code other than 1, 2 or 3 gives
        // "Unknown".
        switch (arrayType)
        {
            case 1:
                result = "Striped Set";
                break;

            case 2:
                result = "Mirrored Set";
                break;

            case 3:
                result = "Mirrored Striped Set";
                break;

            default:
                result = "Unknown";
                break;
        }

        return result;
    }

    public boolean getSpareEnable()
    {
        // Only bit 0 of flags counts; flags 0x0005 gives true and 0x0004 gives false.
        if ((flags & 0x0001) != 0)
            return true;
        else
            return false;
    }

    public String getState()
    {
        String stateName="";

        // Each case is a single bit, so a combined value such as 0x0003 matches none and falls to
        // RAID_SET_STATE5.
        switch (arrayState)
        {
            case 0x0001:
            	  stateName = ObjectFactory.getString("RAID_SET_STATE1");
                break;

            case 0x0002:
            	  stateName = ObjectFactory.getString("RAID_SET_STATE2");
                break;

            case 0x0004:
            	  stateName = ObjectFactory.getString("RAID_SET_STATE3");
                break;

            case 0x0008:
            	  stateName = ObjectFactory.getString("RAID_SET_STATE4");
                break;

            default:
            	  stateName = ObjectFactory.getString("RAID_SET_STATE5");
                break;
        }

        return stateName;
    }

}
