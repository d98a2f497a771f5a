/*
 * Turns requests from the user interface into work for entities. RAID, spare, cache and
 * transfer-mode operations become firmware parameter objects, which are handed through
 * SetFWContent to the target array, device or card. Event requests become EventCommand objects
 * passed to the EventEntity, and email requests go to the MailEntity. Targets come either directly
 * from the params or from a long tag looked up with ObjectFactory.QueryEntity. SetupHardware
 * dispatches the firmware work, and its code fixes how the untyped params array must be laid out.
 */
package norvatec.mp;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import norvatec.cp.CacheControl;
import norvatec.cp.EventStructure;
import norvatec.cp.FirmwareHandler;
import norvatec.cp.RioAddMemberClass;
import norvatec.cp.RioAddSpareDriveClass;
import norvatec.cp.RioCreateRaidArrayClass;
import norvatec.cp.RioDelSpareDriveClass;
import norvatec.cp.RioDeleteArrayClass;
import norvatec.cp.RioEnableSpareClass;
import norvatec.cp.RioRebuildRate;
import norvatec.cp.RioRemoveMemberClass;
import norvatec.cp.SetTransferMode;
import norvatec.entity.CardClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.EventEntity;
import norvatec.entity.MailEntity;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.SiIEntity;

public class Messenger {
	private static Messenger theMessenger = null;

	private Messenger() {
	}

	/**
	 * Takes the array index and controller ID from the array and the device index (cast to byte)
	 * from the device. The request is attached to the array, not the device.
	 */
	private void AddNewMember(RAIDArraySet array, DeviceClass device) {
		RioAddMemberClass rio = new RioAddMemberClass();
		rio.arrayIdx = array.getIdentify().arrayIdx;
		rio.cardIdx = array.ControllerId;
		rio.devIdx = (byte) device.DeviceIndex;
		array.SetFWContent(rio);
	}

	/**
	 * The single flag byte is written to both CacheFlags and ReadCache. The device name is the
	 * disk name and firmware version joined by '?'. The request is attached to the device itself.
	 */
	private void ControlCache(DeviceClass device, byte CacheFlags) {
		CacheControl c = new CacheControl();
		c.CacheFlags = CacheFlags;
		c.PathId = device.PathId;
		c.TargetId = device.TargetId;
		c.ReadCache = CacheFlags;
		c.cardIdx = device.card.getCardIndex();
		c.DevName = device.GetDiskName() + "?" + device.GetFirmwareVer();
		c.DeviceIndex = device.DeviceIndex;
		device.SetFWContent(c);
	}

	/**
	 * Returns without a request for an empty selection. Otherwise it sends raid type code 1 and
	 * control value 0, with each member's index, path ID and target ID at the same position in
	 * three parallel arrays. The new array index is the card's current RAID set count, so a card
	 * holding two arrays gets index 2. The request goes to the card of the first selected device.
	 */
	private void CreateRio0(Vector selected, int stripesize) {
		if (selected.size() == 0)
			return;
		DeviceClass d = (DeviceClass) selected.elementAt(0);
		CardClass card = d.card;
		RioCreateRaidArrayClass raid = new RioCreateRaidArrayClass();
		raid.cardIdx = card.AdapterId;
		raid.arrayIdx = (byte) card.GetRAIDSet().size();
		raid.raidType = 1;
		raid.numMembers = (byte) selected.size();
		raid.stripeSize = (byte) stripesize;
		raid.controlParam = 0;
		raid.memberList = new byte[selected.size()];
		raid.pathid = new byte[selected.size()];
		raid.targetid = new byte[selected.size()];
		for (int i = 0; i < selected.size(); i++) {
			raid.memberList[i] = (byte) ((DeviceClass) selected.elementAt(i)).DeviceIndex;
			raid.pathid[i] = ((DeviceClass) selected.elementAt(i)).PathId;
			raid.targetid[i] = ((DeviceClass) selected.elementAt(i)).TargetId;
		}

		card.SetFWContent(raid);
	}

