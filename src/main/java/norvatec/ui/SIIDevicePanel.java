/*
 * Builds the Swing tab set for one disk device, looked up by tag through ObjectFactory: a
 * disk-information grid, a SMART/settings tab and, in debug mode only, a raw identify-data hex
 * table. The constructor creates the value labels, fills them with UpdateUI, then jbInit lays them
 * out and adds the extra tabs. UpdateUI is the single refresh entry point; it re-reads the
 * DeviceClass, copies its IdentifyData reference and cascades to SmartPanel.refresh and
 * IdentifyDataPanel.refresh. SmartPanel collects user changes to write cache and transfer mode and
 * sends only the changed ones to the hardware through the Messenger when Apply is pressed.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.border.TitledBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import norvatec.cp.FirmwareHandler;
import norvatec.cp.SystemSetting;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.SiIEntity;
import norvatec.mp.Messenger;

/**
 * A customized JPanel represents serial ATA device, inherit from
 * SIIEntityPanel
 */
public class SIIDevicePanel extends SIIEntityPanel {

	private JPanel DiskPanel;

	private TitledBorder titledBorder1;

	private JLabel FWVersion, Serial, ATAVersion, MediaType;

	private JLabel Mode, Int, LookAhead, Cache, DiskName;

	private JLabel Capacity;

	private SmartPanel Smart;

	private IdentifyDataPanel Identify;
	/**
	 * Raw identify words taken from the DeviceClass in UpdateUI; IdentifyDataPanel.refresh formats
	 * them 16 per table row, so it must be set before that panel is built or refreshed.
	 */
	private int[] IdentifyData;

