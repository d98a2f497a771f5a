/*
 * Models one adapter: public chip, PCI, driver and spare-device fields that callers fill in, plus
 * lists of ChannelClass and RAIDArraySet objects and a RIO version record. GetConfiguration builds
 * a nested text report by formatting the card's own fields through SIISprintf and appending each
 * channel's and each array's GetConfiguration output. GetDevices flattens every channel's devices
 * into one list. AdapterId is shown minus one in both GetName and the report, so it is treated as
 * 1-based there.
 */
package norvatec.entity;

import java.util.ArrayList;
import java.util.ListIterator;

import norvatec.ui.SIISprintf;

public class CardClass extends SiIEntity
{
	private static final int DRIVER_TYPE_STANDARD = 0x01;
	private static final int DRIVER_TYPE_RAID     = 0x04;
	
	public int AdapterId;
	public byte[] ManagementPath = new byte[128];
	public String FileVersion = "";
    public String ModifiedDate = "";	
    public int IrqNumber;
	public int PciBusNum;
	public int PciDevNum;
	public int ChipRevision;	
	public int ChipType;	    
    public int DriverType;
	public int TargetsPerChannel;
	public int ChannelCount;
	/**
	 * Replaced together with SpareDevCount by setSpareDev.
	 */
	public int[] SpareDevIdx;
	public int SpareDevCount;
	public int Status;
	
	
	VersionDriverClass DriverVersion;
	/**
	 * The getters hand out these live lists, so changes a caller makes to them change the card.
	 */
	ArrayList Channels;  
	ArrayList RAIDSets;    
	private VersionRioClass RioVersion;
	
	/**
	 * The index becomes AdapterId, and the driver version starts at 0.0.
	 */
	public CardClass(int index)
	{
		super();
		DriverVersion = new VersionDriverClass();
		Channels = new ArrayList();
		RAIDSets = new ArrayList();
		RioVersion = new VersionRioClass();
		AdapterId = index;
		DriverVersion.Major = 0;
		DriverVersion.Minor = 0;
	}
	
	public void AddChannelOnCard(ChannelClass channel)
	{
		Channels.add(channel);
	}
	
	/**
	 * Inserts at a position; ArrayList throws IndexOutOfBoundsException if index is greater than
	 * the current size.
	 */
	public void AddRAIDSetOnCard(int index, RAIDArraySet set) {		
        RAIDSets.add(index, set);
	}

	public void AddRAIDSetOnCard(RAIDArraySet set) {
        RAIDSets.add(set);
	}
	
    public ArrayList GetChannels()
    {
        return Channels;
    }
    
    public String GetChipType()
    {
        // Hex in upper case, e.g. ChipType 0x3112 gives "SI-3112".
        return "SI-"+Integer.toHexString(ChipType).toUpperCase();
    }
    
    public String GetChipVersion()
    {
        // A fixed prefix, not padding: revision 2 gives "0002" but 12 gives "00012".
        return "000"+ChipRevision;        
    }
    
    public String GetConfiguration()
    {
		ListIterator	lstChan;
        
		String ChannelConfig = "";
		// Each channel block is preceded by a blank line.
		for(lstChan = Channels.listIterator(); lstChan.hasNext(); )
        {
            ChannelClass chan = (ChannelClass)lstChan.next();
            ChannelConfig = ChannelConfig +"\n\n"+ chan.GetConfiguration();
        }

		String fmtRio = "        RIO information -\n                Major revision         %s\n                Minor revision         %s\n                Array conflicts        %s\n                Number of sets         %d\n";

		// GetRAIDSet() returns the same list iterated below, so the count matches the appended
		// array blocks.
		String RioConfig = SIISprintf.sprintf(fmtRio,
				new Object[] { getRioMajorVersion(), getRioMinorVersion(),
						getRioConflict(), new Integer(GetRAIDSet().size()) });

		ListIterator lstRio;
		
		for (lstRio = RAIDSets.listIterator(); lstRio.hasNext();) {
			RAIDArraySet ary = (RAIDArraySet) lstRio.next();
			RioConfig = RioConfig + "\n\n" + ary.GetConfiguration();
		}
		
        String fmt = "Adapter %d Information -\n" +
		             "        Chip Model        %s\n" +
		             "        Chip Revision     %s\n" +
		             "        Chip Type         %s\n" +
		             "        Driver Status     %s\n" +
                     "        Major Version     %d\n" +
                     "        Minor Version     %d\n" +
                     "        File Version      %s\n" +
                     "        File Date         %s\n" +
                     "        PCI IRQ           %d\n" +
		             "        PCI Bus Number    %d\n" +
                     "        PCI Device Number %d\n%s\n%s";    
		
        // Arguments follow the order of the %d and %s slots in fmt; the channel and RIO blocks
        // fill the last two %s.
        return SIISprintf.sprintf(fmt, new Object[] { new Integer(getCardIndex() - 1),
				GetChipType(), GetChipVersion(), GetDriverType(), GetStatus(),
				new Integer(GetDriverVersion().Major), new Integer(GetDriverVersion().Minor),
				GetFileVersion(), GetModifiedDate(), new Integer(GetIrqNumber()),
				new Integer(GetPciBusNum()), new Integer(GetPciDevNum()),
				ChannelConfig,RioConfig});
    }
    
