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

public class SIIWizardDialog extends JDialog implements Runnable{

  SelectController selectController;
  //Select source device and target device;
  
  class CreateRaid1Dup extends SIIPanel {
    DeviceClass source, target;
    JLabel IntroLabel = new JLabel();
    JComboBox  TargetDiskList = new JComboBox(), SourceDiskList = new JComboBox();
    JPanel Source = new JPanel(),Dest = new JPanel();
    JLabel Size = new JLabel(ObjectFactory.getString("CREATE_RAID1_DUP_LABEL1"));
    JLabel Follow = new JLabel(ObjectFactory.getString("CREATE_RAID1_DUP_LABEL2"));
    JLabel SourceModel = new JLabel(),SourceLoc = new JLabel(ObjectFactory.getString("CREATE_RAID1_DUP_LABEL3")),
    SourceCapacity = new JLabel(),DestModel = new JLabel();
    JLabel DestLoc = new JLabel(ObjectFactory.getString("CREATE_RAID1_DUP_LABEL3"));
    JLabel DestCapacity = new JLabel(), SetSize = new JLabel();
    /**
     * Candidate disks: every channel's devices, minus those isSpare reports for the card, minus
     * those passed through seiveRioMember for existing RAID sets.
     */
    Vector devices = new Vector();
    /**
     * Parsed sizes of the selected source and target disks. They are reset to 0 whenever the
     * device list is rebuilt.
     */
    int SrcSize = 0, DstSize = 0;
    JLabel SubTitle;
    public CreateRaid1Dup() {
      try {
        jbInit();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    void AddDetail(JPanel panel) {
      panel.setLayout(new BorderLayout());
      Box vbox = new Box(BoxLayout.Y_AXIS);
      vbox.add(Box.createVerticalStrut(15));
      vbox.add(IntroLabel);
      TitledBorder titledBorder1 = new TitledBorder(ObjectFactory.getString("CREATE_RAID1_DUP_LABEL4"));
      TitledBorder titledBorder2 = new TitledBorder(ObjectFactory.getString("CREATE_RAID1_DUP_LABEL5"));
      Source.setBorder(titledBorder1);
      Dest.setBorder(titledBorder2);
      Source.setLayout(new GridLayout(3, 1));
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
      Dest.setLayout(new GridLayout(3, 1));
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
      JPanel p =new JPanel();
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
          int index = CreateRaid1Dup.this.SourceDiskList.getSelectedIndex();
          // The index is -1 while a model is emptied in resetParams, and nothing is read then.
          if (index < 0)
            return;
          DeviceClass d = (DeviceClass) devices.elementAt(index);
          SourceModel.setText(d.GetDiskName());
          String capacity = d.GetCapacity();
          SourceCapacity.setText(capacity);
          // The capacity text loses its last two characters and is trimmed before parsing, so
          // "80000MB" gives 80000. Text without that two-character suffix, or with a non-integer
          // number, throws NumberFormatException.
          int size = Integer.parseInt(capacity.substring(0, capacity.length() - 2).trim());
          int index2 = CreateRaid1Dup.this.TargetDiskList.getSelectedIndex();
          int size2 = 0;
          // A size is only computed when both lists point at different disks. Otherwise the shown
          // size is cleared and Next is disabled.
          if (index2 >= 0 && index2 != index) {
            DeviceClass d2 = (DeviceClass) devices.elementAt(index2);
            String capacity2 = d2.GetCapacity();
            size2 = Integer.parseInt(capacity2.substring(0, capacity2.length() - 2).trim());
            SrcSize = size;
            DstSize = size2;
          }
          else {
            SetSize.setText("");
            Next.setEnabled(false);
            return;
          }
          setRaidSize(SrcSize, DstSize);
        }
      });
      TargetDiskList.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          int index = CreateRaid1Dup.this.TargetDiskList.getSelectedIndex();
          if (index < 0)
            return;
          DeviceClass d = (DeviceClass) devices.elementAt(index);
          DestModel.setText(d.GetDiskName());
          String capacity = d.GetCapacity();
          DestCapacity.setText(capacity);
          int size = Integer.parseInt(capacity.substring(0, capacity.length() - 2).trim());
          int index2 = CreateRaid1Dup.this.SourceDiskList.getSelectedIndex();
          int size2 = 0;
          if (index2 >= 0 && index2 != index) {
            DeviceClass d2 = (DeviceClass) devices.elementAt(index2);
            String capacity2 = d2.GetCapacity();
            size2 = Integer.parseInt(capacity2.substring(0, capacity2.length() - 2).trim());
            // SrcSize always comes from the source list and DstSize from the target list,
            // whichever list fired, so the values swap places compared with the source listener.
            SrcSize = size2;
            DstSize = size;
          }
          else {
            Next.setEnabled(false);
            SetSize.setText("");
            return;
          }
          setRaidSize(SrcSize, DstSize);
        }
      });
    }
    void AddTitle(JPanel pane) {
      pane.setLayout(new GridLayout(2, 1));
      JLabel t1 = new JLabel(ObjectFactory.getString("CREATE_RAID1_DUP_MAINTITLE"));
      Font f1 = new Font("Arial", Font.BOLD, 14);
      t1.setFont(f1);
      t1.setBackground(Color.white);
      SubTitle = new JLabel(ObjectFactory.getString("CREATE_RAID1_DUP_SUBTITLE"));
      Font f2 = new Font("Arial", Font.PLAIN, 12);
      SubTitle.setFont(f2);
      SubTitle.setBackground(Color.white);
      pane.add(t1);
      pane.add(SubTitle);
    }
    void doBack() {
      SetBack(this);
    }
    void doCancel() {
      // Cancel closes the whole wizard dialog, not just this page.
      SIIWizardDialog.this.dispose();
    }
    void doHelp() {
      // On Linux, help goes through JavaHelp with the main help broker. Elsewhere,
      // FirmwareHandler.ShowHelp is used.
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
      // Picking the same entry in both lists means one disk as both source and target. An error is
      // shown and the page stays.
      if (src == dest) {
        javax.swing.JOptionPane.
            showMessageDialog(null,
                              ObjectFactory.getString(
          "CREATE_RAID1_ERROR0"), ObjectFactory.getString("ERROR_MESSAGE_TITLE"),
                              JOptionPane.ERROR_MESSAGE);
        return;
      }
      // Both disks are stored before SetNext(this) advances the wizard.
      source = (DeviceClass)devices.elementAt(src);
      target = (DeviceClass)devices.elementAt(dest);
      SetNext(this);
    }
    /**
     * Rebuilds the disk lists from selectController.card and restores the normal subtitle.
     */
    void resetParams() {
      SrcSize = 0;
      DstSize = 0;
      devices.clear();
      CardClass c = selectController.card;
      ArrayList chan = c.GetChannels();
      for (int i = 0; i < chan.size(); i++) {
        ChannelClass channel = (ChannelClass) chan.get(i);
        ArrayList devs = channel.GetDevices();
        devices.addAll(devs);
      }
      // The list is walked backwards so a removal never shifts an entry that has not been checked
      // yet.
      for (int i = devices.size() - 1; i > -1; i--) {
        DeviceClass d = (DeviceClass) devices.elementAt(i);
        if (isSpare(d.DeviceIndex, c)) {
          devices.remove(devices.indexOf(d));
        }
      }

      ArrayList sets = c.GetRAIDSet();        //get all raid sets
      for (int j = 0; j < sets.size(); j++) {
        RAIDArraySet array = (RAIDArraySet) sets.get(j);
        RioArrayBlockClass block = array.getArrayBlock();
        if (block != null) {
          for (int k = 0; k < block.members.length; k++) {
            int index = block.members[k].DevIdx;
            seiveRioMember(devices, index);
          }
        }
      }
      // With no usable disk, the subtitle turns red and the method returns before the combo lists
      // are rebuilt.
      if (devices.size() == 0) {
        SubTitle.setText(ObjectFactory.getString(
            "CREATE_RAID1_ERROR2"));
        SubTitle.setForeground(Color.red);
        return;
      }
      SubTitle.setText(ObjectFactory.getString(
                "CREATE_RAID1_DUP_SUBTITLE"));
            SubTitle.setForeground(Color.black);
      // Both models are filled in the same order as devices, because the listeners and doNext read
      // devices by the selected combo index.
      DefaultComboBoxModel model1 = (DefaultComboBoxModel)
          SourceDiskList.getModel();
      model1.removeAllElements();
      for (int i = 0; i < devices.size(); i++) {
        DeviceClass dev = (DeviceClass) devices.elementAt(i);
        model1.addElement(dev.GetLocation());
      }
      SourceDiskList.setModel(model1);
      DefaultComboBoxModel model2 = (DefaultComboBoxModel)TargetDiskList.
          getModel();
      model2.removeAllElements();
      for (int i = 0; i < devices.size(); i++) {
        DeviceClass dev = (DeviceClass) devices.elementAt(i);
        model2.addElement(dev.GetLocation());
      }
      TargetDiskList.setModel(model2);
      if (devices.size() > 0) {
        DeviceClass dc = (DeviceClass) devices.elementAt(0);
        SourceModel.setText(dc.GetDiskName());
        SourceCapacity.setText(dc.GetCapacity());
        DestModel.setText(dc.GetDiskName());
        DestCapacity.setText(dc.GetCapacity());
      }
      SetSize.setText("");
      // The target is selected last, so its listener runs while the two lists hold different
      // indices, which fills SetSize and may enable Next. With one disk, both lists stay on the
      // same entry and Next stays disabled.
      if (SourceDiskList.getItemCount() > 1) {
        SourceDiskList.setSelectedIndex(0);
        TargetDiskList.setSelectedIndex(1);
      }
    }
    private void setRaidSize(int srcSize, int dstSize) {
      // A source larger than the target is refused. Equal sizes are accepted.
      if (srcSize > dstSize){
        SetSize.setText("");
        JOptionPane.
          showMessageDialog(CreateRaid1Dup.this, ObjectFactory.getString(
          "SOURCE_LARGER_TARGET"),
                            ObjectFactory.getString(
            "ERROR_MESSAGE_TITLE"),
                            JOptionPane.ERROR_MESSAGE);
        Next.setEnabled(false);
      }
      else{
      // The set size shown is one less than the source size: a source of 80000 and a target of
      // 120000 give "79999MB". The target size plays no part once it is at least as large.
      SetSize.setText( (Integer.toString(srcSize - 1)) + "MB");
        Next.setEnabled(true);
        Next.requestFocus();
      }
    }
  }

}
