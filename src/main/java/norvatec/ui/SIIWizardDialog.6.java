package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import norvatec.NorvaTecMain;
import norvatec.cp.FirmwareHandler;
import norvatec.cp.SystemSetting;
import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.RioArrayBlockClass;

/**
 * Wizard dialog that hosts the setup pages; the inner pages move between steps through SetBack and
 * SetNext.
 */
public class SIIWizardDialog extends JDialog implements Runnable {
	
	SelectController selectController;
	
	// ========== RAID1 without duplication ========== //
	
	class CreateRaid1NoDup extends SIIPanel {
		JLabel IntroLabel = new JLabel();
		JPanel Source = new JPanel();
		JPanel Dest = new JPanel();
		JLabel Size = new JLabel(ObjectFactory.getString("CREATE_RAID1_NODUP_LABEL1"));
		JLabel Follow = new JLabel(ObjectFactory.getString("CREATE_RAID1_NODUP_LABEL2"));
		JLabel SourceModel = new JLabel();
		JLabel SourceLoc = new JLabel(ObjectFactory.getString("CREATE_RAID1_NODUP_LABEL3"));
		JLabel SourceCapacity = new JLabel();
	    JLabel DestModel = new JLabel();
		JLabel DestLoc = new JLabel(ObjectFactory.getString("CREATE_RAID1_NODUP_LABEL3"));
		JLabel DestCapacity = new JLabel();
	    JLabel SetSize = new JLabel();
		JComboBox SourceDiskList = new JComboBox();
	    JComboBox TargetDiskList = new JComboBox();
	    /**
	     * Candidate disks, in the same order as the entries of both combo boxes. A combo box index
	     * is therefore also an index into this vector.
	     */
	    Vector devices = new Vector();
	    
	    DeviceClass source;
	    DeviceClass target;
	    
	    /**
	     * Sizes in MB as parsed from the capacity strings. They are reset to 0 on every
	     * resetParams.
	     */
	    int SrcSize = 0;
	    int DstSize = 0;
	    
	    JLabel SubTitle;

