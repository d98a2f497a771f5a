/*
 * Holds one attached drive's controller-reported fields and its 256-word ATA IDENTIFY data, and
 * turns them into the text a status view shows. GetShort and GetLong read one or two words from
 * IdentifyData, and the Get* methods decode bits of those words into capacity, mode, cache and
 * SMART strings, which GetConfiguration gathers into one block. The card must be set through
 * SetCard before the channel scan, and channel must be set through SetChannel or found by
 * GetChannelNumber or GetChannelRelativeID before GetDeviceName runs. The supported-mode list is
 * cached in AllModesSupported and dropped by assign when new data is copied in.
 */
package norvatec.entity;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;

import norvatec.cp.FirmwareHandler;
import norvatec.cp.SystemSetting;
import norvatec.ui.SIISprintf;

public class DeviceClass extends SiIEntity {
    public int DeviceIndex;
    public int Flags;
    public int ControllerId;
    public int MaxIntXferSize;
    public short XferModeLimit;
    public int ChannelSpeed;
    public byte PathId;
    public byte TargetId;
    public byte XferMode;
    public byte LunCount;
    /**
     * One IDENTIFY word per element, of which only the low 16 bits are read, since GetShort and
     * GetLong mask with 0xffff. Indexes follow the ATA word numbers: for example, words 10-19 hold
     * the serial, 23-26 the firmware and 27-46 the model.
     */
    public int[] IdentifyData = new int[256];
    public CardClass card;
    public ChannelClass channel;
    /**
     * Read only by GetATAVer; nothing in this class derives it from IdentifyData.
     */
    public int verATA;
    public boolean IsSpare = false;
    /**
     * Both stay -1 until a channel scan in GetChannelNumber or GetChannelRelativeID finds this
     * device.
     */
    public int ChannelRelativeID = -1;
    public int ChannelNumber = -1;

    /**
     * Cached mode names, fastest first, filled by GetAllModeSupported; GetModeSupported reads only
     * element 0.
     */
    Vector AllModesSupported = new Vector();

    public DeviceClass(int DeviceIndex) {
        this.DeviceIndex = DeviceIndex;
    }

    /**
     * Left-pads a hex string with zeros to four characters, so "1F" becomes "001F"; a string of
     * four or more characters comes back unchanged.
     */
    private String AlignHex(String nt) {
        String z = "";
        int ll = nt.length();

        for (int i = ll; i < 4; i++) {
            z = z + "0";
        }
        z += nt;
        return z;
    }

    /**
     * verATA 6 gives "ATA/ATAPI-6"; any value of 2 or less, including the default 0, gives the
     * pre-ATA-2 label.
     */
    public String GetATAVer() {
        String drv_info = "preATA/ATAPI-2";
        if (verATA > 2)
            drv_info = "ATA/ATAPI-" + Integer.toString(verATA);
        return drv_info;
    }

