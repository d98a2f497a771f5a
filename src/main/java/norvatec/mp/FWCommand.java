/*
 * Wraps one firmware request parameter object together with the IOCTL code that tells the firmware
 * handler how to apply it.
 */
package norvatec.mp;

import norvatec.cp.CacheControl;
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

public class FWCommand extends Command {
	private Object Param;

	/**
	 * Use this form when the code is already known, or when the parameter's class is not one the
	 * other constructor maps.
	 */
	public FWCommand(int code, Object p) {
		Cmd = code;
		Param = p;
	}

	/**
	 * Derives Cmd from the runtime class of the parameter, mapping each Rio or miniport parameter
	 * class to its IOCTL_CMD constant. For null or any other class, Cmd is not assigned here and
	 * keeps whatever value Command gives it.
	 */
	public FWCommand(Object param) {
		Param = param;
		if (param instanceof RioEnableSpareClass)
			Cmd = FirmwareHandler.IOCTL_CMD_MINIPORT_ENABLE_SPARE;
		else if (param instanceof RioAddMemberClass)
			Cmd = FirmwareHandler.IOCTL_CMD_RIO_ADD_MEMBER;
		else if (param instanceof RioRemoveMemberClass)
			Cmd = FirmwareHandler.IOCTL_CMD_RIO_REMOVE_MEMBER;
		else if (param instanceof RioAddSpareDriveClass)
			Cmd = FirmwareHandler.IOCTL_CMD_RIO_CREATE_SPARE;
		else if (param instanceof RioDelSpareDriveClass)
			Cmd = FirmwareHandler.IOCTL_CMD_RIO_DELETE_SPARE;
		else if (param instanceof RioCreateRaidArrayClass)
			Cmd = FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY;
		else if (param instanceof RioDeleteArrayClass)
			Cmd = FirmwareHandler.IOCTL_CMD_RIO_DELETE_ARRAY;
		else if (param instanceof RioRebuildRate)
			Cmd = FirmwareHandler.IOCTL_CMD_RIO_REBUILD_RATE;
		else if (param instanceof SetTransferMode)
			Cmd = FirmwareHandler.IOCTL_CMD_MINIPORT_SET_DEVICE_MODE;
		else if (param instanceof CacheControl)
			Cmd = FirmwareHandler.IOCTL_CMD_MINIPORT_CACHE_CONTROL;
	}

	public Object getParam() {
		return Param;
	}
}
