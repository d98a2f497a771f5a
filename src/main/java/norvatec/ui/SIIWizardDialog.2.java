package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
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

/**
 * Wizard dialog which leads user to set rebuild rate.
 */
public class SIIWizardDialog extends JDialog implements Runnable {
    /**
     * Polled every 50 ms by the Finish panel's timer, and the dialog is disposed as soon as it
     * reads true.
     */
    boolean hasOperationFinished;
    /**
     * Read by RebuildRate for the array whose rate is shown and compared.
     */
    SelectArray selectArray;
    /**
     * Read by SelectArray.resetParams to find the card whose arrays are listed.
     */
    SelectController selectController;

    /**
     * A table that moves focus to the next component when Tab is pressed.
     */
    class TransferFocusTable extends JTable {
        public TransferFocusTable () {
            addKeyListener(new KeyAdapter() {
                public void keyPressed ( KeyEvent e ) {
                    // Tab is consumed so the table does not move its own cell selection; focus
                    // moves to the next component instead.
                    if (e.getKeyCode() == KeyEvent.VK_TAB) {
                        e.consume();
                        TransferFocusTable.this.transferFocus();
                    }
                }
            });
        }
    }

    /**
     * Displays a progress bar when this dialog is in processing state.
     */
    class Finish extends SIIPanel {
        private JProgressBar progressBar;
        private Timer timer = null;

        public Finish () {
            progressBar = new JProgressBar();

            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        void resetParams () {

        }

        @Override
        void AddDetail ( JPanel panel ) {
            String text = ObjectFactory.getString("FINISH_COMMENT_TEXT");
            Box hbox = new Box(BoxLayout.X_AXIS);
            hbox.add(new JLabel(new ImageIcon(getClass().getResource("/norvatec/image/cloud.gif"))));
            hbox.add(Box.createHorizontalStrut(15));
            Box vbox = new Box(BoxLayout.Y_AXIS);
            vbox.add(new JLabel(text));
            vbox.add(Box.createVerticalStrut(40));
            vbox.add(progressBar);
            hbox.add(vbox);

            // The progress bar stays hidden until doNext starts the operation.
            progressBar.setVisible(false);

            ContentPanel.remove(Cushion);
            panel.setLayout(new BorderLayout());
            panel.add(hbox, BorderLayout.CENTER);
            // On this page Next carries the finish label; Welcome sets it back to the next label.
            Next.setText(ObjectFactory.getString("FINISH_BUTTON"));
        }

        @Override
        void AddTitle ( JPanel pane ) {
            JLabel title = new JLabel(ObjectFactory.getString("FINISH_TILTE"));
            Font f = new Font("Arial", Font.BOLD, 12);
            title.setFont(f);
            title.setBackground(Color.white);
            pane.setLayout(new GridLayout(1, 1));
            pane.add(title);
        }

        @Override
        void doBack () {
            SIIWizardDialog.this.SetBack(this);
        }

        @Override
        void doCancel () {
            // Cancel closes the whole wizard, not just this page.
            SIIWizardDialog.this.dispose();
        }

        @Override
        void doHelp () {
            // Help outside Linux goes through FirmwareHandler; on Linux the JavaHelp broker of the
            // main window is used.
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
            }
        }

        @Override
        void setFocus () {
            Next.requestFocus();
        }

        @Override
        void doNext () {
            // The wait cursor stays until the dialog is disposed.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            // Navigation and cancel are disabled so the pages cannot change while the background
            // operation runs.
            Next.setEnabled(false);
            Back.setEnabled(false);
            Cancel.setEnabled(false);
            // The operation runs on its own thread so the event thread stays free to paint the
            // progress bar and fire the timer.
            Thread th = new Thread(SIIWizardDialog.this);
            th.start();

            progressBar.setIndeterminate(true);
            progressBar.setVisible(true);

            // Close the dialog once the background operation reports completion
            timer = new Timer(50, new ActionListener() {
                public void actionPerformed ( ActionEvent evt ) {
                    if (hasOperationFinished) {
                        SIIWizardDialog.this.dispose();
                    }
                }
            });
            timer.start();
        }

    }

