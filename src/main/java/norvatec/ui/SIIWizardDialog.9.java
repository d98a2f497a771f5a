package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import norvatec.NorvaTecMain;
import norvatec.cp.FirmwareHandler;
import norvatec.cp.SystemSetting;
import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.RioArrayBlockClass;

public class SIIWizardDialog extends JDialog implements Runnable
{
	SelectController selectController;

	class TransferFocusTable extends JTable
	{
		public TransferFocusTable()
		{
			this.addKeyListener(new KeyAdapter()
			{
				public void keyPressed(KeyEvent e)
				{
					// Tab is consumed so it moves focus out of the table instead of stepping
					// between cells.
					if (e.getKeyCode() == KeyEvent.VK_TAB)
					{
						e.consume();
						transferFocus();
					}
				}
			});
		}
	}

	/**
	 * Wizard page listing the card's devices that are not spares and have passed seiveRioMember.
	 * It requires two or more selections and records the chosen devices and the stripe-size index.
	 */
	class CreateRaid0 extends SIIPanel
	{
		JLabel TableTitle = new JLabel();
		JLabel SubTitle;
		JTable Table = new TransferFocusTable();
		JLabel StripeSize = new JLabel();
		JComboBox SizeList = new JComboBox(new String[] { "8K", "16K", "32K",
				"64K", "128K" });
		JLabel Size = new JLabel();
		JLabel SetSize = new JLabel();
		JPanel InfoPanel = new JPanel();

		Vector members = new Vector();
		Vector selected = new Vector();
		int stripesize;

		ListSelectionListener selectListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				SetSize.setText("");
				int rows[] = Table.getSelectedRows();
				// A striped set needs at least two disks, so Next stays disabled until two or more
				// rows are selected.
				if (rows == null || rows.length < 2)
				{
					Next.setEnabled(false);
					return;
				} else
					Next.setEnabled(true);

				// Row numbers index members directly, which holds because resetParams adds table
				// rows in members order.
				DeviceClass d = (DeviceClass) members.elementAt(rows[0]);
				String capacity = d.GetCapacity();
				// The capacity text must end in a two-character unit such as "MB"; anything else
				// makes parseInt throw here. For example, "40000MB" gives 40000.
				int minimum = Integer.parseInt(capacity.substring(0,
						capacity.length() - 2).trim());

