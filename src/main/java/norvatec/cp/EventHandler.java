/*
 * Reacts to event commands: changing the polling delay, saving settings or text files, and
 * announcing events by sound, popup dialog and log file. One lazily created instance owns three
 * Audio players, one per event level, and a Log writer. On construction and after each settings
 * save, it fills them and the static notify and popup levels from the shared config file. A
 * notification passes through PlaySound, ShowPopup and SaveLog in that order, each applying its
 * own level or file setting. Files written here start with a UTF-16LE byte order mark and hold
 * UTF-16LE text.
 */
package norvatec.cp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.JOptionPane;

import norvatec.entity.ObjectFactory;
import norvatec.mp.Command;
import norvatec.mp.EmailCommand;
import norvatec.mp.EventCommand;

import sun.audio.AudioPlayer;
import sun.audio.AudioStream;

public class EventHandler extends Handler
{
	// Log class definition
	class Log
	{
		/**
		 * Starts from the system settings and is replaced when GetProperties reads the handler's
		 * config file.
		 */
		private String Logfile = ObjectFactory.GetSystemSettings().getProperty("event_logfile", "");
		private int    Logflag;
		
		public Log()
		{
			try
			{
			  // A non-numeric value turns logging off; 0 means off and any other number on.
			  Logflag = Integer.parseInt(ObjectFactory.GetSystemSettings().getProperty("event_log_enable", "0"));
			}
			catch (NumberFormatException ne)
			{
			  Logflag = 0;
			}
		}
		
		/**
		 * Appends the command's text as one line; it writes nothing while the file name is null or
		 * empty or the flag is 0.
		 */
		public void AppendLogString(EventCommand command)
		{
			// Nothing to log without a log file
			if (Logfile == null || Logfile.length() == 0)
			    return;
			    
			if (Logflag == 0)
				return;
				
			String data = command.GetStrContent();
			FileOutputStream out; // declare a file output object
			OutputStreamWriter os;
			
			try
			{
				File file = new File(Logfile);
				if(!file.exists()) // Need to insert the unicode file head
				{
				    // A new file gets the bytes FF FE, the UTF-16LE byte order mark, before any
				    // text, because the UTF-16LE writer below adds none itself.
				    RandomAccessFile rf = new RandomAccessFile(file, "rw");
				    rf.write(new byte[]{-1, -2}, 0, 2);
				    rf.close();
				    
				}
			    // Append mode keeps earlier entries and the mark at the start.
			    out = new FileOutputStream(Logfile, true); // 2nd parameter append mode
			}
			catch ( Exception e1 )
			{
				System.out.println("Unable to create file: " + Logfile);
				return;
			}
           try
           {
           	os = new OutputStreamWriter(out, "UTF-16LE");
           }
           catch (IOException e2)
           {
           	System.out.println("Unable to write file: " + Logfile);
           	return;
           }
           PrintWriter pw = new PrintWriter(os);
           pw.print( data );
           pw.println();
			// Closing the PrintWriter flushes the text and closes the file stream under it.
			pw.close();
		}
		
		public void ResetLogFile()
		{
			// An empty name makes AppendLogString return early, turning logging off until a name
			// is set.
			Logfile = "";
		}
		
		public void SetLogFile(String file)
		{
			Logfile = file;
		}
		
		public void SetLogFlag(int flag)
		{
			Logflag = flag;
		}
	}

	// Class Audio definition
	class Audio
	{
		private String Wavefile;
		
		public Audio()
		{
			Wavefile = null;
		}
		
		/**
		 * Hands the file to the shared AudioPlayer, which plays it on its own thread, so this
		 * returns without waiting; with no file set it stays silent.
		 */
		public void PlaySound()
		{
			if (Wavefile == null)
				return;
				
			System.out.println("Playing Audio File: " + Wavefile);
			InputStream in = null;
				
			try
			{
				in = new FileInputStream(Wavefile);
				AudioStream as = new AudioStream(in);
			    AudioPlayer.player.start(as);
			}
			catch (FileNotFoundException e)
			{
				System.out.println("Audio File Not Found: " + Wavefile);
			}
			catch (IOException e1)
			{
				System.out.println("IO Exception in Playing Audio File: " + Wavefile);
				try { in.close(); } catch (IOException e2) {}
			}
		}
		
		public void ResetWavefile()
		{
			Wavefile = null;
		}
		
		public void SetWavefile(String file)
		{
			Wavefile = file;
		}
	}
	
	// Static variable 
	private static String ConfigFile = SystemSetting.ConfigFile;

	// Class Audio instance
	private Audio ErrorAudio;
	/**
	 * One player per level, so each level can have its own sound file or none.
	 */
	private Audio WarningAudio;
	private Audio InformationAudio;

	// Class Log instance
	private Log EventLog;
  