    /**
     * A wizard panel allows user to select a mirrored RAID array and view its members.
     */
    class SelectArray extends SIIPanel {
        JTable Member;
        JTable Raid;
        JLabel Title1 = new JLabel(ObjectFactory.getString("SELECT_ARRAY_LABEL1"));
        JLabel Title2 = new JLabel(ObjectFactory.getString("SELECT_ARRAY_LABEL2"));
        RAIDArraySet arrayset;

        /**
         * Devices of all channels of the selected card, refilled on each resetParams.
         */
        Vector devices;
        /**
         * Member devices of each listed array, indexed by array row.
         */
        DeviceClass[][] members;
        DefaultTableModel model1;
        DefaultTableModel model2;

        /**
         * The listener handler of the JTable raid.
         */
        ListSelectionListener raidSelectListener;
        /**
         * Mirrored arrays of the selected card, in the same order as the rows of model1 and the
         * first index of members.
         */
        ArrayList sets;

        public SelectArray () {
            Raid = new TransferFocusTable();
            Member = new TransferFocusTable();
            model1 = new DefaultTableModel(
                    new String[]{ObjectFactory.getString("RAID_TYPE"),
                            ObjectFactory.getString("RAID_MODEL"), ObjectFactory.getString("RAID_CAPACITY")}, 0);
            model2 = new DefaultTableModel(
                    new String[]{ObjectFactory.getString("DEVICE_LOCATION"),
                            ObjectFactory.getString("DEVICE_MODEL"), ObjectFactory.getString("DEVICE_CAPACITY")}, 0);
            sets = new ArrayList < Object > ();
            devices = new Vector < Object > ();
            raidSelectListener = new ListSelectionListener() {
                public void valueChanged ( ListSelectionEvent e ) {
                    int index = Raid.getSelectedRow();
                    if (index < 0) {
                        return;
                    }

                    arrayset = (RAIDArraySet) sets.get(index);
                    // Emptying the data vector directly fires no table event; the rows added below
                    // refresh the view.
                    model2.getDataVector().clear();
                    // Row index doubles as the index into sets and members, which holds because
                    // rows are added in sets order.
                    for (int i = 0; i < members[index].length; i++) {
                        String[] val = new String[]{
                                members[index][i].GetLocation(),
                                members[index][i].GetDiskName(),
                                members[index][i].GetCapacity()};
                        model2.addRow(val);
                    }

                    // Next stays disabled until an array row is picked; resetParams disables it on
                    // every rebuild.
                    Next.setEnabled(true);
                }
            };
            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        void AddDetail ( JPanel panel ) {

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

            // Single selection keeps one array driving the member table.
            Raid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        @Override
        void AddTitle ( JPanel pane ) {
            pane.setLayout(new GridLayout(2, 1));
            JLabel t1 = new JLabel(ObjectFactory.getString("SELECT_ARRAY_MAINTITLE"));
            Font f1 = new Font("Arial", Font.BOLD, 14);
            t1.setFont(f1);
            t1.setBackground(Color.white);
            pane.add(t1);
        }

        @Override
        void doBack () {
            SIIWizardDialog.this.SetBack(this);
        }

        @Override
        void doCancel () {
            SIIWizardDialog.this.dispose();
        }

        @Override
        void doHelp () {
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
            }
        }

        @Override
        void doNext () {
            // Next does nothing until an array is selected, which RebuildRate relies on when it
            // reads arrayset.
            if (arrayset == null) {
                return;
            }

            SIIWizardDialog.this.SetNext(this);
        }

        /**
         * Gets according device by index.
         */
        DeviceClass getDevice ( Vector v, int index ) {
            DeviceClass d;
            for (int i = 0; i < v.size(); i++) {
                d = (DeviceClass) v.elementAt(i);
                // Matches on DeviceIndex, not on position in the vector; when no device carries
                // that index the result is null, and so is the members entry.
                if (d.DeviceIndex == index) {
                    return d;
                }
            }
            return null;
        }

        /**
         * Rebuilds both tables from the card chosen on the SelectController panel, so that panel's
         * card must be non-null here; its doNext only advances when it is.
         */
        @Override
        void resetParams () {
            int j;
            devices.clear();
            sets.clear();
            arrayset = null;
            members = null;
            model1.getDataVector().clear();
            model2.getDataVector().clear();

            // The listener is detached while the tables and members are rebuilt, so selection
            // events cannot index stale rows, and it is re-attached only once members matches the
            // new rows.
            Raid.getSelectionModel()
                    .removeListSelectionListener(raidSelectListener);

            CardClass c = selectController.card;
            ArrayList tmp = c.GetRAIDSet();
            for (ListIterator ar = tmp.listIterator(); ar.hasNext(); ) {
                RAIDArraySet r = (RAIDArraySet) ar.next();
                // Only arrays whose type text contains "Mirrored" are listed; every other array on
                // the card is skipped.
                if (r.getRaidType().indexOf("Mirrored") >= 0) {
                    sets.add(r);
                }
            }

            // With no mirrored array both tables stay empty, the listener stays detached and Next
            // keeps whatever state it had.
            if (sets.size() == 0) {
                return;
            }

            ArrayList chan = c.GetChannels();
            ChannelClass channel;
            for (int i = 0; i < chan.size(); i++) {
                channel = (ChannelClass) chan.get(i);
                ArrayList devs1 = channel.GetDevices();
                // Devices from every channel are pooled so that a member can be found by its
                // DeviceIndex whatever channel it sits on.
                devices.addAll(devs1);
            }

            members = new DeviceClass[sets.size()][];

            RAIDArraySet ary;
            RioArrayBlockClass block;
            int index;

            for (int i = 0; i < sets.size(); i++) {
                ary = (RAIDArraySet) sets.get(i);
                block = ary.getArrayBlock();
                // An array without a block gets no member row, so members[i] stays null for it.
                if (block != null) {
                    members[i] = new DeviceClass[block.members.length];
                    for (j = 0; j < block.members.length; j++) {
                        index = block.members[j].DevIdx;
                        members[i][j] = getDevice(devices, index);
                    }
                }

                ary = (RAIDArraySet) sets.get(i);

                String[] val1 = new String[]{ary.getRaidType(),
                        ary.GetName(),
                        ary.getCapacity()};

                model1.addRow(val1);
            }

            Next.setEnabled(false);
            // Cleared before the listener is re-attached, so the member table stays empty until
            // the user picks a row.
            Raid.clearSelection();
            Raid.getSelectionModel().addListSelectionListener(raidSelectListener);
            Raid.requestFocus();
        }

        @Override
        void setFocus () {
            Raid.requestFocus();
        }
    }

