/*
 * Builds a four-disk set in setUp from the card's first two and next two devices, and selects its
 * tree node so its panel is shown. The name-ordered tests share that set. a applies spare use and
 * rebuild rate, removes one member, then lets the member monitor pick up a member added behind its
 * back. b removes a member through the messenger, then expects a refusal from the panel. c removes
 * one more and checks both the freed disk's node and the disabled Remove button.
 */
package norvatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import norvatec.TestSupport;
import norvatec.cp.FirmwareHandler;
import norvatec.entity.CardClass;
import norvatec.entity.MemberMonitor;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The RAID set panel of a RAID 10 set: spare use and rebuild rate by Apply, member removal with
 * its confirmation and refusal, and the member monitor while the member list is shown.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SIIRAIDBlockPanelTest
{
    static SIIRAIDBlockPanel panel;

    @BeforeClass
    public static void setUp() throws Exception
    {
        TestSupport.setUp();
        NorvaTecFrame.getInstance().setVisible(true);
        ObjectFactory.StartEvent();
        CardClass card = (CardClass) ObjectFactory.QueryComputer().GetCards().get(0);
        Vector source = new Vector(card.GetDevices().subList(0, 2)), dest = new Vector(card.GetDevices().subList(2, 4));
        ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,
            new Object[] {new Integer(3), source, dest, new Integer(3)});
        RAIDArraySet set = (RAIDArraySet) card.GetRAIDSet().get(0);
        panel = (SIIRAIDBlockPanel) SIIEntityPanel.Table.get(new Long(set.GetTag()));
        // The sets sit under the card node's fifth child, and this set is the first one there.
        final HardwareTreeNode node = (HardwareTreeNode) ((HardwareTreeNode) HardwareTree.getInstance().getModel().getRoot())
            .getChildAt(0).getChildAt(4).getChildAt(0);
        TestSupport.onEdt(() -> HardwareTree.getInstance().setSelectionPath(new TreePath(node.getPath())));
    }

    static RAIDArraySet reported()
    {
        // Asks the controller each time, so every call sees its current state rather than the
        // panel's copy.
        return (RAIDArraySet) FirmwareHandler.rioArrayInfo(1).get(0);
    }

    /**
     * Depth first through c's children. A non-null text is compared after a cast to JButton, so it
     * suits only buttons.
     */
    static <T extends Component> T find(Container c, Class<T> kind, String text)
    {
        for (Component child : c.getComponents())
        {
            if (kind.isInstance(child) && (text == null || text.equals(((JButton) child).getText())))
                return kind.cast(child);
            // A hit in a subtree is searched for a second time to return it; the result is the
            // same, only the work is repeated.
            if (child instanceof Container && find((Container) child, kind, text) != null)
                return find((Container) child, kind, text);
        }
        return null;
    }

    /**
     * Selects the member row and presses Remove; the confirmation is answered with answer and
     * the message box that may follow is returned (null if none shows).
     */
    static String remove(final int row, int answer) throws Exception
    {
        TestSupport.onEdt(() -> panel.Members.MemberTable.setRowSelectionInterval(row, row));
        // invokeLater keeps the test thread free to answer the confirmation that the click raises.
        SwingUtilities.invokeLater(() -> panel.Members.RemoveButton.doClick());
        assertEquals(ObjectFactory.getString("CONFIRM_REMOVE_DEVICE"), TestSupport.answerMessageBox(answer));
        if (answer != JOptionPane.YES_OPTION)
            return null;
        final boolean[] shown = new boolean[1];
        // Waits up to 1 s for any showing JDialog and records whether one appeared; the poll's own
        // result is ignored.
        TestSupport.waitFor(() -> shown[0] = TestSupport.showing(javax.swing.JDialog.class) != null, 1000);
        return shown[0] ? TestSupport.answerMessageBox(JOptionPane.OK_OPTION) : null;
    }

    @Test
    public void a_applyAndRemoveReachTheControllerAndTheMonitorRefreshesTheMembers() throws Exception
    {
        // The slider is the first JSlider found, and the rate's Apply is told apart from the smart
        // panel's by its title.
        final JSlider slider = find(panel, JSlider.class, null);
        final JButton rateApply = find(panel, JButton.class, ObjectFactory.getString("RAIDSET_APPLY_BUTTON_TITLE"));
        TestSupport.onEdt(() -> {
            panel.Smart.SpareEnabled.doClick();
            panel.Smart.ApplyButton.doClick();
        });
        assertTrue(reported().getSpareEnable());
        TestSupport.onEdt(() -> {
            panel.Smart.SpareDisabled.doClick();
            panel.Smart.ApplyButton.doClick();
            slider.setValue(40);
            rateApply.doClick();
        });
        assertEquals(false, reported().getSpareEnable());
        assertTrue(panel.Smart.SpareDisabled.isSelected());
        assertEquals(40, reported().getRebuildRate());
        assertEquals(40, slider.getValue());

        assertEquals(null, remove(3, JOptionPane.NO_OPTION));
        assertEquals(4, reported().getArrayBlock().numMembers);
        // the row deselected leaves nothing to remove
        TestSupport.onEdt(() -> panel.Members.MemberTable.clearSelection());
        // With no row selected, Remove is disabled; remove() selects row 3 again before clicking.
        assertEquals(false, panel.Members.RemoveButton.isEnabled());
        assertEquals(null, remove(3, JOptionPane.YES_OPTION));
        assertEquals(3, reported().getArrayBlock().numMembers);
        assertEquals(3, panel.Members.MemberTable.getRowCount());

        // The member list shown starts the monitor, which picks up a member the controller gains.
        TestSupport.onEdt(() -> panel.setSelectedIndex(1));
        assertTrue(TestSupport.waitFor(() -> MemberMonitor.IsInitialized && MemberMonitor.getInstance().isRunning(), 10000));
        // With the collector stopped, only the member monitor is left to refresh the table.
        ObjectFactory.GetEventCollector().stop();
        assertEquals(1, FirmwareHandler.rioAddMember(1, 0, 3));
        assertTrue(TestSupport.waitFor(() -> panel.Members.MemberTable.getRowCount() == 4, 5000));
    }

    @Test
    public void b_removingTheLastCopyOfAStripeIsRefused() throws Exception
    {
        // Removes the member behind the panel's back, so the table shows three rows before the
        // refusal is tried.
        TestSupport.onEdt(() -> ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_REMOVE_MEMBER,
            new Object[] {new Long(panel.getComponentTag()), new Byte((byte) 3)}));
        assertEquals(3, panel.Members.MemberTable.getRowCount());
        assertEquals(ObjectFactory.getString("RAIDMBR_REMOVE_ERROR_MESSAGE"), remove(1, JOptionPane.YES_OPTION));
        assertEquals(3, reported().getArrayBlock().numMembers);
    }

    @Test
    public void c_aRemovedDiskIsDrawnFreeAndTheLastPairCannotBeSelectedForRemoval() throws Exception
    {
        // The member's DevIdx is read before removal and used as the card node's child index. That
        // assumes a disk's index matches its position there.
        final int disk = panel.Members.MbrInfo.GetMbr(2).DevIdx;
        assertEquals(null, remove(2, JOptionPane.YES_OPTION));
        assertEquals(2, panel.Members.MemberTable.getRowCount());
        TestSupport.onEdt(() -> panel.setSelectedIndex(0));
        HardwareTreeNode node = (HardwareTreeNode) ((HardwareTreeNode) HardwareTree.getInstance().getModel().getRoot())
            .getChildAt(0).getChildAt(disk).getChildAt(0);
        assertEquals(HardwareTreeNode.KindOfDevice, node.GetKindIndex());

        TestSupport.onEdt(() -> panel.Members.MemberTable.setRowSelectionInterval(1, 1));
        // With two members left, selecting row 1 still leaves Remove disabled.
        assertEquals(false, panel.Members.RemoveButton.isEnabled());
    }
}
