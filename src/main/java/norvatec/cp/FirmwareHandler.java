/*
 * Lets the program query and change disk controllers and RAID arrays through a native driver
 * library, and keeps the in-memory cards, devices and array sets in step with the driver. When the
 * class loads, it loads the native library and reads macro.properties, which supplies every IOCTL_
 * and WINRAID_ code. Each static wrapper fills an IOHeader and a byte buffer, calls the native
 * SiCommand and decodes the little-endian reply into entity objects. Execute sends an FWCommand to
 * one of these wrappers and then calls updateArraySet, updateCard or updateDevice, which rebuild
 * state and send UI messages through the Messenger. The wrappers share the RioArrayAssociateDevice
 * registry and SystemSetting.arrayStateOk, which rioArrayInfo sets and updateArraySet reads.
 */
package norvatec.cp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Properties;
import java.util.Vector;

import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.Computer;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.RioArrayAssociateDevice;
import norvatec.entity.RioArrayBlockClass;
import norvatec.entity.RioArrayMemberClass;
import norvatec.entity.RioIdentifyClass;
import norvatec.entity.VersionDriverClass;
import norvatec.entity.VersionRioClass;
import norvatec.mp.Command;
import norvatec.mp.EventCommand;
import norvatec.mp.FWCommand;
import norvatec.mp.Messenger;
import norvatec.mp.UICommand;

/**
 * Created only through getInstance; apart from Execute, every member is static and keeps no
 * per-instance state.
 */
public class FirmwareHandler extends Handler
{
	/* ################### JNI part ################# */
	private static Properties MacroProp = null;
	/**
	 * Java runs static initializers in textual order, so this block runs before the constant
	 * declarations further down that read MacroProp; any failure to open or read the file ends the
	 * process with exit code -1.
	 */
	static
	{
		InputStream ios = null;
		String MacroFile = "macro.properties";
		{
			// Load native library
			Properties props = System.getProperties();
			String userpath = props.getProperty("user.dir");
			
			// Appends the working directory to java.library.path with a ';' separator and prints
			// the result.
			props.setProperty("java.library.path", props.getProperty("java.library.path")+";"+userpath);
			System.out.println(props.getProperty("java.library.path"));
			
			// Loads the native library that implements every native method declared here; if
			// loading fails, class initialization fails with UnsatisfiedLinkError.
			System.loadLibrary("SiCommand");
		}
		
		try
		{
			// The relative name is resolved against the process working directory, the same
			// directory added to the library path above.
			ios = new FileInputStream(MacroFile);
		}
		catch(FileNotFoundException fe)
		{
			System.err.println("Unable to open file: " + MacroFile);
			System.exit(-1);
		}
		// Created only after the stream opened; the second try reads all pairs and closes the
		// stream.
		MacroProp = new Properties();
		
		try
		{
			MacroProp.load(ios);
			ios.close();
		}
		catch(IOException ioe)
		{
			System.err.println("Error occured for reading mail setting properties from file " + MacroFile);
			System.exit(-1);
		}
	}
	
	
	/**
	 * Declared native: their bodies are in the library loaded above.
	 */
	public native static void  SetDriveState(int ctrlrId, int devIndex, int devState, int notUsed);
	public native static int   GetDriveState(int ctrlrId, int devIndex, int notUsed);
	public native static void ShowHelp();
	public native static String GetOSName();
	public native static int SendPassThruCommand(int CtrlrIndex, int DriveIndex, byte[] DataBuff);
	/* ############################################# */
	