    /**
     * Word 53 bit 2 marks word 88 (Ultra DMA) valid, bit 1 marks word 64 (advanced PIO) valid, and
     * word 49 bit 8 marks DMA support. The result joins the cached names with commas, for example
     * "UDMA-5,UDMA-4,MDMA-2,PIO-4,PIO-3,PIO-2,PIO-1,PIO-0". PIO-0 is always added, so the list is
     * never empty and substring(1) only drops the leading comma.
     */
    String GetAllModeSupported() {
        short TranslationFieldsValid = GetShort(IdentifyData, 53);
        short UltraDMASupport = GetShort(IdentifyData, 88);
        short MultiWordDMASupport = GetShort(IdentifyData, 63);
        short AdvancedPIOModes = GetShort(IdentifyData, 64);
        byte PioCycleTimingMode = (byte) ((IdentifyData[51] >> 8) & 0xff);
        short MajorRevision = GetShort(IdentifyData, 80);
        short Capabilities = GetShort(IdentifyData, 49);
        boolean ataVer3Plus=false;
        String modes = "";
        // The list is built only while empty, and assign() clears it, so it reflects the
        // current IdentifyData. Entries are added fastest first: UDMA
        // descending, then MDMA, then PIO.
        if (AllModesSupported.size() == 0) {
            // Compares word 80 as a number, not as a bit mask: any value above 4 enables the Ultra
            // DMA check.
            if (MajorRevision>4)
                ataVer3Plus = true;
            /*
             * Gather Ultra DMA modes supported.
             */
            if (ataVer3Plus && (TranslationFieldsValid & 4) > 0) {
                if ((UltraDMASupport & FirmwareHandler.WINRAID_K_UDMA_MODE6)>0) {
                    AllModesSupported.add("UDMA-6");
                }
                if ((UltraDMASupport & FirmwareHandler.WINRAID_K_UDMA_MODE5)>0) {
                    AllModesSupported.add("UDMA-5");
                }
                if ((UltraDMASupport & FirmwareHandler.WINRAID_K_UDMA_MODE4)>0) {
                    AllModesSupported.add("UDMA-4");
                }
                if ((UltraDMASupport & FirmwareHandler.WINRAID_K_UDMA_MODE3)>0) {
                    AllModesSupported.add("UDMA-3");
                }
                if ((UltraDMASupport & FirmwareHandler.WINRAID_K_UDMA_MODE2)>0) {
                    AllModesSupported.add("UDMA-2");
                }
                if ((UltraDMASupport & FirmwareHandler.WINRAID_K_UDMA_MODE1)>0) {
                    AllModesSupported.add("UDMA-1");
                }
                if ((UltraDMASupport & FirmwareHandler.WINRAID_K_UDMA_MODE0)>0) {
                    AllModesSupported.add("UDMA-0");
                }
            }

            /*
             * Check if the drive supports multiword DMA modes.
             */
            if ((Capabilities & 0x100)>0) {
                if ((MultiWordDMASupport & FirmwareHandler.WINRAID_K_MULTI_MODE2)>0) {
                    AllModesSupported.add("MDMA-2");
                }
                if ((MultiWordDMASupport & FirmwareHandler.WINRAID_K_MULTI_MODE1)>0) {
                    AllModesSupported.add("MDMA-1");
                }
                if ((MultiWordDMASupport & FirmwareHandler.WINRAID_K_MULTI_MODE0)>0) {
                    AllModesSupported.add("MDMA-0");
                }
            }

            /*
             * Check if the drive supports PIO modes 3 and 4.
             */
            if ((TranslationFieldsValid & 2)>0) {
                if ((AdvancedPIOModes & 2)>0) {
                    AllModesSupported.add("PIO-4");
                }
                if ((AdvancedPIOModes & 1)>0) {
                    AllModesSupported.add("PIO-3");
                }
            }

            /*
             * The high byte of identify word 51 (PIO data transfer cycle timing)
             * gives the lower PIO modes; PIO mode 0 is always listed.
             */
            if ((PioCycleTimingMode & 2)>0) {
                AllModesSupported.add("PIO-2");
                AllModesSupported.add("PIO-1");
            } else {
                if ((PioCycleTimingMode & 1)>0) {
                    AllModesSupported.add("PIO-1");
                }
            }
            AllModesSupported.add("PIO-0");
        }
        // Each name gets a leading comma, so the built string starts with one that the return
        // strips.
        for (int i = 0; i < AllModesSupported.size(); i++)
            modes += "," + (String) AllModesSupported.elementAt(i);
        return modes.substring(1, modes.length());
    }

    public String GetBytesInt() {
        return Integer.toString(MaxIntXferSize);
    }

    /**
     * Picks a sector count, then divides by 2048 so that each 2048 sectors of 512 bytes count as
     * one MB, truncating. For example, 2,097,152 sectors gives "1024 MB".
     */
    public String GetCapacity() {
        // calculate drive capacity in MB

        short MajorRevision = GetShort(IdentifyData, 80);
        short MinorRevision = GetShort(IdentifyData, 81);
        // Words 100-103 form a 64-bit value, low word first, with GetLong joining each pair the
        // same way.
        long Max48BitLba = GetLong(IdentifyData, 100) + (GetLong(IdentifyData, 102) << 32);
        long UserAddressableSectors = GetLong(IdentifyData, 60);
        long CurrentSectorCapacity = GetLong(IdentifyData, 57);
        short CommandSetsSupported2 = GetShort(IdentifyData, 83);
        short Capabilities = GetShort(IdentifyData, 49);
        long Capacity = 0;
        short ataVersion = 0;

        // Word 80 is read as a signed short, so an all-ones word becomes -1 and, like any value
        // below 4, yields version 0.
        if (MajorRevision < 4 || MajorRevision == 0xffff) {
            ataVersion = 0;
        } else {
            // Takes the highest set bit from 14 down to 3 as the version: word 80 = 0x007E gives
            // 6. If none of those bits is set, the loop ends at 2.
            for (ataVersion = 14; ataVersion > 2; ataVersion--) {
                if ((MajorRevision & (1 << ataVersion))>0) {
                    break;
                }
            }
        }

        // The 48-bit count is used only for version 6 or later with word 83 bit 10 set. It reads
        // words 100-103 and adds one.
        if ((ataVersion > 5) && (CommandSetsSupported2 & 0x400) > 0) {
            Capacity = Max48BitLba + 1;
        } else {
            // Word 49 bit 9 selects the LBA count in words 60-61; otherwise words 57-58 supply the
            // count.
            if ((Capabilities & 0x0200)>0) {
                Capacity = UserAddressableSectors;
            } else {
                Capacity = CurrentSectorCapacity;
            }
        }
        Capacity /= 2048;
        // add mb unit
        return Long.toString(Capacity) + " MB";
    }

