/*
 * Each test opens a fresh wizard with open(mainRow, chooserRow) and presses Next on the EDT page
 * by page, as a user would. After finish(), it checks the card's lists, the controller through
 * FirmwareHandler, and the kinds of the tree's nodes. set() and spare() build the starting state
 * through the messenger without the wizard. clear() runs after every test: it disposes the dialog,
 * deletes the sets and drops every spare, so the order of the tests does not matter. Message boxes
 * are found by scanning the open windows and answered by setting the option pane's value.
 */
package norvatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import norvatec.TestSupport;
import norvatec.cp.FirmwareHandler;
import norvatec.entity.CardClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The RAID wizard as the toolbar opens it: each operation walked through its pages to Finish, then
 * run() sends it through the messenger to the controller, and the tree and panels show the result.
 * Each test leaves the controller with no set and no spare.
 */
public class SIIWizardDialogTest
{
    static CardClass card;
    /**
     * Reassigned by each open(), so clear() disposes only the latest wizard.
     */
    static SIIWizardDialog dialog;

    @BeforeClass
    public static void setUp() throws Exception
    {
        TestSupport.setUp();
        NorvaTecFrame.getInstance().setVisible(true);
        // The collector is started so events reach the event pane that createRaid0 checks.
        ObjectFactory.GetEventCollector().start();
        ObjectFactory.StartEvent();
        card = (CardClass) ObjectFactory.QueryComputer().GetCards().get(0);
    }