	// Entity change codes passed to updateXxx/SetupUI: 1 = added, 2 = updated, 3 = removed
	public void Execute(Command cmd)
	{
		// Stops the event collector before any driver command is sent; it is restarted before
		// every return. cmd must be an FWCommand whose parameter class matches the
		// code, or the casts throw ClassCastException.
		ObjectFactory.GetEventCollector().stop();
		
		// Compared against constants parsed from macro.properties; at most one branch runs, and an
		// unmatched code just restarts the collector at the end.
		int code = cmd.getCmd();
		FWCommand command = (FWCommand)cmd;
		
		// Shared registry linking array sets to member devices; the add-member, remove-member and
		// delete-array branches change it directly.
		RioArrayAssociateDevice rad = RioArrayAssociateDevice.getInstance();
		if(code == IOCTL_CMD_MINIPORT_ENABLE_SPARE) {
			RioEnableSpareClass enableSpare = (RioEnableSpareClass)command.getParam();
			
			// Only a driver result of exactly 1 triggers the refresh; 0 or any other value leaves
			// the model unchanged.
			if(rioSpareEnable(enableSpare.ctrllerIdx, enableSpare.arrayIdx, enableSpare.enableDisable) == 1) {
				updateArraySet(enableSpare.ctrllerIdx, enableSpare.arrayIdx, UICommand.UIUPDATE);
			}
		}
		else if(code == IOCTL_CMD_RIO_ADD_MEMBER) {
			RioAddMemberClass addMember = (RioAddMemberClass)command.getParam();
			// Get card of this array
			Computer computer = ObjectFactory.QueryComputer();
			// Cards are kept in a zero-based list while cardIdx is one-based, so cardIdx 1 selects
			// cards.get(0); the same mapping is used in updateDevice, updateCard and
			// updateArraySet.
			ArrayList cards = computer.GetCards();
			CardClass card = (CardClass)cards.get(addMember.cardIdx-1);
			
			// Get the identification
			ArrayList arys = rioArrayInfo(addMember.cardIdx);
			// An empty list means the array query failed or no array has members; the collector is
			// restarted here because this returns before the last line of Execute.
			if(arys.size()==0) { ObjectFactory.GetEventCollector().restart(); return; }
			// Holds fresh objects built by rioArrayInfo, so arrayIdx must be below its size, which
			// is at most 2.
			RAIDArraySet array = (RAIDArraySet)arys.get(addMember.arrayIdx);
			if(rioArrayIdentify(addMember.cardIdx, addMember.arrayIdx, array)!=1) { ObjectFactory.GetEventCollector().restart(); return; }
			
			// Lookfor the device
			ArrayList devs = card.GetDevices();
			DeviceClass d = null, dev = null;
			// Looks for the device by DeviceIndex, not by list position; dev stays null when no
			// device on the card has that index, and then the driver is never asked to add it.
			ListIterator it = devs.listIterator();
			while(it.hasNext()) {
			  d = (DeviceClass)it.next();
			  if(d.DeviceIndex == addMember.devIdx) {
			    dev = d;
			    break;
			  }
			}
			
			// Add member only if the device exists
			if(dev!=null && rioAddMember(addMember.cardIdx, addMember.arrayIdx, addMember.devIdx)==1) {
				// Reached only when the device is on the card and the driver returned 1. The
				// association is made, with the set stored on the card, before the array and the
				// card are refreshed.
				rad.AddAssociation(card.GetRAIDSet(addMember.arrayIdx), dev);
				// Refreshes the array first and then the whole card, so device states changed by
				// the driver reach the UI after the array's own update.
				updateArraySet(addMember.cardIdx, addMember.arrayIdx, UICommand.UIUPDATE);
				// State of device need to be updated!!!
				updateCard(addMember.cardIdx);
			}
		}
		else if(code == IOCTL_CMD_RIO_REMOVE_MEMBER) {
			// memIdx in this request is a member slot number inside the array, not a device index;
			// the lookups below translate it.
			RioRemoveMemberClass removeMember = (RioRemoveMemberClass)command.getParam();
			
			// Get the identification
			ArrayList arys = rioArrayInfo(removeMember.cardIdx);
			if(arys.size()==0) { ObjectFactory.GetEventCollector().restart(); return; }
			RAIDArraySet array = (RAIDArraySet)arys.get(removeMember.arrayIdx);
			if(rioArrayIdentify(removeMember.cardIdx, removeMember.arrayIdx, array)!=1) { ObjectFactory.GetEventCollector().restart(); return; }
			
			// Lookfor the device index
			int devIdx = -1;
			// Turns the member slot into a device index using the member table rioArrayInfo just
			// decoded; devIdx stays -1 when no member has that memIdx.
			RioArrayMemberClass[] members = array.getArrayBlock().members;
			for(int i = 0;i < members.length;i++)
			{
			  if(members[i].memIdx == removeMember.memIdx)
			  {
			    devIdx = members[i].DevIdx;
			    break;
			  }
			}
			
			// Lookfor the device
			ArrayList devs = array.GetDevices();
			DeviceClass d = null;
			// When nothing matches, the loop leaves d pointing at the last device visited (or null
			// for an empty list), which is why the index is compared again before the association
			// is removed.
			for(int i = 0;i < devs.size();i++)
			{
			  d = (DeviceClass)devs.get(i);
			  if(devIdx == d.DeviceIndex)
			  {
			    break;
			  }
			}

			// Remove member
			if(rioRemoveMember(removeMember.cardIdx, removeMember.arrayIdx, removeMember.memIdx)==1) {
				// Remove association, only of the device that matched
				if(d!=null && devIdx == d.DeviceIndex) rad.RemoveAssociation(d);
				// The driver call succeeds or fails on its own; the association is dropped only
				// when a matching device was found, but the array and card are refreshed either
				// way.
				updateArraySet(removeMember.cardIdx, removeMember.arrayIdx, UICommand.UIUPDATE);
				// State of devices on the card need to be updated!!!
				updateCard(removeMember.cardIdx);
			}
		}
	        else if(code == IOCTL_CMD_RIO_CREATE_SPARE) {
			// On success, only the card is refreshed; updateCard sets IsSpare again from
			// rioSpareInfo, which is where the new spare shows up.
			RioAddSpareDriveClass addSpare = (RioAddSpareDriveClass)command.getParam();
			if(rioCreateSpare(addSpare.cardIdx, addSpare.devIdx, addSpare.PathId, addSpare.TargetId)==1) {
				updateCard(addSpare.cardIdx);
			}
		}
		else if(code == IOCTL_CMD_RIO_DELETE_SPARE) {
			// Refreshes the former spare first and then the card, which clears its IsSpare flag
			// when the driver no longer lists it.
			RioDelSpareDriveClass delSpare = (RioDelSpareDriveClass)command.getParam();
			if(rioDeleteSpare(delSpare.cardIdx, delSpare.devIdx)==1) {
				updateDevice(delSpare.cardIdx, delSpare.devIdx, UICommand.UIUPDATE);
				updateCard(delSpare.cardIdx);
			}
		}
		else if(code == IOCTL_CMD_RIO_CREATE_ARRAY) {
			// rioCreateArraySet writes the driver's reported raidType and arrayIdx back into this
			// same object before the lookup below.
			RioCreateRaidArrayClass createArray = (RioCreateRaidArrayClass)command.getParam();
			if(rioCreateArraySet(createArray)==1) {
				// Find out the correct index
				ArrayList raids = rioArrayInfo(createArray.cardIdx);
				// Replaces the driver's index with the list position of the set whose first member
				// matches the first requested device. For example, with memberList[0] = 3 and the
				// second listed set starting with DevIdx 3, arrayIdx becomes 1. If no set matches,
				// the value from the driver stays.
				for(int i = 0;i < raids.size();i++) {
				  RAIDArraySet raid = (RAIDArraySet)raids.get(i);
				  if(createArray.memberList[0] == raid.getArrayBlock().members[0].DevIdx) {
				    createArray.arrayIdx = (byte)i;
				    break;
				  }
				}
				// UIADD registers the fresh set and its associations before updateCard, so the
				// card refresh finds those devices already associated and leaves them alone.
				updateArraySet(createArray.cardIdx, createArray.arrayIdx, UICommand.UIADD);
				updateCard(createArray.cardIdx);
			}
		}
		else if(code == IOCTL_CMD_RIO_DELETE_ARRAY) {
			// rioDeleteArray takes the array index first and the card index second, unlike the
			// other wrappers.
			RioDeleteArrayClass deleteArray = (RioDeleteArrayClass)command.getParam();
			if(rioDeleteArray(deleteArray.arrayIdx, deleteArray.cardIdx, deleteArray.locIdx)==1) {
				// Removes the set still stored on the card at the old index before the remaining
				// sets are renumbered.
				updateArraySet(deleteArray.cardIdx, deleteArray.arrayIdx, UICommand.UIREMOVE);
				// The driver moves the sets after the deleted one down a place: so do their indexes.
				ArrayList sets = ((CardClass)ObjectFactory.QueryComputer().GetCards().get(deleteArray.cardIdx-1)).GetRAIDSet();
				// Reads each set's members first, drops the set's association, gives the set its
				// list position as arrayIdx and adds the members back. For example, with sets 0
				// and 1 and set 0 deleted, the former set 1 is now at position 0 and gets arrayIdx
				// 0.
				for(int i = 0;i < sets.size();i++) {
				  RAIDArraySet set = (RAIDArraySet)sets.get(i);
				  DeviceClass[] members = rad.QueryDevice(set);
				  rad.RemoveAssociation(set);
				  set.getIdentify().arrayIdx = (byte)i;
				  for(int j = 0;members!=null && j < members.length;j++) rad.AddAssociation(set, members[j]);
				}
				updateCard(deleteArray.cardIdx);
			}
		}
		else if(code == IOCTL_CMD_RIO_REBUILD_RATE) {
			// Sends the new rate and, on success, refreshes only that array.
			RioRebuildRate rebuildRate = (RioRebuildRate)command.getParam();
                        if(rioRebuildRate(rebuildRate.cardIdx, rebuildRate.arrayIdx, rebuildRate.rate)==1) {
				updateArraySet(rebuildRate.cardIdx, rebuildRate.arrayIdx, UICommand.UIUPDATE);
			}
		}
		else if(code == IOCTL_CMD_MINIPORT_SET_DEVICE_MODE) {
			// The driver result is ignored and nothing is refreshed; the name suggests the mode
			// applies after a reboot.
			SetTransferMode s = (SetTransferMode)command.getParam();
			SetModeAferReboot(s.devName, s.cardIdx, s.mode, s.maxmode);
		}
		else if(code == IOCTL_CMD_MINIPORT_CACHE_CONTROL) {
			CacheControl cache = (CacheControl)command.getParam();
			// Refreshes only the one device named by cardIdx and DeviceIndex when the driver
			// returns 1.
			if(doCacheControl(cache)==1) {
				updateDevice(cache.cardIdx, cache.DeviceIndex, UICommand.UIUPDATE);
			}
		}
		// Normal exit; each early return above calls restart itself, so the collector is running
		// again after every path through Execute that returns.
		ObjectFactory.GetEventCollector().restart();
	}
	
	/**
	 * Every key must be present in macro.properties as a decimal integer; a missing key passes
	 * null to parseInt, which throws NumberFormatException and fails class initialization.
	 */
	public final static int IOCTL_CMD_MINIPORT_GET_NUM_OF_CNTRLS = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GET_NUM_OF_CNTRLS"));
	public final static int IOCTL_CMD_MINIPORT_GET_VERSION       = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GET_VERSION")); 
	public final static int IOCTL_CMD_MINIPORT_GET_CONTROLLER_INFO   = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GET_CONTROLLER_INFO"));
	public final static int IOCTL_CMD_MINIPORT_GET_CONTROLLER_FILEINFO = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GET_CONTROLLER_FILEINFO"));
	
	public final static int IOCTL_CMD_MINIPORT_GET_DEVICE_INFO = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GET_DEVICE_INFO"));
	public final static int IOCTL_CMD_MINIPORT_GET_EVENT_DATA = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GET_EVENT_DATA"));
	public final static int IOCTL_CMD_MINIPORT_CHECK_DEVICE_PRESENT = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_CHECK_DEVICE_PRESENT"));  
	public final static int IOCTL_CMD_MINIPORT_CACHE_CONTROL = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_CACHE_CONTROL"));

	public final static int IOCTL_CMD_RIO_GET_VERSION         = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_GET_VERSION"));
	public final static int IOCTL_CMD_RIO_CREATE_ARRAY   	= Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_CREATE_ARRAY"));
	public final static int IOCTL_CMD_RIO_DELETE_ARRAY       = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_DELETE_ARRAY"));
	public final static int IOCTL_CMD_RIO_ADD_MEMBER    	= Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_ADD_MEMBER"));
        public final static int IOCTL_CMD_RIO_REMOVE_MEMBER    	= Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_REMOVE_MEMBER"));
        public final static int IOCTL_CMD_RIO_INITIALIZE_ARRAY   	= Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_INITIALIZE_ARRAY"));
	public final static int IOCTL_CMD_RIO_REBUILD_MEMBER    = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_REBUILD_MEMBER"));
        public final static int IOCTL_CMD_RIO_GET_ARRAY_INFO	    = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_GET_ARRAY_INFO"));
        public final static int IOCTL_CMD_RIO_RESET_BUS    	= Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_RESET_BUS"));
	public final static int IOCTL_CMD_RIO_GET_SPARE_INFO    = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_GET_SPARE_INFO"));
	public final static int IOCTL_CMD_MINIPORT_ENABLE_SPARE    = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_ENABLE_SPARE"));
	public final static int IOCTL_CMD_RIO_POLLING_STATUS = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_POLLING_STATUS"));
	public final static int IOCTL_CMD_RIO_REBUILD_RATE = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_REBUILD_RATE"));
        public final static int IOCTL_CMD_RIO_GET_IDENTIFY = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_GET_IDENTIFY"));
        public final static int IOCTL_CMD_VSD_GET_NUM_OF_CNTRLS = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_VSD_GET_NUM_OF_CNTRLS"));

	public final static int IOCTL_CMD_RIO_CREATE_SPARE = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_CREATE_SPARE"));
	public final static int IOCTL_CMD_RIO_DELETE_SPARE = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_DELETE_SPARE"));
	public final static int IOCTL_SCSI_MINIPORT_RETURN_STATUS = Integer.parseInt(MacroProp.getProperty("IOCTL_SCSI_MINIPORT_RETURN_STATUS"));
	public final static int IOCTL_CMD_MINIPORT_SET_DEVICE_MODE = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_SET_DEVICE_MODE"));
	public final static int IOCTL_CMD_MINIPORT_GET_CHANNEL_INFO = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GET_CHANNEL_INFO"));

