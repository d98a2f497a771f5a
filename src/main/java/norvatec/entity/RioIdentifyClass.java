/*
 * Wraps a 256-word identify buffer together with an array index and flags, and derives display
 * values from fixed word positions. GetConfiguration produces a hex dump of all words, getCapacity
 * combines words 100 and 101, and the SMART methods test bit 0 of words 82 and 85. GetSmartStatus
 * also asks FirmwareHandler for a status using this object's controller id and array index. Text
 * fields come from EventCollector.IdeFixString at fixed offsets, and assign and equals copy and
 * compare the index, the flags and all 256 words.
 */
package norvatec.entity;

import norvatec.cp.FirmwareHandler;
import norvatec.ui.SIISprintf;

public class RioIdentifyClass
{
    public byte arrayIdx;
    public byte arrayFlags;
    public byte pad0;
    public byte pad1;
    /**
     * Every method reads this buffer at constant offsets, and assign and equals walk exactly 256
     * entries, so a replacement array must hold at least 256.
     */
    public int[] IdentifyData = new int[256];
    public int ControllerId;

    public RioIdentifyClass(int ctrller)
    {
        this.ControllerId = ctrller;
    }

    /**
     * Left-pads with zeros to four characters: "1A" becomes "001A". Strings of four or more
     * characters come back unchanged, so a negative word whose hex text has eight digits keeps all
     * eight.
     */
    private String AlignHex(String val)
    {
        int i;
        String hex = "";

        for (i = val.length(); i < 4; i++)
        {
            hex = hex + "0";
        }

        return hex + val;

    }

    // Hex dump of the identify data, 16 words per line
    public String GetConfiguration()
    {
        String space = "                        ";
        String fmt = "%s%s    %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s\n";
        String str = "";
        int i;

        // Sixteen rows of sixteen words cover all 256 entries; the first column is the row's
        // starting offset in hex, so row 2 shows "0020".
        for (i = 0; i < 16; i++)
        {
            str += SIISprintf.sprintf(fmt,
               new Object[] {
                   space,
                   AlignHex(Integer.toHexString(i * 16).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 0]).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 1]).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 2]).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 3]).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 4]).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 5]).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 6]).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 7]).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 8]).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 9]).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 10]).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 11]).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 12]).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 13]).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 14]).toUpperCase()),
                   AlignHex(Integer.toHexString(this.IdentifyData[(i * 16) + 15]).toUpperCase())
               });
        }

        // The title line goes above the rows, separated by a newline.
        return SIISprintf.sprintf("%s\n%s", new Object[] { "                Identify Data -", str });
    }

    public String GetMode()
    {
        // Uses the same arguments as getName (offset 27, length 20), so both methods return the
        // same text.
        return EventCollector.IdeFixString(IdentifyData, 27, 20, 1).trim();
    }

    // Bit 0 of word 82 tells SMART support, bit 0 of word 85 tells whether it is enabled
    public String GetSmartEnable()
    {
        String result;

        if ((this.IdentifyData[82] & 0x0001) != 0)
        {
            result = ((this.IdentifyData[85] & 0x0001) != 0) ? "Yes" : "No";
        }
        else
        {
            result = "N/A";
        }

        return result;
    }

    public String GetSmartStatus()
    {
        String status;

        // Firmware is queried only when bit 0 is set in both word 82 and word 85; otherwise the
        // result is "N/A" without a call.
        if ((this.IdentifyData[82] & 0x0001) != 0)
        {
            if((this.IdentifyData[85] & 0x0001) != 0)
            {
                // The status is looked up by controller id and arrayIdx, not from the identify
                // words.
                status = FirmwareHandler.smtGetRioStatus(this.ControllerId,this.arrayIdx);
            }
            else
            {
                status = "N/A";
            }
        }
        else
        {
            status = "N/A";
        }

        return status;
    }

    public String GetSmartSupport()
    {
        String str;

        if ((this.IdentifyData[82] & 0x0001) != 0)
        {
            str = "Yes";
        }
        else
        {
            str = "No";
        }

        return str;
    }

    public void assign(RioIdentifyClass rio)
    {
        arrayIdx = rio.arrayIdx;
        // pad0, pad1 and ControllerId are not copied, so the target keeps its own controller id.
        arrayFlags = rio.arrayFlags;

        for (int i = 0; i < 256; i++)
            IdentifyData[i] = rio.IdentifyData[i];
    }

    public boolean equals(Object o)
    {
    	  // null or any other type gives false before the cast.
    	  if (!(o instanceof RioIdentifyClass))
    	      return false;
    	  RioIdentifyClass rio=(RioIdentifyClass)o;
        boolean result = (arrayIdx == rio.arrayIdx && arrayFlags == rio.arrayFlags);

        if (result)
        {
            for (int i = 0; i < 256; i++)
            {
                if (IdentifyData[i] != rio.IdentifyData[i]) return false;
            }

            return true;
        }
        else
            return false;
    }

    public String getCapacity()
    {
        long lastBlock ;
        // Word 100 supplies the low 16 bits and word 101 the high 16. The 0xFFFF masks drop any
        // sign extension from the int values. Example: word 100 = 0x0000 and word 101 = 0x0010
        // give 0x100000 = 1048576 blocks.
        lastBlock  = ((long)(IdentifyData[100] & 0xFFFF))
                           | (((long)(IdentifyData[101] & 0xFFFF)) << 16);

         long maxLenFor48Bit = 0xFFFFFFFFL;
        if (lastBlock > maxLenFor48Bit)
        {
            lastBlock = maxLenFor48Bit;
        }
        String strLen;

        // Continuing the example, 1048576 / 2 = 524288 KB, which is above 1024, so the result is
        // 524288 / 1024 = "512MB". Values up to 1024 KB stay in KB, and integer division truncates
        // any remainder.
        lastBlock /= 2;  // 512-byte blocks to KBytes
        if (lastBlock > 1024)
        {
            strLen = Long.toString(lastBlock / 1024) + "MB";
        }
        else
        {
            strLen = Long.toString(lastBlock ) + "KB";
        }

        return strLen;
    }

    public String getMetaVer()
    {
        // Reads 4 words starting at word 23.
        return EventCollector.IdeFixString(IdentifyData, 23, 4, 1).trim();
    }
    
    public String getName()
    {
    	  return EventCollector.IdeFixString(IdentifyData, 27, 20, 1).trim();
    }
}
