/*
 * Sends mail over SMTP with JavaMail, either directly or for event notifications filtered by a
 * configured level. One lazily created instance reads the shared config file into static fields on
 * construction and again on each UIPUTMAILSETTING command. Execute dispatches each command:
 * settings reloads go to GetProperties, and both send kinds go to Send. Send picks server,
 * recipients and subject from the stored settings or from the command's own table. Send failures
 * are shown to the user in an error dialog and listed on standard output.
 */
package norvatec.cp;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.SendFailedException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.swing.JOptionPane;

import norvatec.entity.ObjectFactory;
import norvatec.mp.Command;
import norvatec.mp.EmailCommand;

/**
 * Only getInstance creates it; the static fields below hold the settings last read and are shared
 * through that one instance.
 */
public class EmailHandler extends Handler
{
	// Transport protocal
	private static final String TRANSPORT_PROTOCAL = "SMTP";
	
	// Static variable for Sendmessage
	private static String EmailSubject = "";
	private static String NotifySubject = "";
	private static String MailServer = "";
	private static String Email_address = "";
	private static String ConfigFile = SystemSetting.ConfigFile;
	private static String From = "";
	/**
	 * Event notification recipients, rebuilt from notify_addrlist on every reload.
	 */
	private static ArrayList Notify_addrlist = new ArrayList();
	
	// private for singleton instance
	private static EmailHandler theHandler = null;
	private static Properties Prop = new Properties();

	// private for event notification setting
	private int NotifyLevel = 0;

  /**
   * Private, so getInstance is the only way in; the config file is read once here, before any
   * command is handled.
   */
  private EmailHandler()
	{
		GetProperties(ConfigFile);
  }

  /**
   * The command must be an EmailCommand, or the cast throws ClassCastException; codes other than
   * the three below are ignored.
   */
  public void Execute(Command cmd)
  {
    EmailCommand command = (EmailCommand)cmd;
    
    switch(command.getCmd())
    {
      // Refresh email setting
      case EmailCommand.UIPUTMAILSETTING:
        // Rereads the config file so later sends use the saved server, subjects and recipients.
        RefreshSetting();
        break;

      case EmailCommand.UISENDMAIL:
      	
      	// System configuration and send email directly
        Send(command);
        break;
        
      // Mail is dropped when NotifyLevel equals DISABLEDLEVEL or the command's level is below it:
      // with NotifyLevel 2, a level-1 event sends nothing and a level-2 or level-3 event is
      // mailed.
      case EmailCommand.FWSENDMAIL:
      	
      	// Event notification by email
      	if (NotifyLevel == EmailCommand.DISABLEDLEVEL || command.GetLevel() < NotifyLevel )
      		return;
      	Send(command);
      	break;
    }
  }

	
	// Get the properties from property file
	private void GetProperties(String Config)
	{
		String value = null;
    String Receipts = null;
    
    // Reset first, so a missing or unreadable file leaves event mail at level 0 while the other
    // settings keep their earlier values.
    NotifyLevel = 0;
    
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
    	
		value = Prop.getProperty("notify_event_level", "0");
		// An empty or non-numeric level turns event mail off.
		if (!value.matches("[0-9]+"))
			value = "0";
		NotifyLevel = Integer.parseInt(value);
		
		EmailSubject = Prop.getProperty("email_subject", "");
		
		NotifySubject = Prop.getProperty("notify_subject", "");
		
		MailServer = Prop.getProperty("smtp_server", "");
		
		From = Prop.getProperty("email_address", "");
		
		Receipts = Prop.getProperty("notify_addrlist", "");
		
		// Cleared before refilling, so a reload replaces the old list rather than adding to it.
		Notify_addrlist.clear();
		if (Receipts != null)
		{
			Receipts = Receipts.trim();
			
			if (Receipts.length() > 0)
			{
				// Splits on ';': "a@x;b@y" and "a@x;b@y;" give [a@x, b@y].
				int i = 0, j = 0;
				
				// i marks the start of the current address and j the next ';'; each pass takes the
				// text between them and moves i past the separator.
				j = Receipts.indexOf(";");
				
				while (j > 0)
				{
					Notify_addrlist.add(Receipts.substring(i, j));
					i = j+1;
					j = Receipts.indexOf(";", i);
				}
				// Takes the text after the last ';'; nothing is added when the string ends with
				// ';', since i then equals the length.
				if (i < Receipts.length())
					Notify_addrlist.add(Receipts.substring(i,Receipts.length()));
			}
		}
		
		// The default recipient for direct sends comes from the same key as the sender address.
		Email_address = Prop.getProperty("email_address", "");
	}
	
	// Reload the settings from the config file
	public void RefreshSetting()
	{
		GetProperties(ConfigFile);
	}
	