	public final static int IOCTL_CMD_MINIPORT_GPIO_CONTROL = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GPIO_CONTROL"));  
	public final static int IOCTL_SCSI_PASS_THROUGH_DIRECT = Integer.parseInt(MacroProp.getProperty("IOCTL_SCSI_PASS_THROUGH_DIRECT"));
	public final static int IOCTL_CMD_MINIPORT_GPIO_RW = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_MINIPORT_GPIO_RW"));
	public final static int IOCTL_CMD_RIO_GET_DEVICE_ACTIVITY_STATES = Integer.parseInt(MacroProp.getProperty("IOCTL_CMD_RIO_GET_DEVICE_ACTIVITY_STATES"));
	
	/**
	 * Transfer mode values read from the same properties file as the command codes.
	 */
	public final static int WINRAID_K_UDMA_MODE0 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_UDMA_MODE0")); 
	public final static int WINRAID_K_UDMA_MODE1 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_UDMA_MODE1")); 
	public final static int WINRAID_K_UDMA_MODE2 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_UDMA_MODE2")); 
	public final static int WINRAID_K_UDMA_MODE3 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_UDMA_MODE3")); 
	public final static int WINRAID_K_UDMA_MODE4 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_UDMA_MODE4")); 
	public final static int WINRAID_K_UDMA_MODE5 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_UDMA_MODE5")); 
	public final static int WINRAID_K_UDMA_MODE6 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_UDMA_MODE6")); 
	public final static int WINRAID_K_MULTI_MODE0 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_MULTI_MODE0"));
	public final static int WINRAID_K_MULTI_MODE1 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_MULTI_MODE1"));
	public final static int WINRAID_K_MULTI_MODE2 = Integer.parseInt(MacroProp.getProperty("WINRAID_K_MULTI_MODE2"));

	/**
	 * Created on the first getInstance call and reused afterwards; the constructor is private.
	 */
	static private FirmwareHandler theHandler=null;
	private FirmwareHandler() {}
	public static FirmwareHandler getInstance()
	{
		if(theHandler==null) theHandler=new FirmwareHandler();
		return theHandler;
	}
        /**
         * Masking with 0xFF undoes Java's sign extension, so the byte 0xFF gives 255 instead of
         * -1.
         */
        public static int unsignedByteToInt(byte b) {
          return (int) b & 0xFF;
        }

	//return integer value, 4 bytes
	public static int convByteArrToInt(byte[] bArr, int Offset)
	{
	    int convInt = 0;
	    convInt += unsignedByteToInt(bArr[Offset]) << 0x0;
	    convInt += unsignedByteToInt(bArr[Offset + 1]) << 0x8;
	    convInt += unsignedByteToInt(bArr[Offset + 2]) << 0x10;
	    convInt += unsignedByteToInt(bArr[Offset + 3]) << 0x18;

	    return convInt;
	}
	//return long value, 4 bytes
	public static long convByteArrToLong(byte[] bArr, int Offset)
	{
	    // Same little-endian 4-byte read as convByteArrToInt, returned as an unsigned long; bytes
	    // 00 02 00 00 give 512.
	    long convInt = 0;
	    convInt += unsignedByteToInt(bArr[Offset]) << 0x0;
	    convInt += unsignedByteToInt(bArr[Offset + 1]) << 0x8;
	    convInt += unsignedByteToInt(bArr[Offset + 2]) << 0x10;
	    // Byte 3 is widened to long before the 24-bit shift, so 00 00 00 80 gives 2147483648
	    // instead of a negative number.
	    convInt += (long)unsignedByteToInt(bArr[Offset + 3]) << 0x18;

	    return convInt;
	}
	//return short value, 2 bytes
	public static short convByteArrToShort(byte[] bArr, int Offset)
	{
	    // The compound += narrows the int sum back to short, so bytes 34 12 give 4660 (0x1234) and
	    // FF FF give -1; callers that need 0..65535 mask the result with 0xFFFF.
	    short convVal = 0;

	    convVal += (short) unsignedByteToInt(bArr[Offset]) << 0x0;
	    convVal += (short) unsignedByteToInt(bArr[Offset + 1]) << 0x8;

	    return convVal;
	}
	//return String value
	public static String convByteArrToStr(byte[] bArr)
	{
		// A null array gives "". The first byte is always kept, even if it is unprintable or zero;
		// after that, bytes 32 to 126 are appended until the first other byte. For example,
		// {'1','.','2',0} gives "1.2". An empty array throws ArrayIndexOutOfBoundsException at
		// bArr[0].
		if(bArr==null) return "";
		
		String v=new String(new byte[] {bArr[0]});
		for(int i=1;i<bArr.length;i++) {
		  if(bArr[i]>=32 && bArr[i]<=126)
		    v = v + new String(new byte[] {bArr[i]});
		  else
		    break;
		}
	    return v;
	}
	//return conversion result as byte Array
	public static void convShortToByteArr(short conValue, byte[] bArr, int Offset)
	{
	    // Writes little-endian, the reverse of convByteArrToShort: 0x0102 stores 02 at Offset and
	    // 01 at Offset+1.
	    bArr[Offset] = (byte) (conValue & 0xFF);
	    bArr[Offset + 1] = (byte) (conValue >> 8);
	}

	public static void getChannelInfo(int ctrlrId, ChannelClass[] channels)
	{
		
		// One request is sent per element, so the caller chooses the number of channels and must
		// supply non-null ChannelClass objects to fill.
		final int CHANCOUNT = channels.length;
		byte[] ioData = new byte[30];
		IOHeader ioHdr= new IOHeader();
		ioHdr.Length = 24;
		ioHdr.ControllerId = ctrlrId;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'I';
                ioHdr.Signature_5 = (byte)'D';
                ioHdr.Signature_6 = (byte)'E';
                ioHdr.Signature_7 = (byte)' ';

		// Each request puts the channel number in bytes 0-1 and a count of 1 in bytes 2-3; ioData
		// is reused, so the reply overwrites the previous one.
		for(int ChanCount = 0; ChanCount < CHANCOUNT; ChanCount++)
		{
			FirmwareHandler.convShortToByteArr((short) ChanCount, ioData, 0);
			FirmwareHandler.convShortToByteArr((short) 1, ioData, 2);

			int result = FirmwareHandler.SiCommand(FirmwareHandler.IOCTL_CMD_MINIPORT_GET_CHANNEL_INFO, ioHdr, ioData);
			// A zero result leaves that channel's fields as they were, with no error reported to
			// the caller.
			if(result!=0) {
				channels[ChanCount].ControllerId = ctrlrId;
				channels[ChanCount].Flags = convByteArrToInt(ioData, 8);
				channels[ChanCount].ChannelIndex = convByteArrToShort(ioData, 12);
				// Keeps only the low four bits, so a reported 0x12 becomes channel 2.
				channels[ChanCount].ChannelIndex &= 0xf;
				channels[ChanCount].ChannelSpeed = convByteArrToShort(ioData, 14);
				// Port Multiplier information
				channels[ChanCount].PM_VendorId = convByteArrToShort(ioData, 16);
				channels[ChanCount].PM_DeviceId = convByteArrToShort(ioData, 18);
				channels[ChanCount].PM_PortCount = convByteArrToShort(ioData, 20);
				// The last two fields are single bytes, read as signed Java bytes.
				channels[ChanCount].PM_SpecVersion = ioData[22];
				channels[ChanCount].PM_DeviceRevision = ioData[23];
			}
		}
	} //getChannelInfo

	public static int getCntrlsCount()
	{
		// Returns 0 both when the driver call fails and when it reports no controllers.
		int result = 0;

		byte[] ioData = new byte[4];
		IOHeader ioHdr = new IOHeader();
		ioHdr.Length = 4;
		ioHdr.ControllerId = 0;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'I';
                ioHdr.Signature_5 = (byte)'D';
                ioHdr.Signature_6 = (byte)'E';
                ioHdr.Signature_7 = (byte)' ';

		result = FirmwareHandler.SiCommand(FirmwareHandler.IOCTL_CMD_MINIPORT_GET_NUM_OF_CNTRLS, ioHdr, ioData);
		if(result==0) return 0;
		
		// ioData[0..3] contains number of found controllers
		return convByteArrToInt(ioData, 0);
	} //getCntrlsCount