				for (int i = 1; i < rows.length; i++)
				{
					d = (DeviceClass) members.elementAt(rows[i]);
					capacity = d.GetCapacity();
					int size = Integer.parseInt(capacity.substring(0,
							capacity.length() - 2).trim());
					if (size < minimum)
						minimum = size;
				}
				// One megabyte per member is left out of the size shown: three disks whose
				// smallest is 40000MB give 3 * 39999 = 119997MB.
				int total = (rows.length) * (minimum - 1);
				SetSize.setText(Integer.toString(total) + "MB");
			}

		};

		public CreateRaid0()
		{
			try
			{
				jbInit();
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		void AddTitle(JPanel pane)
		{
			pane.setLayout(new GridLayout(2, 1));
			JLabel t1 = new JLabel(ObjectFactory.getString("CREATE_RAID0_MAIN_TITLE"));
			Font f1 = new Font("Arial", Font.BOLD, 14);
			t1.setFont(f1);
			t1.setBackground(Color.white);
			SubTitle = new JLabel(ObjectFactory.getString("CREATE_RAID0_SUBTITLE"));
			Font f2 = new Font("Arial", Font.PLAIN, 12);
			SubTitle.setFont(f2);
			SubTitle.setBackground(Color.white);
			pane.add(t1);
			pane.add(SubTitle);
		}

		void AddDetail(JPanel panel)
		{
			TableTitle.setText(ObjectFactory.getString("CREATE_RAID0_TITLE1"));
			DefaultTableModel model = (DefaultTableModel) Table.getModel();
			model.addColumn(ObjectFactory.getString("DEVICE_LOCATION"));
			model.addColumn(ObjectFactory.getString("DEVICE_MODEL"));
			model.addColumn(ObjectFactory.getString("DEVICE_CAPACITY"));
			Table.setShowHorizontalLines(true);
			Table.setShowVerticalLines(true);
			Table.setRowSelectionAllowed(true);
			Table.setBackground(Color.white);

			SIIWizardDialog.setSingleSelectionColor(Table);

			StripeSize.setText(ObjectFactory.getString("CREATE_RAID0_SIZE_TITLE1"));
			Size.setText(ObjectFactory.getString("CREATE_RAID0_SIZE_TITLE2"));

			JPanel p1 = new JPanel();
			p1.setLayout(new GridLayout(2, 1));
			p1.add(new JLabel(ObjectFactory.getString("CREATE_RAID0_LABEL1")));
			p1.add(new JLabel(ObjectFactory.getString("CREATE_RAID0_LABEL2")));

			InfoPanel.setLayout(new BorderLayout());
			InfoPanel.add(new JLabel(new ImageIcon(this.getClass().getResource(
					"/norvatec/image/info.jpg"))), BorderLayout.WEST);
			InfoPanel.add(p1, BorderLayout.CENTER);

			panel.setLayout(new GridBagLayout());

			// Label
			addToGridBag(panel, TableTitle, 0, 0, 0, 1, 1, 0);

			Box hbox1 = new Box(BoxLayout.X_AXIS);
			hbox1.add(Box.createHorizontalStrut(10));
			JScrollPane scroll = new JScrollPane();
			scroll.getViewport().add(Table);
			hbox1.add(scroll);
			hbox1.add(Box.createHorizontalStrut(10));

			JPanel tmp = new JPanel();
			tmp.setLayout(new BorderLayout());
			tmp.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
			tmp.add(hbox1, BorderLayout.CENTER);
			tmp.add(Box.createVerticalStrut(5), BorderLayout.SOUTH);

			// Table
			addToGridBag(panel, tmp, 0, 1, 0, 7, 1, 1);

			JPanel tmp2 = new JPanel();
			tmp2.setLayout(new GridLayout(3, 1));
			tmp2.add(Box.createVerticalStrut(1));
			Box vbox1 = new Box(BoxLayout.Y_AXIS);
			Box hbox2 = new Box(BoxLayout.X_AXIS);
			hbox2.add(StripeSize);
			hbox2.add(Box.createHorizontalStrut(10));
			hbox2.add(SizeList);
			hbox2.add(Box.createHorizontalStrut(180));
			tmp2.add(hbox2);
			Box hbox3 = new Box(BoxLayout.X_AXIS);
			hbox3.add(Size);
			hbox3.add(Box.createHorizontalStrut(10));
			hbox3.add(SetSize);
			hbox3.add(Box.createHorizontalStrut(180));
			tmp2.add(hbox3);

			addToGridBag(panel, tmp2, 0, 8, 0, 2, 1, 0);

			JPanel tmp5 = new JPanel();
			tmp5.setLayout(new BorderLayout());
			tmp5.add(InfoPanel, BorderLayout.CENTER);
			tmp5.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);

			// infomation
			addToGridBag(panel, tmp5, 0, 10, 0, 3, 1, 1);
		}

		void doBack()
		{
			SetBack(this);
		}

		void doNext()
		{
			int rows[] = Table.getSelectedRows();
			for (int i = 0; i < rows.length; i++)
			{
				// Selected is cleared only by resetParams, so every call appends to what is
				// already there.
				selected.add(members.elementAt(rows[i]));
			}
			// Stores the combo index, not a size: 0 to 4 map to 8K to 128K in SizeList order. A
			// negative index keeps the wizard on this page.
			stripesize = SizeList.getSelectedIndex();
			if (stripesize < 0)
				return;
			SetNext(this);
		}

		void doCancel()
		{
			SIIWizardDialog.this.dispose();
		}

		void doHelp()
		{
			if (!SystemSetting.LinuxOS)
			{
				FirmwareHandler.ShowHelp();
			} else
			{
				CSH.DisplayHelpFromSource m1_helpBroker = new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
			}
		}

		void resetParams()
		{
			members.clear();
			selected.clear();
			DefaultTableModel model = (DefaultTableModel) Table.getModel();
			model.getDataVector().clear();
			// The listener is detached while members and the rows are rebuilt, so selection events
			// fired during the rebuild do not compute a size from a half-filled list.
			Table.getSelectionModel().removeListSelectionListener(selectListener);

			CardClass c = selectController.card;
			ArrayList chan = c.GetChannels();

			//get all devices, without spare and Rid member;
			for (int i = 0; i < chan.size(); i++)
			{
				ChannelClass channel = (ChannelClass) chan.get(i);
				ArrayList devs = channel.GetDevices();
				members.addAll(devs);
			}

			// Walks backwards so a removal does not shift entries not yet visited.
			for (int i = members.size() - 1; i > -1; i--)
			{
				DeviceClass d = (DeviceClass) members.elementAt(i);
				if (isSpare(d.DeviceIndex, c))
				{
					members.remove(members.indexOf(d));
					continue;
				}
			}

			ArrayList sets = c.GetRAIDSet();
			for (int j = 0; j < sets.size(); j++)
			{
				RAIDArraySet array = (RAIDArraySet) sets.get(j);
				RioArrayBlockClass ar = array.getArrayBlock();
				// Sets without an array block have no member list to sieve and are skipped.
				if (ar == null) continue;
				for (int k = 0; k < ar.members.length; k++)
				{
					int index = ar.members[k].DevIdx;
					seiveRioMember(members, index);
				}
			}

			// With nothing to offer, the page shows the error in red and returns with the listener
			// still detached, so the empty table never triggers a size calculation.
			if (members.size() == 0)
			{
				SubTitle.setText(ObjectFactory.getString("CREATE_RAID0_ERROR1"));
				SubTitle.setForeground(Color.red);
				return;
			} else
			{
				SubTitle.setText(ObjectFactory.getString("CREATE_RAID0_SUBTITLE"));
				SubTitle.setForeground(Color.black);
			}

			for (int k = 0; k < members.size(); k++)
			{
				DeviceClass d = (DeviceClass) members.elementAt(k);
				String val[] = new String[] { d.GetLocation(), d.GetDiskName(),
						d.GetCapacity() };
				model.addRow(val);
			}
			SetSize.setText("");
			// The listener is reattached only after every row is in place, and clearSelection then
			// fires it once more to blank the size and disable Next.
			Table.getSelectionModel().addListSelectionListener(selectListener);
			// Index 3 is the "64K" entry, the default stripe size each time the page is reset.
			SizeList.setSelectedIndex(3);
			Table.clearSelection();
			Next.setEnabled(false);
		}

		void setFocus()
		{
			Table.requestFocus();
		}

	}

	/**
	 * Wizard page pairing one listed RAID set with one spare device from the same card.
	 */
	class AddNewMember extends SIIPanel
	{
		JTable Raid = new TransferFocusTable();
		JTable Member = new TransferFocusTable();
		JLabel Title1 = new JLabel(ObjectFactory.getString("ADD_NEW_MEMBER_TITLE1"));
		JLabel Title2 = new JLabel(ObjectFactory.getString("ADD_NEW_MEMBER_TITLE2"));
		DefaultTableModel model1 = new DefaultTableModel(new String[]
		{ ObjectFactory.getString("RAID_TYPE"), ObjectFactory.getString("RAID_MODEL"),
				ObjectFactory.getString("RAID_CAPACITY") }, 0);

		DefaultTableModel model2 = new DefaultTableModel(new String[]
		{ ObjectFactory.getString("DEVICE_LOCATION"), ObjectFactory.getString("DEVICE_MODEL"),
				ObjectFactory.getString("DEVICE_CAPACITY") }, 0);

		ArrayList sets = new ArrayList();
		Vector devices = new Vector();
		RAIDArraySet arrayset;
		DeviceClass device;

		ListSelectionListener raidSelectListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				int index = Raid.getSelectedRow();
				if (index < 0)
					return;
				arrayset = (RAIDArraySet) sets.get(index);
			}
		};

		ListSelectionListener memberSelectListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				int index = Member.getSelectedRow();
				if (index < 0)
					return;
				device = (DeviceClass) devices.elementAt(index);
			}
		};

		public AddNewMember()
		{
			try
			{
				jbInit();
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		void AddTitle(JPanel pane)
		{
			pane.setLayout(new GridLayout(2, 1));
			JLabel t1 = new JLabel(ObjectFactory.getString("ADD_NEW_MEMBER_MAINTITLE"));
			Font f1 = new Font("Arial", Font.BOLD, 14);
			t1.setFont(f1);
			t1.setBackground(Color.white);
			JLabel t2 = new JLabel(ObjectFactory.getString("ADD_NEW_MEMBER_SUBTITLE"));
			Font f2 = new Font("Arial", Font.PLAIN, 12);
			t2.setFont(f2);
			t2.setBackground(Color.white);
			pane.add(t1);
			pane.add(t2);
		}

		void AddDetail(JPanel panel)
		{
			Title1.setAlignmentX(2.0F);
			Title2.setAlignmentX(2.0F);
			ContentPanel.remove(Cushion);
			panel.setLayout(new BorderLayout());
			Box vbox = new Box(BoxLayout.Y_AXIS);
			vbox.add(Box.createVerticalStrut(15));
			JPanel p1 = new JPanel();
			p1.setLayout(new BorderLayout());
			p1.add(Title1, BorderLayout.WEST);
			vbox.add(p1);
			Raid.setModel(model1);
			Member.setModel(model2);
			setSingleSelectionColor(Raid);
			setSingleSelectionColor(Member);
			JScrollPane s1 = new JScrollPane();
			s1.getViewport().add(Raid);
			vbox.add(s1);
			vbox.add(Box.createVerticalStrut(15));
			JPanel p2 = new JPanel();
			p2.setLayout(new BorderLayout());
			p2.add(Title2, BorderLayout.WEST);
			vbox.add(p2);
			JScrollPane s2 = new JScrollPane();
			s2.getViewport().add(Member);
			vbox.add(s2);
			vbox.add(Box.createVerticalStrut(20));
			panel.add(vbox, BorderLayout.CENTER);
			Raid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			Member.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		void doBack()
		{
			SetBack(this);
		}

		void doNext()
		{
			// Both an array and a spare device must be chosen before the wizard moves on.
			if (arrayset == null || device == null)
				return;
			SetNext(this);
		}

		void doCancel()
		{
			SIIWizardDialog.this.dispose();
		}

		void doHelp()
		{
			if (!SystemSetting.LinuxOS)
			{
				FirmwareHandler.ShowHelp();
			} else
			{
				CSH.DisplayHelpFromSource m1_helpBroker = new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
			}
		}

		/**
		 * All tables and choices are rebuilt from selectController.card, so this page reflects the
		 * card's current state each time it is reset.
		 */
		void resetParams()
		{
			devices.clear();
			sets.clear();
			arrayset = null;
			device = null;
			model1.getDataVector().clear();
			model2.getDataVector().clear();
			Raid.getSelectionModel().removeListSelectionListener(raidSelectListener);
			Member.getSelectionModel().removeListSelectionListener(memberSelectListener);

			CardClass c = selectController.card;
			ArrayList tmp = c.GetRAIDSet();
			ListIterator it = tmp.listIterator();
			while (it.hasNext())
			{
				RAIDArraySet r = (RAIDArraySet) it.next();
				if ((r.getRaidType() == "Mirrored Set" && r.getMemberCount().equals("1"))
						|| r.getRaidType() == "Mirrored Striped Set")
					sets.add(r);
			}

			// Returning here leaves both listeners detached and arrayset null, so doNext cannot
			// move on.
			if (sets.size() == 0)
				return;

			for (int j = 0; j < sets.size(); j++)
			{
				RAIDArraySet array = (RAIDArraySet) sets.get(j);
				String val1[] = new String[] { array.getRaidType(), array.GetMode(),
						array.getCapacity() };
				model1.addRow(val1);
			}

			devices.addAll(c.GetDevices());
			for (int j = 0; j < tmp.size(); j++)
			{
				RAIDArraySet array = (RAIDArraySet) tmp.get(j);
				RioArrayBlockClass a = array.getArrayBlock();
				if(a==null)    continue;
				for (int k = 0; k < a.members.length; k++)
				{
					int index = a.members[k].DevIdx;
					seiveRioMember(devices, index);
				}
			}

			// Unlike CreateRaid0, this keeps only spare devices and drops all others, walking
			// backwards so removals do not skip entries.
			for (int i = devices.size() - 1; i >= 0; i--)
			{
				DeviceClass d = (DeviceClass) devices.elementAt(i);
				if (!isSpare(d.DeviceIndex, c))
				{
					devices.remove(devices.indexOf(d));
				}
			}

			// With no spare left, the Member table stays empty and device stays null, which keeps
			// doNext from advancing.
			if (devices.size() == 0)
				return;

			for (int i = 0; i < devices.size(); i++)
			{
				DeviceClass d = (DeviceClass) devices.elementAt(i);
				String val[] = new String[] { d.GetLocation(), d.GetDiskName(),
						d.GetCapacity() };
				model2.addRow(val);
			}

			Raid.getSelectionModel().addListSelectionListener(raidSelectListener);
			Member.getSelectionModel().addListSelectionListener(memberSelectListener);
			// The listeners are attached before these calls, so preselecting row 0 in each table
			// fills arrayset and device and lets Next proceed without a click.
			Raid.setRowSelectionInterval(0, 0);
			Member.setRowSelectionInterval(0, 0);
		}

		void setFocus()
		{
			Raid.requestFocus();
		}
	}
}