    /**
     * A panel allows user to select controller.
     */
    class SelectController extends SIIPanel {
        JTable Controller;
        JLabel Title1 = new JLabel(
                ObjectFactory.getString("SELECT_CONTROLLER_LABEL1"));
        CardClass card;
        ArrayList cards;
        DefaultTableModel model1;

        public SelectController () {
            Controller = new TransferFocusTable();
            model1 = new DefaultTableModel(
                    new String[]{ObjectFactory.getString("SELECT_CONTROLLER_LABEL2"),
                            ObjectFactory.getString("SELECT_CONTROLLER_LABEL3"),
                            ObjectFactory.getString("SELECT_CONTROLLER_LABEL4")}, 0);
            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * This method initializes the content panel.
         */
        @Override
        void AddDetail ( JPanel panel ) {
            ContentPanel.remove(Cushion);
            panel.setLayout(new BorderLayout());

            Box vbox = new Box(BoxLayout.Y_AXIS);
            vbox.add(Box.createVerticalStrut(15));
            JPanel p = new JPanel();
            p.setLayout(new BorderLayout());
            p.add(Title1, BorderLayout.CENTER);
            Title1.setAlignmentX(2.0F);
            vbox.add(p);

            Controller.setModel(model1);
            setSingleSelectionColor(Controller);

            JScrollPane s1 = new JScrollPane();
            s1.getViewport().add(Controller);
            vbox.add(s1);
            vbox.add(Box.createVerticalStrut(80));

            panel.add(vbox, BorderLayout.CENTER);

            // The card list is read once while the panel is built; rows are added in list order so
            // a row index is also an index into cards.
            cards = ObjectFactory.QueryComputer().GetCards();
            CardClass c;
            for (int i = 0; i < cards.size(); i++) {
                c = (CardClass) cards.get(i);
                String[] value = new String[]{c.GetName(),
                        Integer.toString(c.GetPciBusNum()),
                        Integer.toString(c.GetPciDevNum())};
                model1.addRow(value);
            }

            Controller.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            Controller.getSelectionModel().addListSelectionListener(
                    new ListSelectionListener() {
                        public void valueChanged ( ListSelectionEvent e ) {
                            int idx = Controller.getSelectedRow();
                            // The row can be -1 when the selection is cleared; rows beyond cards
                            // are ignored as well.
                            if ((idx >= cards.size()) || (idx == -1)) {
                                return;
                            }
                            card = (CardClass) cards.get(idx);
                        }
                    });
        }

        @Override
        void AddTitle ( JPanel pane ) {
            pane.setLayout(new GridLayout(2, 1));
            JLabel t1 = new JLabel(ObjectFactory.getString("SELECT_CONTROLLER_MAINTITLE"));
            Font f1 = new Font("Arial", Font.BOLD, 14);
            t1.setFont(f1);
            t1.setBackground(Color.white);
            JLabel t2 = new JLabel(ObjectFactory.getString("SELECT_CONTROLLER_SUBTITLE"));
            Font f2 = new Font("Arial", Font.PLAIN, 12);
            t2.setFont(f2);
            t2.setBackground(Color.white);
            pane.add(t1);
            pane.add(t2);
        }

        @Override
        void doBack () {
            SIIWizardDialog.this.SetBack(this);
        }

        @Override
        void doCancel () {
            SIIWizardDialog.this.dispose();
        }

        @Override
        void doHelp () {
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
            }
        }