		public CreateRaid1NoDup() {
			try {
				jbInit();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		void AddDetail(JPanel panel)	{
			panel.setLayout(new BorderLayout());
			
			Box vbox = new Box(BoxLayout.Y_AXIS);

			vbox.add(Box.createVerticalStrut(15));
			
			vbox.add(IntroLabel);

			TitledBorder titledBorder1 = new TitledBorder(ObjectFactory.getString("CREATE_RAID1_NODUP_LABEL4"));
			TitledBorder titledBorder2 = new TitledBorder(ObjectFactory.getString("CREATE_RAID1_NODUP_LABEL5"));

			Source.setBorder(titledBorder1);
			Dest.setBorder(titledBorder2);

			Source.setLayout(new GridLayout(3,1));
			Box hbox4 = new Box(BoxLayout.X_AXIS);
			hbox4.add(new JLabel(ObjectFactory.getString("CREATE_RAID1_DISK_MODEL")));
			hbox4.add(Box.createHorizontalStrut(15));
			hbox4.add(SourceModel);
			hbox4.add(Box.createHorizontalStrut(180));
			Source.add(hbox4);
			Box hbox1 = new Box(BoxLayout.X_AXIS);
			hbox1.add(SourceLoc);
			hbox1.add(Box.createHorizontalStrut(15));
			hbox1.add(SourceDiskList);
			hbox1.add(Box.createHorizontalStrut(180));
			Source.add(hbox1);
			Box hbox3 = new Box(BoxLayout.X_AXIS);
			hbox3.add(new JLabel(ObjectFactory.getString("CREATE_RAID1_DISK_CAPACITY")));
			hbox3.add(Box.createHorizontalStrut(15));
			hbox3.add(SourceCapacity);
			hbox3.add(Box.createHorizontalStrut(180));
			Source.add(hbox3);

			Dest.setLayout(new GridLayout(3,1));
			Box hbox5 = new Box(BoxLayout.X_AXIS);
			hbox5.add(new JLabel(ObjectFactory.getString("CREATE_RAID1_DISK_MODEL")));
			hbox5.add(Box.createHorizontalStrut(15));
			hbox5.add(DestModel);
			hbox5.add(Box.createHorizontalStrut(180));
			Dest.add(hbox5);
			Box hbox2 = new Box(BoxLayout.X_AXIS);
			hbox2.add(DestLoc);
			hbox2.add(Box.createHorizontalStrut(15));
			hbox2.add(TargetDiskList);
			hbox2.add(Box.createHorizontalStrut(180));
			Dest.add(hbox2);
			Box hbox6 = new Box(BoxLayout.X_AXIS);
			hbox6.add(new JLabel(ObjectFactory.getString("CREATE_RAID1_DISK_CAPACITY")));
			hbox6.add(Box.createHorizontalStrut(15));
			hbox6.add(DestCapacity);
			hbox6.add(Box.createHorizontalStrut(180));
			Dest.add(hbox6);

			vbox.add(Source);
			vbox.add(Dest);

			vbox.add(Box.createVerticalStrut(15));
			
			JPanel p = new JPanel();
			p.setLayout(new GridLayout(2,1));

			Size.setAlignmentX(Component.LEFT_ALIGNMENT);
			Follow.setAlignmentX(Component.LEFT_ALIGNMENT);
			Box hbox7 = new Box(BoxLayout.X_AXIS);
			hbox7.add(Size);
			hbox7.add(Box.createHorizontalStrut(15));
			hbox7.add(SetSize);
			hbox7.add(Box.createHorizontalStrut(180));
			p.add(hbox7);
			p.add(Follow);
			vbox.add(p);
			vbox.add(Box.createVerticalStrut(15));

			panel.add(vbox, BorderLayout.CENTER);

			SourceDiskList.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int index = SourceDiskList.getSelectedIndex();
					// A negative index means nothing is selected, for example while the model is
					// being emptied.
					if(index < 0)
						return;
					DeviceClass d = (DeviceClass) devices.elementAt(index);
					SourceModel.setText(d.GetDiskName());
					String capacity = d.GetCapacity();
					SourceCapacity.setText(capacity);
					// Drops the last two characters of the capacity before parsing, so "80000 MB"
					// gives 80000. A capacity without a numeric prefix throws
					// NumberFormatException here.
					int size = Integer.parseInt(capacity.substring(0, capacity.length() - 2).trim());
					index = TargetDiskList.getSelectedIndex();
					int size2 = 0;
					// A size is shown only when the other list has a selection and it is a
					// different disk. Otherwise the size text is cleared.
					if(index >= 0 && index != SourceDiskList.getSelectedIndex()) {
						d = (DeviceClass) devices.elementAt(index);
						capacity = d.GetCapacity();
						size2 = Integer.parseInt(capacity.substring(0, capacity.length() - 2).trim());
						
						SrcSize = size;
						DstSize = size2;
						setRaidSize(SrcSize, DstSize);
					}
					else {
						SetSize.setText("");
					}
				}
			});