	public static void getCtrlrInfo(int ctrlrId, CardClass cardInfo)
	{
		int result = 0;

		byte[] ioData = new byte[200];
		IOHeader ioHdr = new IOHeader();
		// 164 = 36 + 128: the fixed fields end at byte 36, followed by 128 bytes of management
		// path.
		ioHdr.Length = 164;
		ioHdr.ControllerId = ctrlrId;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'I';
                ioHdr.Signature_5 = (byte)'D';
                ioHdr.Signature_6 = (byte)'E';
                ioHdr.Signature_7 = (byte)' ';

		// Controller Info
		result = FirmwareHandler.SiCommand(FirmwareHandler.IOCTL_CMD_MINIPORT_GET_CONTROLLER_INFO, ioHdr, ioData);
		if(result != 0)
		{
			// Bytes 28-31 of the reply are skipped; AdapterId comes from the argument instead.
			cardInfo.ChipType = convByteArrToInt(ioData, 0);
			cardInfo.ChipRevision = convByteArrToInt(ioData, 4);
			cardInfo.DriverType = convByteArrToInt(ioData, 8);
			cardInfo.Status = convByteArrToInt(ioData, 12);
			cardInfo.IrqNumber = convByteArrToInt(ioData, 16);
			cardInfo.PciBusNum = convByteArrToInt(ioData, 20);
			cardInfo.PciDevNum = convByteArrToInt(ioData, 24);
			cardInfo.AdapterId = ctrlrId;
			cardInfo.ChannelCount = convByteArrToShort(ioData, 32);
			cardInfo.TargetsPerChannel = convByteArrToShort(ioData, 34);

			// ManagementPath must have at least 128 elements.
			for(int i = 0; i < 128; i++)
				cardInfo.ManagementPath[i] = ioData[36 + i];
		}
		
		// File Info
		byte[] fData = new byte[256];
		// The second request reuses ioHdr with a larger length and a separate 256-byte buffer; its
		// result does not depend on the first.
		ioHdr.Length = 256;
		ioHdr.ControllerId = ctrlrId;
		result = FirmwareHandler.SiCommand(FirmwareHandler.IOCTL_CMD_MINIPORT_GET_CONTROLLER_FILEINFO, ioHdr, fData);
		if(result!=0) {
		  // Version and date are separated by '?'
		  int i,divider=0;
		  
		  // Stops at the first zero byte, with i holding its position, and keeps the position of
		  // the last '?' before it. For "4.1?xyz" followed by 0, divider is 3 and i is 7.
		  for(i=0;i<256;i++)
		  {
		    if(fData[i]=='?') divider = i;
		    if(fData[i]==0) break;
		  }
		  // With no '?' or a '?' at position 0, divider stays 0 and FileVersion and ModifiedDate
		  // keep their previous values.
		  if(divider>0) {
		    byte[] fVer = new byte[divider+1];
		    byte[] fDate = new byte[i-divider];
		    // From the example, fVer gets "4.1" plus a zero byte and fDate gets the four bytes
		    // "xyz" plus the terminator, so the strings become "4.1" and "xyz".
		    System.arraycopy(fData, 0, fVer, 0, divider);
		    fVer[divider] = 0x00;
		    cardInfo.FileVersion = convByteArrToStr(fVer);
		    System.arraycopy(fData, divider + 1, fDate, 0, i-divider);
		    cardInfo.ModifiedDate = convByteArrToStr(fDate);
		  }
	        }
	} //getCtrlrInfo

	public static void getDeviceInfo(int ctrlrId, DeviceClass[] devices)
	{
		if(devices==null) return;
		final int DISKCOUNT = devices.length;

		byte[] ioData = new byte[800];
		IOHeader ioHdr= new IOHeader();
		// 536 = 24 + 256*2: fixed fields up to byte 24, then 256 identify words.
		ioHdr.Length = 536;
		ioHdr.ControllerId = ctrlrId;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'I';
                ioHdr.Signature_5 = (byte)'D';
                ioHdr.Signature_6 = (byte)'E';
                ioHdr.Signature_7 = (byte)' ';

		int result = 0;
		for(int DiskCount = 0; DiskCount < DISKCOUNT; DiskCount++)
		{
			// Requests the slot given by each device's own DeviceIndex, not its array position;
			// the count of 1 goes in bytes 2-3.
			FirmwareHandler.convShortToByteArr((short) devices[DiskCount].DeviceIndex, ioData, 0);
			FirmwareHandler.convShortToByteArr((short) 1, ioData, 2);

			result = FirmwareHandler.SiCommand(FirmwareHandler.IOCTL_CMD_MINIPORT_GET_DEVICE_INFO, ioHdr, ioData);
			if(result != 0)
			{
				// Bytes 8-11 of the reply are not read.
				devices[DiskCount].Flags = convByteArrToInt(ioData, 4);
					devices[DiskCount].ControllerId = ctrlrId;
					devices[DiskCount].MaxIntXferSize = convByteArrToInt(ioData, 12);
					devices[DiskCount].XferModeLimit = convByteArrToShort(ioData, 16);
					devices[DiskCount].ChannelSpeed = convByteArrToShort(ioData, 18);
					devices[DiskCount].PathId = ioData[20];
					devices[DiskCount].TargetId = ioData[21];
					devices[DiskCount].XferMode = ioData[22];
					devices[DiskCount].LunCount = ioData[23];
					for(int i = 0; i < 256; i++) {
						// Each 16-bit identify word is masked to 0..65535, so its bits can be
						// tested without sign problems.
						devices[DiskCount].IdentifyData[i] = (int)convByteArrToShort(ioData, 24 + i * 2) & 0xFFFF;
					}
						// Highest ATA version bit set in identify word 80, at least ATA2
						devices[DiskCount].verATA = 2;

						// With word 80 equal to 0x007E (bits 1 to 6 set), the scan from bit 14
						// down stops at bit 6, so verATA becomes 6; bits 0 to 2 are never tested.
						for(int i = 14; i > 2; i--)
						{
							if((devices[DiskCount].IdentifyData[80] & (1 << i)) != 0)
							{
								devices[DiskCount].verATA = i;
								break;
							}
						}
			} //end if(result!=0)
		} //for(DiskCount=0; ....
	} //getDeviceInfo(...)
	
	public static void getDriverEvents(int ctrlrId, Vector eventsInfo)
	{
		if(eventsInfo==null) return;
		byte[] ioData = new byte[2000];
		IOHeader ioHdr= new IOHeader();
		// 1764 = 4 + 20*88: the count word followed by room for twenty events.
		ioHdr.Length = 1764;
		ioHdr.ControllerId = ctrlrId;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'I';
                ioHdr.Signature_5 = (byte)'D';
                ioHdr.Signature_6 = (byte)'E';
                ioHdr.Signature_7 = (byte)' ';
		
		// Event data, 88 bytes per event after the count
                SiCommand(IOCTL_CMD_MINIPORT_GET_EVENT_DATA, ioHdr, ioData);
                // The SiCommand result is not checked; the count is read from whatever bytes 0-3
                // hold, and a zero buffer gives 0 events.
                int EventCount = convByteArrToInt(ioData, 0);

                for(int i=0;i < EventCount;i++)
                {
                  EventStructure event = new EventStructure();

                  // Within each 88-byte record: GUID at 0-15, instance at 16, size at 20, sequence
                  // number at 36, severity at 40 and 44 bytes of data from 44; bytes 24-35 are not
                  // read.
                  event.EventGuid.Data1 = convByteArrToInt(ioData, 4 + i * 88);
                  event.EventGuid.Data2 = convByteArrToShort(ioData, 8 + i * 88);
                  event.EventGuid.Data3 = convByteArrToShort(ioData, 10 + i * 88);
                  for(int j=0; j < 8; j++)
                    event.EventGuid.Data4[j] = ioData[12 + j + i * 88];
                  event.InstanceIdx = convByteArrToInt(ioData, 20 + i * 88);
                  event.Size = convByteArrToInt(ioData, 24 + i * 88);
                  // Time is the host clock when the event is decoded, not a value from the reply.
                  event.Time = System.currentTimeMillis();
                  event.ControllerId = ctrlrId;
                  event.SeqNumber = convByteArrToInt(ioData, 40 + i * 88);
                  event.Severity = convByteArrToInt(ioData, 44 + i * 88);
                  for(int j=0;j < 44;j++)
                    event.cData[j] = ioData[48 + j + i * 88];

                  // Events are appended; the vector is never cleared here, so the caller decides
                  // whether old entries remain.
                  eventsInfo.add(event);
                }
	}
	
        public static void getDriverVersion(int ctrlrId, VersionDriverClass versionInfo)
	{
		byte[] ioData = new byte[20];
		IOHeader ioHdr= new IOHeader();
		ioHdr.Length = 8;
		ioHdr.ControllerId = ctrlrId;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'I';
                ioHdr.Signature_5 = (byte)'D';
                ioHdr.Signature_6 = (byte)'E';
                ioHdr.Signature_7 = (byte)' ';

                // On failure, versionInfo is left untouched and the caller cannot tell that the
                // call failed.
                if(SiCommand(IOCTL_CMD_MINIPORT_GET_VERSION, ioHdr, ioData)==0)	return;
		
		versionInfo.Major = convByteArrToShort(ioData, 0);
		versionInfo.Minor = convByteArrToShort(ioData, 2);
	}