    @After
    public void clear() throws Exception
    {
        if (dialog != null)
            TestSupport.onEdt(() -> dialog.dispose());
        // Deletes the last set on each pass until none are left; the loop ends only if each delete
        // takes the set off the card's list.
        while (card.GetRAIDSet().size() > 0)
            ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_DELETE_ARRAY,
                new Object[] {new Integer(0), card.GetRAIDSet().get(card.GetRAIDSet().size() - 1)});
        // The spares go in the second list with an empty first list, the reverse of spare(), which
        // puts its disk in the first.
        ArrayList spares = new ArrayList();
        for (int i = 0; i < 4; i++)
            if (disk(i).IsSpare)
                spares.add(disk(i));
        ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_SPARE,
            new Object[] {new ArrayList(), spares});
    }

    static DeviceClass disk(int index)
    {
        // Matches on DeviceIndex rather than list position; returns null for an index that is
        // absent.
        for (Object d : card.GetDevices())
            if (((DeviceClass) d).DeviceIndex == index)
                return (DeviceClass) d;
        return null;
    }

    /**
     * Creates a set as the wizard's run() asks for it: type 0 a RAID 0 of the disks, 1 and 2 a
     * RAID 1 of the first two, with and without duplication.
     */
    static RAIDArraySet set(int type, int... disks)
    {
        Vector v = new Vector();
        for (int d : disks)
            v.add(disk(d));
        // Type 0 sends the whole vector and the value 2. Other types send only the first two
        // disks, so any further disks are ignored. The new set is taken as the last one on the
        // card.
        Object[] params = type == 0 ? new Object[] {0, v, 2} : new Object[] {type, v.get(0), v.get(1)};
        ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY, params);
        return (RAIDArraySet) card.GetRAIDSet().get(card.GetRAIDSet().size() - 1);
    }

    static void spare(int disk)
    {
        ArrayList spares = new ArrayList();
        spares.add(disk(disk));
        ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_SPARE,
            new Object[] {spares, new ArrayList()});
    }

    // ---- the wizard, driven as the user drives it

    static SIIPanel page()
    {
        return (SIIPanel) dialog.contentPane.getComponent(0);
    }

    static void next() throws Exception
    {
        TestSupport.onEdt(() -> page().Next.doClick());
    }

    /**
     * Clears first, so the given rows replace any earlier selection; passing no rows leaves
     * nothing selected.
     */
    static void select(final JTable table, final int... rows) throws Exception
    {
        TestSupport.onEdt(() -> {
            table.clearSelection();
            for (int r : rows)
                table.addRowSelectionInterval(r, r);
        });
    }

    /**
     * Opens the wizard as the toolbar does and goes to the page of the operation: row of the main
     * menu, then row of its chooser (-1 for the spare rows, which have none).
     */
    static SIIPanel open(final int mainRow, final int chooserRow) throws Exception
    {
        TestSupport.onEdt(() -> {
            // Non-modal, so showDialog returns and the test thread can keep driving the pages.
            dialog = new SIIWizardDialog(null, "", false);
            dialog.setSize(530, 420);
            dialog.showDialog();
        });
        assertSame(dialog.welcome, page());
        next();
        select(dialog.wizardGernal.tlist, mainRow);
        next();
        if (chooserRow >= 0)
        {
            // Main row 0 uses the create chooser, 1 the delete chooser, and any other row the
            // modify chooser. Rows 3 and 4 are passed with -1 and skip this step.
            JTable list = mainRow == 0 ? dialog.cChooser.tlist : mainRow == 1 ? dialog.dChooser.tlist : dialog.mChooser.tlist;
            select(list, chooserRow);
            next();
        }
        return page();
    }

    /**
     * Finish: run() on its worker thread, then the dialog closes itself.
     */
    static void finish() throws Exception
    {
        assertSame(dialog.finish, page());
        next();
        // Next on the finish page starts run(), which closes the dialog when done; this waits up
        // to 10 s for that.
        assertTrue(TestSupport.waitFor(() -> !dialog.isDisplayable(), 10000));
    }

    /**
     * Presses Next on a page that asks or warns with a message box, answers it, and returns the
     * message.
     */
    static String nextAnswering(final int answer) throws Exception
    {
        // invokeLater, because the box that Next raises would hold up an onEdt call until
        // answered.
        SwingUtilities.invokeLater(() -> page().Next.doClick());
        return answer(answer);
    }

    static String answer(int answer) throws Exception
    {
        final JOptionPane[] pane = new JOptionPane[1];
        assertTrue(TestSupport.waitFor(() -> (pane[0] = messageBox()) != null, 5000));
        // Setting the pane's value closes the dialog that JOptionPane built around it.
        TestSupport.onEdt(() -> pane[0].setValue(Integer.valueOf(answer)));
        // This wait is not asserted; it only gives the box up to 5 s to go away before the next
        // step.
        TestSupport.waitFor(() -> messageBox() == null, 5000);
        return String.valueOf(pane[0].getMessage());
    }

    static JOptionPane messageBox()
    {
        // Returns the first showing dialog whose content starts with a JOptionPane, or null.
        for (Window w : Window.getWindows())
            if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
                && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
                return (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
        return null;
    }

    // ---- what the controller, the tree and the panels show

    /**
     * Asks the controller for its spares (which also refreshes the card's list, so call it last).
     */
    static int sparesOnController()
    {
        FirmwareHandler.rioSpareInfo(card);
        return card.getSpareDevIndex().length;
    }

    static HardwareTreeNode cardNode()
    {
        return (HardwareTreeNode) ((TreeNode) HardwareTree.getInstance().getModel().getRoot()).getChildAt(0);
    }

    static HardwareTreeNode setsNode()
    {
        // The card node's fifth child holds the sets; kind() scans the four children before it for
        // disks.
        return (HardwareTreeNode) cardNode().getChildAt(4);
    }

    static int kind(int disk)
    {
        // Searches children 0 to 3 of the card node for the node carrying the disk's tag and
        // returns its kind, or -1 if none does.
        for (int i = 0; i < 4; i++)
        {
            TreeNode channel = cardNode().getChildAt(i);
            for (int j = 0; j < channel.getChildCount(); j++)
                if (((HardwareTreeNode) channel.getChildAt(j)).getComponentTag() == disk(disk).GetTag())
                    return ((HardwareTreeNode) channel.getChildAt(j)).GetKindIndex();
        }
        return -1;
    }

    static void assertOneSet(String type, int... members)
    {
        assertEquals(1, card.GetRAIDSet().size());
        RAIDArraySet set = (RAIDArraySet) card.GetRAIDSet().get(0);
        assertEquals(type, set.getRaidType());
        // Members are compared in order, so the expected DevIdx list must follow the set's member
        // order.
        assertEquals(members.length, set.getArrayBlock().members.length);
        for (int i = 0; i < members.length; i++)
            assertEquals(members[i], set.getArrayBlock().members[i].DevIdx);
        assertEquals(1, setsNode().getChildCount());
        HardwareTreeNode node = (HardwareTreeNode) setsNode().getChildAt(0);
        assertEquals(HardwareTreeNode.KindOfRaidSet, node.GetKindIndex());
        assertEquals(set.GetTag(), node.getComponentTag());
        for (int d : members)
            assertEquals(HardwareTreeNode.KindOfRioDevice, kind(d));
        assertEquals(1, FirmwareHandler.rioArrayInfo(1).size());
    }

    static void assertNoSet(int... disks)
    {
        assertEquals(0, card.GetRAIDSet().size());
        assertEquals(0, FirmwareHandler.rioArrayInfo(1).size());
        assertEquals(0, setsNode().getChildCount());
        for (int d : disks)
            assertEquals(HardwareTreeNode.KindOfDevice, kind(d));
    }

    static boolean eventShown(String description)
    {
        // Column 2 of the event table holds the description, and it must match exactly.
        TableModel model = ((JTable) SIIEventPane.getInstance().getViewport().getView()).getModel();
        for (int i = 0; i < model.getRowCount(); i++)
            if (description.equals(model.getValueAt(i, 2)))
                return true;
        return false;
    }

    /**
     * Selects the node as a click does and returns the panel then shown.
     */
    static Component show(final HardwareTreeNode node) throws Exception
    {
        TestSupport.onEdt(() -> HardwareTree.getInstance().setSelectionPath(new TreePath(node.getPath())));
        // The content area's first component is read as soon as the selection is made on the EDT.
        return SIIContentAreaPanel.getInstance().getComponent(0);
    }

    /**
     * Depth first, and c itself is checked before its children.
     */
    static <T> T find(Component c, Class<T> type)
    {
        if (type.isInstance(c))
            return type.cast(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
            {
                T found = find(child, type);
                if (found != null)
                    return found;
            }
        return null;
    }

    // ---- the operations

    @Test
    public void createRaid0() throws Exception
    {
        SIIWizardDialog.CreateRaid0 page = (SIIWizardDialog.CreateRaid0) open(0, 0);
        assertSame(dialog.createRaid0, page);
        // All four disks are offered while no set exists.
        assertEquals(4, page.Table.getRowCount());
        select(page.Table, 0, 1);
        // Picks the second size entry, which the check below expects to give a stripe size of
        // 16384.
        TestSupport.onEdt(() -> page.SizeList.setSelectedIndex(1));
        next();
        finish();
        assertOneSet("Striped Set", 0, 1);
        assertEquals(16384, ((RAIDArraySet) card.GetRAIDSet().get(0)).getArrayBlock().stripeSize);
        final String created = String.format(ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT29"), "RAID 0", 1);
        // The event appears later than finish() returns, so this polls for up to 10 s.
        assertTrue(TestSupport.waitFor(() -> eventShown(created), 10000));
    }

    @Test
    public void createRaid1WithDuplication() throws Exception
    {
        SIIWizardDialog.CreateRaid1Dup page = (SIIWizardDialog.CreateRaid1Dup) open(0, 1);
        TestSupport.onEdt(() -> {
            page.SourceDiskList.setSelectedIndex(0);
            page.TargetDiskList.setSelectedIndex(2);
        });
        next();
        finish();
        assertOneSet("Mirrored Set", 0, 2);
    }

    @Test
    public void createRaid1WithoutDuplication() throws Exception
    {
        SIIWizardDialog.CreateRaid1NoDup page = (SIIWizardDialog.CreateRaid1NoDup) open(0, 2);
        TestSupport.onEdt(() -> {
            page.SourceDiskList.setSelectedIndex(1);
            page.TargetDiskList.setSelectedIndex(3);
        });
        next();
        finish();
        assertOneSet("Mirrored Set", 1, 3);
    }

    /**
     * Writes the hardware file without the disks of the slots given and lets the collector take it.
     */
    static void pull(String hardware, String slots) throws Exception
    {
        // The slots form a regex character class, so "23" empties the lines of slots 2 and 3 and
        // "0-3" empties slots 0 through 3.
        Files.write(TestSupport.HardwareFile.toPath(), hardware.replaceAll("(?m)^disk \\| [" + slots + "] \\|.*$", "").getBytes());
        Thread.sleep(400);
        TestSupport.onEdt(() -> ObjectFactory.GetEventCollector().run());
    }

    @Test
    public void theRaid1PagesEnteredAgainAfterDisksArePulledListOnlyTheDisksLeft() throws Exception
    {
        // The original file is kept so finally can restore it even if an assertion fails.
        String hardware = new String(Files.readAllBytes(TestSupport.HardwareFile.toPath()));
        try
        {
            // with duplication, then without
            for (int n = 1; n <= 2; n++)
            {
                final int row = n;
                final SIIPanel page = open(0, row);
                // Both chooser rows lead to page classes that declare these fields, so they are
                // read by reflection.
                final JComboBox source = (JComboBox) page.getClass().getDeclaredField("SourceDiskList").get(page);
                final JComboBox target = (JComboBox) page.getClass().getDeclaredField("TargetDiskList").get(page);
                // The target is set to the fourth disk before going Back, so the page re-entered
                // holds a selection whose disk is about to disappear.
                TestSupport.onEdt(() -> target.setSelectedIndex(3));
                TestSupport.onEdt(() -> page.Back.doClick());
                pull(hardware, "23");
                select(dialog.cChooser.tlist, row);
                next();
                // The same page object is shown again, and its lists must be rebuilt from the
                // disks that are left.
                assertSame(page, page());
                assertEquals(2, source.getItemCount());
                assertEquals(2, target.getItemCount());
                TestSupport.onEdt(() -> page.Back.doClick());
                pull(hardware, "0-3");
                select(dialog.cChooser.tlist, row);
                next();
                assertEquals(0, source.getItemCount());
                assertEquals(0, target.getItemCount());
                TestSupport.onEdt(() -> dialog.dispose());
                // Restored inside the loop, so the second pass starts with all four disks present.
                Files.write(TestSupport.HardwareFile.toPath(), hardware.getBytes());
                Thread.sleep(400);
                TestSupport.onEdt(() -> ObjectFactory.GetEventCollector().run());
            }
        }
        finally
        {
            Files.write(TestSupport.HardwareFile.toPath(), hardware.getBytes());
            Thread.sleep(400);
            TestSupport.onEdt(() -> ObjectFactory.GetEventCollector().run());
        }
    }

    @Test
    public void createRaid10() throws Exception
    {
        final SIIWizardDialog.CreateRaid10 page = (SIIWizardDialog.CreateRaid10) open(0, 3);
        for (int i = 0; i < 4; i++)
        {
            // Row 0 is selected on every pass, which assumes each add takes the disk out of the
            // table. The first two go to the source side and the last two to the target side.
            select(page.disks, 0);
            final int n = i;
            TestSupport.onEdt(() -> (n < 2 ? page.AddSourceBtn : page.AddTargetBtn).doClick());
        }
        next();
        finish();
        assertOneSet("Mirrored Striped Set", 0, 1, 2, 3);
    }

    @Test
    public void deleteRaid0() throws Exception
    {
        set(0, 2, 3);
        SIIWizardDialog.DelRaid0 page = (SIIWizardDialog.DelRaid0) open(1, 0);
        select(page.Raid, 0);
        assertEquals(2, page.Member.getRowCount());
        // The deletion asks for confirmation, answered Yes.
        nextAnswering(JOptionPane.YES_OPTION);
        finish();
        assertNoSet(2, 3);
    }

    @Test
    public void deleteRaid1() throws Exception
    {
        set(2, 0, 1);
        SIIWizardDialog.DelRaid1 page = (SIIWizardDialog.DelRaid1) open(1, 1);
        select(page.Raid, 0);
        nextAnswering(JOptionPane.YES_OPTION);
        finish();
        assertNoSet(0, 1);
    }

    @Test
    public void deleteRaid10() throws Exception
    {
        Vector source = new Vector(), dest = new Vector();
        source.add(disk(0));
        source.add(disk(1));
        dest.add(disk(2));
        dest.add(disk(3));
        // Built with the same parameter layout as SIIRAIDBlockPanelTest uses for its four-member
        // set.
        ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,
            new Object[] {3, source, dest, 3});
        SIIWizardDialog.DelRaid10 page = (SIIWizardDialog.DelRaid10) open(1, 2);
        select(page.Raid, 0);
        assertEquals(4, page.Member.getRowCount());
        nextAnswering(JOptionPane.YES_OPTION);
        finish();
        assertNoSet(0, 1, 2, 3);
    }

    @Test
    public void createSpares() throws Exception
    {
        // the wizard offers spares only to a card with a mirrored set
        set(2, 0, 1);
        final SIIWizardDialog.CreateRaidSpare page = (SIIWizardDialog.CreateRaidSpare) open(3, -1);
        assertEquals(2, page.Available.getRowCount());
        for (int i = 0; i < 2; i++)
        {
            // Row 0 is selected twice, since each Select moves the disk out of the available
            // table.
            select(page.Available, 0);
            TestSupport.onEdt(() -> page.SelectButton.doClick());
        }
        assertEquals(2, page.Selected.getRowCount());
        next();
        finish();
        assertTrue(disk(2).IsSpare);
        assertTrue(disk(3).IsSpare);
        assertEquals(HardwareTreeNode.KindOfSpareDevice, kind(2));
        assertEquals(HardwareTreeNode.KindOfSpareDevice, kind(3));
        // The set's members keep their kind; only the new spares change.
        assertEquals(HardwareTreeNode.KindOfRioDevice, kind(0));
        assertEquals(2, sparesOnController());
    }

    @Test
    public void deleteSpares() throws Exception
    {
        spare(2);
        spare(3);
        // Main row 4 shows the spare page already listing both spares.
        final SIIWizardDialog.CreateRaidSpare page = (SIIWizardDialog.CreateRaidSpare) open(4, -1);
        assertEquals(2, page.Selected.getRowCount());
        // Deselecting row 1 drops the fourth disk, while the third stays a spare.
        select(page.Selected, 1);
        TestSupport.onEdt(() -> page.DeselectButton.doClick());
        next();
        finish();
        assertTrue(disk(2).IsSpare);
        assertFalse(disk(3).IsSpare);
        assertEquals(1, sparesOnController());
        assertEquals(HardwareTreeNode.KindOfSpareDevice, kind(2));
        assertEquals(HardwareTreeNode.KindOfDevice, kind(3));
    }

    @Test
    public void setRebuildRate() throws Exception
    {
        RAIDArraySet set = set(2, 0, 1);
        open(2, 1);
        assertSame(dialog.selectArray, page());
        select(dialog.selectArray.Raid, 0);
        next();
        assertSame(dialog.rebuildRate, page());
        // Picks 60 when the rate is already 40 and 40 otherwise, so the value always changes.
        TestSupport.onEdt(() -> dialog.rebuildRate.slider.setValue(set.getRebuildRate() == 40 ? 60 : 40));
        final int rate = dialog.rebuildRate.slider.getValue();
        next();
        finish();
        assertEquals(rate, set.getRebuildRate());
        // Selecting the set's node shows its panel, and that panel's slider must carry the new
        // rate.
        assertEquals(rate, find(show((HardwareTreeNode) setsNode().getChildAt(0)), JSlider.class).getValue());
    }

    @Test
    public void addNewMember() throws Exception
    {
        RAIDArraySet set = set(2, 0, 1);
        // Removing member 1 leaves the set with one member; the wizard then offers that disk back
        // once it is made a spare.
        ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_REMOVE_MEMBER,
            new Object[] {new Long(set.GetTag()), new Byte((byte) 1)});
        assertEquals("1", set.getMemberCount());
        spare(1);
        SIIWizardDialog.AddNewMember page = (SIIWizardDialog.AddNewMember) open(2, 0);
        assertEquals(1, page.Raid.getRowCount());
        assertEquals(1, page.Member.getRowCount());
        next();
        finish();
        assertEquals("2", set.getMemberCount());
        assertEquals(HardwareTreeNode.KindOfRioDevice, kind(1));
        JTable members = find(show((HardwareTreeNode) setsNode().getChildAt(0)), JTable.class);
        assertEquals(2, members.getRowCount());
    }

    // ---- the mistakes the pages refuse

    @Test
    public void aMirrorRefusesTheSameDiskAsSourceAndTarget() throws Exception
    {
        final SIIWizardDialog.CreateRaid1NoDup page = (SIIWizardDialog.CreateRaid1NoDup) open(0, 2);
        TestSupport.onEdt(() -> {
            page.SourceDiskList.setSelectedIndex(1);
            page.TargetDiskList.setSelectedIndex(1);
        });
        // Next with the same disk on both sides raises the error, and the page and the card stay
        // as they were.
        assertEquals(ObjectFactory.getString("CREATE_RAID1_ERROR0"), nextAnswering(JOptionPane.OK_OPTION));
        assertSame(page, page());
        assertEquals(0, card.GetRAIDSet().size());
    }

    @Test
    public void aMirrorWithDuplicationRefusesASourceLargerThanItsTarget() throws Exception
    {
        final SIIWizardDialog.CreateRaid1Dup page = (SIIWizardDialog.CreateRaid1Dup) open(0, 1);
        // Choosing this source alone raises the box, so the selection is made through invokeLater
        // to keep the test thread free to answer it.
        SwingUtilities.invokeLater(() -> page.SourceDiskList.setSelectedIndex(2));
        assertEquals(ObjectFactory.getString("SOURCE_LARGER_TARGET"), answer(JOptionPane.OK_OPTION));
        assertFalse(page.Next.isEnabled());
        // doClick on a disabled button fires no action, so the page stays.
        next();
        assertSame(page, page());
    }

    @Test
    public void raid0RefusesFewerThanTwoDisks() throws Exception
    {
        final SIIWizardDialog.CreateRaid0 page = (SIIWizardDialog.CreateRaid0) open(0, 0);
        select(page.Table, 2);
        assertFalse(page.Next.isEnabled());
        next();
        assertSame(page, page());
    }

    @Test
    public void aSpareSmallerThanTheSetIsRefused() throws Exception
    {
        set(2, 2, 3);
        final SIIWizardDialog.CreateRaidSpare page = (SIIWizardDialog.CreateRaidSpare) open(3, -1);
        select(page.Available, 0);
        SwingUtilities.invokeLater(() -> page.SelectButton.doClick());
        assertEquals(ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_SIZE_ERROR"), answer(JOptionPane.OK_OPTION));
        assertEquals(0, page.Selected.getRowCount());
        assertFalse(page.Next.isEnabled());
    }

    @Test
    public void aRaid10TakesASpareAsLargeAsHalfItsCapacity() throws Exception
    {
        Vector source = new Vector(), dest = new Vector();
        source.add(disk(0));
        source.add(disk(1));
        dest.add(disk(2));
        dest.add(disk(3));
        ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,
            new Object[] {new Integer(3), source, dest, new Integer(3)});
        RAIDArraySet set = (RAIDArraySet) card.GetRAIDSet().get(0);
        // After member 3 is removed, exactly one disk is offered, and the wizard must accept it as
        // a spare.
        ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_REMOVE_MEMBER,
            new Object[] {new Long(set.GetTag()), new Byte((byte) 3)});
        final SIIWizardDialog.CreateRaidSpare page = (SIIWizardDialog.CreateRaidSpare) open(3, -1);
        assertEquals(1, page.Available.getRowCount());
        select(page.Available, 0);
        SwingUtilities.invokeLater(() -> page.SelectButton.doClick());
        // The selection may complete after the click task, so the row count is polled for up to 5
        // s.
        assertTrue(TestSupport.waitFor(() -> page.Selected.getRowCount() == 1, 5000));
    }
}