			TargetDiskList.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int index = TargetDiskList.getSelectedIndex();
					if(index < 0)
						return;
					DeviceClass d = (DeviceClass) devices.elementAt(index);
					DestModel.setText(d.GetDiskName());
					String capacity = d.GetCapacity();
					DestCapacity.setText(capacity);
					int size = Integer.parseInt(capacity.substring(0, capacity.length() - 2).trim());
					index = SourceDiskList.getSelectedIndex();
					int size2 = 0;
					if(index >= 0 && index != TargetDiskList.getSelectedIndex()) {
						d = (DeviceClass) devices.elementAt(index);
						capacity = d.GetCapacity();
						size2 = Integer.parseInt(capacity.substring(0, capacity.length() - 2).trim());

						// In this listener the other list is the source, so the two parsed sizes
						// swap roles.
						SrcSize = size2;
						DstSize = size;
						setRaidSize(SrcSize, DstSize);
					}
					else {
						SetSize.setText("");
					}
				}
			});
		}

		void AddTitle(JPanel pane)
		{
			pane.setLayout(new GridLayout(2,1));

			JLabel t1 = new JLabel(ObjectFactory.getString("CREATE_RAID1_NODUP_MAINTITLE"));
			Font f1 = new Font("Arial", Font.BOLD, 14);
			t1.setFont(f1);
			t1.setBackground(Color.white);

			SubTitle = new JLabel(ObjectFactory.getString("CREATE_RAID1_NODUP_SUBTITLE"));
			Font f2 = new Font("Arial", Font.PLAIN, 12);
			SubTitle.setFont(f2);
			SubTitle.setBackground(Color.white);

			pane.add(t1);
			pane.add(SubTitle);
		}

		void doBack() {
			SIIWizardDialog.this.SetBack(this);
		}

		void doCancel() {
			SIIWizardDialog.this.dispose();
		}

		void doHelp() {
			if(!SystemSetting.LinuxOS) {
				FirmwareHandler.ShowHelp();
			}
			else {
				new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
			}
		}

		void doNext() {
			int src = SourceDiskList.getSelectedIndex();
			int dest = TargetDiskList.getSelectedIndex();
			// The same index means the same disk, which cannot mirror itself. This also catches
			// two empty lists, where both indices are -1, before elementAt is reached.
			if (src == dest) {
				JOptionPane.showMessageDialog(
						null,
						ObjectFactory.getString("CREATE_RAID1_ERROR0"),
						ObjectFactory.getString("ERROR_MESSAGE_TITLE"),
						JOptionPane.ERROR_MESSAGE); 
				return;
			}
			// Source and target are stored only after the check passes, just before moving to the
			// next page.
			source = (DeviceClass) devices.elementAt(src);
			target = (DeviceClass) devices.elementAt(dest);
			SIIWizardDialog.this.SetNext(this);			
		}

		/**
		 * Rebuilds the candidate disks from every channel of the selected card. Spares are
		 * removed, and each member of an existing array block is passed through seiveRioMember.
		 */
		void resetParams() {
			SrcSize = 0;
			DstSize = 0;
			devices.clear();
			CardClass c = selectController.card;
			ArrayList chan = c.GetChannels();
			for (int i=0; i<chan.size(); i++) {
				ChannelClass channel = (ChannelClass) chan.get(i);
				ArrayList devs = channel.GetDevices();
				devices.addAll(devs);
			}

			// Walks backwards so that a removal does not shift entries that have not been visited
			// yet.
			for (int i=devices.size()-1; i>-1; i--) {
				DeviceClass d = (DeviceClass) devices.elementAt(i);
				if (isSpare(d.DeviceIndex, c))
					devices.remove(devices.indexOf(d)); 
			}

			ArrayList sets = c.GetRAIDSet();
			for (int j=0; j< sets.size(); j++) {
				RAIDArraySet array = (RAIDArraySet) sets.get(j);
				RioArrayBlockClass block = array.getArrayBlock(); 
				if (block != null) {
					for (int k=0; k<block.members.length; k++) {
						int index = block.members[k].DevIdx;
						seiveRioMember(devices, index);
					}
				}
			}

			// With no candidates the subtitle turns red and the method returns before the lists
			// are refilled.
			if(devices.size() == 0) {
				SubTitle.setText(ObjectFactory.getString("CREATE_RAID1_ERROR2"));
				SubTitle.setForeground(Color.red);
				return;
			}
			else {
				SubTitle.setText(ObjectFactory.getString("CREATE_RAID1_NODUP_SUBTITLE"));
				SubTitle.setForeground(Color.black);
			}

			DefaultComboBoxModel model1 = (DefaultComboBoxModel) SourceDiskList.getModel();
			model1.removeAllElements();
			for(int i = 0; i < devices.size(); i++) {
				DeviceClass dev = (DeviceClass) devices.elementAt(i);
				model1.addElement(dev.GetLocation());
			}
			SourceDiskList.setModel(model1);

			DefaultComboBoxModel model2 = (DefaultComboBoxModel) TargetDiskList.getModel();
			model2.removeAllElements();
			for(int i = 0; i < devices.size(); i++) {
				DeviceClass dev = (DeviceClass) devices.elementAt(i);
				model2.addElement(dev.GetLocation());
			}
			TargetDiskList.setModel(model2);

			if(devices.size() > 0) {
				DeviceClass dc = (DeviceClass) devices.elementAt(0);
				SourceModel.setText(dc.GetDiskName());
				SourceCapacity.setText(dc.GetCapacity());
				DestModel.setText(dc.GetDiskName());
				DestCapacity.setText(dc.GetCapacity());
			}

			SetSize.setText("");
			
			// Two different disks are preselected only when at least two exist, so the page never
			// starts with a disk paired with itself.
			if(SourceDiskList.getItemCount() > 1) {
				SourceDiskList.setSelectedIndex(0);
				TargetDiskList.setSelectedIndex(1);
			}
		}

		private void setRaidSize(int srcSize, int dstSize) {
			// The mirror cannot exceed the smaller disk, and 1 MB is kept back. For example, 80000
			// and 76319 show "76318MB".
			int raidSize = srcSize < dstSize ? srcSize : dstSize;
			raidSize--; // Make the size 1MB smaller
			SetSize.setText(new StringBuffer().append(Integer.toString(raidSize)).append("MB").toString());
		}
	}

}