	public static void getRioDriverVersion(int ctrlrId, VersionRioClass versionInfo)
	{
		byte[] ioData = new byte[20];
		IOHeader ioHdr= new IOHeader();
    		// Unlike the IDE-style requests above, this sets ControlCode as well as passing the
    		// code to SiCommand, and uses the second signature form.
    		ioHdr.ControlCode = IOCTL_CMD_RIO_GET_VERSION;
		ioHdr.Length = 8;
		ioHdr.ControllerId = ctrlrId;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'R';
                ioHdr.Signature_5 = (byte)'I';
                ioHdr.Signature_6 = (byte)'O';
                ioHdr.Signature_7 = (byte)' ';

		if(SiCommand(IOCTL_CMD_RIO_GET_VERSION, ioHdr, ioData)==0)	return;

		versionInfo.Major = convByteArrToShort(ioData, 0);
		versionInfo.Minor = convByteArrToShort(ioData, 2);
                // Bytes 4-7 are read as an unsigned 32-bit value, held in a long.
                versionInfo.Flags = convByteArrToLong(ioData, 4);
	}
	
	public static int rioAddMember(int ctrlrId, int arrayIdx, int devIdx)
	{
		
		byte[] ioData = new byte[20];
		IOHeader ioHdr= new IOHeader();
    		ioHdr.ControlCode = IOCTL_CMD_RIO_ADD_MEMBER;
		ioHdr.Length = 2;
		ioHdr.ControllerId = ctrlrId;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'R';
                ioHdr.Signature_5 = (byte)'I';
                ioHdr.Signature_6 = (byte)'O';
                ioHdr.Signature_7 = (byte)' ';
		
		// Both indices are cut to one byte, so values above 255 wrap (300 becomes 44).
		ioData[0] = (byte)arrayIdx;
		ioData[1] = (byte)devIdx;
		
		// Returns the raw driver result; Execute treats only 1 as success.
		return SiCommand(IOCTL_CMD_RIO_ADD_MEMBER, ioHdr, ioData);
	}
	public static int rioArrayIdentify(int ctrlrId, int arrayIdx, RAIDArraySet set)
	{
		// 520 bytes leave room for the 516-byte reply: four header bytes and 256 identify words.
		byte[] ioData = new byte[16*32+8];
		IOHeader ioHdr= new IOHeader();
		RioIdentifyClass rio = set.getIdentify();
    		ioHdr.ControlCode = IOCTL_CMD_RIO_GET_IDENTIFY;
		ioHdr.Length = 516;
		ioHdr.ControllerId = ctrlrId;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'R';
                ioHdr.Signature_5 = (byte)'I';
                ioHdr.Signature_6 = (byte)'O';
                ioHdr.Signature_7 = (byte)' ';
		
		ioData[0] = (byte)arrayIdx;
		// On failure, returns 0 before touching the set, so its identify data stays as it was.
		if(SiCommand(IOCTL_CMD_RIO_GET_IDENTIFY, ioHdr, ioData)==0) return 0;
		// The set's own RioIdentifyClass is changed in place, so the result reaches the caller
		// through the set.
		rio.arrayIdx = (byte)arrayIdx;
                rio.arrayFlags = ioData[1];
		rio.pad0 = ioData[2];
                rio.pad1 = ioData[3];
		for(int i=0;i<256;i++) {
		  rio.IdentifyData[i] = convByteArrToShort(ioData, 4+i*2) & 0xFFFF;
		}
		return 1;
	}
        public static ArrayList rioArrayInfo(int ctrlrId)
	{
	        int index=0;
		byte[] ioData = new byte[100];
		IOHeader ioHdr= new IOHeader();
		ArrayList sets = new ArrayList();
		
		// Set to true before the query, so a failed call leaves it true; any member not in state 1
		// clears it below, and updateArraySet reads it afterwards.
		SystemSetting.arrayStateOk = true;
		
    		ioHdr.ControlCode = IOCTL_CMD_RIO_GET_ARRAY_INFO;
		// 8 + 16*5 = 88 bytes, which is two 44-byte array records; they start at offset 4, so the
		// second ends at byte 92, inside the 100-byte buffer.
		ioHdr.Length = 8+16*5;
		ioHdr.ControllerId = ctrlrId;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'R';
                ioHdr.Signature_5 = (byte)'I';
                ioHdr.Signature_6 = (byte)'O';
                ioHdr.Signature_7 = (byte)' ';
		
		// Asks for one entry starting at index 0, with the same start/count layout used by the
		// channel and device queries.
		convShortToByteArr((short)index, ioData, 0);
		convShortToByteArr((short)1, ioData, 2);
		if(SiCommand(IOCTL_CMD_RIO_GET_ARRAY_INFO, ioHdr, ioData)==0) return sets;
                
		// At most two arrays, 44 bytes each; stop at the first one without members
		for(index=0; index < 2;index++)
		{
		  // Offset 13 within the record is numMembers, read as a signed byte, so a value of 128 or
		  // more also stops the loop.
		  if(ioData[8+5+index*44]<=0) break;
		  
		  RAIDArraySet set = new RAIDArraySet(ctrlrId);
		  RioArrayBlockClass arrayBlock = set.getArrayBlock();
		  
		  // The driver reports stripe size in 512-byte units, so a value of 128 becomes 65536
		  // bytes.
		  arrayBlock.stripeSize = convByteArrToLong(ioData, 4+index*44)*512;
		  arrayBlock.arrayState = convByteArrToShort(ioData, 8+index*44);
		  arrayBlock.flags      = convByteArrToShort(ioData, 10+index*44);
		  arrayBlock.arrayType  = ioData[12+index*44];
		  arrayBlock.numMembers = ioData[13+index*44];
		  arrayBlock.arrayLoc   = ioData[14+index*44];
		  arrayBlock.pad        = ioData[15+index*44];
		  
		  // Each member takes 8 bytes from offset 16 of the record, so four members fill the
		  // 44-byte record exactly.
		  arrayBlock.members = new RioArrayMemberClass[arrayBlock.numMembers];
		  
		  for(int j=0;j < arrayBlock.numMembers;j++) {
                    arrayBlock.members[j] = new RioArrayMemberClass(arrayBlock);
		    arrayBlock.members[j].memState = convByteArrToShort(ioData, 16+j*8+index*44);
		    arrayBlock.members[j].memIdx =  ioData[18+j*8+index*44];
		    arrayBlock.members[j].DevIdx =  ioData[19+j*8+index*44];
		    arrayBlock.members[j].Percent =  ioData[20+j*8+index*44];
		    arrayBlock.members[j].RebuildRate =  ioData[21+j*8+index*44];
                    // A member in any state other than 1 clears the flag for all arrays on the
                    // card, not just this one.
                    if(arrayBlock.members[j].memState!=1) {
                      SystemSetting.arrayStateOk = false;
                    }
		  }
                  sets.add(set);
		}
		return sets;
	}	
	/**
	 * Request layout: type, index, member count, control byte and stripe size in bytes 0-4, then
	 * one device index per member, then pathid/targetid pairs. With two members, the indices go at
	 * 5-6 and the pairs at 7-8 and 9-10.
	 */
	public static int rioCreateArraySet(RioCreateRaidArrayClass rio)
	{
	        int result=0;
		byte[] ioData = new byte[8+32];
		IOHeader ioHdr= new IOHeader();
    		ioHdr.ControlCode = IOCTL_CMD_RIO_CREATE_ARRAY;
		ioHdr.ControllerId = rio.cardIdx;
		ioHdr.Length = 8+12;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'R';
                ioHdr.Signature_5 = (byte)'I';
                ioHdr.Signature_6 = (byte)'O';
                ioHdr.Signature_7 = (byte)' ';
		
		ioData[0] = rio.raidType;
		ioData[1] = rio.arrayIdx;
		ioData[2] = rio.numMembers;
		ioData[3] = rio.controlParam;
		ioData[4] = rio.stripeSize;
		for(int i=0;i < rio.numMembers;i++) {
		  ioData[5+i] = rio.memberList[i];
		  ioData[5+rio.numMembers+i*2] = rio.pathid[i];
		  ioData[5+rio.numMembers+i*2+1] = rio.targetid[i];
		}
		
		result = SiCommand(IOCTL_CMD_RIO_CREATE_ARRAY, ioHdr, ioData);
		// On success, the driver's reply overwrites raidType and arrayIdx in the caller's object;
		// Execute relies on this.
		if(result!=0) {
		  rio.raidType = ioData[0];
		  rio.arrayIdx = ioData[1];
		  // For raid types 2 and 3 only, the new array's rebuild rate is set to 100; that call's
		  // result is ignored.
		  if(rio.raidType==2 || rio.raidType==3) {
		    rioRebuildRate(rio.cardIdx, rio.arrayIdx, (byte)100);
		  }
		}
		return result;
	}	
	public static int rioCreateSpare(int cardIdx, int devIdx, byte pathId, byte targetId)
	{
		// Sends the device index with its path and target ids; returns the raw driver result.
		byte[] ioData = new byte[3];
		IOHeader ioHdr= new IOHeader();
		ioHdr.Length = 1;
		ioData[0] = (byte)devIdx;
		ioData[1] = pathId;
		ioData[2] = targetId;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'R';
                ioHdr.Signature_5 = (byte)'I';
                ioHdr.Signature_6 = (byte)'O';
                ioHdr.Signature_7 = (byte)' ';
		ioHdr.ControllerId = cardIdx;
		return SiCommand(IOCTL_CMD_RIO_CREATE_SPARE, ioHdr, ioData);
	}	
	/**
	 * locIdx is sent as the second byte after the array index; returns the raw driver result.
	 */
	public static int rioDeleteArray(int aryIdx, int cardIdx, byte locIdx)
	{
		byte[] ioData = new byte[2];
		IOHeader ioHdr= new IOHeader();
		ioHdr.Length = 1;
		ioData[0] = (byte)aryIdx;
		ioData[1] = (byte)locIdx;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'R';
                ioHdr.Signature_5 = (byte)'I';
                ioHdr.Signature_6 = (byte)'O';
                ioHdr.Signature_7 = (byte)' ';
		ioHdr.ControllerId = cardIdx;
		return SiCommand(IOCTL_CMD_RIO_DELETE_ARRAY, ioHdr, ioData);
	}	

