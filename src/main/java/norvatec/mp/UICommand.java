/*
 * Pairs a UI operation code (add, update or remove) with its optional parameter object.
 */
package norvatec.mp;

public class UICommand extends Command {
	private Object param;
	public final static int UIADD = 1;
	public final static int UIREMOVE = 3;
	public final static int UIUPDATE = 2;

	public UICommand(int code, Object p) {
		Cmd = code;
		param = p;
	}

	public Object GetParam() {
		return param;
	}
}
