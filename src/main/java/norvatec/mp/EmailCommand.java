/*
 * Carries one email request: the inherited Cmd code picks the request kind, and the Is...
 * predicates test it against the three constants. The content string, event level and settings
 * table travel alongside as plain settable fields. The constructors start the level at 0
 * (DISABLEDLEVEL) and the content at an empty string unless one is given; the settings table stays
 * null until PutSetting is called.
 */
package norvatec.mp;

import java.util.Hashtable;

/**
 * Email request. Cmd is UIPUTMAILSETTING (0), UISENDMAIL (1) or FWSENDMAIL (2).
 */
public class EmailCommand extends Command {
	private String Content = "";
	public final static int DISABLEDLEVEL = 0;
	/**
	 * Levels run from 0 (disabled) to 3 (error); SetLevel stores any int without checking it
	 * against this range.
	 */
	public final static int ERRORLEVEL = 3;
	private int FWEventLevel;
	public final static int FWSENDMAIL = 2;
	public final static int INFORMATIONLEVEL = 1;
	private Hashtable TempSetting = null;
	public final static int UIPUTMAILSETTING = 0;
	public final static int UISENDMAIL = 1;
	public final static int WARNINGLEVEL = 2;

	private EmailCommand() {
		FWEventLevel = 0;
	}

	public EmailCommand(int cmd) {
		FWEventLevel = 0;
		Cmd = cmd;
	}

	public EmailCommand(int cmd, String MailContent) {
		FWEventLevel = 0;
		Cmd = cmd;
		Content = MailContent;
	}

	public String GetContent() {
		return Content;
	}

	public int GetLevel() {
		return FWEventLevel;
	}

	public Hashtable GetSetting() {
		return TempSetting;
	}

	public boolean IsEmailNotify() {
		return Cmd == FWSENDMAIL;
	}

	public boolean IsEmailSetting() {
		return Cmd == UIPUTMAILSETTING;
	}

	public boolean IsEmailSysInfo() {
		return Cmd == UISENDMAIL;
	}

	public void PutSetting(Hashtable table) {
		TempSetting = table;
	}

	public void SetContent(String MailContent) {
		Content = MailContent;
	}

	public void SetLevel(int level) {
		FWEventLevel = level;
	}
}