        public static int rioDeleteSpare(int cardIdx, int devIdx)
	{
		// A one-byte request holding only the device index; returns the raw driver result.
		byte[] ioData = new byte[1];
		IOHeader ioHdr= new IOHeader();
		ioHdr.Length = 1;
		ioData[0] = (byte)devIdx;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'R';
                ioHdr.Signature_5 = (byte)'I';
                ioHdr.Signature_6 = (byte)'O';
                ioHdr.Signature_7 = (byte)' ';
		ioHdr.ControllerId = cardIdx;
		return SiCommand(IOCTL_CMD_RIO_DELETE_SPARE, ioHdr, ioData);
	}	

	public static int rioPollingStatus(int ctrlrId, int arrayIdx)
	{
		// Sends the array index alone and returns the driver result unchanged, so callers see
		// whatever status value the driver gives.
		byte[] ioData = new byte[20];
		IOHeader ioHdr= new IOHeader();
    		ioHdr.ControlCode = IOCTL_CMD_RIO_POLLING_STATUS;
		ioHdr.Length = 1;
		ioHdr.ControllerId = ctrlrId;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'R';
                ioHdr.Signature_5 = (byte)'I';
                ioHdr.Signature_6 = (byte)'O';
                ioHdr.Signature_7 = (byte)' ';
		
		ioData[0] = (byte)arrayIdx;
		return SiCommand(IOCTL_CMD_RIO_POLLING_STATUS, ioHdr, ioData);
	}
        public static int rioRebuildMember(int cardIdx, int aryIdx, int devIdx)
	{
		// Sends the array and device index bytes; returns the raw driver result.
		byte[] ioData = new byte[2];
		IOHeader ioHdr= new IOHeader();
		ioHdr.Length = 2;
		ioData[0] = (byte)aryIdx;
		ioData[1] = (byte)devIdx;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'R';
                ioHdr.Signature_5 = (byte)'I';
                ioHdr.Signature_6 = (byte)'O';
                ioHdr.Signature_7 = (byte)' ';
		ioHdr.ControllerId = cardIdx;
		return SiCommand(IOCTL_CMD_RIO_REBUILD_MEMBER, ioHdr, ioData);
	}	

       public static int rioRebuildRate(int cardIdx, int aryIdx, byte rate)
	{
		// Called directly by Execute and by rioCreateArraySet with a rate of 100.
		byte[] ioData = new byte[2];
		IOHeader ioHdr= new IOHeader();
		ioHdr.Length = 2;
		ioData[0] = (byte)aryIdx;
		ioData[1] = rate;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'R';
                ioHdr.Signature_5 = (byte)'I';
                ioHdr.Signature_6 = (byte)'O';
                ioHdr.Signature_7 = (byte)' ';
		ioHdr.ControllerId = cardIdx;
		return SiCommand(IOCTL_CMD_RIO_REBUILD_RATE, ioHdr, ioData);
	}	
	public static int rioRemoveMember(int ctrlrId, int arrayIdx, int memIdx)
	{
		
		// The second byte is the member slot, not a device index; Execute maps it to a device
		// separately.
		byte[] ioData = new byte[20];
		IOHeader ioHdr= new IOHeader();
    		ioHdr.ControlCode = IOCTL_CMD_RIO_REMOVE_MEMBER;
		ioHdr.Length = 2;
		ioHdr.ControllerId = ctrlrId;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'R';
                ioHdr.Signature_5 = (byte)'I';
                ioHdr.Signature_6 = (byte)'O';
                ioHdr.Signature_7 = (byte)' ';
		
		ioData[0] = (byte)arrayIdx;
		ioData[1] = (byte)memIdx;
		
		return SiCommand(IOCTL_CMD_RIO_REMOVE_MEMBER, ioHdr, ioData);
	 }
	
	public static int rioSpareEnable(int ctrlrId, int arrayIdx, byte Enable)
	{
		byte[] ioData = new byte[20];
		IOHeader ioHdr= new IOHeader();
    		ioHdr.ControlCode = IOCTL_CMD_MINIPORT_ENABLE_SPARE;
		ioHdr.Length = 2;
		ioHdr.ControllerId = ctrlrId;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'R';
                ioHdr.Signature_5 = (byte)'I';
                ioHdr.Signature_6 = (byte)'O';
                ioHdr.Signature_7 = (byte)' ';
		
		ioData[0] = (byte)arrayIdx;
		// Enable is sent unchanged as the second byte, after the array index.
		ioData[1] = Enable;
		
		return SiCommand(IOCTL_CMD_MINIPORT_ENABLE_SPARE, ioHdr, ioData);
	}
	
        public static int rioSpareInfo(CardClass card)
	{
		int Count = 0;
		int ctrlrId = card.getCardIndex();

		byte[] ioData = new byte[20];
		IOHeader ioHdr= new IOHeader();
    		ioHdr.ControlCode = IOCTL_CMD_RIO_GET_SPARE_INFO;
		ioHdr.Length = 6;
		ioHdr.ControllerId = ctrlrId;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'R';
                ioHdr.Signature_5 = (byte)'I';
                ioHdr.Signature_6 = (byte)'O';
                ioHdr.Signature_7 = (byte)' ';
		
		// On failure, returns 0 before calling setSpareDev, so the card keeps its earlier spare
		// list; updateCard stops there.
		if(SiCommand(IOCTL_CMD_RIO_GET_SPARE_INFO, ioHdr, ioData)==0) return 0;
		// Spare count in bytes 0-1, then one signed device-index byte per spare, so an index of
		// 200 would read as -56.
		Count = convByteArrToShort(ioData, 0);
		int[] DevIdx = new int[Count];
		for(int i=0; i < Count; i++) DevIdx[i]=(int)ioData[2+i];
		card.setSpareDev(Count, DevIdx);
		return 1;
	}

	public static String smtGetDeviceStatus(CardClass card, int devIdx)
	{
		byte[] ioData = new byte[20];
		IOHeader ioHdr= new IOHeader();
		int ControllerId = card.getCardIndex();
		String val = "";
		// GetDriverType must not return null; "raid" in any case selects the first signature form,
		// and every other type uses the second.
		String DriverType = card.GetDriverType();
		ioHdr.ControlCode = IOCTL_SCSI_MINIPORT_RETURN_STATUS;
		ioHdr.ControllerId = ControllerId;
		ioHdr.Length = 1;
		// Only the low eight bits of devIdx are sent.
		ioData[0] = (byte)(devIdx & 0xFF);
		if(DriverType.equalsIgnoreCase("raid")) {
		  ioHdr.Signature_0 = (byte)'C';
		  ioHdr.Signature_1 = (byte)'M';
		  ioHdr.Signature_2 = (byte)'D';
		  ioHdr.Signature_3 = (byte)'_';
		  ioHdr.Signature_4 = (byte)'R';
		  ioHdr.Signature_5 = (byte)'I';
		  ioHdr.Signature_6 = (byte)'O';
		  ioHdr.Signature_7 = (byte)' ';
		} else {
		  ioHdr.Signature_0 = (byte)'S';
		  ioHdr.Signature_1 = (byte)'C';
		  ioHdr.Signature_2 = (byte)'S';
		  ioHdr.Signature_3 = (byte)'I';
		  ioHdr.Signature_4 = (byte)'D';
		  ioHdr.Signature_5 = (byte)'I';
		  ioHdr.Signature_6 = (byte)'S';
		  ioHdr.Signature_7 = (byte)'K';
		}
		// A failed call and an empty status both return "".
		if(SiCommand(IOCTL_SCSI_MINIPORT_RETURN_STATUS, ioHdr, ioData)==0) return "";
		// Status text ends at the first non-printable character
		for(int i=0;i < 20;i++) {
		  if(ioData[i]>=32 && ioData[i]<=126)
		    val = val + new String(new byte[] {ioData[i]});
		  else
		    break;
		}
		return val;
	}