        @Override
        void doNext () {
            if (card == null) {
                return;
            }
            SIIWizardDialog.this.SetNext(this);
        }

        void resetParams () {
            Controller.clearSelection();
            card = null;
            // The first controller is preselected so card is set through the listener and Next
            // works without a click.
            if (Controller.getRowCount() > 0) {
                Controller.setRowSelectionInterval(0, 0);
            }
        }

        void setFocus () {
            Controller.requestFocus();
        }

    }

    /**
     * A panel which provides slider to adjust rebuild rate of raid.
     */
    class RebuildRate extends SIIPanel {
        JLabel Title1;
        /**
         * Rate taken from the slider when Next is pressed, in the range 0 to 100.
         */
        byte rate;
        JSlider slider;

        public RebuildRate () {
            slider = new JSlider(0, 100, 0);
            Title1 = new JLabel(
                    ObjectFactory.getString("SET_REBUILD_RATE_LABEL1"));
            rate = 0;
            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        void AddDetail ( JPanel panel ) {
            panel.setLayout(new BorderLayout());
            Box vbox = new Box(BoxLayout.Y_AXIS);
            vbox.add(Box.createVerticalStrut(15));

            JPanel p = new JPanel();
            p.setLayout(new BorderLayout());
            p.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
            p.add(Title1, BorderLayout.CENTER);
            vbox.add(p);
            vbox.add(Box.createVerticalStrut(15));

            slider.setOrientation(JSlider.HORIZONTAL);
            slider.setPaintTicks(true);
            slider.setMajorTickSpacing(10);
            slider.setMinorTickSpacing(5);
            slider.setPaintLabels(false);
            // With minor ticks every 5, a value such as 37 snaps to 35 and 38 snaps to 40.
            slider.setSnapToTicks(true);
            slider.addChangeListener(new ChangeListener() {
                public void stateChanged ( ChangeEvent e ) {
                    // Next is enabled only once the slider leaves the array's current rate;
                    // sliding back to that value does not disable it again.
                    if (slider.getValue() != selectArray.arrayset.getRebuildRate()) {
                        Next.setEnabled(true);
                    }
                }
            });

            Box hbox = new Box(BoxLayout.X_AXIS);
            hbox.add(Box.createHorizontalStrut(25));
            hbox.add(new JLabel(
                    ObjectFactory.getString("SET_REBUILD_RATE_LOW_LABEL")));
            hbox.add(slider);
            hbox.add(new JLabel(
                    ObjectFactory.getString("SET_REBUILD_RATE_HIGH_LABEL")));
            hbox.add(Box.createHorizontalStrut(25));

            vbox.add(hbox);
            vbox.add(Box.createVerticalStrut(110));

            panel.add(vbox, BorderLayout.CENTER);
        }

        @Override
        void AddTitle ( JPanel pane ) {
            pane.setLayout(new GridLayout(2, 1));
            JLabel t1 = new JLabel(
                    ObjectFactory.getString("SET_REBUILD_RATE_MAINTITLE"));
            Font f1 = new Font("Arial", Font.BOLD, 14);
            t1.setFont(f1);
            t1.setBackground(Color.white);
            JLabel t2 = new JLabel(
                    ObjectFactory.getString("SET_REBUILD_RATE_SUBTITLE"));
            Font f2 = new Font("Arial", Font.PLAIN, 12);
            t2.setFont(f2);
            t2.setBackground(Color.white);
            pane.add(t1);
            pane.add(t2);
        }

        @Override
        void doBack () {
            SIIWizardDialog.this.SetBack(this);
        }

        @Override
        void doCancel () {
            SIIWizardDialog.this.dispose();
        }

        @Override
        void doHelp () {
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
            }
        }

