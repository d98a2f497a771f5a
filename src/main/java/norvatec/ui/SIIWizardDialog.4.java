package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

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
 * Wizard dialog whose pages are SIIPanel subclasses, with page moves going through SetNext and
 * SetBack. enableMain flags which main-menu rows may be chosen (1) or not (0), and optionGeneral
 * holds the code picked from that menu.
 */
public class SIIWizardDialog extends JDialog implements Runnable {
    SIIPanel[] CSpare;
    SIIPanel[] Current;
    SIIPanel[] DSpare;
    SIIPanel[][] Operation;
    SIIWizardDialog.CreateRaidSpare createRaidSpare = new SIIWizardDialog.CreateRaidSpare();
    int[] enableMain;
    int option;
    int optionGeneral;
    SIIWizardDialog.SelectController selectController;

    /**
     * Page that lists the mirrored sets on the selected card. Picking one shows its member disks,
     * and Next asks for confirmation before moving on.
     */
    class DelRaid1 extends SIIPanel {
        JTable Member;
        JTable Raid;
        JLabel Title1 = new JLabel(ObjectFactory.getString("DELETE_RAID1_LABEL1"));
        JLabel Title2 = new JLabel(ObjectFactory.getString("DELETE_RAID1_LABEL2"));
        RAIDArraySet arrayset;
        Vector devices;
        DeviceClass[][] members;
        DefaultTableModel model1;
        DefaultTableModel model2;
        ListSelectionListener raidSelectListener;
        ArrayList sets;

        public DelRaid1() {
            this.Raid = new TransferFocusTable();
            this.Member = new TransferFocusTable();
            this.model1 = new DefaultTableModel(new String[]{ObjectFactory.getString("RAID_TYPE"), ObjectFactory.getString("RAID_MODEL"), ObjectFactory.getString("RAID_CAPACITY")}, 0);
            this.model2 = new DefaultTableModel(new String[]{ObjectFactory.getString("DEVICE_LOCATION"), ObjectFactory.getString("DEVICE_MODEL"), ObjectFactory.getString("DEVICE_CAPACITY")}, 0);
            this.sets = new ArrayList();
            this.devices = new Vector();
            this.raidSelectListener = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    int index = DelRaid1.this.Raid.getSelectedRow();
                    if (index < 0) return;

                    DelRaid1.this.arrayset = (RAIDArraySet)DelRaid1.this.sets.get(index);
                    DelRaid1.this.model2.getDataVector().clear();

                    for(int i = 0; i < DelRaid1.this.members[index].length; ++i) {
                        String[] val = new String[]{DelRaid1.this.members[index][i].GetLocation(), DelRaid1.this.members[index][i].GetDiskName(), DelRaid1.this.members[index][i].GetCapacity()};
                        DelRaid1.this.model2.addRow(val);
                    }

                    DelRaid1.this.Next.setEnabled(true);
                }
            };