	/**
	 * Unlike smtGetDeviceStatus, finds the card by comparing getCardIndex, not by list position,
	 * and returns "" when no card has that index.
	 */
	public static String smtGetRioStatus(int cardIdx, int devIdx)
	{
		byte[] ioData = new byte[20];
		IOHeader ioHdr= new IOHeader();
		String val = "";
		ioHdr.ControlCode = IOCTL_SCSI_MINIPORT_RETURN_STATUS;
		ioHdr.ControllerId = cardIdx;
		ioHdr.Length = 1;
		ioData[0] = (byte)(devIdx & 0xFF);

		// Look for the card with this index
		Computer cp = ObjectFactory.QueryComputer();
		ArrayList cards = cp.GetCards();
		CardClass card = null;
		for(int i=0;i < cards.size();i++) {
		  if(((CardClass)cards.get(i)).getCardIndex()==cardIdx) {
		    card = (CardClass)cards.get(i);
		    break;
		  }
		}
		if(card==null) return val;

		if(card.GetDriverType().equalsIgnoreCase("raid")) {
		  ioHdr.Signature_0 = (byte)'C';
		  ioHdr.Signature_1 = (byte)'M';
		  ioHdr.Signature_2 = (byte)'D';
		  ioHdr.Signature_3 = (byte)'_';
		  ioHdr.Signature_4 = (byte)'R';
		  ioHdr.Signature_5 = (byte)'I';
		  ioHdr.Signature_6 = (byte)'O';
		  ioHdr.Signature_7 = (byte)' ';
		} else {
		  ioHdr.Signature_0 = (byte)'S';
		  ioHdr.Signature_1 = (byte)'C';
		  ioHdr.Signature_2 = (byte)'S';
		  ioHdr.Signature_3 = (byte)'I';
		  ioHdr.Signature_4 = (byte)'D';
		  ioHdr.Signature_5 = (byte)'I';
		  ioHdr.Signature_6 = (byte)'S';
		  ioHdr.Signature_7 = (byte)'K';
		}
		if(SiCommand(IOCTL_SCSI_MINIPORT_RETURN_STATUS, ioHdr, ioData)==0) return "";
		// Status text ends at the first non-printable character
		for(int i=0;i < 20;i++) {
		  if(ioData[i]>=32 && ioData[i]<=126)
		    val = val + new String(new byte[] {ioData[i]});
		  else
		    break;
		}
		return val;
	}

        public static int GetSEPAddress(int CtrlrIndex, byte[] DataBuff)
        {
          // Passes through the native FindSEP result; DataBuff is handed to the native code as it
          // is.
          return FindSEP(CtrlrIndex,DataBuff);
        }
        public native static int FindSEP(int cardIdx, byte[] ioData);

	public static int GpioControl(int cardIdx, byte Enable, byte IoMask)
	{
		byte[] ioData = new byte[2];
		IOHeader ioHdr= new IOHeader();
		ioData[0] = Enable;
		ioData[1] = IoMask;
		// Here the header length is always the actual buffer size, two bytes.
		ioHdr.Length = ioData.length;
		ioHdr.ControllerId = cardIdx;
		ioHdr.Signature_0 = (byte)'C';
		ioHdr.Signature_1 = (byte)'M';
		ioHdr.Signature_2 = (byte)'D';
		ioHdr.Signature_3 = (byte)'_';
		ioHdr.Signature_4 = (byte)'I';
		ioHdr.Signature_5 = (byte)'D';
		ioHdr.Signature_6 = (byte)'E';
		ioHdr.Signature_7 = (byte)' ';
		return SiCommand(IOCTL_CMD_MINIPORT_GPIO_CONTROL, ioHdr, ioData);
	}	
	
	public static int GpioRW(int cardIdx, byte WriteFlag, GpioData gpio)
	{
		byte[] ioData = new byte[3];
        IOHeader ioHdr= new IOHeader();
        ioData[0] = WriteFlag;
        ioData[1] = gpio.Data;
        ioData[2] = gpio.Transition;
        ioHdr.Length = ioData.length;
		ioHdr.ControllerId = cardIdx;
		ioHdr.Signature_0 = (byte)'C';
		ioHdr.Signature_1 = (byte)'M';
		ioHdr.Signature_2 = (byte)'D';
		ioHdr.Signature_3 = (byte)'_';
		ioHdr.Signature_4 = (byte)'I';
		ioHdr.Signature_5 = (byte)'D';
		ioHdr.Signature_6 = (byte)'E';
		ioHdr.Signature_7 = (byte)' ';
		// Returns 0 without touching gpio on failure.
		if(SiCommand(IOCTL_CMD_MINIPORT_GPIO_RW, ioHdr, ioData)==0) return 0;
		// A WriteFlag of 0 means read: the driver's reply bytes 1 and 2 are copied into gpio; for
		// any other value gpio keeps what the caller sent.
		if(WriteFlag==0) {
			gpio.Data = ioData[1];
			gpio.Transition = ioData[2];

		}//If read
		return 1;
	}	
        /**
         * Callers treat a return of 0 as failure; most decode ioData only after a nonzero result.
         */
        public static native int SiCommand(int controlCode, IOHeader ioHdr, byte[] ioData);
	
	public static int SetModeAferReboot(String devName,int cardIdx, int mode, int maxmode)
	{
	  // Uses the platform default charset. The buffer is the name bytes followed by mode and
	  // maxmode with no terminator: "abc" with mode 5 and maxmode 6 gives a b c 5 6, length 5.
	  byte[] name = devName.getBytes();
          byte[] ioData = new byte[name.length+2];
          IOHeader ioHdr = new IOHeader();

	  System.arraycopy(name, 0, ioData, 0, name.length);
	  ioData[name.length]=(byte)mode;
	  ioData[name.length + 1]=(byte)maxmode;
          ioHdr.Length = ioData.length;
          ioHdr.ControllerId = cardIdx;
          ioHdr.Signature_0 = (byte)'C';
          ioHdr.Signature_1 = (byte)'M';
          ioHdr.Signature_2 = (byte)'D';
          ioHdr.Signature_3 = (byte)'_';
          ioHdr.Signature_4 = (byte)'I';
          ioHdr.Signature_5 = (byte)'D';
          ioHdr.Signature_6 = (byte)'E';
          ioHdr.Signature_7 = (byte)' ';
          return SiCommand(IOCTL_CMD_MINIPORT_SET_DEVICE_MODE, ioHdr, ioData);
	}

	public static int doCacheControl(CacheControl control)
	{
		// Four fixed bytes, then the device name starting at byte 4 and a zero terminator; in the
		// 80-byte buffer, a name of up to 75 characters fits.
		byte[] ioData = new byte[16+64];
		IOHeader ioHdr= new IOHeader();
                ioHdr.ControlCode = IOCTL_CMD_MINIPORT_CACHE_CONTROL;
                ioHdr.ControllerId = control.cardIdx;
		ioHdr.Length = 3;
                ioData[0] = control.PathId;
                ioData[1] = control.TargetId;
                ioData[2] = control.CacheFlags;
                ioData[3] = control.ReadCache;
	        // The copy length is the name's char count, which equals its byte count only while
	        // every character encodes to a single byte.
	        System.arraycopy(control.DevName.getBytes(), 0, ioData, 4, control.DevName.length());
		ioData[4 + control.DevName.length()] = (byte) 0;
		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'I';
                ioHdr.Signature_5 = (byte)'D';
                ioHdr.Signature_6 = (byte)'E';
                ioHdr.Signature_7 = (byte)' ';
		return SiCommand(IOCTL_CMD_MINIPORT_CACHE_CONTROL, ioHdr, ioData);
	}

