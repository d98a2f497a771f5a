/*
 * Pulls a disk out of a running program and plugs it back while a two-disk array exists. The setup
 * shows the main window, creates that array on the event thread from the card's first two devices,
 * and keeps the hardware file's original text. The test deletes the channel 1 disk line and checks
 * the event row, the empty channel node and the array left with one member. It then writes the
 * original text back, answers the confirmation with Yes, and checks that the disk returns as a
 * spare node and as the card's only spare.
 */
package norvatec.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;

import norvatec.TestSupport;
import norvatec.cp.FirmwareHandler;
import norvatec.ui.HardwareTree;
import norvatec.ui.HardwareTreeNode;
import norvatec.ui.NorvaTecFrame;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A disk pulled from and plugged into the controller while the program runs, with a mirror that
 * then misses a member.
 */
public class HotPlugTest
{
    static CardClass card;
    /**
     * The hardware file as it was before the test, written back to plug the disk in again.
     */
    static String hardware;

    @BeforeClass
    public static void setUp() throws Exception
    {
        TestSupport.setUp();
        NorvaTecFrame.getInstance().setVisible(true);
        ObjectFactory.StartEvent();
        card = (CardClass) ObjectFactory.QueryComputer().GetCards().get(0);
        hardware = new String(Files.readAllBytes(TestSupport.HardwareFile.toPath()));
        TestSupport.onEdt(() -> ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,
            new Object[] {new Integer(2), card.GetDevices().get(0), card.GetDevices().get(1)}));
    }

    /**
     * Writes the hardware file and lets the collector run once it is old enough to be read.
     */
    static void plug(String text) throws Exception
    {
        Files.write(TestSupport.HardwareFile.toPath(), text.getBytes());
        Thread.sleep(400);
        // Only queues the pass and does not wait for it, so the test thread stays free to answer a
        // dialog the pass opens.
        SwingUtilities.invokeLater(() -> ObjectFactory.GetEventCollector().run());
    }

    static TreeNode channel(int i)
    {
        // Child 0 of the root is the first card; its children are its channels, so channel(1) is
        // the node holding the channel 1 disk.
        return ((TreeNode) HardwareTree.getInstance().getModel().getRoot()).getChildAt(0).getChildAt(i);
    }

    static boolean tableSays(String text) throws Exception
    {
        // Polls the event table for up to 5 seconds for a row whose column 2 contains the text.
        return TestSupport.waitFor(() -> {
            javax.swing.table.TableModel model = ((javax.swing.JTable) norvatec.ui.SIIEventPane.getInstance().getViewport().getView()).getModel();
            for (int i = 0; i < model.getRowCount(); i++)
                if (String.valueOf(model.getValueAt(i, 2)).contains(text))
                    return true;
            return false;
        }, 5000);
    }

    @Test
    public void aDiskPulledLeavesTheTreeAndOnePluggedInIsOfferedAsSpareToTheMirror() throws Exception
    {
        // With (?m) the pattern matches a single line, so only the line starting with "disk | 1 |"
        // is blanked and every other line stays.
        plug(hardware.replaceAll("(?m)^disk \\| 1 \\|.*$", ""));
        assertTrue(tableSays("Drive Fictive FD0800S on channel 1 of controller 1 was removed."));
        assertEquals(0, channel(1).getChildCount());
        // The array built in setUp has lost its channel 1 member and keeps one.
        assertEquals(1, ((RAIDArraySet) FirmwareHandler.rioArrayInfo(1).get(0)).getArrayBlock().numMembers);

        plug(hardware);
        // Answers the program's confirmation with Yes and checks that its text is
        // CONFIRM_ADD_MEMBER.
        assertEquals(ObjectFactory.getString("CONFIRM_ADD_MEMBER"), TestSupport.answerMessageBox(JOptionPane.YES_OPTION));
        assertTrue(tableSays("New drive Fictive FD0800S found on channel 1 of controller 1."));
        assertTrue(TestSupport.waitFor(() -> channel(1).getChildCount() == 1
            && ((HardwareTreeNode) channel(1).getChildAt(0)).GetKindIndex() == HardwareTreeNode.KindOfSpareDevice, 5000));
        // Refreshes card.SpareDevIdx from the firmware before it is checked.
        FirmwareHandler.rioSpareInfo(card);
        assertEquals(1, card.SpareDevIdx.length);
        assertEquals(1, card.SpareDevIdx[0]);
    }
}