	/**
	 * Builds one member list with raid type code 3 and control value 2. Source devices fill the
	 * first positions, and dest devices follow, offset by source.size(). For example, 2 source and
	 * 2 dest devices give numMembers 4, with the dest entries at positions 2 and 3. If either
	 * vector is empty, it returns with no request.
	 */
	private void CreateRio10(Vector source, Vector dest, int stripesize) {
		if (source.size() == 0 || dest.size() == 0)
			return;
		DeviceClass d = (DeviceClass) source.elementAt(0);
		CardClass card = d.card;
		RioCreateRaidArrayClass raid = new RioCreateRaidArrayClass();
		raid.cardIdx = card.AdapterId;
		raid.arrayIdx = (byte) card.GetRAIDSet().size();
		raid.raidType = 3;
		raid.numMembers = (byte) (source.size() + dest.size());
		raid.stripeSize = (byte) stripesize;
		raid.controlParam = 2;
		raid.memberList = new byte[raid.numMembers];
		raid.pathid = new byte[raid.numMembers];
		raid.targetid = new byte[raid.numMembers];
		for (int i = 0; i < source.size(); i++) {
			raid.memberList[i] = (byte) ((DeviceClass) source.elementAt(i)).DeviceIndex;
			raid.pathid[i] = ((DeviceClass) source.elementAt(i)).PathId;
			raid.targetid[i] = ((DeviceClass) source.elementAt(i)).TargetId;
		}

		for (int j = 0; j < dest.size(); j++) {
			raid.memberList[j + source.size()] = (byte) ((DeviceClass) dest
					.elementAt(j)).DeviceIndex;
			raid.pathid[j + source.size()] = ((DeviceClass) dest.elementAt(j)).PathId;
			raid.targetid[j + source.size()] = ((DeviceClass) dest.elementAt(j)).TargetId;
		}

		card.SetFWContent(raid);
	}

	/**
	 * Two-member array with raid type code 2, src first and target second. It differs from
	 * CreateRio1NoDup only in control value 3 (2 there).
	 */
	private void CreateRio1Dup(DeviceClass src, DeviceClass target) {
		CardClass card = src.card;
		RioCreateRaidArrayClass raid = new RioCreateRaidArrayClass();
		raid.cardIdx = card.AdapterId;
		raid.arrayIdx = (byte) card.GetRAIDSet().size();
		raid.raidType = 2;
		raid.numMembers = 2;
		raid.controlParam = 3;
		raid.memberList = (new byte[] { (byte) src.DeviceIndex,
				(byte) target.DeviceIndex });
		raid.pathid = (new byte[] { src.PathId, target.PathId });
		raid.targetid = (new byte[] { src.TargetId, target.TargetId });
		card.SetFWContent(raid);
	}

	private void CreateRio1NoDup(DeviceClass source, DeviceClass target) {
		CardClass card = source.card;
		RioCreateRaidArrayClass raid = new RioCreateRaidArrayClass();
		raid.cardIdx = card.AdapterId;
		raid.arrayIdx = (byte) card.GetRAIDSet().size();
		raid.raidType = 2;
		raid.numMembers = 2;
		raid.controlParam = 2;
		raid.memberList = (new byte[] { (byte) source.DeviceIndex,
				(byte) target.DeviceIndex });
		raid.pathid = (new byte[] { source.PathId, target.PathId });
		raid.targetid = (new byte[] { source.TargetId, target.TargetId });
		card.SetFWContent(raid);
	}

	/**
	 * Brings each listed device's spare status in line with the card's current spare list. A
	 * selected device that is not yet a spare gets an add-spare request, and a deselected device
	 * that is a spare gets a delete-spare request; devices already in the wanted state get
	 * nothing. The card comes from the first selected device, or from the first deselected one
	 * when none are selected; with both lists empty it returns at once.
	 */
	private void CreateSpareDrivers(ArrayList selected, ArrayList deselected) {
		DeviceClass d;
		if (selected.size() > 0)
			d = (DeviceClass) selected.get(0);
		else if (deselected.size() > 0)
			d = (DeviceClass) deselected.get(0);
		else
			return;
		CardClass card = d.card;
		// Read once and used by both loops. A null result makes isSpare false for every device, so
		// every selected device gets an add request and no deselected device gets a delete.
		int spares[] = card.getSpareDevIndex();
		for (int i = 0; i < selected.size(); i++) {
			DeviceClass d1 = (DeviceClass) selected.get(i);
			if (!isSpare(d1.DeviceIndex, spares)) {
				RioAddSpareDriveClass spare = new RioAddSpareDriveClass();
				spare.cardIdx = card.AdapterId;
				spare.devIdx = d1.DeviceIndex;
				spare.PathId = d1.PathId;
				spare.TargetId = d1.TargetId;
				d1.SetFWContent(spare);
			}
		}

		for (int j = 0; j < deselected.size(); j++) {
			DeviceClass d2 = (DeviceClass) deselected.get(j);
			if (isSpare(d2.DeviceIndex, spares)) {
				RioDelSpareDriveClass spare = new RioDelSpareDriveClass();
				spare.cardIdx = card.AdapterId;
				spare.devIdx = d2.DeviceIndex;
				d2.SetFWContent(spare);
			}
		}

	}

