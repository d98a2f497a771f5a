/*
 * Checks that selecting each tree node shows a panel with the controller's values. The setup shows
 * the main window, creates a striped array from the card's third and fourth devices, and keeps the
 * tree root and the card node. show() selects a node on the event thread and collects, in the same
 * task, every label, text component and table cell of the content panel into one "|"-separated
 * string. Each assertion then looks for values from the hardware file, the running system or the
 * new array.
 */
package norvatec.ui;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import norvatec.TestSupport;
import norvatec.cp.FirmwareHandler;
import norvatec.entity.CardClass;
import norvatec.entity.ObjectFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Selecting each node of the tree shows its panel with the controller's values.
 */
public class BrowseTest
{
    static TreeNode root, card;

    @BeforeClass
    public static void setUp() throws Exception
    {
        TestSupport.setUp();
        NorvaTecFrame.getInstance().setVisible(true);
        ObjectFactory.StartEvent();
        CardClass c = (CardClass) ObjectFactory.QueryComputer().GetCards().get(0);
        // The two disks are passed as a Vector together with two Integer arguments. The array
        // panel later reports it as a striped set on channels 2 and 3.
        Vector disks = new Vector();
        disks.add(c.GetDevices().get(2));
        disks.add(c.GetDevices().get(3));
        ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,
            new Object[] {new Integer(0), disks, new Integer(4)});
        root = (TreeNode) HardwareTree.getInstance().getModel().getRoot();
        card = root.getChildAt(0);
    }

    /**
     * Selects the node as a click does and returns every text the panel then shown holds, its
     * tabs and tables included.
     */
    static String show(final TreeNode node) throws Exception
    {
        final StringBuilder text = new StringBuilder();
        TestSupport.onEdt(new Runnable()
        {
            public void run()
            {
                // Tree selection listeners run during setSelectionPath, so the panel for this node
                // is already in place when collect reads it in the same event-thread task.
                HardwareTree.getInstance().setSelectionPath(new TreePath(((HardwareTreeNode) node).getPath()));
                collect(SIIContentAreaPanel.getInstance(), text);
            }
        });
        return text.toString();
    }

    /**
     * Walks the component tree depth first and appends each label text, text component text and
     * table cell, each followed by '|'. Every Container, labels included, is searched for children
     * too.
     */
    static void collect(Component c, StringBuilder text)
    {
        if (c instanceof JLabel)
            text.append(((JLabel) c).getText()).append('|');
        if (c instanceof JTextComponent)
            text.append(((JTextComponent) c).getText()).append('|');
        if (c instanceof JTable)
            for (int i = 0; i < ((JTable) c).getRowCount(); i++)
                for (int j = 0; j < ((JTable) c).getColumnCount(); j++)
                    text.append(((JTable) c).getValueAt(i, j)).append('|');
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                collect(child, text);
    }

    static void assertShows(String text, String... values)
    {
        for (String v : values)
            assertTrue(v + " not in " + text, text.contains(v));
    }

    @Test
    public void eachPanelShowsTheControllersValues() throws Exception
    {
        // The root panel shows the operating system and the version this JVM reports.
        assertShows(show(root), "Linux", System.getProperty("os.version"));
        assertShows(show(card), "SI-4E54", "RAID", "1.0.0.17", "2024/01/15", "11");
        assertShows(show(card.getChildAt(0)), "SATA generation 1");
        assertShows(show(card.getChildAt(0).getChildAt(0)), "Fictive FD0800S", "FD08S0A11370", "2.01",
            "UDMA6", "76319 MB", "Enabled", "OK");
        assertShows(show(card.getChildAt(3).getChildAt(0)), "Example XT120", "EXT1200093A9", "XT07A",
            "UDMA5", "114473 MB");
        // The '|' around each number makes it match only a whole collected value, not a digit
        // inside a longer one such as 131072.
        assertShows(show(card.getChildAt(4)), "|1|", "|3|");
        // The array node under the card's fifth child shows the striped set built in setUp.
        assertShows(show(card.getChildAt(4).getChildAt(0)), "Striped Set", "Functional", "131072 bytes",
            "Channel 2", "Channel 3", "Online");
    }
}