            try {
                this.jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        void AddDetail(JPanel panel) {
            this.Title1.setAlignmentX(2.0F);
            this.Title2.setAlignmentX(2.0F);
            panel.setLayout(new BorderLayout());
            // Box(1) lays out along the Y axis.
            Box vbox = new Box(1);
            vbox.add(Box.createVerticalStrut(15));
            JPanel p1 = new JPanel();
            p1.setLayout(new BorderLayout());
            p1.add(this.Title1, "West");
            vbox.add(p1);
            this.Raid.setModel(this.model1);
            this.Member.setModel(this.model2);
            SIIWizardDialog.setSingleSelectionColor(this.Raid);
            SIIWizardDialog.setSingleSelectionColor(this.Member);
            JScrollPane s1 = new JScrollPane();
            s1.getViewport().add(this.Raid);
            vbox.add(s1);
            vbox.add(Box.createVerticalStrut(15));
            JPanel p2 = new JPanel();
            p2.setLayout(new BorderLayout());
            p2.add(this.Title2, "West");
            vbox.add(p2);
            JScrollPane s2 = new JScrollPane();
            s2.getViewport().add(this.Member);
            vbox.add(s2);
            vbox.add(Box.createVerticalStrut(20));
            panel.add(vbox, "Center");
            // Mode 0 is SINGLE_SELECTION, so one set is chosen for deletion at a time.
            this.Raid.setSelectionMode(0);
            // The member table only displays the chosen set's disks.
            this.Member.setRowSelectionAllowed(false);
        }

        void AddTitle(JPanel pane) {
            pane.setLayout(new GridLayout(2, 1));
            JLabel t1 = new JLabel(ObjectFactory.getString("DELETE_RAID1_MAINTITLE"));
            // Font style 1 is bold and 0 is plain.
            Font f1 = new Font("Arial", 1, 14);
            t1.setFont(f1);
            t1.setBackground(Color.white);
            JLabel t2 = new JLabel(ObjectFactory.getString("DELETE_RAID1_SUBTITLE"));
            Font f2 = new Font("Arial", 0, 12);
            t2.setFont(f2);
            t2.setBackground(Color.white);
            pane.add(t1);
            pane.add(t2);
        }

        void doBack() {
            SIIWizardDialog.this.SetBack(this);
        }

        void doCancel() {
            // Cancel closes the whole wizard, not just this page.
            SIIWizardDialog.this.dispose();
        }

        void doHelp() {
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
            }

        }

        void doNext() {
            // There is nothing to delete until a row has been picked in the Raid table.
            if (this.arrayset == null) return;

            // Option type 0 is YES_NO_OPTION and result 0 is YES_OPTION, so only a yes answer
            // moves on to the next step.
            if (JOptionPane.showConfirmDialog(null, ObjectFactory.getString("CONFIRM_DELETE_RAIDSET"), ObjectFactory.getString("CONFIRM_MESSAGE_TITLE"), 0) == 0) {
                SIIWizardDialog.this.SetNext(this);
            }

        }

        /**
         * This is a linear search over the devices gathered from all channels. The first match
         * wins, and null is returned when there is none.
         */
        DeviceClass getDevice(Vector v, int index) {
            for(int i = 0; i < v.size(); ++i) {
                DeviceClass d = (DeviceClass)v.elementAt(i);
                if (d.DeviceIndex == index) return d;
            }

            return null;
        }

        /**
         * This rebuilds both tables from selectController's card, so selectController must be set
         * before this runs.
         */
        void resetParams() {
            this.devices.clear();
            this.sets.clear();
            this.arrayset = null;
            this.members = null;
            this.model1.getDataVector().clear();
            this.model2.getDataVector().clear();
            // The listener is detached while the models and selection are rebuilt. With it
            // attached, clearing them could fire valueChanged against an old or null members
            // array. It is added back only after clearSelection, so that call fires nothing here.
            this.Raid.getSelectionModel().removeListSelectionListener(this.raidSelectListener);
            CardClass c = SIIWizardDialog.this.selectController.card;
            ArrayList tmp = c.GetRAIDSet();

            ListIterator it = tmp.listIterator();
            while (it.hasNext()) {
                RAIDArraySet r = (RAIDArraySet)it.next();
                // This is a substring test. Any type containing "Mirrored" qualifies, and that
                // includes "Mirrored Striped Set" types.
                if (r.getRaidType().indexOf("Mirrored") >= 0) {
                    this.sets.add(r);
                }
            }

            // With no matching set, both tables stay empty, members stays null and the listener
            // stays detached.
            if (this.sets.size() == 0) return;
            ArrayList chan = c.GetChannels();
            int i = 0;

            ChannelClass channel;
            ArrayList devs;
            // Devices from every channel are pooled, so member indexes resolve whichever channel
            // holds the disk.
            for(; i < chan.size(); ++i) {
                channel = (ChannelClass)chan.get(i);
                devs = channel.GetDevices();
                this.devices.addAll(devs);
            }

            this.members = new DeviceClass[this.sets.size()][];

            for(i = 0; i < this.sets.size(); ++i) {
                RAIDArraySet array = (RAIDArraySet)this.sets.get(i);
                RioArrayBlockClass block = array.getArrayBlock();
                if (block != null) {
                    this.members[i] = new DeviceClass[block.members.length];

                    for(int k = 0; k < block.members.length; ++k) {
                        int index = block.members[k].DevIdx;
                        // getDevice yields null when no device on any channel carries this DevIdx.
                        this.members[i][k] = this.getDevice(this.devices, index);
                    }
                }

                // A model1 row is added for every set, even one whose array block is null. Table
                // row i therefore always matches sets.get(i) and members[i], and the listener
                // indexes both by the selected row.
                String[] val1 = new String[]{array.getRaidType(), array.GetMode(), array.getCapacity()};
                this.model1.addRow(val1);
            }

            this.Next.setEnabled(false);
            this.Raid.clearSelection();
            // This is reattached last, so the first event it sees comes from a real selection in
            // the Raid table.
            this.Raid.getSelectionModel().addListSelectionListener(this.raidSelectListener);
        }