    /**
     * A fresh list on each call, ordered by channel and then by device, but holding the same
     * device objects.
     */
    public ArrayList GetDevices()
    {
        ListIterator lst = Channels.listIterator();
        ArrayList dlst = new ArrayList();
        
        while (lst.hasNext())
        {
            ChannelClass chan = (ChannelClass) lst.next();
            dlst.addAll(chan.GetDevices());
        }
        return dlst;
    }
    
    public String GetDriverType()
    {
        // Only the standard value is tested, so any other DriverType, including 0, reads as
        // "RAID".
        return (DriverType == DRIVER_TYPE_STANDARD)? "Standard": "RAID";
    }
    
    public VersionDriverClass GetDriverVersion()
    {
        return DriverVersion;
    }
	public String GetFileVersion()
	{
		return FileVersion;
	}
    public String GetIdeManagement()
    {
        // Major and minor joined with a dot, e.g. 1 and 2 give "1.2".
        return ""+DriverVersion.Major+"."+DriverVersion.Minor;
    }
    
    public int GetIrqNumber()
    {
        return IrqNumber;
    }
    public String GetModifiedDate()
	{
		return ModifiedDate;
	}
    public String GetName()
    {
        // E.g. ChipType 0x3112 with AdapterId 1 gives "SI-3112U-0".
        return "SI-"+Integer.toHexString(ChipType).toUpperCase()+ "U-"+ (AdapterId - 1);
        
    }
    
    public int GetPciBusNum()
    {
        return PciBusNum;
    }
    
	public int GetPciDevNum()
	{
		return PciDevNum;
	}
	
    /**
     * Linear scan that returns the first array whose index matches, or null if none does.
     */
    public RAIDArraySet GetRAIDSet(int aryIdx) {
		for (int i=0; i<RAIDSets.size(); i++) {
			if (((RAIDArraySet)RAIDSets.get(i)).getArrayIndex() == aryIdx)
				return (RAIDArraySet) RAIDSets.get(i);			
		}
		return null;
	}

	public ArrayList GetRAIDSet() {
		return RAIDSets;
	}
	
	public String GetStatus()    
	{
        return new Integer(Status).toString();
	}
	
    public void RemoveDeviceOnCard(DeviceClass device)
    {
        ListIterator lst = Channels.listIterator();
        
        while (lst.hasNext())
        {
            ChannelClass chan = (ChannelClass) lst.next();
            if (chan.RemoveDeviceOnChannel(device))
                break;
        }
    }
    
    public void RemoveRAIDArraySetOnCard(RAIDArraySet set) {
		// Removes by equals; nothing happens if the set is absent.
		RAIDSets.remove(set);
	}	
	
    
    public int getCardIndex() {
        return AdapterId;
    }
    public String getRioConflict(){
   	 // Any nonzero Flags value reports "YES".
   	 return (RioVersion.Flags !=0)?"YES":"NO";
   }
	public String getRioMajorVersion(){
		   return Integer.toString(RioVersion.Major);
	   }
	public String getRioMinorVersion(){
	   return Integer.toString(RioVersion.Minor);
	}  
	public int[] getSpareDevIndex(){
		return SpareDevIdx;
	}
	public VersionRioClass getVersion() {
		return RioVersion;
	}
	
	public void setSpareDev(int Count, int[] DevIdx) {
		
		if (DevIdx == null) {
			SpareDevCount=0;
			SpareDevIdx = null;			
		}		
		// Copies the first Count entries into a new array, so DevIdx must hold at least Count of
		// them; Count 0 gives an empty array.
		SpareDevIdx=new int[Count];
		for (int i=0; i<Count; i++)
			SpareDevIdx[i] = DevIdx[i];
		
		SpareDevCount=Count;
	}
}
