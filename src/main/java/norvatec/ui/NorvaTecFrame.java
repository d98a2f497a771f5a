/*
 * Builds the application's single main window and routes its user actions. Toolbar buttons and
 * menu items call shared handler methods, which open the configuration, e-mail, enclosure,
 * system-view and RAID-wizard windows, copy the configuration text to the clipboard, or save it
 * through a Messenger event. The hardware tree sits beside the content panel, and the event pane
 * sits below both; selecting a tree node drives the content panel, and right-clicking a device
 * node offers a single item that toggles the drive through FirmwareHandler. bRaidDriver is
 * computed in jbInit from the installed cards, and together with the platform flags it decides
 * whether RAID management is enabled. Exiting sends EXIT, stops the monitors and the event
 * collector, then ends the JVM.
 */
package norvatec.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Properties;

import javax.help.CSH;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.tree.TreePath;

import norvatec.NorvaTecMain;
import norvatec.cp.FirmwareHandler;
import norvatec.cp.SystemSetting;
import norvatec.entity.CardClass;
import norvatec.entity.Computer;
import norvatec.entity.ConfigMonitor;
import norvatec.entity.DeviceClass;
import norvatec.entity.MemberMonitor;
import norvatec.entity.ObjectFactory;
import norvatec.mp.EventCommand;
import norvatec.mp.Messenger;

public class NorvaTecFrame extends JFrame
{
	JPanel contentPane;
	JMenuBar MainMenuBar = new JMenuBar();
	JMenu FileMenu = new JMenu();
	JMenu AdvancedMenu = new JMenu();
	JMenu HelpMenu = new JMenu();
	JMenu EnclosureMenu = new JMenu();

	JMenuItem File_Save = new JMenuItem();
	JMenuItem File_Copy = new JMenuItem();
	JMenuItem File_Exit = new JMenuItem();

	JMenuItem Advanced_RAID = new JMenuItem();
	JMenuItem Advanced_System = new JMenuItem();
	JMenuItem Advanced_Configure = new JMenuItem();
	JMenuItem Advanced_Send = new JMenuItem();

	JMenuItem Help_OnlineHelp = new JMenuItem();
	JMenuItem Help_About = new JMenuItem();

	JMenuItem Enclosure_Config = new JMenuItem();

	/**
	 * Toolbar icons are loaded from the classpath. They are declared above the toolbar buttons so
	 * they are already set when those button initializers run, because Java initializes fields in
	 * textual order.
	 */
	ImageIcon ManageRaidIcon = new ImageIcon(this.getClass().getResource("/norvatec/image/RaidManage.gif")),
						ViewSystemIcon = new ImageIcon(this.getClass().getResource("/norvatec/image/SystemView.gif")),
						ConfigSystemIcon = new ImageIcon(this.getClass().getResource("/norvatec/image/Configuration.gif")),
						EmailConfigIcon = new ImageIcon(this.getClass().getResource("/norvatec/image/Email.gif")),
						SaveConfigIcon = new ImageIcon(this.getClass().getResource("/norvatec/image/Save.gif")),
						CopyConfigIcon = new ImageIcon(this.getClass().getResource("/norvatec/image/Copy.gif")),
						GetHelpIcon = new ImageIcon(this.getClass().getResource("/norvatec/image/Help.gif"));

	/**
	 * Smaller icons for the menu items, attached in jbInit.
	 */
	ImageIcon menuSaveIcon=new ImageIcon(this.getClass().getResource("/norvatec/image/save.jpg")),
	          menuCopyIcon=new ImageIcon(this.getClass().getResource("/norvatec/image/copy.jpg")),
	          menuManageIcon=new ImageIcon(this.getClass().getResource("/norvatec/image/manage.jpg")),
	          menuViewIcon=new ImageIcon(this.getClass().getResource("/norvatec/image/view.jpg")),
	          menuConfigIcon=new ImageIcon(this.getClass().getResource("/norvatec/image/config.jpg")),
	          menuSendIcon=new ImageIcon(this.getClass().getResource("/norvatec/image/send.jpg")),
	          menuHelpIcon=new ImageIcon(this.getClass().getResource("/norvatec/image/help.jpg")),
	          menuAboutIcon=new ImageIcon(this.getClass().getResource("/norvatec/image/about.jpg"));

