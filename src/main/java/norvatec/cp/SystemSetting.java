/*
 * Keeps application settings in one static Properties cache, loaded on first use from ConfigFile
 * and written back through a chain of SaveSystemSetting overloads that all end in the (String,
 * Properties) form. The static block sets IsWin98 from os.name when the class loads. The Hashtable
 * merge only updates keys the cache already holds, so GetSystemSetting must run before it. I/O
 * failures are printed to System.err, not thrown.
 */
package norvatec.cp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

public class SystemSetting 
{
	public static boolean RunAsDebug = false; 
	
	public static boolean IsWin98 = false;
	public static boolean LinuxOS = false;
	public static boolean arrayStateOk = true;
	public static boolean EnclosureMenu=false;
	public static boolean EnclosureFunc=true;

	// Property Keys ========================================
	public static final String MAJOR_VERSION       = "major_version";
	public static final String MINOR_VERSION       = "minor_version";
	
	public static final String NOTIFY_SUBJECT       = "notify_subject";
	public static final String NOTIFY_ADDRLIST      = "notify_addrlist";
	public static final String NOTIFY_EVENT_LEVEL     = "notify_event_level";
	public static final String TRAYICON_EVENT_LEVEL     = "trayicon_event_level";
	public static final String POPUP_EVENT_LEVEL     = "popup_event_level";
	public static final String EVENT_LOG_ENABLE     = "event_log_enable";
	public static final String EVENT_TABLE_LEVEL      = "event_table_level";
	public static final String EVENT_LOG_FILE         = "event_logfile";
	public static final String EVENT_TIME_INTERVAL         = "event_time_interval";
	
	public static final String INFO_NOTIFY_AUDIO_FILE   = "info_notify_audio_file";
	public static final String WARNING_NOTIFY_AUDIO_FILE   = "warning_notify_audio_file";
	public static final String ERROR_NOTIFY_AUDIO_FILE = "error_notify_audio_file";

	public static final String EMAIL_ADDRESS        = "email_address";
	public static final String EMAIL_SUBJECT        = "email_subject";
	public static final String SMTP_SERVER        = "smtp_server";
		
    /**
     * Shared by every getter and saver; being empty is what marks it as not yet loaded, so a file
     * with no entries is read again on each call.
     */
    private static Properties Prop = new Properties();
    /**
     * Relative name, resolved against the process working directory; it is read at each load and
     * each default save, so changing it redirects both.
     */
    public static String ConfigFile = "norvatec.properties";
    
    static
    {
        Properties p = System.getProperties();
        String OS = p.getProperty("os.name").toLowerCase();
        // Plain substring test on the lowercased name, for example "windows 98" contains "98" and
        // sets the flag.
        if(OS.indexOf("98")>=0 ||
           OS.indexOf("me")>=0)
           IsWin98 = true;
    }
    public static Properties GetSystemSetting()
    {
        // Once filled, the cache is returned as is, so later edits to the file are not seen.
        if( !Prop.isEmpty() ) // read it once
            return Prop;

        InputStream in;
        try{ 
            in = new FileInputStream(ConfigFile);
        } catch(FileNotFoundException fe){ 
            System.err.println("Unable to open file: "+ConfigFile);
            // Callers get the empty cache rather than null when the file is missing.
            return Prop;
        }
        try{
            Prop.clear();
            Prop.load(in);
            in.close();
        } catch(IOException ioe){
            System.err.println("Error occured for reading setting properties from file "+ConfigFile);
        }

        return Prop;
    }

    public static void SaveSystemSetting(String filename, Hashtable data)
    {
        // A null map leaves both the cache and the file untouched.
        if(data == null)
            return;

        // Only keys already in the cache are updated: if the cache holds smtp_server and data
        // holds smtp_server and email_subject, only smtp_server changes and email_subject is
        // dropped.
        Enumeration e = Prop.propertyNames();
        while(e.hasMoreElements()){
            String name = (String)e.nextElement();
            // A value that is not a String throws ClassCastException here.
            String val  = (String)data.get(name);
            if(val != null)
                Prop.setProperty(name, val);
        }
        
        // Writes the whole merged cache, including keys the map did not mention.
        SaveSystemSetting(filename,Prop);
    }
	
    public static void SaveSystemSetting(String filename, Properties p)
    {
		OutputStream out;
		try{
    		// Creates the file or truncates an existing one before anything is written.
    		out = new FileOutputStream(filename);
		}catch(Exception e){
    		System.err.println("Unable to open file: "+filename);
			return;
		}

		try{
    		// Properties.store writes this header line and a timestamp comment, then each entry in
    		// escaped key=value form.
    		p.store(out, "SiI3112 GUI Configuration System settings");
    		out.close();
		}catch(IOException ioe){
    		System.err.println("Error occured for writing setting properties to file "+ filename);
		}
    }
    
    public static void SaveSystemSetting(String filename)
    {
        SaveSystemSetting(filename,Prop);
    }
    
    /**
     * Saves the cache back to ConfigFile, the same file GetSystemSetting loads.
     */
    public static void SaveSystemSetting()
    {
        SaveSystemSetting(ConfigFile);
    }
    
    /**
     * Blocks until standard input delivers at least one byte; the read takes up to two bytes and
     * any IOException is ignored.
     */
    public static void WaitForUserInput()
    {
        try{
            byte[] inBuf=new byte[2];
            System.out.println("Press any key to continue...");
            System.in.read(inBuf, 0, 2);
        }catch(IOException ioe){}
    }


}