        @Override
        void doNext () {

            // The slider range 0 to 100 fits a byte, so the cast never wraps.
            rate = (byte) slider.getValue();
            SIIWizardDialog.this.SetNext(this);
        }

        @Override
        void resetParams () {
            // Relies on selectArray.arrayset being chosen; SelectArray.doNext only advances when
            // it is.
            rate = (byte) selectArray.arrayset.getRebuildRate();
            // This fires the change listener, but the value equals the current rate, so Next is
            // not enabled by it.
            slider.setValue(rate);
            // Next stays off until the user moves the slider to a different rate.
            Next.setEnabled(false);
        }

        @Override
        void setFocus () {
            slider.requestFocus();
        }
    }

    /**
     * First panel of the wizard.
     */
    class Welcome extends SIIPanel {

        public Welcome () {

            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        void AddDetail ( JPanel panel ) {
            String text = ObjectFactory.getString("WELCOME_COMMENT_TEXT");
            Box hbox = new Box(BoxLayout.X_AXIS);
            hbox.add(new JLabel(new ImageIcon(getClass().getResource("/norvatec/image/cloud.gif"))));
            hbox.add(Box.createHorizontalStrut(15));
            hbox.add(new JLabel(text));

            ContentPanel.remove(Cushion);
            panel.setLayout(new BorderLayout());
            panel.add(hbox, BorderLayout.CENTER);
            Next.setText(ObjectFactory.getString("NEXT_BUTTON"));
            // Back is disabled on the first page.
            Back.setEnabled(false);

        }

        @Override
        void AddTitle ( JPanel pane ) {
            JLabel title = new JLabel(ObjectFactory.getString("WELCOME_TITLE"));
            Font f = new Font("Arial", Font.BOLD, 12);
            title.setFont(f);
            title.setBackground(Color.white);
            pane.setLayout(new GridLayout(1, 1));
            pane.add(title);
        }

        @Override
        void doBack () {
            SIIWizardDialog.this.SetBack(this);
        }

        @Override
        void doCancel () {
            SIIWizardDialog.this.dispose();
        }

        @Override
        void doHelp () {
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
            }
        }

        @Override
        void resetParams () {

        }

        @Override
        void setFocus () {
            Next.requestFocus();
        }

        @Override
        void doNext () {
            SIIWizardDialog.this.SetEnabled();
            SIIWizardDialog.this.SetNext(this);
        }

    }

}