	/**
	 * All three delete builders send the same fields (controller ID, array index, array block
	 * location), so the type chosen in SetupHardware does not change the request.
	 */
	private void DeleteRio0(RAIDArraySet array) {
		RioDeleteArrayClass rio = new RioDeleteArrayClass();
		rio.cardIdx = (byte) array.getControllerId();
		rio.arrayIdx = array.getIdentify().arrayIdx;
		rio.locIdx = array.getArrayBlock().arrayLoc;
		array.SetFWContent(rio);
	}

	private void DeleteRio1(RAIDArraySet array) {
		RioDeleteArrayClass rio = new RioDeleteArrayClass();
		rio.cardIdx = (byte) array.getControllerId();
		rio.arrayIdx = array.getIdentify().arrayIdx;
		rio.locIdx = array.getArrayBlock().arrayLoc;
		array.SetFWContent(rio);
	}

	private void DeleteRio10(RAIDArraySet array) {
		RioDeleteArrayClass rio = new RioDeleteArrayClass();
		rio.cardIdx = (byte) array.getControllerId();
		rio.arrayIdx = array.getIdentify().arrayIdx;
		rio.locIdx = array.getArrayBlock().arrayLoc;
		array.SetFWContent(rio);
	}

	/**
	 * Only UIPUTMAILSETTING calls UISet and ignores Data and EmailSetting. Every other operation
	 * sends mail, and Data must then be a String.
	 */
	public void Email(int Operation, Object Data, String EmailSetting[]) {
		MailEntity mail = ObjectFactory.GetMailEntity();
		if (Operation == EmailCommand.UIPUTMAILSETTING)
			mail.UISet();
		else
			mail.UISend(EmailSetting, (String) Data);
	}

	/**
	 * The shape of Data depends on the operation: an EventStructure for SENDNOTIFICATION, a
	 * Hashtable for PUTSETTING, an Integer for SETDELAY, or an Object array whose first entry is a
	 * file name for SAVESETTING (then a Hashtable) and SAVECONFIG (then a String).
	 */
	public void HandleEvent(int Operation, Object Data) {
		EventEntity event = ObjectFactory.GetEventEntity();
		EventCommand command = new EventCommand(Operation);
		if (Operation == EventCommand.SENDNOTIFICATION)
			command.SetContent((EventStructure) Data);
		else if (Operation == EventCommand.PUTSETTING)
			command.PutSetting((Hashtable) Data);
		else if (Operation == EventCommand.SAVESETTING) {
			Object params[] = (Object[]) Data;
			command.SetFileName((String) params[0]);
			command.PutSetting((Hashtable) params[1]);
		} else if (Operation == EventCommand.SETDELAY) {
			command.SetDelay(((Integer) Data).intValue());
		} else if (Operation == EventCommand.SAVECONFIG) {
			Object params[] = (Object[]) Data;
			command.SetFileName((String) params[0]);
			command.SetData((String) params[1]);
		} else if (Operation == EventCommand.SETNORMAL)
			command.Cmd = EventCommand.SETNORMAL;
		else if (Operation == EventCommand.SETWARNING)
			command.Cmd = EventCommand.SETWARNING;
		// Runs for every operation, including codes with no branch such as EXIT, which carry only
		// the constructor defaults. The SETNORMAL and SETWARNING branches only reassign the Cmd
		// the constructor already set.
		event.HandleEvent(command);
	}

	private void RebuiltRate(RAIDArraySet array, byte rate) {
		RioRebuildRate rio = new RioRebuildRate();
		rio.cardIdx = array.getControllerId();
		rio.arrayIdx = array.getIdentify().arrayIdx;
		rio.rate = rate;
		array.SetFWContent(rio);
	}

	/**
	 * Sends the requested mode along with the value the device reports from GetModeSupported, and
	 * names the device as disk name '?' firmware version.
	 */
	private void SetTransferMode(long tag, int mode) {
		DeviceClass device = (DeviceClass) ObjectFactory.QueryEntity(tag);
		SetTransferMode s = new SetTransferMode();
		s.cardIdx = device.card.AdapterId;
		s.devIdx = device.DeviceIndex;
		s.devName = device.GetDiskName() + "?" + device.GetFirmwareVer();
		s.mode = mode;
		s.maxmode = device.GetModeSupported();
		device.SetFWContent(s);
	}

