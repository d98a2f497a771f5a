package norvatec.mp;

/**
 * Base of every request passed between the entities and the handlers; Cmd is the request code.
 */
public class Command {
	protected int Cmd;

	public int getCmd() {
		return Cmd;
	}
}
