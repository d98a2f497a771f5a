/*
 * Represents one member of an array block and keeps a reference to the owning block, because the
 * member's displayed state depends on the block's state, its type and, for type 3, on another
 * member in the same block. GetMbrState first picks a state index, sometimes replacing the stored
 * memState with 6, and then maps that index to a display string. assign and equals copy and
 * compare the five data fields only.
 */
package norvatec.entity;

public class RioArrayMemberClass
{
    public short memState;
    public byte memIdx;
    public byte DevIdx;
    public byte Percent;
    public byte RebuildRate;
    /**
     * These pad bytes are neither copied by assign nor compared by equals.
     */
    byte pad_0, pad_1, pad_2;
    int ControllerId;
    RioArrayBlockClass block;

    /**
     * blk must be non-null, since its ControllerId is read here and its fields are read later by
     * GetMbrState.
     */
    public RioArrayMemberClass(RioArrayBlockClass blk)
    {
        block = blk;
        ControllerId = blk.ControllerId;
    }

    public String GetMbrState()
    {
        String stateName="";
        int idxState;

        // In a failed set, failed members of mirrored sets are shown as nonmembers
        if(block.arrayState == 4)
        {
            // For type 2 every member of a state-4 block shows as index 6, whatever its own
            // memState.
            if(block.arrayType == 2)
            {
                idxState = 6;
            }
            else if (block.arrayType == 3)
            {
                if(memState == 1)
                {
                    int idxStriped = (memIdx & 0x1);
                    int idxMirror = (memIdx & 0x2);
                    // Keeps bit 0 of memIdx and flips bit 1 to find the partner member: memIdx 0
                    // gives 0 + 2 = 2, and memIdx 3 gives 1 + 0 = 1, pairing 0 with 2 and 1 with
                    // 3. Higher bits are dropped, so memIdx 5 also gives 3, and block.members must
                    // hold at least that many entries.
                    int mirrorIdxInSet = idxStriped + (idxMirror ^ 0x2);

                    // A state-1 member whose partner is in state 2 is shown as index 6; otherwise
                    // it keeps its own state.
                    if( block.members[mirrorIdxInSet].memState == 2)
                    {
                        idxState = 6;
                    }
                    else
                    {
                        idxState = memState;
                    }
                }
                else
                {
                    // In a type-3 state-4 block, a member in state 2 is shown as index 6.
                    if(memState == 2)
                    {
                        idxState = 6;
                    }
                    else
                    {
                        idxState = memState;
                    }
                }
            }
            else
            {
                idxState = memState;
            }
        }
        else
        {
            idxState = memState;
        }

        // Indices 1 to 6 map to RAID_MEMBER_STATE1 to 6; 0 or any other value maps to
        // RAID_MEMBER_STATE0.
        switch (idxState)
        {
            case 0x0001:
            	  stateName = ObjectFactory.getString("RAID_MEMBER_STATE1");
                break;

            case 0x0002:
            	  stateName = ObjectFactory.getString("RAID_MEMBER_STATE2");
                break;

            case 0x0003:
            	  stateName = ObjectFactory.getString("RAID_MEMBER_STATE3");
                break;

            case 0x0004:
            	  stateName = ObjectFactory.getString("RAID_MEMBER_STATE4");
                break;

            case 0x0005:
            	  stateName = ObjectFactory.getString("RAID_MEMBER_STATE5");
                break;

            case 0x0006:
            	  stateName = ObjectFactory.getString("RAID_MEMBER_STATE6");
                break;

            default:
            	  stateName = ObjectFactory.getString("RAID_MEMBER_STATE0");
                break;
        }

        return stateName;
    }

    public void assign(RioArrayMemberClass rio)
    {
        // block and ControllerId are left untouched, so the copy stays bound to the block it was
        // created with.
        memState = rio.memState;
        memIdx = rio.memIdx;
        Percent = rio.Percent;
        RebuildRate = rio.RebuildRate;
        DevIdx = rio.DevIdx;
    }

    public boolean equals(Object o)
    {
    	  RioArrayMemberClass mem=(RioArrayMemberClass)o;
        // Casts without a type check, so o must be a RioArrayMemberClass; block and pad bytes are
        // not compared.
        return (memState == mem.memState && memIdx == mem.memIdx && DevIdx == mem.DevIdx && Percent == mem.Percent && RebuildRate == mem.RebuildRate);
    }

}