    /**
     * When no channel is linked, scans the card's channels in order and links the first whose
     * device list holds this device, storing both positions; card must be set. If SetChannel
     * linked a channel, no scan runs and the stored value is returned, which is -1 unless an
     * earlier scan set it. If no channel holds the device, channel stays null and the next call
     * scans again.
     */
    public int GetChannelNumber() {
        if (channel == null) {
            int j = -1;
            int i = -1;
            ArrayList chans = card.GetChannels();
            for (ListIterator lst = chans.listIterator(); lst.hasNext();) {
                i++;
                ChannelClass ch = (ChannelClass) lst.next();
                ArrayList devs = ch.GetDevices();
                j = devs.indexOf(this);
                if (j >= 0) {
                    channel = ch;
                    break;
                }
            }
            ChannelNumber = i;
            ChannelRelativeID = j;
        }
        return ChannelNumber;
    }

    /**
     * Runs the same scan as GetChannelNumber but returns the device's position inside its
     * channel's list; either call fills both fields.
     */
    public int GetChannelRelativeID() {
        if (channel == null) {
            int j = -1;
            int i = -1;
            ArrayList chans = card.GetChannels();
            for (ListIterator lst = chans.listIterator(); lst.hasNext();) {
                i++;
                ChannelClass ch = (ChannelClass) lst.next();
                ArrayList devs = ch.GetDevices();
                j = devs.indexOf(this);
                if (j >= 0) {
                    channel = ch;
                    break;
                }
            }
            ChannelNumber = i;
            ChannelRelativeID = j;
        }
        return ChannelRelativeID;
    }

    /**
     * The eleven %s slots are filled in array order, so a new line in fmt needs its getter
     * inserted at the same position. GetDeviceName inside requires channel to be set.
     */
    public String GetConfiguration() {
        String fmt
                = "                %s Device Information -\n" +
                    "                        Mode                %s\n" +
                    "                        Serial Number       %s\n" +
                    "                        Firmware Version    %s\n" +
                    "                        ATA Version         %s\n" +
                    "                        Media Type          %s\n" +
                    "                        Current Mode        %s\n" +
                    "                        Look-ahead          %s\n" +
                    "                        Write cache         %s\n" +
                    "                        Capacity            %s\n" +
                    "                        IdentifyData        \n%s\n";
        // print in the Mode, SerialNuber, etc..
        return SIISprintf.sprintf(fmt, new Object[]{GetDeviceName(),
                            GetName(),
                            GetSerial(),
                            GetFirmwareVer(),
                            GetATAVer(),
                            GetMediaType(),
                            GetMode(),
                            GetLookAhead(),
                            GetWriteCache(),
                            GetCapacity(),
                            GetIdentifyStr()});
    }

    /**
     * Position 0 in the channel's device list is Master and position 1 is Slave, and later
     * positions follow the same parity. channel must be non-null.
     */
    public String GetDeviceName() {
        int index = channel.GetDevices().indexOf(this);
        return index % 2 == 0 ? "Master" : "Slave";
    }

    /**
     * Words 27-46 hold the model text. The last IdeFixString argument is 1 on Linux and 0
     * elsewhere, and the result is trimmed.
     */
    public String GetDiskName() {
        if (SystemSetting.LinuxOS) {
            return EventCollector.IdeFixString(IdentifyData, 27, 20, 1).trim();
        } else {
            return EventCollector.IdeFixString(IdentifyData, 27, 20, 0).trim();
        }
    }