	JToolBar TaskToolBar = new JToolBar();

	/**
	 * JToolBar.add(Action) creates the button and returns it. The action name is null, so each
	 * button shows only its icon, and each one forwards to the matching *_actionPerformed method.
	 * The button order here is the order TaskToolBar_Shown places them in.
	 */
	JButton ManageRaidButton = TaskToolBar.add(new AbstractAction(null,ManageRaidIcon)
						{
							public void actionPerformed(ActionEvent e)
							{
								ManageRaidButton_actionPerformed(e);
								}
							});

	JButton ViewSystemButton = TaskToolBar.add(new AbstractAction(null,ViewSystemIcon)
						{
							public void actionPerformed(ActionEvent e)
							{
								ViewSystemButton_actionPerformed(e);
								}
							});


	JButton ConfigSystemButton = TaskToolBar.add(new AbstractAction(null,ConfigSystemIcon)
												{
													public void actionPerformed(ActionEvent e)
													{
														ConfigSystemButton_actionPerformed(e);
														}
												});

	JButton EmailConfigButton = TaskToolBar.add(new AbstractAction(null,EmailConfigIcon)
										{
											public void actionPerformed(ActionEvent e)
											{
												EmailConfigButton_actionPerformed(e);
												}
										});

	JButton SaveConfigButton = TaskToolBar.add(new AbstractAction(null,SaveConfigIcon)
										{
											public void actionPerformed(ActionEvent e)
											{
												SaveConfigButton_actionPerformed(e);
												}
										});

	JButton CopyConfigButton = TaskToolBar.add(new AbstractAction(null,CopyConfigIcon)
										{
											public void actionPerformed(ActionEvent e)
											{
												CopyConfigButton_actionPerformed(e);
												}
										});

	JButton GetHelpButton = TaskToolBar.add(new AbstractAction(null,GetHelpIcon)
										{
											public void actionPerformed(ActionEvent e)
											{
												GetHelpButton_actionPerformed(e);
												}
										});

	/**
	 * The tree, event pane and content panel come from their classes' getInstance methods, so this
	 * frame shares them with any other code that calls those methods.
	 */
	HardwareTree HWTree = HardwareTree.getInstance();
	JScrollPane FWScrollPane = new JScrollPane();
	SIIEventPane EventPane = SIIEventPane.getInstance();

	SIIContentAreaPanel ContentAreaPanel = SIIContentAreaPanel.getInstance();
	JLabel StatusBar = new JLabel();
	JPanel MainPanel = new JPanel();

