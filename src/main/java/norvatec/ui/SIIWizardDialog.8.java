package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;

import norvatec.NorvaTecMain;
import norvatec.cp.FirmwareHandler;
import norvatec.cp.SystemSetting;
import norvatec.entity.CardClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.RioArrayBlockClass;

public class SIIWizardDialog extends JDialog implements Runnable {
    SelectController selectController;

    /**
     * A JTable normally uses Tab to move between cells. Here Tab is consumed and focus moves to
     * the next component, so keyboard users can leave the table.
     */
    class TransferFocusTable extends JTable {
        public TransferFocusTable() {
            addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    if (e.getKeyCode() == KeyEvent.VK_TAB) {
                        e.consume();
                        transferFocus();
                    }
                }
            });
        }
    }

    class CreateRaid10 extends SIIPanel {
        JLabel Subtitle = new JLabel(ObjectFactory.getString("CREATE_RAID10_SUBTITLE"));
        JPanel TopPanel = new JPanel();
        JPanel BottomPanel = new JPanel();
        JPanel SourcePanel = new JPanel();
        JPanel DestPanel = new JPanel();

        ImageIcon icon1 = new ImageIcon(getClass().getResource(
                "/norvatec/image/add10mbr.jpg"));
        ImageIcon icon2 = new ImageIcon(getClass().getResource(
                "/norvatec/image/del10mbr.jpg"));
        JButton AddSourceBtn = new JButton(icon1);
        JButton DelSourceBtn = new JButton(icon2);
        JButton AddTargetBtn = new JButton(icon1);
        JButton DelTargetBtn = new JButton(icon2);

        JTable disks = new TransferFocusTable();
        JTable source = new TransferFocusTable();
        JTable target = new TransferFocusTable();
        JLabel StripeSize = new JLabel(ObjectFactory.getString("CREATE_RAID10_LABEL3"));
        JComboBox SizeList = new JComboBox(new String[] { "8K", "16K", "32K", "64K", "128K" });
        TitledBorder titledBorder1 = new TitledBorder(ObjectFactory
                .getString("CREATE_RAID10_LABEL1"));
        TitledBorder titledBorder2 = new TitledBorder(ObjectFactory
                .getString("CREATE_RAID10_LABEL2"));
        DefaultTableModel model1 = new DefaultTableModel(new String[] {
                ObjectFactory.getString("DEVICE_LOCATION"),
                ObjectFactory.getString("DEVICE_MODEL"),
                ObjectFactory.getString("DEVICE_CAPACITY") }, 0);
        DefaultTableModel model2 = new DefaultTableModel(new String[] {
                ObjectFactory.getString("DEVICE_LOCATION"),
                ObjectFactory.getString("DEVICE_MODEL"),
                ObjectFactory.getString("DEVICE_CAPACITY") }, 0);
        DefaultTableModel model3 = new DefaultTableModel(new String[] {
                ObjectFactory.getString("DEVICE_LOCATION"),
                ObjectFactory.getString("DEVICE_MODEL"),
                ObjectFactory.getString("DEVICE_CAPACITY") }, 0);

        /**
         * Each vector matches its table model row for row: alldisks with model1 (disks),
         * sourcedisks with model2 (source) and destdisks with model3 (target). Handlers use a
         * table's selected row as the vector index, so a vector and its model must always change
         * together.
         */
        Vector alldisks = new Vector();
        Vector sourcedisks = new Vector();
        Vector destdisks = new Vector();
        int stripesize = 0;

        JLabel raidSizeTitle = new JLabel(ObjectFactory
                .getString("CREATE_RAID10_SIZE_TITLE"));
        JLabel raidSize = new JLabel();
        JPanel pnlWarning = new JPanel();
        int minSize = 0;

        /**
         * Any exception from jbInit is printed and otherwise ignored, so the panel can still be
         * shown partly built.
         */
        public CreateRaid10() {
            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        void AddDetail(JPanel panel) {
            JScrollPane scroll1 = new JScrollPane();
            JScrollPane scroll2 = new JScrollPane();
            JScrollPane scroll3 = new JScrollPane();
            // The three tables replace Cushion in ContentPanel.
            this.ContentPanel.remove(Cushion);
            disks.setModel(model1);
            disks.setShowHorizontalLines(true);
            disks.setShowVerticalLines(true);
            disks.setRowSelectionAllowed(true);
            SIIWizardDialog.setSingleSelectionColor(disks);
            scroll1.getViewport().add(disks);
            source.setModel(model2);
            source.setShowHorizontalLines(true);
            source.setShowVerticalLines(true);
            source.setRowSelectionAllowed(true);
            SIIWizardDialog.setSingleSelectionColor(source);
            scroll2.getViewport().add(source);
            target.setModel(model3);
            target.setShowHorizontalLines(true);
            target.setShowVerticalLines(true);
            target.setRowSelectionAllowed(true);
            SIIWizardDialog.setSingleSelectionColor(target);
            scroll3.getViewport().add(target);
            TopPanel.setLayout(new GridLayout(1, 2));
            SourcePanel.setBorder(titledBorder1);
            DestPanel.setBorder(titledBorder2);
            SourcePanel.setLayout(new BorderLayout());
            DestPanel.setLayout(new BorderLayout());
            SourcePanel.add(scroll2, "Center");
            DestPanel.add(scroll3, "Center");
            TopPanel.add(SourcePanel);
            TopPanel.add(DestPanel);

            BottomPanel.setLayout(new BorderLayout());
            JPanel t1 = new JPanel();
            JPanel t2 = new JPanel();
            t1.setLayout(new GridLayout(1, 2));
            JPanel l1 = new JPanel();
            JPanel r1 = new JPanel();
            l1.add(AddSourceBtn);
            l1.add(DelSourceBtn);
            r1.add(AddTargetBtn);
            r1.add(DelTargetBtn);
            t1.add(l1);
            t1.add(r1);
            t2.setLayout(new BorderLayout());
            t2.add(scroll1, "Center");
            Box hbox = Box.createHorizontalBox();

            hbox.add(StripeSize);
            hbox.add(Box.createHorizontalStrut(5));
            hbox.add(SizeList);
            hbox.add(Box.createHorizontalStrut(100));
            hbox.add(raidSizeTitle);
            hbox.add(Box.createHorizontalStrut(2));
            hbox.add(raidSize);
            hbox.add(Box.createHorizontalStrut(100));
            pnlWarning.setLayout(new BorderLayout());
            pnlWarning.add(new JLabel(new ImageIcon(getClass().getResource(
                    "/norvatec/image/info.jpg"))), BorderLayout.WEST);
            pnlWarning.add(new JLabel(ObjectFactory.getString("CREATE_RAID0_LABEL2")),
                    BorderLayout.CENTER);
            Box vbox2 = Box.createVerticalBox();
            vbox2.add(hbox);
            vbox2.add(t1);
            vbox2.add(t2);
            vbox2.add(pnlWarning);

            BottomPanel.add(vbox2, "Center");

            JPanel tmp = new JPanel();
            GridBagLayout gridbagtmp = new GridBagLayout();
            tmp.setLayout(gridbagtmp);
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.gridx = 0; // 0のセルに配置
            c.gridy = 0;
            c.anchor = GridBagConstraints.CENTER;
            c.weightx = 1.0;
            c.weighty = 1.0;
            tmp.add(TopPanel, c);

            // c is reused, so fill, anchor and both weights of 1.0 carry over to BottomPanel,
            // which spans two grid rows under TopPanel.
            c.gridx = 0; // 0のセルに配置
            c.gridy = 1;
            c.gridheight = 2;
            tmp.add(BottomPanel, c);

            Box vbox = Box.createVerticalBox();
            vbox.add(Box.createVerticalStrut(5));
            vbox.add(tmp);
            vbox.add(Box.createVerticalStrut(5));
            panel.setLayout(new BorderLayout());
            panel.add(Box.createHorizontalStrut(5), "West");
            panel.add(Box.createHorizontalStrut(5), "East");
            panel.add(vbox, "Center");

            AddSourceBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int row = disks.getSelectedRow();
                    if (row == -1)
                        return;
                    DeviceClass d = (DeviceClass) alldisks.elementAt(row);
                    String[] val = {
                            d.GetLocation(),
                            d.GetDiskName(),
                            d.GetCapacity() };
                    model2.addRow(val);
                    // The row leaves model1 by index and d leaves alldisks by object, which keeps
                    // the two in step.
                    model1.removeRow(row);
                    sourcedisks.add(d);
                    alldisks.remove(d);
                    checkAndSetRaidSize();
                }
            });

            DelSourceBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int row = source.getSelectedRow();
                    if (row == -1)
                        return;
                    DeviceClass d = (DeviceClass) sourcedisks.elementAt(row);
                    Vector val = new Vector();
                    val.add(d.GetLocation());
                    val.add(d.GetDiskName());
                    val.add(d.GetCapacity());
                    model2.removeRow(row);
                    sourcedisks.remove(d);
                    int m = 0;
                    // Finds the first position whose DeviceIndex is greater than the returned
                    // disk's, so alldisks stays ordered by DeviceIndex. For example, indices 0, 2,
                    // 5 with a returned 3 give m = 2. An equal index goes after the existing one.
                    for (; m < alldisks.size() && ((DeviceClass) alldisks.elementAt(m)).DeviceIndex <= d.DeviceIndex; m++)
                        ;
                    alldisks.add(m, d);
                    // Inserting straight into the data vector fires no table event, so
                    // fireTableDataChanged is needed to refresh the disks table. Using the same m
                    // keeps this row in step with alldisks.
                    model1.getDataVector().add(m, val);
                    model1.fireTableDataChanged();
                    // Taking a disk out of a mirror turns Next off and clears the size directly,
                    // without calling checkAndSetRaidSize.
                    Next.setEnabled(false);
                    raidSize.setText("");
                }
            });

            AddTargetBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int row = disks.getSelectedRow();
                    if (row == -1)
                        return;
                    DeviceClass d = (DeviceClass) alldisks.elementAt(row);
                    String[] val = {
                            d.GetLocation(),
                            d.GetDiskName(),
                            d.GetCapacity() };
                    model3.addRow(val);
                    model1.removeRow(row);
                    destdisks.add(d);
                    alldisks.remove(d);
                    checkAndSetRaidSize();
                }
            });

            DelTargetBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int row = target.getSelectedRow();
                    if (row == -1)
                        return;
                    DeviceClass d = (DeviceClass) destdisks.elementAt(row);
                    Vector val = new Vector();
                    val.add(d.GetLocation());
                    val.add(d.GetDiskName());
                    val.add(d.GetCapacity());
                    model3.removeRow(row);
                    destdisks.remove(d);
                    int m = 0;
                    // Same ordered reinsertion as for a source disk.
                    for (; m < alldisks.size() && ((DeviceClass) alldisks.elementAt(m)).DeviceIndex <= d.DeviceIndex; m++)
                        ;
                    alldisks.add(m, d);
                    // Direct insert at m, followed by a manual change event, as in the source
                    // handler.
                    model1.getDataVector().add(m, val);
                    model1.fireTableDataChanged();
                    Next.setEnabled(false);
                    raidSize.setText("");
                }
            });
            // Next stays disabled until checkAndSetRaidSize sees two disks in each mirror.
            Next.setEnabled(false);
        }

        void AddTitle(JPanel pane) {
            pane.setLayout(new GridLayout(2, 1));
            JLabel t1 = new JLabel(ObjectFactory.getString("CREATE_RAID10_MAINTITLE"));
            Font f1 = new Font("Arial", Font.BOLD, 14);
            t1.setFont(f1);
            t1.setBackground(Color.white);
            Font f2 = new Font("Arial", Font.PLAIN, 12);
            Subtitle.setFont(f2);
            Subtitle.setBackground(Color.white);
            pane.add(t1);
            pane.add(Subtitle);
        }

        // Shows the resulting size and enables Next once both mirrors hold two disks.
        private void checkAndSetRaidSize() {
            if (source.getRowCount() == 2 && target.getRowCount() == 2) {
                // Shows 2 * (minSize - 1) MB; for example, minSize 500 gives 998MB. minSize is the
                // smallest capacity among all disks listed by resetParams, not only among the four
                // chosen.
                raidSize.setText(new StringBuffer().append(2 * (minSize - 1)).append("MB")
                        .toString());
                Next.setEnabled(true);
            } else {
                raidSize.setText("");
                Next.setEnabled(false);
            }
        }

        void doBack() {
            // SetBack and SetNext receive this panel so the dialog knows which wizard step is
            // moving.
            SIIWizardDialog.this.SetBack(this);
        }

        void doCancel() {
            SIIWizardDialog.this.dispose();
        }

        void doHelp() {
            // When LinuxOS is false, help goes through FirmwareHandler. Otherwise the JavaHelp set
            // NorvaTecMain.mainHB is used.
            if (!SystemSetting.LinuxOS)
                FirmwareHandler.ShowHelp();
            else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
            }
        }

        void doNext() {
            // Next goes on only with exactly two disks in each mirror and a stripe size chosen.
            if (sourcedisks.size() != 2 || destdisks.size() != 2)
                return;
            // Stores the list index, not the text: 0 means 8K, up to 4 for 128K.
            stripesize = SizeList.getSelectedIndex();
            if (stripesize < 0)
                return;
            SIIWizardDialog.this.SetNext(this);

        }

        void resetParams() {
            alldisks.clear();
            sourcedisks.clear();
            destdisks.clear();
            // The models are cleared through their data vectors, which fires no event. The later
            // addRow calls bring about the refresh.
            model1.getDataVector().clear();
            model2.getDataVector().clear();
            model3.getDataVector().clear();
            CardClass c = selectController.card;
            alldisks.addAll(c.GetDevices());
            ArrayList sets = c.GetRAIDSet();
            // Each member DevIdx of every array block is passed to seiveRioMember along with
            // alldisks. Sets without a block are skipped.
            for (int j = 0; j < sets.size(); j++) {
                RAIDArraySet array = (RAIDArraySet) sets.get(j);
                RioArrayBlockClass block = array.getArrayBlock();
                if (block == null)
                    continue;
                for (int k = 0; k < block.members.length; k++) {
                    int index = block.members[k].DevIdx;
                    seiveRioMember(alldisks, index);
                }
            }
            // With no disks left, only the red error subtitle is set. The tables stay empty and
            // the stripe selection is left unchanged.
            if (alldisks.size() == 0) {
                Subtitle.setText(ObjectFactory.getString("CREATE_RAID10_ERROR1"));
                Subtitle.setForeground(Color.red);
                return;
            }
            Subtitle.setText(ObjectFactory.getString("CREATE_RAID10_SUBTITLE"));
            Subtitle.setForeground(Color.black);
            for (int k = 0; k < alldisks.size(); k++) {
                DeviceClass d = (DeviceClass) alldisks.elementAt(k);
                String capacity = d.GetCapacity();
                String[] val = {
                        d.GetLocation(),
                        d.GetDiskName(),
                        capacity };
                model1.addRow(val);
                // The last two characters of the capacity text are dropped as its unit before
                // parsing, so "500 MB" gives 500. Text that is still not a number after that makes
                // parseInt throw NumberFormatException.
                int size = Integer.parseInt(capacity.substring(0, capacity.length() - 2)
                        .trim());
                // Zero means no capacity has been seen yet. A disk reporting 0 therefore leaves
                // the minimum open for the next disk.
                if (minSize == 0)
                    minSize = size;
                else if (size < minSize)
                    minSize = size;
            }
            // Index 3 selects 64K as the default stripe size.
            SizeList.setSelectedIndex(3);
        }

        void setFocus() {
            disks.requestFocus();
        }
    }

}