        void setFocus() {
            this.Raid.requestFocus();
        }
    }

    /**
     * Same flow as DelRaid1 but for "Mirrored Striped Set" types, with an extra info-icon row
     * below the member table.
     */
    class DelRaid10 extends SIIPanel {
        JTable Member;
        JTable Raid;
        JLabel Title1 = new JLabel(ObjectFactory.getString("DELETE_RAID10_LABEL1"));
        JLabel Title2 = new JLabel(ObjectFactory.getString("DELETE_RAID10_LABEL2"));
        JLabel Title3 = new JLabel(ObjectFactory.getString("DELETE_RAID10_LABEL3"));
        RAIDArraySet arrayset;
        Vector devices;
        DeviceClass[][] members;
        DefaultTableModel model1;
        DefaultTableModel model2;
        ListSelectionListener raidSelectListener;
        ArrayList sets;

        public DelRaid10() {
            this.Raid = new TransferFocusTable();
            this.Member = new TransferFocusTable();
            this.model1 = new DefaultTableModel(new String[]{ObjectFactory.getString("RAID_TYPE"), ObjectFactory.getString("RAID_MODEL"), ObjectFactory.getString("RAID_CAPACITY")}, 0);
            this.model2 = new DefaultTableModel(new String[]{ObjectFactory.getString("DEVICE_LOCATION"), ObjectFactory.getString("DEVICE_MODEL"), ObjectFactory.getString("DEVICE_CAPACITY")}, 0);
            this.sets = new ArrayList();
            this.devices = new Vector();
            this.raidSelectListener = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    int index = DelRaid10.this.Raid.getSelectedRow();
                    if (index < 0) return;

                    DelRaid10.this.arrayset = (RAIDArraySet)DelRaid10.this.sets.get(index);
                    DelRaid10.this.model2.getDataVector().clear();

                    for(int i = 0; i < DelRaid10.this.members[index].length; ++i) {
                        String[] val = new String[]{DelRaid10.this.members[index][i].GetLocation(), DelRaid10.this.members[index][i].GetDiskName(), DelRaid10.this.members[index][i].GetCapacity()};
                        DelRaid10.this.model2.addRow(val);
                    }

                    DelRaid10.this.Next.setEnabled(true);
                }
            };

            try {
                this.jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        void AddDetail(JPanel panel) {
            panel.setLayout(new BorderLayout());
            Box vbox = new Box(1);
            vbox.add(Box.createVerticalStrut(15));
            this.Title1.setAlignmentX(2.0F);
            vbox.add(this.Title1);
            this.Raid.setModel(this.model1);
            this.Member.setModel(this.model2);
            SIIWizardDialog.setSingleSelectionColor(this.Raid);
            SIIWizardDialog.setSingleSelectionColor(this.Member);
            JScrollPane s1 = new JScrollPane();
            s1.getViewport().add(this.Raid);
            vbox.add(s1);
            vbox.add(Box.createVerticalStrut(15));
            this.Title2.setAlignmentX(2.0F);
            vbox.add(this.Title2);
            JScrollPane s2 = new JScrollPane();
            s2.getViewport().add(this.Member);
            vbox.add(s2);
            JPanel p = new JPanel();
            p.setLayout(new BorderLayout());
            p.add(new JLabel(new ImageIcon(this.getClass().getResource("/norvatec/image/info.jpg"))), "West");
            p.add(this.Title3, "Center");
            vbox.add(p);
            panel.add(vbox, "Center");
            this.ContentPanel.remove(this.Cushion);
            this.Raid.setSelectionMode(0);
        }

        void AddTitle(JPanel pane) {
            pane.setLayout(new GridLayout(2, 1));
            JLabel t1 = new JLabel(ObjectFactory.getString("DELETE_RAID10_MAINTITLE"));
            Font f1 = new Font("Arial", 1, 14);
            t1.setFont(f1);
            t1.setBackground(Color.white);
            JLabel t2 = new JLabel(ObjectFactory.getString("DELETE_RAID10_SUBTITLE"));
            Font f2 = new Font("Arial", 0, 12);
            t2.setFont(f2);
            t2.setBackground(Color.white);
            pane.add(t1);
            pane.add(t2);
        }

        void doBack() {
            SIIWizardDialog.this.SetBack(this);
        }

        void doCancel() {
            SIIWizardDialog.this.dispose();
        }

        void doHelp() {
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
            }

        }

        void doNext() {
            if (this.arrayset == null) return;

            // Same check as the RAID1 page: only YES_OPTION (0) moves on.
            if (JOptionPane.showConfirmDialog(null, ObjectFactory.getString("CONFIRM_DELETE_RAIDSET"), ObjectFactory.getString("CONFIRM_MESSAGE_TITLE"), 0) == 0) {
                SIIWizardDialog.this.SetNext(this);
            }

        }

        DeviceClass getDevice(Vector v, int index) {
            for(int i = 0; i < v.size(); ++i) {
                DeviceClass d = (DeviceClass)v.elementAt(i);
                if (d.DeviceIndex == index) return d;
            }

            return null;
        }

        /**
         * This is the same rebuild as DelRaid1.resetParams. The listener is off while the models
         * change and comes back only after clearSelection.
         */
        void resetParams() {
            this.devices.clear();
            this.sets.clear();
            this.arrayset = null;
            this.members = null;
            this.model1.getDataVector().clear();
            this.model2.getDataVector().clear();
            this.Raid.getSelectionModel().removeListSelectionListener(this.raidSelectListener);
            CardClass c = SIIWizardDialog.this.selectController.card;
            ArrayList tmp = c.GetRAIDSet();

            ListIterator it = tmp.listIterator();
            while (it.hasNext()) {
                RAIDArraySet r = (RAIDArraySet)it.next();
                // This match is narrower than on the RAID1 page. Only types containing "Mirrored
                // Striped Set" are listed.
                if (r.getRaidType().indexOf("Mirrored Striped Set") >= 0) {
                    this.sets.add(r);
                }
            }

            if (this.sets.size() == 0) return;
            ArrayList chan = c.GetChannels();
            int i = 0;

            ChannelClass channel;
            ArrayList devs;
            for(; i < chan.size(); ++i) {
                channel = (ChannelClass)chan.get(i);
                devs = channel.GetDevices();
                this.devices.addAll(devs);
            }

            this.members = new DeviceClass[this.sets.size()][];

            for(i = 0; i < this.sets.size(); ++i) {
                RAIDArraySet array = (RAIDArraySet)this.sets.get(i);
                RioArrayBlockClass block = array.getArrayBlock();
                if (block != null) {
                    this.members[i] = new DeviceClass[block.members.length];

                    for(int k = 0; k < block.members.length; ++k) {
                        int index = block.members[k].DevIdx;
                        this.members[i][k] = this.getDevice(this.devices, index);
                    }
                }

                RAIDArraySet ary0 = (RAIDArraySet)this.sets.get(i);
                // The second column shows GetName here, while the RAID1 page shows GetMode under
                // the same heading.
                String[] val1 = new String[]{ary0.getRaidType(), ary0.GetName(), ary0.getCapacity()};
                this.model1.addRow(val1);
            }

            this.Next.setEnabled(false);
            this.Raid.clearSelection();
            this.Raid.getSelectionModel().addListSelectionListener(this.raidSelectListener);
        }

        void setFocus() {
            this.Raid.requestFocus();
        }
    }

    /**
     * Main menu with one row per operation. Rows whose enableMain flag is 0 are greyed out and
     * cannot stay selected.
     */
    class WizardGeneral extends SIIPanel {
        String header;
        DefaultTableModel model;
        int[] options;
        String[][] optiontable;
        int selectedrow;
        int selindex;
        JTable tlist;

        public WizardGeneral() {
            this.header = ObjectFactory.getString("MAIN_OPERAION_MENU");
            this.optiontable = new String[][]{{ObjectFactory.getString("MAIN_OPT_0")}, {ObjectFactory.getString("MAIN_OPT_1")}, {ObjectFactory.getString("MAIN_OPT_2")}, {ObjectFactory.getString("MAIN_OPT_3")}, {ObjectFactory.getString("MAIN_OPT_4")}};
            // Cells are read-only, so a double-click picks an option instead of editing its text.
            this.model = new DefaultTableModel(this.optiontable, new String[]{this.header}) {
                public boolean isCellEditable(int row, int col) {
                    return false;
                }
            };
            this.selectedrow = -1;
            this.tlist = new TransferFocusTable() {
                // AddDetail makes the table non-opaque, so the background is filled here before
                // the rows paint.
                public void paint(Graphics g) {
                    SIIWizardDialog.WizardGeneral.OptionListCellRenderer renderer = (SIIWizardDialog.WizardGeneral.OptionListCellRenderer)this.getColumn(WizardGeneral.this.header).getCellRenderer();
                    Dimension d = this.getSize();
                    g.setColor(Color.white);
                    g.fillRect(0, 0, d.width, d.height);
                    super.paint(g);
                }

                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    Component c = super.prepareRenderer(renderer, row, column);
                    // Only the selected row is opaque. Every other row shows the white that
                    // paint() fills in behind the non-opaque table.
                    if (WizardGeneral.this.selectedrow != row && c instanceof JComponent) {
                        ((JComponent)c).setOpaque(false);
                    } else {
                        ((JComponent)c).setOpaque(true);
                    }

                    return c;
                }
            };
            this.selindex = -1;
            // This maps a table row to the optionGeneral code, with rows 3 and 4 swapped. Picking
            // row 3 (MAIN_OPT_3) gives code 4, the CSpare path in doNext. Picking row 4 gives code
            // 3, the DSpare path.
            this.options = new int[]{0, 1, 2, 4, 3};

            try {
                this.jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        void AddDetail(JPanel panel) {
            this.tlist.setSelectionMode(0);
            this.tlist.setShowGrid(false);
            this.tlist.setOpaque(false);
            this.tlist.setModel(this.model);
            this.tlist.getColumn(this.header).setCellRenderer(new SIIWizardDialog.WizardGeneral.OptionListCellRenderer());
            this.tlist.setTableHeader(null);
            this.tlist.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    WizardGeneral.this.selectedrow = WizardGeneral.this.tlist.getSelectedRow();
                    // Rows past enableMain, disabled rows (flag 0) and an empty selection all take
                    // this branch. clearSelection fires this listener again with row -1, which
                    // lands in the same branch, so it settles after one extra call.
                    if (WizardGeneral.this.selectedrow >= SIIWizardDialog.this.enableMain.length || WizardGeneral.this.selectedrow == -1 || SIIWizardDialog.this.enableMain[WizardGeneral.this.selectedrow] == 0) {
                        WizardGeneral.this.tlist.clearSelection();
                        WizardGeneral.this.Next.setEnabled(false);
                        WizardGeneral.this.selectedrow = -1;
                    } else {
                        WizardGeneral.this.Next.setEnabled(true);
                    }

                }
            });
            JScrollPane scrollPane = new JScrollPane(this.tlist);
            Box vbox = new Box(1);
            vbox.add(Box.createVerticalStrut(5));
            // Box(0) lays out along the X axis. The struts leave a 5-pixel margin on each side of
            // the list.
            Box hbox = new Box(0);
            hbox.add(Box.createHorizontalStrut(5));
            hbox.add(scrollPane);
            hbox.add(Box.createHorizontalStrut(5));
            vbox.add(hbox);
            vbox.add(Box.createVerticalStrut(5));
            panel.setLayout(new BorderLayout());
            panel.add(vbox, "Center");
            this.ContentPanel.remove(this.Cushion);
        }

        void AddTitle(JPanel pane) {
            pane.setLayout(new GridLayout(1, 1));
            JLabel title = new JLabel(this.header);
            title.setBackground(Color.white);
            Font f = new Font("Arial", 1, 14);
            title.setFont(f);
            pane.add(title);
        }

        void doBack() {
            SIIWizardDialog.this.SetBack(this);
        }

        void doCancel() {
            SIIWizardDialog.this.dispose();
        }

        void doHelp() {
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
            }

        }

        void doNext() {
            int index = this.tlist.getSelectedRow();
            // enableMain is read with the same row index, so it needs at least Operation.length
            // entries.
            if (index >= 0 && index < SIIWizardDialog.this.Operation.length) {
                if (SIIWizardDialog.this.enableMain[index] == 0) return;

                SIIWizardDialog.this.optionGeneral = this.options[index];
                // Codes 3 and 4 share the single createRaidSpare panel. Only the visible button
                // and the title differ, and Current is switched to DSpare or CSpare. Any other
                // code leaves option and Current as they were.
                if (SIIWizardDialog.this.optionGeneral == 3) {
                    SIIWizardDialog.this.option = 1;
                    SIIWizardDialog.this.Current = SIIWizardDialog.this.DSpare;
                    SIIWizardDialog.this.createRaidSpare.SelectButton.setVisible(false);
                    SIIWizardDialog.this.createRaidSpare.DeselectButton.setVisible(true);
                    SIIWizardDialog.this.createRaidSpare.Title1.setText(ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_DESELECT_TITLE"));
                } else if (SIIWizardDialog.this.optionGeneral == 4) {
                    SIIWizardDialog.this.option = 1;
                    SIIWizardDialog.this.Current = SIIWizardDialog.this.CSpare;
                    SIIWizardDialog.this.createRaidSpare.SelectButton.setVisible(true);
                    SIIWizardDialog.this.createRaidSpare.DeselectButton.setVisible(false);
                    SIIWizardDialog.this.createRaidSpare.Title1.setText(ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_SELECT_TITLE"));
                }

                SIIWizardDialog.this.SetNext(this);
            }

        }

        /**
         * This preselects the first row whose flag is 1. That fires the selection listener, which
         * enables Next. When no row is enabled, nothing is selected.
         */
        void resetParams() {
            for(int i = 0; i < SIIWizardDialog.this.enableMain.length; ++i) {
                if (SIIWizardDialog.this.enableMain[i] == 1) {
                    this.tlist.setRowSelectionInterval(i, i);
                    break;
                }
            }

            this.tlist.requestFocusInWindow();
        }

        void setFocus() {
            this.tlist.requestFocus();
        }

        class OptionListCellRenderer extends DefaultTableCellRenderer {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // One renderer component is reused for every cell. For rows past enableMain, or
                // with a flag other than 0 or 1, the colour from the previously rendered row
                // carries over.
                if (row < SIIWizardDialog.this.enableMain.length && SIIWizardDialog.this.enableMain[row] == 0) {
                    this.setForeground(Color.lightGray);
                } else if (row < SIIWizardDialog.this.enableMain.length && SIIWizardDialog.this.enableMain[row] == 1) {
                    this.setForeground(Color.black);
                }

                // hasFocus is forced to false so no focus border is drawn on the cell.
                return super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            }
        }
    }

    /**
     * JTable whose Tab key moves focus to the next component.
     */
    class TransferFocusTable extends JTable {
        public TransferFocusTable() {
            // Tab leaves the table instead of moving between cells
            this.addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    // Key code 9 is VK_TAB. The event is consumed before focus moves on.
                    if (e.getKeyCode() == 9) {
                        e.consume();
                        SIIWizardDialog.TransferFocusTable.this.transferFocus();
                    }

                }
            });
        }
    }
}