	/**
	 * SplitPane2 puts the tree's scroll pane on the left and the content panel on the right.
	 * SplitPane1 puts SplitPane2 on top and the event pane below. Both are declared in one
	 * statement, initialized left to right, so SplitPane2 already exists when SplitPane1 is built.
	 */
	JSplitPane SplitPane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,FWScrollPane,
				ContentAreaPanel),
						 SplitPane1 = new JSplitPane(JSplitPane.VERTICAL_SPLIT,SplitPane2,
						EventPane);

	/**
	 * The configuration window is created eagerly. The send-config and enclosure windows are
	 * created on first use by their do*_Window methods and reused after that.
	 */
	NorvaTecFrame_Configuration configuration = new NorvaTecFrame_Configuration();
	NorvaTecFrame_SendConfig sendconfig;
	SIIEnclosureFrame enclosureconfig;
	/**
	 * Set in jbInit to false when any card has DriverType 1. Read by jbInit and TaskToolBar_Shown
	 * to disable RAID management.
	 */
	boolean bRaidDriver = false;

	/**
	 * Holds the one instance returned by getInstance.
	 */
	private static NorvaTecFrame theFrame = null;

	/**Construct the frame*/
	private NorvaTecFrame()
	{
		// Enables window events on this frame so closing and iconifying reach the listeners added
		// in jbInit.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		// Any exception from jbInit is printed and swallowed, so the frame is still returned,
		// possibly only partly built.
		try
		{
			jbInit();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// The configuration monitor starts only after the UI is built. doFileExit stops it under
		// the same EnclosureFunc flag.
		if (SystemSetting.EnclosureFunc)
			(ConfigMonitor.getInstance()).start();
	}

	void Advanced_Configure_actionPerformed(ActionEvent e)
	{
		doConfiguration_Window();
	}

	void Advanced_RAID_actionPerformed(ActionEvent e)
	{
		doRAIDManagement_Window();
	}

	void Advanced_Send_actionPerformed(ActionEvent e)
	{
		doSendConfig_Window();
	}

	void ConfigSystemButton_actionPerformed(ActionEvent e)
	{
		doConfiguration_Window();
	}

	void CopyConfigButton_actionPerformed(ActionEvent e)
	{
		doCopyConfig(e);
	}

	void EmailConfigButton_actionPerformed(ActionEvent e)
	{
		 doSendConfig_Window();
	}

	void EnclosureConfig_actionPerformed(ActionEvent e)
	{
		doEnclosureConfig_Window();
	}

	public void File_Copy_actionPerformed(ActionEvent e)
	{
		doCopyConfig(e);
	}

	public void File_Exit_actionPerformed(ActionEvent e)
	{
		doFileExit();
	}

	void File_Save_actionPerformed(ActionEvent e)
	{
		doSaveConfig();
	}

	void GetHelpButton_actionPerformed(ActionEvent e)
	{
		// On platforms other than Linux, help comes from FirmwareHandler.ShowHelp.
		if (!SystemSetting.LinuxOS)
			FirmwareHandler.ShowHelp();
		else
			new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
		return;
	}

	public void Help_About_actionPerformed(ActionEvent e)
	{
		// The modal About box is centered over this frame. For a 570x630 frame at (100,50) and a
		// 300x200 dialog: x = (570-300)/2+100 = 235, y = (630-200)/2+50 = 265.
		NorvaTecFrame_AboutBox dlg = new NorvaTecFrame_AboutBox(this);
		Dimension dlgSize = dlg.getPreferredSize();
		Dimension frmSize = getSize();
		Point loc = getLocation();
		dlg.setLocation((frmSize.width - dlgSize.width) / 2 + loc.x, (frmSize.height - dlgSize.height) / 2 + loc.y);
		dlg.setModal(true);
		dlg.show();
	}

	void ManageRaidButton_actionPerformed(ActionEvent e)
	{
		doRAIDManagement_Window();
	}

	void SaveConfigButton_actionPerformed(ActionEvent e)
	{
		doSaveConfig();
	}

	/**
	 * Lays out the toolbar buttons by hand as squares as tall as the toolbar, side by side from
	 * its origin. With height 30 and x 0 they sit at x = 0, 30, 60, up to 180. paint calls this on
	 * every repaint, so this placement is reapplied each time the frame is painted.
	 */
	void TaskToolBar_Shown()
	{
		JButton[] buttons =
				{
				ManageRaidButton,
				ViewSystemButton,
				ConfigSystemButton,
				EmailConfigButton,
				SaveConfigButton,
				CopyConfigButton,
				GetHelpButton};
		int height = TaskToolBar.getHeight(),
				x = TaskToolBar.getX(),
				y = TaskToolBar.getY();
		for (int i = 0; i < buttons.length; i++)
		{
			buttons[i].setSize(height, height);
			buttons[i].setLocation(x + i * height, y);
		}
		// Uses the same condition as the Advanced RAID menu item in jbInit, so the toolbar button
		// and the menu item are disabled together: on Windows 98, on Linux, or when a card uses
		// driver type 1.
		if (SystemSetting.IsWin98||SystemSetting.LinuxOS||!bRaidDriver)
			ManageRaidButton.setEnabled(false);
		return;
	}

	void ViewSystemButton_actionPerformed(ActionEvent e)
	{
		doViewSystem_Button();
	}

	/**
	 * Mouse listener that gives the hardware tree its right-click menu. The drive address and the
	 * target state are captured when the menu opens and are used later, when its item is clicked.
	 */
	class PopupListener extends MouseAdapter
	{
		JPopupMenu popup;
		int idxController,
				idxChan,
				idxDev,
				deviceState;

		PopupListener(JPopupMenu popupMenu)
		{
			popup = popupMenu;
		}

		/**
		 * deviceState here is the state to set, already flipped in maybeShowPopup, not the current
		 * one. The tree is repainted so the renderer reads the new state and shows its icon.
		 */
		void EnableDisableDrive()
		{
			FirmwareHandler.SetDriveState(idxController, idxChan, idxDev, deviceState);
			HWTree.repaint();
		}

		/**
		 * Selects the row under the pointer so the user sees which node the menu acts on.
		 */
		private void maybeShowPopup(MouseEvent e)
		{
			if (e.isPopupTrigger())
			{
				TreePath path = HWTree.getClosestPathForLocation(e.getX(), e.getY());
				Object comp = path.getLastPathComponent();
				HWTree.setSelectionPath(path);
				// The cast assumes every node in the hardware tree is a HardwareTreeNode.
				HardwareTreeNode node = (HardwareTreeNode) comp;
				int kind = node.GetKindIndex();
				// Only KindOfDevice nodes get a menu; the cast to DeviceClass below relies on this.
				if (kind != HardwareTreeNode.KindOfDevice)
					return;
				long tag = node.getComponentTag();
				// The node's tag looks up its DeviceClass. ControllerId, PathId and TargetId then
				// address the drive in every FirmwareHandler call.
				DeviceClass dev = (DeviceClass) ObjectFactory.QueryEntity(tag);
				dev.card.GetRAIDSet();
				dev.card.getSpareDevIndex();
				idxController = dev.ControllerId;
				idxChan = dev.PathId;
				idxDev = dev.TargetId;
				deviceState = FirmwareHandler.GetDriveState(idxController, idxChan, idxDev);

				// Removes the previous item: the placeholder on the first show, then the item left
				// from the last show. This keeps the popup at exactly one item. Each show adds a
				// fresh JMenuItem with its own listener.
				popup.remove(0);
				JMenuItem menuItem;
				// A state of 0 is treated as disabled. The menu then offers Enable and stores 1 as
				// the state to set. Any other value offers Disable and stores 0.
				if (deviceState == 0)
				{
					menuItem = popup.add(ObjectFactory.getString("POPUP_MENUITEM_ENABLE"));
					deviceState = 1;
				}
				else
				{
					menuItem = popup.add(ObjectFactory.getString("POPUP_MENUITEM_DISABLE"));
					deviceState = 0;
				}
				menuItem.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						EnableDisableDrive();
					}
				});
				popup.show(e.getComponent(), e.getX(), e.getY());
			}
		}

		/**
		 * The platform's popup trigger fires on press (X11) or on release (Windows), so both are
		 * handled.
		 */
		public void mousePressed(MouseEvent e)
		{
			mouseReleased(e);
		}

		/**
		 * A release outside any row is ignored, so the closest-path lookup always lands on the
		 * row under the pointer.
		 */
		public void mouseReleased(MouseEvent e)
		{
			int row = HWTree.getRowForLocation(e.getX(), e.getY());
			if (row == -1)
				return;
			maybeShowPopup(e);
		}
	}

	/**
	 * The placeholder item exists only so the first remove(0) in maybeShowPopup has something to
	 * remove. On Linux no listener is attached, so the tree gets no popup there.
	 */
	public void createPopupMenu()
	{
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.add(new JMenuItem("******"));
		if (!SystemSetting.LinuxOS)
		{

			HWTree.addMouseListener(new PopupListener(popupMenu));
		}
	}

	/**
	 * Reuses the configuration window, creating one only if the field is null, and centers it on
	 * screen. The clamped size is used only to compute the location; the window is never resized
	 * here. Example: on a 1024x768 screen, a 600x900 window has its height clamped to 768, so it
	 * is placed at (212, 0).
	 */
	void doConfiguration_Window()
	{
		if (configuration == null)
			configuration = new NorvaTecFrame_Configuration();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension configurationSize = configuration.getSize();
		if (configurationSize.height > screenSize.height)
			configurationSize.height = screenSize.height;
		if (configurationSize.width > screenSize.width)
			configurationSize.width = screenSize.width;
		configuration.setLocation((screenSize.width - configurationSize.width) / 2, (screenSize.height - configurationSize.height) / 2);
		configuration.show();
	}

	/**
	 * Puts the text of ObjectFactory.GetConfiguration on the system clipboard. The owner is null,
	 * so no callback fires when another program takes the clipboard.
	 */
	public void doCopyConfig(ActionEvent e)
	{
		Clipboard cb = Toolkit.getDefaultToolkit().getSystemClipboard();
		StringSelection contents = new StringSelection(ObjectFactory.GetConfiguration());
		cb.setContents(contents, null);
	}

	/**
	 * The first call creates the enclosure window, centers it and shows it. Later calls refresh it
	 * with SetParams before showing it again, and keep its last position.
	 */
	void doEnclosureConfig_Window()
	{
		if (enclosureconfig == null)
		{
			enclosureconfig = new SIIEnclosureFrame();
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension configSize = enclosureconfig.getSize();
			if (configSize.height > screenSize.height)
				configSize.height = screenSize.height;
			if (configSize.width > screenSize.width)
				configSize.width = screenSize.width;
			enclosureconfig.setLocation((screenSize.width - configSize.width) / 2, (screenSize.height - configSize.height) / 2);
			enclosureconfig.setVisible(true);
		}
		else
		{
			enclosureconfig.SetParams();
			enclosureconfig.show();
		}
	}

	//File | Exit action performed
	public boolean doFileExit()
	{
		boolean exit = false;
		// With no controllers detected the program exits without asking.
		if(FirmwareHandler.getCntrlsCount()==0) //no controller
			exit=true;
		//When closing the window directly or select File>Exit Menu to close,it will show a messagebox to make the user
	      //confirm that or not close the window
		else if (JOptionPane.showConfirmDialog(this, ObjectFactory.getString("CONFIRM_EXIT_MESSAGE"), ObjectFactory.getString("CONFIRM_MESSAGE_TITLE"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
			exit = true;
		if (exit)
		{
			Messenger messenger = ObjectFactory.GetMessenger();
			// EXIT is sent before the monitors and the event collector are stopped.
			messenger.HandleEvent(EventCommand.EXIT, null);
			try
			{
				// Waits 100 ms after EXIT. An interrupt is ignored so shutdown still goes
				// ahead.
				Thread.sleep(100);
			}
			catch (InterruptedException e)
			{}
			// The && short-circuits, so MemberMonitor.getInstance is not called unless
			// IsInitialized is true.
			if(MemberMonitor.IsInitialized && MemberMonitor.getInstance().isRunning())
			  (MemberMonitor.getInstance()).stop();

			if (SystemSetting.EnclosureFunc)
			{
				if (ConfigMonitor.IsInitialized && (ConfigMonitor.getInstance()).isRunning())
					(ConfigMonitor.getInstance()).stop();
			}
			(ObjectFactory.GetEventCollector()).stop();
			System.exit(0);
		}
		return false;
	}

	/**
	 * Builds a new modal wizard on every call, with a fixed size of 530x420, centered without
	 * clamping. On a 1024x768 screen it lands at (247, 174).
	 */
	void doRAIDManagement_Window()
	{
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		SIIWizardDialog dialog = new SIIWizardDialog(this, ObjectFactory.getString("WIZARD_TITLE"), true);
		dialog.setSize(530, 420);
		dialog.setLocation((screenSize.width - 530) / 2, (screenSize.height - 420) / 2);
		dialog.showDialog();
	}

	/**
	 * Asks for a target file, then hands the full path and the configuration text to the
	 * messenger. This frame itself writes nothing to disk.
	 */
	void doSaveConfig()
	{
		String file;
		FileDialog dialog = new FileDialog(this, ObjectFactory.getString("SAVE_WINDOW_TITLE"), FileDialog.SAVE);
		dialog.show();
		file = dialog.getFile();
		// A cancelled dialog returns a null file, so nothing is sent.
		if (file == null)
			return;
		String path = dialog.getDirectory();
		if (path == null)
			return;
		// Joins the directory and the file name with exactly one separator. "C:\tmp\" plus
		// "cfg.txt" gives "C:\tmp\cfg.txt", and "/home/u" plus "cfg.txt" gives "/home/u/cfg.txt".
		if (path.endsWith(System.getProperties().getProperty("file.separator")))
			file = path + file;
		else
			file = path + System.getProperties().getProperty("file.separator") + file;
		if (file == null)
			return;
		Messenger messenger = ObjectFactory.GetMessenger();
		// SAVECONFIG carries the full path and the current configuration text.
		messenger.HandleEvent(EventCommand.SAVECONFIG, new Object[]
													 {
													 file, ObjectFactory.GetConfiguration()});
	}

	/**
	 * Reads the SMTP server, recipient list and subject from the system settings, defaulting each
	 * to an empty string. The first call creates the dialog with them and centers it. Later calls
	 * push the current values through SetParams, so changed settings appear without a new dialog.
	 */
	void doSendConfig_Window()
	{
		Properties Prop = SystemSetting.GetSystemSetting(); //Get Property
		String smtp = Prop.getProperty("smtp_server", ""),
				touser = Prop.getProperty("notify_addrlist", ""),
				topic = Prop.getProperty("email_subject", "");

		if (sendconfig == null)
		{
			sendconfig = new NorvaTecFrame_SendConfig(smtp, touser, topic);
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension sendconfigSize = sendconfig.getSize();
			if (sendconfigSize.height > screenSize.height)
				sendconfigSize.height = screenSize.height;
			if (sendconfigSize.width > screenSize.width)
				sendconfigSize.width = screenSize.width;
			sendconfig.setLocation((screenSize.width - sendconfigSize.width) / 2, (screenSize.height - sendconfigSize.height) / 2);
			sendconfig.setVisible(true);
		}
		else
		{
			sendconfig.SetParams(smtp, touser, topic);
			sendconfig.show();
		}
	}

	/**
	 * Opens a new, centered system-view window on every call, using the same clamping as
	 * doConfiguration_Window.
	 */
	void doViewSystem_Button()
	{
		SIISystemViewFrame systemview = new SIISystemViewFrame();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		Dimension frameSize = systemview.getSize();
		if (frameSize.height > screenSize.height)
			frameSize.height = screenSize.height;
		if (frameSize.width > screenSize.width)
			frameSize.width = screenSize.width;
		systemview.setLocation((screenSize.width - frameSize.width) / 2, (screenSize.height - frameSize.height) / 2);
		systemview.show();
	}

	//This is a method for getting the instance of this class, implement this class as singleton.
	public synchronized static NorvaTecFrame getInstance()
	{
		if (theFrame == null)
			theFrame = new NorvaTecFrame();
		return theFrame;
	}

	//Component initialization
	private void jbInit() throws Exception
	{
		// Both branches add a close handler. Only the branch for platforms other than Linux also
		// hides the frame when it is iconified.
		if (SystemSetting.LinuxOS)
		{
			this.addWindowListener(new WindowAdapter()
        {
          //Overridden so we can exit when window is closed
          public void windowClosing(WindowEvent e)
          {
            // The listener runs before JFrame applies its default close operation, so switching to
            // DO_NOTHING_ON_CLOSE here keeps the frame open when the user declines the exit
            // prompt.
            if (!doFileExit())
                setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
  				}
			});
		}
		else
	{
		this.addWindowListener(new WindowAdapter()
		{
			//Overridden so we can exit when window is closed
			public void windowClosing(WindowEvent e)
			{
				if (!doFileExit())
					setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			}

			public void windowIconified(WindowEvent e)
			{
				hide();
			}
		});
	}
		//RAID management is only available when no card uses driver type 1
		Computer computer = ObjectFactory.QueryComputer();
		// Cards are visited by index i-1 for i from 1 to size. With no cards the flag stays true.
		ArrayList cards = computer.GetCards();
		bRaidDriver = true;
		for (int i = 1; i <= cards.size(); i++)
		{
			CardClass card = (CardClass) cards.get(i - 1);
			if (card.DriverType == 1)
			{
				bRaidDriver = false;
			}
		}

		contentPane = (JPanel) this.getContentPane();
		contentPane.setLayout(new BorderLayout());
		// Sets the initial window size. The divider positions set below assume roughly this size.
		this.setSize(new Dimension(570, 630));
		this.setTitle(ObjectFactory.getString("MAIN_WINDOW_TITLE"));
    this.setIconImage(new ImageIcon(this.getClass().getResource("/norvatec/image/NorvaTec.gif")).getImage());
		StatusBar.setBorder(BorderFactory.createEtchedBorder());
		StatusBar.setText(" ");
		ManageRaidButton.setToolTipText(ObjectFactory.getString("RAID_TOOLBAR_ITEM"));
		ViewSystemButton.setToolTipText(ObjectFactory.getString("SYSVIEW_TOOLBAR_ITEM"));
		ConfigSystemButton.setToolTipText(ObjectFactory.getString("CONFIG_TOOLBAR_ITEM"));
		EmailConfigButton.setToolTipText(ObjectFactory.getString("SEND_TOOLBAR_ITEM"));
		SaveConfigButton.setToolTipText(ObjectFactory.getString("SAVE_TOOLBAR_ITEM"));
		CopyConfigButton.setToolTipText(ObjectFactory.getString("COPY_TOOLBAR_ITEM"));
		GetHelpButton.setToolTipText(ObjectFactory.getString("HELP_TOOLBAR_ITEM"));
		if (SystemSetting.LinuxOS)
		{
		  // On Linux the help button also gets the JavaHelp listener for NorvaTecMain.mainHB, the
		  // same one the Help menu item gets below.
		  GetHelpButton.addActionListener(new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB));
		}
		TaskToolBar.setFloatable(false);
		contentPane.add(StatusBar, BorderLayout.SOUTH);
		contentPane.add(TaskToolBar, BorderLayout.NORTH);

		FileMenu.setText(ObjectFactory.getString("FILE_MENU"));
		FileMenu.setMnemonic('F');
		File_Exit.setText(ObjectFactory.getString("FILE_EXIT_MENUITEM"));
		File_Exit.setMnemonic('E');
		// Each menu item forwards to the same handler method its toolbar button uses, so the two
		// paths behave alike.
		File_Exit.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				File_Exit_actionPerformed(e);
			}
		});
		File_Save.setText(ObjectFactory.getString("FILE_SAVE_MENUITEM"));
		File_Save.setMnemonic('S');
		File_Save.setIcon(menuSaveIcon);
		File_Save.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				File_Save_actionPerformed(e);
			}
		});
		File_Copy.setText(ObjectFactory.getString("FILE_COPY_MENUITEM"));
		File_Copy.setIcon(menuCopyIcon);
		File_Copy.setMnemonic('C');
		File_Copy.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				File_Copy_actionPerformed(e);
			}
		});
		AdvancedMenu.setText(ObjectFactory.getString("ADVANCED_MENU"));
		AdvancedMenu.setMnemonic('A');
		Advanced_RAID.setText(ObjectFactory.getString("ADVANCED_RAID_MENUITEM"));
		Advanced_RAID.setIcon(menuManageIcon);
		Advanced_RAID.setMnemonic('M');
		Advanced_RAID.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Advanced_RAID_actionPerformed(e);
			}
		});
		if (SystemSetting.IsWin98||SystemSetting.LinuxOS||!bRaidDriver)
			Advanced_RAID.setEnabled(false);
		Advanced_System.setText(ObjectFactory.getString("ADVANCED_SYSVIEW_MENUITEM"));
		Advanced_System.setIcon(menuViewIcon);
		Advanced_System.setMnemonic('V');
		Advanced_System.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Calls doViewSystem_Button directly, so the menu item and the toolbar button open
				// the same kind of window.
				doViewSystem_Button();
			}
		});
		Advanced_Configure.setText(ObjectFactory.getString("ADVANCED_CONFIG_MENUITEM"));
		Advanced_Configure.setIcon(menuConfigIcon);
		Advanced_Configure.setMnemonic('G');
		Advanced_Configure.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Advanced_Configure_actionPerformed(e);
			}
		});

		Advanced_Send.setText(ObjectFactory.getString("ADVANCED_SEND_MENUITEM"));
		Advanced_Send.setIcon(menuSendIcon);
		Advanced_Send.setMnemonic('D');
		Advanced_Send.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Advanced_Send_actionPerformed(e);
			}
		});
		//Enclosure Menu
		EnclosureMenu.setText("Enclosure");
		EnclosureMenu.setMnemonic('E');
		Enclosure_Config.setText("Enclosure Configuration");
		Enclosure_Config.setMnemonic('N');
		Enclosure_Config.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				EnclosureConfig_actionPerformed(e);
			}
		});
		HelpMenu.setText(ObjectFactory.getString("HELP_MENU"));
		HelpMenu.setMnemonic('H');
		Help_About.setText(ObjectFactory.getString("HELP_ABOUT_MENUITEM"));
		Help_About.setIcon(menuAboutIcon);
		Help_About.setMnemonic('B');
		Help_About.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				Help_About_actionPerformed(e);
			}
		});
		Help_OnlineHelp.setText(ObjectFactory.getString("HELP_MENUITEM"));
		Help_OnlineHelp.setIcon(menuHelpIcon);
		Help_OnlineHelp.setMnemonic('P');
		// Matches GetHelpButton_actionPerformed: FirmwareHandler help on platforms other than
		// Linux, JavaHelp on Linux.
		if (!SystemSetting.LinuxOS)
			Help_OnlineHelp.addActionListener(new java.awt.event.ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					FirmwareHandler.ShowHelp();
				}
			});
		else
		{
			Help_OnlineHelp.addActionListener(new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB));
		}
		FileMenu.add(File_Save);
		FileMenu.add(File_Copy);
		FileMenu.addSeparator();
		FileMenu.add(File_Exit);

		AdvancedMenu.add(Advanced_RAID);
		AdvancedMenu.add(Advanced_System);
		AdvancedMenu.add(Advanced_Configure);
		AdvancedMenu.add(Advanced_Send);
		EnclosureMenu.add(Enclosure_Config);
		HelpMenu.add(Help_OnlineHelp);
		HelpMenu.add(Help_About);
		this.setJMenuBar(MainMenuBar);
		MainMenuBar.add(FileMenu);
		MainMenuBar.add(AdvancedMenu);
		// The enclosure menu and its item are always built, but the menu is added to the bar only
		// when SystemSetting.EnclosureMenu is set. It goes before Help, so Help stays last.
		if (SystemSetting.EnclosureMenu)
			MainMenuBar.add(EnclosureMenu);

		MainMenuBar.add(HelpMenu);
		// Runs after the tree is obtained, because it attaches the popup listener to HWTree.
		createPopupMenu();
		//Upper/lower split: hardware area above, event log below
		SplitPane1.setOneTouchExpandable(true);
		SplitPane1.setContinuousLayout(true);
		SplitPane1.setDividerSize(8);

		//Left/right split: hardware tree on the left, details on the right
		SplitPane2.setOneTouchExpandable(true);
		SplitPane2.setContinuousLayout(true);
		SplitPane2.setDividerSize(8);

		//Make Middle part of the screen two parts: left and right, left part--tree structure; right--corresponding data
		FWScrollPane.getViewport().add(HWTree, null);
		HWTree.setBackground(Color.white);
		// This listener is the only link between tree selection and what the content panel shows.
		HWTree.addTreeSelectionListener(ContentAreaPanel.getSelectionListener());

		//Initial divider positions
		SplitPane2.setDividerLocation(120);
		SplitPane1.setDividerLocation(350);
		MainPanel.setLayout(new BorderLayout());

		MainPanel.setBorder(BorderFactory.createEtchedBorder());
		MainPanel.add(SplitPane1, BorderLayout.CENTER);
		contentPane.add(MainPanel, BorderLayout.CENTER);

		Messenger messenger = ObjectFactory.GetMessenger();
		// SETNORMAL is sent when SystemSetting.arrayStateOk is set, and SETWARNING otherwise.
		if (SystemSetting.arrayStateOk)
			messenger.HandleEvent(EventCommand.SETNORMAL, null);
		else
			messenger.HandleEvent(EventCommand.SETWARNING, null);
	}

	//Overridden so the toolbar buttons are laid out whenever the frame is painted
	public void paint(Graphics g)
	{
		// The buttons are placed before super.paint, so they are in position when the children are
		// drawn.
		TaskToolBar_Shown();
		super.paint(g);
	}
}