	// Send email
	public synchronized boolean Send(EmailCommand cmd)
	{
		// Local copies, so a command's overrides apply to this message only and leave the stored
		// settings unchanged.
		String Server = MailServer;
		String ToUser = Email_address;
		// System information mail uses email_subject and everything else notify_subject; a direct
		// send may still replace it from the command's table.
		String Subject = cmd.IsEmailSysInfo() ? EmailSubject : NotifySubject;
		String[] Receipt = null;
		
		// Event notifications go to the configured notify list only; the command's own table is
		// not consulted.
		if (cmd.getCmd() == EmailCommand.FWSENDMAIL)
		{
			Receipt = new String[Notify_addrlist.size()];
			for (int i=0; i<Receipt.length; ++i)
				Receipt[i] = (String)Notify_addrlist.get(i);
			if (Receipt == null)
				return false;
		}
		else
		{
			// Use the settings carried by the command
            Hashtable set = cmd.GetSetting();
    
            // Without a table the stored server, subject and default recipient are used.
            if (set != null)
            {
                if (set.containsKey("smtp_server"))
                {
                	String svr = (String)set.get("smtp_server");
                	// An empty server string keeps the configured server.
                	if (svr.length()>0)
                    Server = svr;
                }
                if (set.containsKey("email_address"))
                {
                	String usr = (String)set.get("email_address");
                	if (usr.length()>0)
                	{
                		Vector v = new Vector();
                		int j = 0;
                		int i = 0;
                		// For "a@x;b@y" the first pass adds "a@x" and sets j to 4, the next search
                		// finds nothing and the tail "b@y" is added after the loop; for "a@x;" the
                		// break stops at the end and nothing more is added.
                		for (i = usr.indexOf(";", j); i != -1 ; i = usr.indexOf(";", j))
                		{
                			v.add(usr.substring(j, i));
                			j = i+1;
                			if (j >= usr.length())
                				break;
                		}
                		if (j < usr.length())
                			v.add(usr.substring(j));
                		Receipt = new String[v.size()];
                		for (int k=0; k<v.size(); k++)
                			Receipt[k] = (String)v.elementAt(k);
                	}
                }
                // The subject is replaced even when the table's value is empty.
                if (set.containsKey("email_subject"))
                    Subject = (String)set.get("email_subject");
            }
            // Without an address of its own, the command goes to the configured one.
            if (Receipt == null && ToUser.length() > 0)
                Receipt = new String[] {ToUser};
		}
            
		String Content = cmd.GetContent();
		
		// Setup mail server
	    Properties props = new Properties();
	    // JavaMail reads the SMTP host from this property; Session.getInstance builds a new
	    // session from it rather than the shared default one.
	    props.put("mail.smtp.host", Server);
	
	    Session session = Session.getInstance(props);
	    	
	    // Nothing to send without receipts
	    if (Receipt == null || Receipt.length == 0)
	    	return true;
    		try
    		{
    			InternetAddress[] address = new InternetAddress[Receipt.length];
    		
    			// A malformed address makes InternetAddress throw AddressException, a
    			// MessagingException, so it takes the same error path as a failed send.
    			for (int i=0; i<Receipt.length; ++i)
    				address[i] = new InternetAddress(Receipt[i]);
    	
    			// create message
    			Message msg = new MimeMessage(session);
    	
    			msg.setRecipients(Message.RecipientType.TO, address);
    		
    			msg.setSentDate(new Date());
    			msg.setText(Content);	
    			msg.setSubject(Subject);
    	
    			// The From header is set only when a sender address is configured.
    			if (!From.equals(""))
    			    msg.setFrom(new InternetAddress(From));
    	
    			// Transport.send connects, sends and closes using the session's SMTP settings, and
    			// throws SendFailedException when some recipients are refused.
    			Transport.send(msg);
    		}
    		catch (MessagingException mex)
    		{
    			String ex = mex.getMessage();
    			String content = "";
    			int j = 0;
    			int k = 0;
    			
    			// CRLF, CR and LF each become one '~': "Err\r\nMore" and "Err\nMore" show as
    			// <p>Err</p><p>More</p>.
    			ex = ex.replace("\r\n", "~");
    			ex = ex.replace('\r', '~');
    			ex = ex.replace('\n', '~');
    	        
    			
    			// Each '~' closes a paragraph: "A~~B" gives <p>A</p><p></p> from the loop and
    			// <p>B</p> from the tail, while "A~" breaks at the end and adds no tail.
    			for (j = ex.indexOf('~',k); j != -1; j = ex.indexOf('~', k))
    			{
    				content = content+"<p>"+ex.substring(k, j)+"</p>";
    				k = j+1;
    				
    				if (k>=ex.length())
    					break;
    			}
    			
    			if (k<ex.length())
    				content = content+"<p>"+ex.substring(k)+"</p>";
    			 
    			content = "<html><body>"+content+"</body></html>";
    			// The dialog is modal, so this thread waits until it is closed; since Send is
    			// synchronized, other sends wait too.
    			JOptionPane.showMessageDialog(null, content, ObjectFactory.getString("ERROR_MESSAGE_TITLE"), JOptionPane.ERROR_MESSAGE);
    	
    			// Only SendFailedException carries per-address results; they are printed in three
    			// groups.
    			if (mex instanceof SendFailedException)
    			{
    				SendFailedException sfex = (SendFailedException)mex;
    		   
    				Address[] invalid = sfex.getInvalidAddresses();
    				if (invalid != null)
    				{
    					System.out.println("    ** Invalid Addresses**    ");
    					for (int i = 0; i < invalid.length; i++)
    						System.out.println("       " + invalid[i]);
    				}
    		
    				Address[] validUnsent = sfex.getValidUnsentAddresses();
    				if (validUnsent != null)
    				{
    					System.out.println("    ** Valid Unsent Addresses**    ");
    					for (int i = 0; i < validUnsent.length; i++)
    						System.out.println("       " + validUnsent[i]);
    				}
    		
    				Address[] validSent = sfex.getValidSentAddresses();
    				if (validSent != null)
    				{
    					System.out.println("    ** Valid Sent Addresses**    ");
    					for (int i = 0; i < validSent.length; i++)
    						System.out.println("       " + validSent[i]);
    					return false;
    				}
    			}
    			// Any failure returns false; the dialog has already told the user.
    			return false;
    		}
		    	
		// Reached only after Transport.send returns without an exception.
		return true;
	}
  
  /**
   * Created on the first call, which reads the config file.
   */
  public static EmailHandler getInstance()
  {
    if (theHandler == null)
      theHandler = new EmailHandler();
    return theHandler;
  }
}
