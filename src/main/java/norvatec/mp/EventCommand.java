/*
 * Carries one event-handling request chosen by the inherited Cmd code (SETDELAY 0 to SETWARNING 6,
 * plus EXIT 255), along with whichever payload that code uses: an EventStructure, a settings
 * table, a file name, a data string or a delay. Callers fill only the fields their code needs, and
 * the rest keep their constructor defaults (null, or 5000 for the delay). The same EventStructure
 * fields can be rendered two ways: as an HTML block of labelled paragraphs, or as a single
 * plain-text line.
 */
package norvatec.mp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;

import norvatec.cp.EventStructure;
import norvatec.entity.ObjectFactory;

public class EventCommand extends Command {
	private EventStructure Content;

	public final static int DISABLEDLEVEL = 0;
	private String Data;
	private int Delay;

	public final static int ERRORLEVEL = 3;
	public final static int EXIT = 255;
	private String file;
	public final static int INFORMATIONLEVEL = 1;
	public final static int PUTSETTING = 1;
	public final static int SAVECONFIG = 4;
	public final static int SAVESETTING = 3;
	public final static int SENDNOTIFICATION = 2;
	public final static int SETDELAY = 0;
	public final static int SETNORMAL = 5;
	public final static int SETWARNING = 6;
	private Hashtable Setting;
	public final static int WARNINGLEVEL = 2;

	public EventCommand(int cmd) {
		Data = null;
		// Both constructors start the delay at 5000; only SetDelay changes it.
		Delay = 5000;
		Setting = null;
		file = null;
		Cmd = cmd;
	}

	private EventCommand() {
		Data = null;
		Delay = 5000;
		Setting = null;
		file = null;
	}

	public EventStructure GetContent() {
		return Content;
	}

	public String GetData() {
		return Data;
	}

	public int GetDelay() {
		return Delay;
	}

	/**
	 * Reads Severity straight from the stored EventStructure, so SetContent must have been called
	 * first; this method has no null check, unlike the two string builders.
	 */
	public int GetEventLevel() {
		return Content.Severity;
	}

	public String GetFileName() {
		return file;
	}

	/**
	 * Builds an HTML document with one paragraph each for time, controller ID, sequence number,
	 * severity and description. Each label is looked up by key through ObjectFactory.getString and
	 * is followed by a space and the value. Returns an empty string when no content is set.
	 */
	public String GetPopupStr() {
		if (Content == null)
			return "";
		// Time is passed to Date as milliseconds since the epoch and formatted with the pattern
		// stored under the DATE_TIME_FORMAT key.
		SimpleDateFormat formatter = new SimpleDateFormat(ObjectFactory
				.getString("DATE_TIME_FORMAT"));
		StringBuffer temmsg = new StringBuffer("<html><body><p>");
		temmsg.append(ObjectFactory.getString("EVENT_COMMAND_TIME"));
		temmsg.append(" ");
		temmsg.append(formatter.format(new Date(Content.Time)));
		temmsg.append("</p>");
		temmsg.append("<p>");
		temmsg.append(ObjectFactory.getString("EVENT_COMMAND_CONTROLLER_ID"));
		temmsg.append(" ");
		temmsg.append(Content.ControllerId);
		temmsg.append("</p>");
		temmsg.append("<p>");
		temmsg.append(ObjectFactory.getString("EVENT_COMMAND_SEQNUMBER"));
		temmsg.append(" ");
		temmsg.append(Content.SeqNumber);
		temmsg.append("</p>");
		temmsg.append("<p>");
		temmsg.append(ObjectFactory.getString("EVENT_COMMAND_SEVERITY"));
		temmsg.append(" ");
		temmsg.append(Content.Severity);
		temmsg.append("</p>");
		temmsg.append("<p>");
		temmsg.append(ObjectFactory.getString("EVENT_COMMAND_DESCRIPTION"));
		temmsg.append(" ");
		temmsg.append(Content.Description);
		temmsg.append("</p>");
		temmsg.append("</body></html>");
		return temmsg.toString();
	}

	public Hashtable GetSetting() {
		return Setting;
	}

	/**
	 * Renders the same fields as GetPopupStr, but on one line, with fixed English labels and two
	 * spaces between fields, for example "Time: <formatted time>  Controller ID: <id>  SeqNumber:
	 * ...".
	 */
	public String GetStrContent() {
		if (Content == null)
			return "";
		SimpleDateFormat formatter = new SimpleDateFormat(ObjectFactory
				.getString("DATE_TIME_FORMAT"));
		StringBuffer temmsg = new StringBuffer("Time: ");
		temmsg.append(formatter.format(new Date(Content.Time)));
		temmsg.append("  ");
		temmsg.append("Controller ID: ");
		temmsg.append(Content.ControllerId);
		temmsg.append("  ");
		temmsg.append("SeqNumber: ");
		temmsg.append(Content.SeqNumber);
		temmsg.append("  ");
		temmsg.append("Severity: ");
		temmsg.append(Content.Severity);
		temmsg.append("  ");
		temmsg.append("Description: ");
		temmsg.append(Content.Description);
		return temmsg.toString();
	}

	public void PutSetting(Hashtable table) {
		Setting = table;
	}

	public void SetContent(EventStructure value) {
		Content = value;
	}

	public void SetData(String data) {
		Data = data;
	}

	public void SetDelay(int delay) {
		Delay = delay;
	}

	public void SetFileName(String name) {
		file = name;
	}
}
