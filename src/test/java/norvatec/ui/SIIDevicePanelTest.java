/*
 * Sets the first disk's write cache and its transfer mode after reboot on its device panel and
 * applies them. The effect is checked from the firmware's fresh report, the command printed to a
 * captured stdout, the panel's value grid, the radio buttons and the Apply button. A second pass
 * turns the cache back on, so the disk ends as it started.
 */
package norvatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import norvatec.TestSupport;
import norvatec.cp.FirmwareHandler;
import norvatec.entity.CardClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The device panel's settings: write cache and transfer mode after reboot, sent by Apply.
 */
public class SIIDevicePanelTest
{
    static CardClass card;

    @BeforeClass
    public static void setUp() throws Exception
    {
        TestSupport.setUp();
        NorvaTecFrame.getInstance().setVisible(true);
        ObjectFactory.StartEvent();
        card = (CardClass) ObjectFactory.QueryComputer().GetCards().get(0);
    }

    /**
     * The write cache of the disk in slot 0 as the stand-in now reports it.
     */
    static String reportedWriteCache()
    {
        // A fresh DeviceClass, filled by getDeviceInfo for card 1, reads what the controller now
        // holds instead of the panel's own device object.
        DeviceClass fresh = new DeviceClass(0);
        fresh.SetCard(card);
        FirmwareHandler.getDeviceInfo(1, new DeviceClass[] {fresh});
        return fresh.GetWriteCache();
    }

    /**
     * The text of the label that follows the one titled title in the panel's grid.
     */
    static String valueOf(JPanel grid, String title)
    {
        // Stops one short of the end so a following label always exists; returns null if no label
        // has the title. Every grid child is cast to JLabel.
        for (int i = 0; i + 1 < grid.getComponentCount(); i++)
            if (title.equals(((JLabel) grid.getComponent(i)).getText()))
                return ((JLabel) grid.getComponent(i + 1)).getText();
        return null;
    }

    @Test
    public void applySendsWriteCacheAndModeAndThePanelShowsTheNewState() throws Exception
    {
        final DeviceClass disk = (DeviceClass) card.GetDevices().get(0);
        // The panel is looked up in SIIEntityPanel.Table by the disk's tag, boxed as a Long.
        final SIIDevicePanel panel = (SIIDevicePanel) SIIEntityPanel.Table.get(new Long(disk.GetTag()));
        // Both components are reached by fixed layout positions: tab 1 holds the smart panel, and
        // tab 0's nested first children lead to the value grid.
        final SIIDevicePanel.SmartPanel smart = (SIIDevicePanel.SmartPanel) panel.getComponentAt(1);
        final JPanel grid = (JPanel) ((JPanel) ((JPanel) panel.getComponentAt(0)).getComponent(0)).getComponent(0);
        final HardwareTreeNode node = (HardwareTreeNode) ((HardwareTreeNode) HardwareTree.getInstance().getModel().getRoot())
            .getChildAt(0).getChildAt(0).getChildAt(0);
        assertEquals("Enabled", reportedWriteCache());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try
        {
            TestSupport.onEdt(() -> {
                // Selecting the disk's node comes first in the same EDT task, so the panel is the
                // shown one when its buttons are clicked.
                HardwareTree.getInstance().setSelectionPath(new TreePath(node.getPath()));
                smart.CacheDisabled.doClick();
                smart.ModeAfterReboot.setSelectedItem("UDMA5");
                smart.ApplyButton.doClick();
            });
        }
        finally
        {
            // Restored in finally, so a failure inside onEdt does not leave stdout captured.
            System.setOut(old);
        }
        assertEquals("Disabled", reportedWriteCache());
        // The printed command ties the chosen mode to the device's reported name.
        assertTrue(out.toString(), out.toString().contains("SiCommand: transfer mode after reboot 13 for Fictive FD0800S?2.01"));
        assertEquals("Disabled", valueOf(grid, ObjectFactory.getString("DEVICE_WRITECACHE_LABEL_TITLE")));
        assertTrue(smart.CacheDisabled.isSelected());
        // Apply is disabled once the changes are sent and nothing is pending.
        assertFalse(smart.ApplyButton.isEnabled());

        TestSupport.onEdt(() -> {
            smart.CacheEnabled.doClick();
            smart.ApplyButton.doClick();
        });
        assertEquals("Enabled", reportedWriteCache());
        assertEquals("Enabled", valueOf(grid, ObjectFactory.getString("DEVICE_WRITECACHE_LABEL_TITLE")));
        assertTrue(smart.CacheEnabled.isSelected());
    }
}
