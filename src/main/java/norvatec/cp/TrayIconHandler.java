package norvatec.cp;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;

import javax.swing.Timer;

import norvatec.mp.Command;
import norvatec.mp.EventCommand;
import norvatec.ui.NorvaTecFrame;

/**
 * Bridges the GUI and the external tray process over a local socket, sending status words and
 * polling for commands.
 */
public class TrayIconHandler extends Handler
{
	private Socket s;
	private PrintWriter out;
	private BufferedReader in;
	private String value;
	private Timer timer;
	private static TrayIconHandler handler = null;
	
	static{
		// Starting the tray process happens once, when this class is first loaded, before any
		// instance connects.
		try{
			Runtime.getRuntime().exec("SiITray");
		} catch (IOException le) {
			le.printStackTrace();
		}

	}

	private TrayIconHandler(){
		Connect();
		
		// poll the tray process for commands once a second
		timer = new Timer(1000, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The tray process may not have been listening yet when the handler was created.
				if (in == null)
					Connect();
				// Reads at most 16 characters per tick, so a longer message is split across ticks.
				char [] msg = new char[16];
				try {
					if (in != null && in.ready()) {
						int len = in.read(msg);
						if (len > 0) {
							value = new String(msg,0, len);
						}	
					}
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}

				// Response resets value to "", which matches no command, so later ticks without
				// input do nothing.
				if (value != null) {
					Response();
				}
			}
		});
		timer.start();
	}

	private void Connect(){
		try{
			// Connects to the tray process on local port 8190; on failure the error is only
			// printed, the first time, and each tick tries again.
			s = new Socket("localhost", 8190);
			in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			out = new PrintWriter(s.getOutputStream(), true);
		}catch (IOException e) {
			if (timer == null)
				e.printStackTrace();
		}
	}

	void Execute(Command cmd){
		EventCommand command = (EventCommand)cmd;
		// Commands 0xFF, 5 and 6 send nothing; every other event sends "event".
		if (command.getCmd() == EventCommand.EXIT ||
			command.getCmd() == EventCommand.SETNORMAL ||
			command.getCmd() == EventCommand.SETWARNING)
			return;
			
		Send("event");

	}
	
	/**
	 * Matching ignores case; runs on the Swing timer thread, so the frame calls happen on the
	 * event thread.
	 */
	void Response(){
		NorvaTecFrame frame = NorvaTecFrame.getInstance();
		
		if (value.equalsIgnoreCase("open")) {
			if (!frame.isVisible()) {
				frame.show();
				frame.toFront();
				frame.setState(Frame.NORMAL);
			}
		} else
		if (value.equalsIgnoreCase("hide")) {
			if (frame.isVisible()) {
				frame.hide();			
			}
		} else
		if (value.equalsIgnoreCase("exit")) {
			System.exit(0);
		}
		
		value = "";
	}

	void Send(String s) {
		// Words sent before the tray process listens are dropped.
		if (out == null)
			return;
		out.print(s);
		out.flush();
	}

	public void cleanup() {
		// Tells the tray process to exit before the polling timer and streams are shut.
		Send("exit");
		timer.stop();
		try {
			in.close();
			out.close();
			s.close();
		} catch (Exception e) {
		}

	}
	
	/**
	 * The first call launches the connection and starts polling; later calls return that same
	 * instance.
	 */
	public static TrayIconHandler getInstance(){
		if(handler == null)
			handler = new TrayIconHandler();
		return handler;	
	}

	public void setnormal(){
		Send("normal");
	}
	
	public void setwarning(){
		Send("warning");
	}
	
}