	public static void updateDevice(int cardIdx, int devIdx, int code)
	{
	  Messenger messenger = ObjectFactory.GetMessenger();
    
	  // Get card of the device
	  Computer computer = ObjectFactory.QueryComputer();
	  ArrayList cards = computer.GetCards();
	  // cardIdx is one-based here too; code must be UIADD, UIUPDATE or UIREMOVE.
	  CardClass card = (CardClass)cards.get(cardIdx-1);
	  
	  DeviceClass[] devices = null;
	  ArrayList chans = card.GetChannels();
	  
	  if(code==UICommand.UIADD) {
	    // UIADD builds a fresh DeviceClass for every possible slot; 2 channels with 2 targets each
	    // give 4 slots, so devIdx must be 0 to 3.
	    int DevCount = card.TargetsPerChannel * card.ChannelCount;
	    devices = new DeviceClass[DevCount];
	    for(int i=0;i < DevCount;i++) {
	      devices[i] = new DeviceClass(i);
	      devices[i].SetCard(card);
	    }
	    
	    // Retrieve information of devices
	    getDeviceInfo(cardIdx, devices);
	  
	    //Add the new device into ObjectFactory
	    ObjectFactory.AddDevice(devices[devIdx]);
	  
	    //Add the added device into Channel
	    ChannelClass channel = (ChannelClass)chans.get(devices[devIdx].PathId);
	    channel.AddDeviceOnChannel(devices[devIdx]);
	    
	    messenger.SetupUI(UICommand.UIADD, new Object[] {new Long(channel.GetTag()) ,devices[devIdx]});
	    return;
	  }
	  
	  // For update and remove, the device must already be on the card; it is found by DeviceIndex,
	  // and a missing one ends the call silently.
	  ArrayList devs = card.GetDevices();
	  DeviceClass device = null;
	  
	  for(int i=0;i < devs.size();i++) {
	    if(((DeviceClass)devs.get(i)).DeviceIndex==devIdx) {
	      device = (DeviceClass)devs.get(i);
	      break;
	    }
	  }
	  
	  // Non-existing device or the device has been removed
	  if(device==null) return;
	  
	  if(code==UICommand.UIUPDATE) {
	    // getDeviceInfo changes the card's own DeviceClass objects in place, so every device on
	    // the card is refreshed, not only the one named.
	    devices = new DeviceClass[devs.size()];
	    for(int i=0;i < devs.size();i++)
	      devices[i] = (DeviceClass)devs.get(i);
	    
	    // Retrieve information of devices
	    getDeviceInfo(cardIdx, devices);
	  }
	  
	  // The UI hears about the change before a removed device is taken out of the card and the
	  // factory below.
	  messenger.SetupUI(code, new Object[] {new Long(device.GetTag())});
	  
	  if(code==UICommand.UIREMOVE) {
	    // A removed device is no longer a member of its array.
	    if(RioArrayAssociateDevice.getInstance().QueryArray(device)!=null)
	      RioArrayAssociateDevice.getInstance().RemoveAssociation(device);
	    // Removal order: association, card, then factory entity.
	    card.RemoveDeviceOnCard(device);
	    ObjectFactory.RemoveEntity(device);
	  }
	}

	public static void updateCard(int cardIdx)
	{
	  Computer computer = ObjectFactory.QueryComputer();
	  ArrayList cards = computer.GetCards();
	  // cardIdx is one-based; the card's device list is both refreshed and reported.
	  CardClass card = (CardClass)cards.get(cardIdx-1);
	  
	  ArrayList devs = card.GetDevices();
	  DeviceClass[] devices = null;
	  RAIDArraySet[] sets = null;
	  Messenger messenger = ObjectFactory.GetMessenger();
	  

	  // Retrieve information of devices
	  devices = new DeviceClass[devs.size()];
	  for(int j=0;j < devs.size();j++)
	    devices[j] = (DeviceClass)devs.get(j);
	  getDeviceInfo(cardIdx, devices);
	  // Every IsSpare flag is cleared first, so only devices in the driver's current spare list
	  // are marked as spares afterwards.
	  for(int j=0;j < devs.size();j++)
	    devices[j].IsSpare = false;
	  
	  // Set spare information
	  if(rioSpareInfo(card)!=1) return;
	  int[] spares = card.SpareDevIdx;
	  if(spares!=null)
	    for(int s=0;s < spares.length;s++)
	      for(int i=0;i < devices.length;i++)
		if(devices[i].DeviceIndex==spares[s]) {
		  devices[i].IsSpare = true;
		  break;
		}
	  
	  // Retrieve information of arrays
	  ArrayList arys = rioArrayInfo(cardIdx);
	  if(arys.size()>0) {
	    RioArrayAssociateDevice associate = RioArrayAssociateDevice.getInstance();
	    sets = new RAIDArraySet[arys.size()];
	    for(int j=0;j < sets.length;j++) {
	      sets[j] = (RAIDArraySet)arys.get(j);
	      // Setup the association between array and device
	      RioArrayMemberClass[] members = sets[j].getArrayBlock().members;
	      for(int i=0;i < members.length;i++)
		for(int k=0;k < devs.size();k++)
		  if(devices[k].DeviceIndex == members[i].DevIdx) {
		    // Only devices with no association yet are linked, to the fresh set; devices already
		    // associated keep their current sets.
		    if(associate.QueryArray(devices[k])==null) {
		      associate.AddAssociation(sets[j], devices[k]);
		    }
		  }
	    }      
	  }
 
	  // One UI update per device, then one for the card, so the card's update comes last.
	  for(int k=0;k<devs.size();k++)
		messenger.SetupUI(UICommand.UIUPDATE, new Object[] {new Long(devices[k].GetTag())});

	  messenger.SetupUI(UICommand.UIUPDATE, new Object[] {new Long(card.GetTag())});
	}

	public static void updateArraySet(int cardIdx, int aryIdx, int code)
	{
	  Computer computer = ObjectFactory.QueryComputer();
	  ArrayList cards = computer.GetCards();
	  CardClass card = (CardClass)cards.get(cardIdx-1);
	  RAIDArraySet array = null;
	  RAIDArraySet[] sets = null;
	  RioArrayAssociateDevice associate = RioArrayAssociateDevice.getInstance();
	  Messenger messenger = ObjectFactory.GetMessenger();

	  if(code==UICommand.UIREMOVE) {
		  // Removal uses the set stored on the card at aryIdx and makes no driver call; the caller
		  // must run this before any renumbering.
		  array = card.GetRAIDSet(aryIdx);
		  
		  card.RemoveRAIDArraySetOnCard(array);
		  associate.RemoveAssociation(array);
		  
		  // The UI is notified before the set is removed from the ObjectFactory.
		  messenger.SetupUI(UICommand.UIREMOVE, new Object[] {new Long(array.GetTag())});	    
		  ObjectFactory.RemoveEntity(array);
		  return;
	  }
		  
	  ArrayList arys = rioArrayInfo(cardIdx);
	  // The request ends here, with no status event, when the driver no longer lists an array at
	  // aryIdx.
	  if(arys.size()<=aryIdx) return;
	  
	  array = (RAIDArraySet)arys.get(aryIdx);
		  
	  // Retrieve information of arrays
	  if(rioArrayIdentify(cardIdx, aryIdx, array)!=1) return;
	  
	  if(code==UICommand.UIADD) {
	    
	    // The fresh set becomes the stored entity, placed on the card at aryIdx.
	    ObjectFactory.AddArraySet(array);
	    card.AddRAIDSetOnCard(aryIdx, array);
	    
	    // Setup the association between array and device
	    ArrayList devices = card.GetDevices();
	    RioArrayMemberClass[] members = array.getArrayBlock().members;
	    int j;
	    // Each member is linked to the first card device whose DeviceIndex matches; members with
	    // no matching device are skipped.
	    for(int k=0;k < members.length;k++) {
	      for(j=0;j < devices.size();j++)
		if(((DeviceClass)devices.get(j)).DeviceIndex == members[k].DevIdx) {
		  associate.AddAssociation(array, (DeviceClass)devices.get(j));
		  break;
		}
	    }
	    // Returns before the status event below, so adding an array never raises SETNORMAL or
	    // SETWARNING.
	    messenger.SetupUI(UICommand.UIADD, new Object[] {new Long(card.GetTag()),array});
	    return;
	  }
	  
	  if(code==UICommand.UIUPDATE) {
	    ArrayList arrays = card.GetRAIDSet();
	    RAIDArraySet uray = (RAIDArraySet)arrays.get(aryIdx);
	    
	    // The stored set is updated in place and announced only when equals reports a difference,
	    // which keeps its tag and existing references.
	    if(!uray.equals(array)) {
	      uray.assign(array);
	      messenger.SetupUI(UICommand.UIUPDATE, new Object[] {new Long(uray.GetTag())});
	    }
	  }
	  
	  // 5: all arrays fine, 6: some member is not in a good state
          if(SystemSetting.arrayStateOk) {
	     // The flag was just set by the rioArrayInfo call above and covers every array on the
	     // card, not only aryIdx.
	     messenger.HandleEvent(EventCommand.SETNORMAL, null);  
          }else{
             messenger.HandleEvent(EventCommand.SETWARNING, null);
          }
	}
  
        public static int getDevicesActivity(int cardIdx, DevicesActivity activities)
  	{
  		// Four little-endian shorts, one per channel from 0 to 3, filled only on success.
  		byte[] ioData = new byte[8];
  		IOHeader ioHdr= new IOHeader();
  		ioHdr.Length = 8;
  		ioHdr.ControllerId = cardIdx;
  		ioHdr.Signature_0 = (byte)'C';
                ioHdr.Signature_1 = (byte)'M';
                ioHdr.Signature_2 = (byte)'D';
                ioHdr.Signature_3 = (byte)'_';
                ioHdr.Signature_4 = (byte)'I';
                ioHdr.Signature_5 = (byte)'D';
                ioHdr.Signature_6 = (byte)'E';
                ioHdr.Signature_7 = (byte)' ';
  		
  		// Returns 0 without touching activities when the driver call fails.
  		if(SiCommand(IOCTL_CMD_RIO_GET_DEVICE_ACTIVITY_STATES, ioHdr, ioData)==0) return 0;
                
  		activities.Chan0Activities = convByteArrToShort(ioData, 0);
  		activities.Chan1Activities = convByteArrToShort(ioData, 2);
  		activities.Chan2Activities = convByteArrToShort(ioData, 4);
  		activities.Chan3Activities = convByteArrToShort(ioData, 6);
  		
  	        return 1;
  	}

	
}
