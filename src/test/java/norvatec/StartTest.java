package norvatec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.tree.TreeNode;

import norvatec.entity.ObjectFactory;
import norvatec.ui.HardwareTree;
import norvatec.ui.HardwareTreeNode;
import norvatec.ui.NorvaTecFrame;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starting the program as main does: one instance only, the window with the tree read from the
 * controller, and the start event in the event table and the log.
 */
public class StartTest
{
    @BeforeClass
    public static void setUp() throws Exception
    {
        TestSupport.TrayLater = true;
        TestSupport.setUp();
        // The port is taken, not listened on: the SiITray the program starts ends, and the
        // program's first connection is refused. The tray listens only after that.
        Socket taken = new Socket();
        taken.bind(new InetSocketAddress("localhost", 8190));
        NorvaTecMain.main(new String[0]);
        while (ProcessHandle.current().children().anyMatch(ProcessHandle::isAlive))
            Thread.sleep(100);
        taken.close();
        TestSupport.startTray();
    }

    static TreeNode child(TreeNode node, int i)
    {
        return node.getChildAt(i);
    }

    @Test
    public void theWindowShowsTheTreeReadFromTheController() throws Exception
    {
        assertTrue(NorvaTecFrame.getInstance().isVisible());
        TreeNode root = (TreeNode) HardwareTree.getInstance().getModel().getRoot();
        assertEquals(1, root.getChildCount());
        TreeNode card = child(root, 0);
        // four channels with a disk each, then the RAID sets node
        assertEquals(5, card.getChildCount());
        for (int i = 0; i < 4; i++)
        {
            assertEquals(HardwareTreeNode.KindOfChannel, ((HardwareTreeNode) child(card, i)).GetKindIndex());
            assertEquals(HardwareTreeNode.KindOfDevice, ((HardwareTreeNode) child(child(card, i), 0)).GetKindIndex());
        }
        assertEquals(HardwareTreeNode.KindOfRaidSets, ((HardwareTreeNode) child(card, 4)).GetKindIndex());
    }

    @Test
    public void theStartEventIsInTheTableAndTheLog() throws Exception
    {
        final String start = ObjectFactory.getString("NORVATEC_START_MESSAGE");
        assertTrue(TestSupport.waitFor(() -> TestSupport.tableHas(start), 5000));
        String log = new String(Files.readAllBytes(TestSupport.LogFile.toPath()), StandardCharsets.UTF_16LE);
        assertTrue(log, log.contains(start));
    }

    @Test
    public void aTrayThatListensLateIsReachedOnALaterTick() throws Exception
    {
        final NorvaTecFrame frame = NorvaTecFrame.getInstance();
        assertTrue(TestSupport.waitFor(() -> TestSupport.TraySocket != null, 5000));
        TestSupport.sendTray("hide");
        assertTrue(TestSupport.waitFor(() -> !frame.isVisible(), 5000));
        TestSupport.sendTray("open");
        assertTrue(TestSupport.waitFor(() -> frame.isVisible(), 5000));
    }

    @Test
    public void aSecondStartEndsAtOnce()
    {
        PrintStream out = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text));
        try
        {
            NorvaTecMain.main(new String[0]);
        }
        finally
        {
            System.setOut(out);
        }
        assertTrue(text.toString(), text.toString().contains("Only one instance is allowed"));
    }
}