  // private for notify level
	private static int NotifyLevel = 0;
	/**
	 * Static levels read from the config file; events below PopupLevel show no dialog.
	 */
	private static int PopupLevel = 0;

	// private static for singleton instance
	private static EventHandler theHandler = null;
	private static Properties Prop = new Properties();
  
  /**
   * The players and the log must exist before RefreshSetting, since GetProperties calls their
   * setters; the file is read once here.
   */
  private EventHandler()
	{
		WarningAudio = new Audio();
		InformationAudio = new Audio();
		ErrorAudio = new Audio();
		EventLog = new Log();
		RefreshSetting();
	}
	
	public void Execute(Command cmd)
	{
		// The command must be an EventCommand or the cast throws; other codes do nothing.
		EventCommand command = (EventCommand)cmd;
		
		switch (command.getCmd())
		{
			// for updating delay to the polling agent
			case EventCommand.SETDELAY:
				// Passes the new delay to the event collector.
				ObjectFactory.GetEventCollector().setDelay(command.GetDelay());
				break;
				
			// for saving configuration settings
			case EventCommand.PUTSETTING:
				// Writes to the main config file and rereads it here, then tells the email handler
				// to reread the same file, so both use the new settings.
				WriteSetting(ConfigFile, command.GetSetting());
			    RefreshSetting();
			    ObjectFactory.GetMessenger().Email(EmailCommand.UIPUTMAILSETTING, null, null);
				break;
			
			// for processing event notification
			case EventCommand.SENDNOTIFICATION:
				// Sound first, since the popup dialog blocks until closed; the log line is written
				// only after that.
				PlaySound(command);
				ShowPopup(command);
				SaveLog(command);
				break;
				
			// for saving system settings
			case EventCommand.SAVESETTING:
				// Writes to the file the command names, but RefreshSetting rereads the main config
				// file.
				WriteSetting(command.GetFileName(), command.GetSetting());
			    RefreshSetting();
				break;

            // for data setting to file
			case EventCommand.SAVECONFIG:
				SaveConfig(command);
				break;
		}
	}

	
	// Get the properties from property file
	private void GetProperties(String Config)
	{
        String value = null;
        // Levels and log file are reset first, so an unreadable file leaves both levels at 0 and
        // no log file, while the audio files and log flag keep their earlier values.
        NotifyLevel = 0;
        PopupLevel = 0;
        EventLog.ResetLogFile();
    
        InputStream in;
    
        try
        {
            in = new FileInputStream(Config);
        }
        catch (FileNotFoundException fe)
        {
            System.err.println("Unable to open file: " + Config);
            return;
        }
        try
        {
            Prop.load(in);
            in.close();
        }
        catch (IOException ioe)
        {
            System.err.println("Error occured for reading setting properties from file " + Config);
            return;
        }
    	// Get notify event level during initialization
        value = Prop.getProperty("notify_event_level", "0");
        // An empty or non-numeric value counts as 0.
        if (!value.matches("[0-9]+"))
            value = "0";

        NotifyLevel = Integer.parseInt(value);
    	
        // Get popup event level during initialization
        value = Prop.getProperty("popup_event_level", "0");
        if (!value.matches("[0-9]+"))
            value = "0";

        PopupLevel = Integer.parseInt(value);
        
        // Get event log enable during initialization
        value = Prop.getProperty("event_log_enable", "0");
        if (!value.matches("[0-9]+"))
            value = "0";
        EventLog.SetLogFlag(Integer.parseInt(value));
            
        // Set audio files for information, warning, error
        value = Prop.getProperty("error_notify_audio_file");
        // A missing or empty value, or the localized AUDIO_DISABLE text, silences that level; the
        // same test is used for each of the three levels.
        if (value != null && !value.equals(ObjectFactory.getString("AUDIO_DISABLE")) && value.length() > 0)
            ErrorAudio.SetWavefile(value);
        else
            ErrorAudio.ResetWavefile();
            
        value = Prop.getProperty("warning_notify_audio_file");
        if (value != null && !value.equals(ObjectFactory.getString("AUDIO_DISABLE")) && value.length() > 0)
            WarningAudio.SetWavefile(value);
        else
            WarningAudio.ResetWavefile();
            
        value = Prop.getProperty("info_notify_audio_file");
        if (value != null && !value.equals(ObjectFactory.getString("AUDIO_DISABLE")) && value.length() > 0)
            InformationAudio.SetWavefile(value);
        else
            InformationAudio.ResetWavefile();
            
        // Set log file name
        value = Prop.getProperty("event_logfile");
        // A null name turns logging off in the same way as an empty one.
        if (value != null && value.length() > 0)
            EventLog.SetLogFile(value);
        else
            EventLog.SetLogFile(null);
      }
    