	/**
	 * Class constructor
	 * @param device
	 */
	public SIIDevicePanel(SiIEntity device) {
		// The superclass receives the tab title and the device's tag.
		super(ObjectFactory.getString("DEVICE_TAB_TITLE"), device.GetTag());
		DiskPanel = new JPanel();
		titledBorder1 = new TitledBorder(ObjectFactory
				.getString("DEVICE_DISKINFO_GRPBOX_TITLE"));
		// Smart must exist before UpdateUI runs below, because UpdateUI calls Smart.refresh
		// unconditionally.
		Smart = new SmartPanel();
		// labels are created before UpdateUI() fills them
		DiskName = new JLabel();
		Serial = new JLabel();
		FWVersion = new JLabel();
		ATAVersion = new JLabel();
		MediaType = new JLabel();
		Mode = new JLabel();
		Int = new JLabel();
		LookAhead = new JLabel();
		Cache = new JLabel();
		Capacity = new JLabel();

		// UpdateUI runs before jbInit so IdentifyData is already set when AddOtherTabs builds the
		// identify panel; Identify is still null here, so its refresh is skipped.
		UpdateUI();
		try {
			jbInit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * when a device panel is understand as a customized JPanel, then this
	 * method just do nothing
	 */
	public void AddDevice(Object obj) {
	}

	/**
	 * Called only from jbInit in debug mode, so Identify stays null otherwise and UpdateUI checks
	 * for that.
	 */
	private void AddOtherTabs() {
		Identify = new IdentifyDataPanel();
		add(Identify, ObjectFactory.getString("DEVICE_IDENTIFY_TAB_TITLE"));
	}

	/**
	 * Left-pads with zeros to at least four characters, e.g. "1F" becomes "001F"; strings of four
	 * or more characters, such as "12345", come back unchanged.
	 */
	private String AlignHex(String val) {
		String hex = "";
		for (int i = val.length(); i < 4; ++i) {
			hex += "0";
		}

		hex += val;

		return hex;
	}

	/**
	 * when a device panel is understand as a customized JPanel, then this
	 * method just remove this device panel from the whole tabbedpanel
	 */
	public void RemoveDevice() {
		// The panel is deleted only while the entity for this tag is still registered; otherwise
		// the call does nothing.
		DeviceClass device = (DeviceClass) ObjectFactory
				.QueryEntity(tag);
		if (device != null) {
			DeleteDevciePane(device);
		}
	}

	/**
	 * update panel's UI with latest information
	 */
	public void UpdateUI() {
		// The entity for tag must be registered before this runs, since d is used without a null
		// check.
		DeviceClass d = (DeviceClass) ObjectFactory
				.QueryEntity(tag);

		DiskName.setText(d.GetDiskName());
		Serial.setText(d.GetSerial());
		FWVersion.setText(d.GetFirmwareVer());
		ATAVersion.setText(d.GetATAVer());
		MediaType.setText(d.GetMediaType());
		Mode.setText(d.GetMode());
		Int.setText(d.GetBytesInt());
		LookAhead.setText(d.GetLookAhead());
		Cache.setText(d.GetWriteCache());
		Capacity.setText(d.GetCapacity());

		// Only the array reference is copied, so later changes to the entity's array show up on
		// the next identify refresh.
		IdentifyData = d.IdentifyData;

		Smart.refresh();

		// Identify exists only in debug mode, so both conditions are checked.
		if (Identify != null && SystemSetting.RunAsDebug) {
			Identify.refresh();
		}
	}

	private void jbInit() throws Exception {
		// A one-cell grid makes DiskPanel fill the whole content area.
		ContentPanel.setLayout(new GridLayout(1, 1));
		ContentPanel.add(DiskPanel, null);
		// Ten rows of caption/value pairs; GridLayout fills row by row, so each caption must be
		// added directly before its value label to keep pairs aligned.
		DiskPanel.setLayout(new GridLayout(10, 2));
		DiskPanel.setBorder(titledBorder1);
		DiskPanel.add(new JLabel(ObjectFactory.getString("DEVICE_MODEL_TITLE")));
		DiskPanel.add(DiskName);

		DiskPanel.add(new JLabel(ObjectFactory
				.getString("DEVICE_SERIAL_LABEL_TITLE")));
		DiskPanel.add(Serial);

		DiskPanel.add(new JLabel(ObjectFactory
				.getString("DEVICE_FRMVERSION_LABEL_TITLE")));
		DiskPanel.add(FWVersion);

		DiskPanel.add(new JLabel(ObjectFactory
				.getString("DEVICE_ATAVERSION_LABEL_TITLE")));
		DiskPanel.add(ATAVersion);

		DiskPanel.add(new JLabel(ObjectFactory
				.getString("DEVICE_MEDIA_LABEL_TITLE")));
		DiskPanel.add(MediaType);

		DiskPanel.add(new JLabel(ObjectFactory
				.getString("DEVICE_MODE_LABEL_TITLE")));
		DiskPanel.add(Mode);

		DiskPanel.add(new JLabel(ObjectFactory
				.getString("DEVICE_BYTES_LABEL_TITLE")));
		DiskPanel.add(Int);

		DiskPanel.add(new JLabel(ObjectFactory
				.getString("DEVICE_LOOKAHEAD_LABEL_TITLE")));
		DiskPanel.add(LookAhead);

		DiskPanel.add(new JLabel(ObjectFactory
				.getString("DEVICE_WRITECACHE_LABEL_TITLE")));
		DiskPanel.add(Cache);
		DiskPanel.add(new JLabel(ObjectFactory
				.getString("DEVICE_CAPACITY_LABEL_TITLE")));
		DiskPanel.add(Capacity);

		// add SMART Panel
		add(Smart, ObjectFactory.getString("DEVICE_SMART_TAB_TITLE"));

		// The identify tab is added after the SMART tab, so it always appears last.
		if (SystemSetting.RunAsDebug) {
			// identify data raw table panel
			this.AddOtherTabs();
		}

	}

	// panel for SMART info, transfer mode and write cache settings
	class SmartPanel extends JPanel {
		JLabel SmartSupport;

		JLabel SmartEnabled;

		JLabel SmartStatus;

		JLabel CurrentMode;

		JComboBox ModeAfterReboot;

		JRadioButton CacheEnabled;

		JRadioButton CacheDisabled;

		JButton ApplyButton;

		/**
		 * These two flags record which setting groups the user touched since the last apply;
		 * doApply sends only flagged settings and then clears both.
		 */
		boolean ModeIsSelected;

		boolean CacheIsSelected;

		/**
		 * The SMART info group
		 */
		private JPanel pane1;

		/**
		 * The transfer mode group
		 */
		private JPanel pane2;

		/**
		 * The write cache group
		 */
		private JPanel pane3;

		/**
		 * The apply button row
		 */
		private JPanel pane4;

		/**
		 * The outer border for pane
		 */
		private TitledBorder titled1;

		private TitledBorder titled2;

		private TitledBorder titled3;

		public SmartPanel() {
			titled1 = new TitledBorder(ObjectFactory
					.getString("DEVICE_SMARTINFO_GRPBOX_TITLE"));
			titled2 = new TitledBorder(ObjectFactory
					.getString("DEVICE_TRANSFER_GRPBOX_TITLE"));
			titled3 = new TitledBorder(ObjectFactory
					.getString("DEVICE_WRITECACHE_GRPBOX_TITLE"));

			pane1 = new JPanel();
			pane2 = new JPanel();
			pane3 = new JPanel();
			pane4 = new JPanel();

			SmartSupport = new JLabel();
			SmartEnabled = new JLabel();
			SmartStatus = new JLabel();
			CurrentMode = new JLabel();
			// Item order is part of the hardware protocol: doApply sends index minus one, so
			// "Default" is sent as -1, "PIO0" as 0 and "UDMA6" as 14.
			ModeAfterReboot = new JComboBox(new String[] { "Default", "PIO0",
					"PIO1", "PIO2", "PIO3", "PIO4", "MDMA0", "MDMA1", "MDMA2",
					"UDMA0", "UDMA1", "UDMA2", "UDMA3", "UDMA4", "UDMA5",
					"UDMA6" });
			ApplyButton = new JButton(ObjectFactory
					.getString("DEVICE_APPLY_BUTTON"));

			CacheEnabled = new JRadioButton(ObjectFactory
					.getString("DEVICE_SMART_CACHE_ENABLE"));
			CacheDisabled = new JRadioButton(ObjectFactory
					.getString("DEVICE_SMART_CACHE_DISABLE"));

			ModeIsSelected = false;
			CacheIsSelected = false;
			// control layout
			setLayout(new BorderLayout());

			// vertical main box
			Box mainbox = new Box(BoxLayout.Y_AXIS);

			// add titled border to these panels in case we can group related
			// gui controls
			pane1.setBorder(titled1);
			pane2.setBorder(titled2);
			pane3.setBorder(titled3);

			// add control into pane 1
			Box hbox1 = new Box(BoxLayout.X_AXIS);
			// A three-by-two grid pairs each SMART caption with its value label; the 50-pixel
			// strut keeps the values from running to the right border.
			JPanel temp1 = new JPanel();
			hbox1.add(temp1);
			hbox1.add(Box.createHorizontalStrut(50));

			temp1.setLayout(new GridLayout(3, 2));
			temp1.add(new JLabel(ObjectFactory
					.getString("DEVICE_SMARTSUPPORT_LABEL_TITLE")));
			temp1.add(SmartSupport);

			temp1.add(new JLabel(ObjectFactory
					.getString("DEVICE_SMARTENABLED_LABEL_TITLE")));
			temp1.add(SmartEnabled);

			temp1.add(new JLabel(ObjectFactory
					.getString("DEVICE_SMARTSTATUS_LABEL_TITLE")));
			temp1.add(SmartStatus);

			pane1.setLayout(new BorderLayout());
			pane1.add(hbox1, BorderLayout.CENTER);

			// add controls into pane2
			pane2.setLayout(new GridLayout(2, 3));
			pane2.add(new JLabel(ObjectFactory
					.getString("DEVICE_CURMODE_LABEL_TITLE")));
			pane2.add(CurrentMode);
			pane2.add(new JLabel());

			pane2.add(new JLabel(ObjectFactory
					.getString("DEVICE_MODEAFTER_LABEL_TITLE")));
			// vertical glue keeps the combobox centered vertically
			Box vbox2 = new Box(BoxLayout.Y_AXIS);
			vbox2.add(Box.createVerticalGlue());
			Box hbox3 = new Box(BoxLayout.X_AXIS);
			hbox3.add(ModeAfterReboot);
			hbox3.add(Box.createHorizontalStrut(25));
			vbox2.add(hbox3);
			vbox2.add(Box.createVerticalGlue());
			pane2.add(vbox2);

			// add controls into pane3, a radio button group
			pane3.setLayout(new GridLayout(2, 1));
			// The group makes the two cache buttons mutually exclusive, so exactly one stays
			// selected after a click.
			ButtonGroup grp = new ButtonGroup();
			grp.add(CacheEnabled);
			grp.add(CacheDisabled);
			pane3.add(CacheEnabled);
			pane3.add(CacheDisabled);

			// add controls into pane4
			pane4.setLayout(new BorderLayout());
			Box hbox4 = new Box(BoxLayout.X_AXIS);
			hbox4.add(Box.createGlue());
			hbox4.add(ApplyButton);
			pane4.add(hbox4, BorderLayout.CENTER);

			mainbox.add(pane1);
			mainbox.add(pane2);
			mainbox.add(pane3);
			mainbox.add(pane4);

			// add mainbox into this panel
			add(mainbox, BorderLayout.CENTER);

			// two action listener for radio buttons
			CacheEnabled.addActionListener(new ActionListener() {
				// Only a user click reaches this listener; refresh uses setSelected, which fires
				// no action event, so refreshing never marks the cache as changed.
				public void actionPerformed(ActionEvent e) {
					CacheIsSelected = true;
					ApplyButton.setEnabled(true);
				}
			});

			CacheDisabled.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					CacheIsSelected = true;
					ApplyButton.setEnabled(true);
				}
			});

			// action listener for apply button
			ApplyButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					doApply();
				}
			});

			ModeAfterReboot.setBorder(BorderFactory.createEtchedBorder());
			// install action listener for combobox
			ModeAfterReboot.addActionListener(new ActionListener() {
				// Any selection in the combobox marks the mode as changed, even reselecting the
				// current item.
				public void actionPerformed(ActionEvent e) {
					ModeIsSelected = true;
					ApplyButton.setEnabled(true);
				}
			});

			// apply button is disabled always by default
			ApplyButton.setEnabled(false);

			// update GUI at last
			refresh();
		}

		/**
		 * Sends the cache command with the tag as a Long and 1 or 0 from the Enabled button, then
		 * the mode command with selected index minus one; for example choosing "UDMA5" (index 14)
		 * sends 13.
		 */
		void doApply() {
			// apply modification to hardware
			Messenger messenger = ObjectFactory.GetMessenger();
			if (CacheIsSelected) {
				// write_cache_enable <=> !disable_cache
				messenger
						.SetupHardware(
								FirmwareHandler.IOCTL_CMD_MINIPORT_CACHE_CONTROL,
								new Object[] {
										new Long(getComponentTag()),
										new Byte(
												(byte) (CacheEnabled
														.isSelected() ? 1 : 0)) });
			}
			if (ModeIsSelected) {
				int i = ModeAfterReboot.getSelectedIndex();
				// getSelectedIndex returns -1 when nothing is selected; in that case no mode
				// command is sent, but the flag is still cleared below.
				if (i >= 0) {
					// index 0 ("Default") is sent as -1
					messenger
							.SetupHardware(
									FirmwareHandler.IOCTL_CMD_MINIPORT_SET_DEVICE_MODE,
									new Object[] {
											new Long(getComponentTag()),
											new Integer(i - 1) });
				}
			}
			CacheIsSelected = false;
			ModeIsSelected = false;
			// disable apply button
			ApplyButton.setEnabled(false);
		}

		/**
		 * Returns without change if the device is no longer registered, so the last shown values
		 * remain.
		 */
		void refresh() {
			DeviceClass d = (DeviceClass) ObjectFactory
					.QueryEntity(getComponentTag());
			if (d == null)
				return;
			SmartSupport.setText(d.GetSmartSupport());
			SmartEnabled.setText(d.GetSmartEnable());
			CurrentMode.setText(d.GetMode());
			SmartStatus.setText(d.GetSmartStatus());

			// refresh radio buttons
			if (d.GetWriteCache().equals(
					ObjectFactory.getString("DEVICE_LOOKAHEAD_ENABLE"))) {
				CacheEnabled.setSelected(true);
				CacheDisabled.setSelected(false);
			} else {
				CacheEnabled.setSelected(false);
				CacheDisabled.setSelected(true);
			}
		}
	}

	// raw identify data shown as a scrollable hex table with a row header
	class IdentifyDataPanel extends JPanel {
		String[] header1;

		String[] base;

		String[] header2;

		private JTable data;

		private JTable fixedTable;

		private JScrollPane pane1;

		String[][] id;

		public IdentifyDataPanel() {
			// Sixteen rows of sixteen cells hold at most 256 identify words as four-digit hex
			// strings.
			id = new String[16][16];
			base = new String[16];
			header1 = new String[] { ObjectFactory
					.getString("DEVICE_IDENTIFY_TABLE_HEADER") };
			header2 = new String[16];

			// refresh runs before the tables exist; its null check on data skips the model
			// notification in that case.
			refresh();

			// header2 becomes "+0" to "+F", the column captions giving each cell's offset within
			// its row.
			for (int i = 0; i < 16; ++i) {
				base[i] = "["
						+ AlignHex(Integer.toHexString(i).toUpperCase()) + "]";
				header2[i] = "+" + Integer.toHexString(i).toUpperCase();
			}

			setLayout(new BorderLayout());

			AbstractTableModel fixedModel = new AbstractTableModel() {
				public boolean CellEditable(int row, int col) {
					return false;
				}

				public int getColumnCount() {
					return 1;
				}

				public String getColumnName(int col) {
					return ObjectFactory.getString("IDENTIFY_DATA");
				}

				public int getRowCount() {
					return 16;
				}

				// Row labels give each row's starting offset, e.g. row 3 shows "0030".
				public Object getValueAt(int r, int c) {
					return AlignHex(Integer.toHexString(r * 16).toUpperCase());
				}
			};

			AbstractTableModel model = new AbstractTableModel() {
				public boolean CellEditable(int row, int col) {
					return false;
				}

				public int getColumnCount() {
					return 16;
				}

				public String getColumnName(int col) {
					return header2[col];
				}

				public int getRowCount() {
					return 16;
				}

				public Object getValueAt(int r, int c) {
					return id[r][c];
				}
			};

			// The overridden tableChanged repaints the table after each model update, so values
			// filled in by refresh appear at once.
			data = new JTable(model) {
				public void tableChanged(TableModelEvent e) {
					super.tableChanged(e);
					repaint();
				}
			};
			data.setShowHorizontalLines(true);
			data.setShowVerticalLines(true);

			data.setRowSelectionAllowed(true);
			data.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			data.setDragEnabled(false);
			// col's width can not be changed
			data.getTableHeader().setResizingAllowed(false);

			SIIWizardDialog.setSingleSelectionColor(data);

			Font ft = data.getFont();
			FontMetrics m = data.getFontMetrics(ft);

			// set header column's width to fit to 4 chars
			Enumeration header = data.getTableHeader().getColumnModel()
					.getColumns();
			while (header.hasMoreElements()) {
				TableColumn col = (TableColumn) header.nextElement();
				// Every header column is first given a preferred width of four wide characters so
				// the hex values fit.
				col.setPreferredWidth(m.stringWidth("MMMM"));
			}

			// size each column's width to fit its header
			Enumeration dcol = data.getColumnModel().getColumns();
			while (dcol.hasMoreElements()) {
				TableColumn d = (TableColumn) dcol.nextElement();
				// sizeWidthToFit then sets each column's width from its header renderer's
				// preferred size.
				d.sizeWidthToFit();
			}

			fixedTable = new JTable(fixedModel);

			fixedTable.setShowHorizontalLines(true);
			fixedTable.setShowVerticalLines(true);
			// Disabling the row-header table stops it from being selected or edited.
			fixedTable.setEnabled(false);
			fixedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// fix width of row header
			fixedTable.getTableHeader().setResizingAllowed(false);

			ft = fixedTable.getFont();
			m = fixedTable.getFontMetrics(ft);
			// The row-header column is sized for five wide characters, one more than a data
			// column.
			fixedTable.getTableHeader().getColumnModel().getColumn(0)
					.setPreferredWidth(m.stringWidth("MMMMM"));
			// fit into proper size
			fixedTable.getColumnModel().getColumn(0).sizeWidthToFit();

			pane1 = new JScrollPane(data);
			// horizontal scroll bar only when needed
			pane1
					.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			// Placing fixedTable in the row-header viewport makes it scroll vertically with data
			// while staying fixed horizontally; its header goes in the upper-left corner above it.
			JViewport viewport = new JViewport();
			viewport.setView(fixedTable);
			viewport.setPreferredSize(fixedTable.getPreferredSize());
			pane1.setRowHeaderView(viewport);
			pane1.setCorner(JScrollPane.UPPER_LEFT_CORNER, fixedTable
					.getTableHeader());
			add(pane1, BorderLayout.CENTER);
		}

		void refresh() {
			if (IdentifyData == null)
				return;

			// Each group of 16 words fills one row, e.g. word 0x3F at index 18 becomes "003F" in
			// id[1][2]; the array length must be a multiple of 16 and at most 256 to stay within
			// id.
			for (int j = 0; j < IdentifyData.length; j += 16) {
				for (int k = 0; k < 16; ++k) {
					id[j / 16][k] = AlignHex(Integer
							.toHexString(IdentifyData[j + k]).toUpperCase());
				}
			}
			// data is null while the constructor's first refresh runs, before the table is
			// created.
			if (data != null)
				((AbstractTableModel) data.getModel()).fireTableDataChanged();
		}

	}

}