	/**
	 * The params layout depends on the code. Enable spare takes an array tag and a Byte flag. Add
	 * member takes either two Long tags (array, then device) or the array and device objects.
	 * Remove member takes an array tag and a Byte member index. Create spare takes the selected
	 * and deselected ArrayLists. Create and delete array take an Integer type first. Rebuild rate
	 * takes the Byte rate first and the array second. Set mode takes a device tag and an Integer
	 * mode. Cache control takes a device tag and a Byte flags value. Unmatched codes do nothing.
	 */
	public void SetupHardware(int code, Object params[]) {
		if (code == FirmwareHandler.IOCTL_CMD_MINIPORT_ENABLE_SPARE) {
			long tag = ((Long) params[0]).longValue();
			RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);
			RioEnableSpareClass spare = new RioEnableSpareClass();
			spare.arrayIdx = array.getIdentify().arrayIdx;
			spare.ctrllerIdx = (byte) array.getControllerId();
			spare.enableDisable = ((Byte) params[1]).byteValue();
			array.SetFWContent(spare);
		} else if (code == FirmwareHandler.IOCTL_CMD_RIO_ADD_MEMBER) {
			if (params[0] instanceof Long) {
				long tag = ((Long) params[0]).longValue();
				long devtag = ((Long) params[1]).longValue();
				DeviceClass dev = (DeviceClass) ObjectFactory
						.QueryEntity(devtag);
				RAIDArraySet array = (RAIDArraySet) ObjectFactory
						.QueryEntity(tag);
				AddNewMember(array, dev);
			} else if (params[0] instanceof RAIDArraySet)
				AddNewMember((RAIDArraySet) params[0], (DeviceClass) params[1]);
		} else if (code == FirmwareHandler.IOCTL_CMD_RIO_REMOVE_MEMBER) {
			long tag = ((Long) params[0]).longValue();
			RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);
			RioRemoveMemberClass rm = new RioRemoveMemberClass();
			rm.arrayIdx = array.getIdentify().arrayIdx;
			rm.cardIdx = array.getControllerId();
			rm.memIdx = ((Byte) params[1]).byteValue();
			array.SetFWContent(rm);
		} else if (code == FirmwareHandler.IOCTL_CMD_RIO_CREATE_SPARE)
			CreateSpareDrivers((ArrayList) params[0], (ArrayList) params[1]);
		else if (code == FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY) {
			int type = ((Integer) params[0]).intValue();
			// Type 0 expects a Vector and an Integer stripe size, types 1 and 2 expect two
			// DeviceClass objects, and type 3 expects two Vectors and a stripe size; any other
			// type sends nothing.
			switch (type) {
			case 0:
				CreateRio0((Vector) params[1], ((Integer) params[2]).intValue());
				break;

			case 1:
				CreateRio1Dup((DeviceClass) params[1], (DeviceClass) params[2]);
				break;

			case 2:
				CreateRio1NoDup((DeviceClass) params[1],
						(DeviceClass) params[2]);
				break;

			case 3:
				CreateRio10((Vector) params[1], (Vector) params[2],
						((Integer) params[3]).intValue());
				break;
			}
		} else if (code == FirmwareHandler.IOCTL_CMD_RIO_DELETE_ARRAY) {
			int type = ((Integer) params[0]).intValue();
			if (type == 0)
				DeleteRio0((RAIDArraySet) params[1]);
			else if (type == 1)
				DeleteRio1((RAIDArraySet) params[1]);
			else if (type == 2)
				DeleteRio10((RAIDArraySet) params[1]);
		} else if (code == FirmwareHandler.IOCTL_CMD_RIO_REBUILD_RATE)
			RebuiltRate((RAIDArraySet) params[1], ((Byte) params[0])
					.byteValue());
		else if (code == FirmwareHandler.IOCTL_CMD_MINIPORT_SET_DEVICE_MODE)
			SetTransferMode(((Long) params[0]).longValue(), ((Integer) params[1]).intValue());
		else if (code == FirmwareHandler.IOCTL_CMD_MINIPORT_CACHE_CONTROL) {
			DeviceClass d = (DeviceClass) ObjectFactory
					.QueryEntity(((Long) params[0]).longValue());
			// A tag that finds no device produces no request.
			if (d != null)
				ControlCache(d, ((Byte) params[1]).byteValue());
		}
	}

	/**
	 * Looks up the entity by the tag in params[0]. Only UIADD forwards params[1]; every other code
	 * passes null.
	 */
	public void SetupUI(int code, Object params[]) {
		long tag = ((Long) params[0]).longValue();
		SiIEntity entity = ObjectFactory.QueryEntity(tag);
		if (code == UICommand.UIADD)
			entity.SetUIContent(code, params[1]);
		else
			entity.SetUIContent(code, null);
	}

	/**
	 * Creates the instance on the first call and returns that same instance afterwards.
	 */
	public static Messenger getInstance() {
		if (theMessenger == null)
			theMessenger = new Messenger();
		return theMessenger;
	}

	/**
	 * Linear search of the spare indexes; a null array counts as having no spares.
	 */
	private boolean isSpare(int index, int spares[]) {
		if (spares != null) {
			for (int j = 0; j < spares.length; j++)
				if (index == spares[j])
					return true;

			return false;
		} else {
			return false;
		}
	}

}