    /**
     * Reads the four firmware words 23-26, with the same per-OS flag as GetDiskName.
     */
    public String GetFirmwareVer() {
        if (SystemSetting.LinuxOS) {
            return EventCollector.IdeFixString(IdentifyData, 23, 4, 1).trim();
        } else {
            return EventCollector.IdeFixString(IdentifyData, 23, 4, 0).trim();
        }
    }

    /**
     * Builds a 16-by-16 hex dump of all 256 words. Each row starts with the index of its first
     * word (the last row begins "00F0"), and every word is padded to four hex digits.
     */
    public String GetIdentifyStr() {
        String space = "                        ";
        String fmt = "%s%s    %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s  %s\n";
        String str = "";

        for (int i = 0; i < 16; i++)
            str += SIISprintf.sprintf(fmt, new Object[]{space,
                               AlignHex(Integer.toHexString(i * 16).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 0]).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 1]).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 2]).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 3]).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 4]).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 5]).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 6]).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 7]).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 8]).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 9]).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 10]).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 11]).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 12]).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 13]).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 14]).toUpperCase()),
                               AlignHex(Integer.toHexString(IdentifyData[i * 16 + 15]).toUpperCase())});
        return str;
    }

    /**
     * Returns, for example, "Channel 1 Device" when channel is second in the card's list.
     */
    public String GetLocation() {
        return "Channel " + card.GetChannels().indexOf(channel) + " Device";
    }

    /**
     * Joins two words low word first: data[index]=0x5678 and data[index+1]=0x1234 give 0x12345678.
     * Masking keeps the result non-negative.
     */
    long GetLong(int[] data, int index) {
        long value = 0;
        value = (data[index + 1] & 0xffff);
        value <<= 16;
        value += (data[index] & 0xffff);
        return value;
    }

    /**
     * Word 82 bit 6 says look-ahead is supported and word 85 bit 6 says it is on; the enabled bit
     * is checked only when the feature is supported.
     */
    public String GetLookAhead() {
        String answer;
        // check if read lookahead is supported and enabled.
        if ((IdentifyData[82] & 0x0040)!=0)
            if ((IdentifyData[85] & 0x0040)!=0)
                // for normal status
                answer = ObjectFactory.getString("DEVICE_LOOKAHEAD_ENABLE");
            else
                answer = ObjectFactory.getString("DEVICE_LOOKAHEAD_DISENABLE");
        else {
            // display unsupported message
            answer = ObjectFactory.getString("DEVICE_LOOKAHEAD_UNSUPPORT");
        }
        return answer;
    }

    /**
     * Flags bits are tested in the order 0x0004, 0x0002, 0x0010, so the first set bit decides;
     * with none set, the fourth label is used.
     */
    public String GetMediaType() {
        String type;
        if ((Flags & 0x0004)!=0)
            type = ObjectFactory.getString("DEVICE_MEDIA_TYPE1");
                    else if ((Flags & 0x0002)!=0)
                        type = ObjectFactory.getString("DEVICE_MEDIA_TYPE2");
                        else if ((Flags & 0x0010)!=0)
                            type = ObjectFactory.getString("DEVICE_MEDIA_TYPE3");
                        else
                            type = ObjectFactory.getString("DEVICE_MEDIA_TYPE4");
        return type;
    }

    /**
     * Flags 0x0020 wins over 0x0010. The number is XferMode without a dash, as in "UDMA5", unlike
     * the "UDMA-5" names in the supported list.
     */
    public String GetMode() {
        String mode ;
        if ((Flags & 0x0020)!=0)
                    mode = "UDMA" + Integer.toString(XferMode);
                else if ((Flags & 0x0010)!=0)
                    mode = "MDMA" + Integer.toString(XferMode);
                    else
                        mode = "PIO" + Integer.toString(XferMode);
        return mode;
    }

    /**
     * Maps the fastest supported mode onto one scale: PIO 0-4 stay 0-4, MDMA 0-2 become 5-7, and
     * UDMA 0-6 become 8-14, so "UDMA-5" gives 13. Element 0 always exists after
     * GetAllModeSupported, since PIO-0 is always added.
     */
    public int GetModeSupported() {
        if (AllModesSupported.size() == 0)
            GetAllModeSupported();

        String m = (String) AllModesSupported.elementAt(0);
        int s = m.indexOf("-");
        int i = Integer.parseInt(m.substring(s + 1, m.length()));
        if (m.indexOf("UDMA") >= 0)
            i += 8;
        else if (m.indexOf("MDMA") >= 0)
            i += 5;
        return i;
    }

    public String GetName() {
        return ObjectFactory.getString("DEVICE_NODE") + " " + TargetId;
    }

    /**
     * Reads the ten serial words 10-19, with the same per-OS flag as GetDiskName.
     */
    public String GetSerial() {
        if (SystemSetting.LinuxOS) {
            return EventCollector.IdeFixString(IdentifyData, 10, 10, 1).trim();
        } else {
            return EventCollector.IdeFixString(IdentifyData, 10, 10, 0).trim();
        }
    }

    /**
     * Keeps the low 16 bits as a signed short, so words at or above 0x8000 become negative; bit
     * tests on the result are unaffected.
     */
    short GetShort(int[] data, int index) {
        return (short)(data[index] & 0xffff);
    }

    /**
     * Word 82 bit 0 is SMART support and word 85 bit 0 is SMART enabled. Unsupported drives give
     * the literal "N/A" rather than a resource string.
     */
    public String GetSmartEnable() {
        String answer;
        if ((IdentifyData[82] & 0x0001)!=0) {
                  if ((IdentifyData[85] & 0x0001)!=0)
                      // for normal status
                      answer = ObjectFactory.getString("DEVICE_SMART_YES");
                  else
                      answer = ObjectFactory.getString("DEVICE_SMART_NO");
        } else {
            // display unsupported message
            answer = "N/A";
        }
        return answer;
    }

    /**
     * Asks the firmware for status only when SMART is both supported and enabled; every other case
     * returns "N/A" without a call.
     */
    public String GetSmartStatus() {
        String answer;
        if ((IdentifyData[82] & 0x0001)!=0) {
                  if ((IdentifyData[85] & 0x0001)!=0)
                      // for normal status
                      answer = FirmwareHandler.smtGetDeviceStatus(card, DeviceIndex);
                  else
                      answer = "N/A";
        } else {
            // display unsupported message
            answer = "N/A";
        }
        return answer;

    }

    public String GetSmartSupport() {
        return (IdentifyData[82] & 0x0001)!=0 ? ObjectFactory.getString("DEVICE_SMART_YES"): ObjectFactory.getString("DEVICE_SMART_NO");
    }

    /**
     * Word 82 bit 5 is write-cache support and word 85 bit 5 its enabled state, tested in the same
     * nesting as GetLookAhead.
     */
    public String GetWriteCache() {
        String answer;
        if ((IdentifyData[82] & 0x0020)!=0)
            if ((IdentifyData[85] & 0x0020)!=0)
                // for normal status
                answer = ObjectFactory.getString("DEVICE_LOOKAHEAD_ENABLE");
            else
                answer = ObjectFactory.getString("DEVICE_LOOKAHEAD_DISENABLE");
        else
            // display unsupported message
            answer = ObjectFactory.getString("DEVICE_LOOKAHEAD_UNSUPPORT");
        return answer;
    }

    /**
     * A device counts as a RAID member when the shared RioArrayAssociateDevice instance returns a
     * non-null array for it.
     */
    public boolean IsInRaidSet() {
        RioArrayAssociateDevice associate = RioArrayAssociateDevice.getInstance();
        return associate.QueryArray(this) != null;
    }

    public void SetCard(CardClass c) {
        card = c;
    }

    public void SetChannel(ChannelClass chan) {
        channel = chan;
    }

    /**
     * Copies the scalar fields and all 256 identify words by value, and drops the cached mode
     * list. card, channel, verATA, IsSpare and the channel indexes are left untouched.
     */
    public void assign(DeviceClass dev) {
        DeviceIndex = dev.DeviceIndex;
        Flags = dev.Flags;
        ControllerId = dev.ControllerId;
        MaxIntXferSize = dev.MaxIntXferSize;
        XferModeLimit = dev.XferModeLimit;
        PathId = dev.PathId;
        TargetId = dev.TargetId;
        XferMode = dev.XferMode;
        LunCount = dev.LunCount;
        for (int i = 0; i < 256; i++) {
            IdentifyData[i] = dev.IdentifyData[i];
        }
        AllModesSupported.clear();

    }

    /**
     * Gives, for example, "0:3" for controller 0 and device index 3; devices with the same pair
     * produce the same key.
     */
    public String getDeviceKey() {
        return "" + this.ControllerId + ":" + this.DeviceIndex;
    }
}
