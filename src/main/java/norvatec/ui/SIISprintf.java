package norvatec.ui;

/**
 * C-style formatting of the entity and event texts.
 */
public class SIISprintf {
	public static String sprintf(String format, Object[] args) {
		return String.format(format, args);
	}
}
