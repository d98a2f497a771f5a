package norvatec;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Properties;

import javax.help.HelpBroker;
import javax.help.HelpSet;
import javax.help.HelpSetException;
import javax.swing.UIManager;

import norvatec.cp.SystemSetting;
import norvatec.entity.ObjectFactory;
import norvatec.ui.NorvaTecFrame;

/**
 * Entry point: starts only when no other instance answers on the configured port, then builds the
 * main frame, sizes it, centres it on screen, shows it and starts the event handling.
 */
public class NorvaTecMain
{
  static final String helpsetName = "helpfile.hs";
  public static HelpBroker mainHB;
  HelpSet mainHS;
  
  boolean packFrame = true;
  //Construct the frame
  public NorvaTecMain()
  {
  	mainHS = null;
  	// Help is loaded only on Linux; on other systems this constructor does not assign mainHB.
  	if (SystemSetting.LinuxOS)
  	{
      try
      {
        URL hsURL = null;
        System.out.println("HelpSet name is: "+helpsetName);
        // Passing a null class loader makes JavaHelp search the system class path for helpfile.hs.
        hsURL = HelpSet.findHelpSet(null, helpsetName);
        
        if (hsURL == null)
        	System.out.println("findHelpSet -- Failed!");
        else
        	System.out.println("findHelpSet -- OK!");
        
        mainHS = new HelpSet(null, hsURL);
      }
      catch (HelpSetException ee)
      {
      	System.out.println(ee.getMessage());
      }
      catch(Exception ee)
      {
      	System.out.println("HelpSet "+helpsetName+" not found");
      }
      // Without a help set the frame is still built, with no help broker.
      if (mainHS != null)
  		mainHB = mainHS.createHelpBroker();
  	}

    //Create the frame
    NorvaTecFrame frame = NorvaTecFrame.getInstance();
    //Validate frames that have preset sizes
    if (packFrame)
    {
      frame.pack();
    }
    else {frame.validate();}
	  
    //Center the window
    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension frameSize = frame.getSize();
    
    // Clamping keeps the centring offsets from going negative: on a 1024x768 screen a 1200x600
    // frame is treated as 1024 wide and placed at (0, 84).
    if (frameSize.height > screenSize.height) {frameSize.height = screenSize.height;}
    if (frameSize.width > screenSize.width) {frameSize.width = screenSize.width;}
    frame.setLocation((screenSize.width - frameSize.width)/2, (screenSize.height - frameSize.height)/2);
    frame.setVisible(true);

    // The event pane is registered with the frame, so the start event reaches the table.
    ObjectFactory.StartEvent();
    ObjectFactory.GetEventCollector().start();
  }
  
  /**
   * Returns true only for the first instance. A missing or unreadable port.properties returns
   * false, so the program does not start, and a missing or non-numeric APP_PORT throws
   * NumberFormatException.
   */
  private static boolean checkMultipleInstance()
  {
    Properties prop = new Properties();
    
    try
    {
      InputStream in = new FileInputStream("port.properties");
      prop.load(in);
      in.close();
    }
    catch (FileNotFoundException fe)
    {
      System.err.println("Unable to port config file: port.properties");
      return false;
    }
    catch (IOException ioe)
    {
      System.err.println("Error occured for reading port config file: port.properties");
      return false;
    }
    
    // The listener thread below captures port, so it must not be reassigned.
    int     port = Integer.parseInt(prop.getProperty("APP_PORT"));
	
	  // If the connection succeeds, another process is listening on the port, and false is
	  // returned.
	  try
	  {
	    // Another instance already listens on the port
	    Socket appSock = new Socket("localhost", port);
	  }
	  catch (Exception e)
	  {
	      // Hold the port so that later instances find this one
	      Thread appThread = new Thread()
	      {
	        public void run()
	        {
	          // The outer loop keeps trying to bind the port for as long as the process runs, and
	          // rebinds if the server socket fails.
	          while (true)
	          {
	            try
	            {
	              ServerSocket appInstance = new ServerSocket(port, 1);
	              while (true)
	              {
	                try
	                {
	                   // The connection itself is the probe, so each client is closed as soon as
	                   // it is accepted.
	                   Socket appSock = appInstance.accept();
	                   appSock.close();
	                }
	                catch (Exception e)
	                {
	                  e.printStackTrace();
	                }
	              }
	            }
	            catch (Exception e)
	            {
	            }
	          }
	        }
	      };
	      // A daemon thread does not keep the JVM alive after the user interface exits.
	      appThread.setDaemon(true);
	      appThread.start();
	      return true;
    }
    return false;
  }
  
  public static void main(String[] args)
  {
	  // The look and feel is set before any Swing component is created, so the frame is built with
	  // it.
	  if (checkMultipleInstance())
	  {
	       try
	       {
		       UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
	       }
	       catch(Exception e)
	       {
	         e.printStackTrace();
	       }
	
	       SystemSetting.RunAsDebug = true;
	       
	       new NorvaTecMain();
	  }
	  else
	  {
      System.out.println("SATARaid Utility has run! Only one instance is allowed!");
	  }
  }
}