    // Play the audio file    
	public void PlaySound(EventCommand command)
	{
		Audio audio = null;
		
		// Only the three named levels have a sound; any other level returns silently.
		switch (command.GetEventLevel())
		{
			// information
			case EventCommand.INFORMATIONLEVEL:
				audio = InformationAudio;
				break;
			// warning
			case EventCommand.WARNINGLEVEL:
				audio = WarningAudio;
				break;
			// error
			case EventCommand.ERRORLEVEL:
				audio = ErrorAudio;
				break;
			default:
				return;
		}
		audio.PlaySound();
	}
	
	public void RefreshSetting()
	{
		GetProperties(ConfigFile);
	}

	// Save the data to the specified config file
	public void SaveConfig(EventCommand command)
	{
		// Rewrites the named file with the command's data: the mark first, then each
		// '\n'-separated piece as one line.
		String data = command.GetData();
		String file = command.GetFileName();
		
		FileOutputStream out; // declare a file output object
		OutputStreamWriter os;
		
		try
		{
		 	// Start a new file with the UTF-16LE byte order mark
		 	File fl = new File(file);
		 	// The file is recreated, or emptied where it cannot be deleted, so the byte order mark
		 	// comes first; a file that cannot be written is not saved.
		 	if (fl.exists())
		 		fl.delete();
		     RandomAccessFile rf = new RandomAccessFile(file, "rw");
		     rf.setLength(0);
		     rf.write(new byte[]{-1, -2}, 0, 2);
		     rf.close();
		}
		 catch (Exception re)
		{
			System.out.println("Unable to create file: " + file);
			return;
		}
		try
		{
		    // Append mode, so the text follows the mark written above.
		    out = new FileOutputStream(file, true); // 2nd parameter append mode
		}
		catch ( Exception e1 )
		{
			System.out.println("Unable to create file: " + file);
			return;
		}
		
		try
		{
        	os = new OutputStreamWriter(out, "UTF-16LE");
        }
        catch (IOException e2)
        {
        	System.out.println("Unable to write file: " + file);
        	return;
        }
        
        int len = data.length();
        int i = 0, j = 0;
        PrintWriter pw = new PrintWriter(os);
        // For "a\n\nb" the passes give "a" (i 0, j 1), "" (i 2, j 2) and "b" (j -1, stop); a
        // trailing '\n' adds no empty line, and empty data leaves only the mark.
        for (i=0; i<len; )
        {
            j = data.indexOf('\n', i);
            String str;
            if (i == j)
            	str = "";
            else if (j>=0)
            	str = data.substring(i, j);
            else
            	str = data.substring(i);
            // println ends each line with the platform line separator, so lines may end with \r\n
            // rather than the '\n' in the data.
            pw.println(str);
            // Last line written
            if (j < 0)
            	break;
            i = j+1;
        }
		pw.close();
	}
	
	// Save log
	public void SaveLog(EventCommand command)
	{
		EventLog.AppendLogString(command);
	}
	
	// show popup dialog
	public void ShowPopup(EventCommand command)
	{
	  // Popups are off when the level is DISABLEDLEVEL; otherwise only events at or above
	  // PopupLevel show, so with PopupLevel 2 a level-1 event is skipped.
	  if (PopupLevel == EventCommand.DISABLEDLEVEL)
	     return;
	  
	  int level = command.GetEventLevel();
	  String content = command.GetPopupStr();
	  
	  if (level < PopupLevel)
		return;
		
	  // A level other than the three named ones shows nothing; each dialog is modal and blocks
	  // until closed.
	  switch(level)
      {
        // information
        case EventCommand.INFORMATIONLEVEL:
          JOptionPane.showMessageDialog(null, content, ObjectFactory.getString("INFORMATION_MESSAGE_TITLE"), JOptionPane.INFORMATION_MESSAGE);
          break;

        // warning
        case EventCommand.WARNINGLEVEL:
          JOptionPane.showMessageDialog(null, content, ObjectFactory.getString("WARNING_MESSAGE_TITLE"), JOptionPane.WARNING_MESSAGE);
          break;
        
        // error
        case EventCommand.ERRORLEVEL:
          JOptionPane.showMessageDialog(null, content, ObjectFactory.getString("ERROR_MESSAGE_TITLE"), JOptionPane.ERROR_MESSAGE);
          break;	 
      }
    }
	// Write to configuration file
	public synchronized void WriteSetting(String filename, Hashtable table)
	{
		// Synchronized on this handler, so two saves through it never overlap.
		SystemSetting.SaveSystemSetting(filename, table);
	}
  
  public static EventHandler getInstance()
  {
    // Created on the first call, which builds the players and the log and reads the config file.
    if (theHandler == null)
      theHandler = new EventHandler();
    return theHandler;
  }
}
