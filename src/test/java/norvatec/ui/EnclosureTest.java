/*
 * Checks the enclosure as two sides see it: the slot status line that the configuration monitor
 * prints, and the labels and status list of the enclosure window. Standard output is captured for
 * the whole class and restored in tearDown. Midway the test builds an array from the card's first
 * two devices and drops slot 3's disk line from the hardware file. It then runs the collector and
 * expects both the printed line and the window's list to change.
 */
package norvatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import javax.swing.DefaultListModel;

import norvatec.TestSupport;
import norvatec.cp.FirmwareHandler;
import norvatec.entity.CardClass;
import norvatec.entity.ConfigMonitor;
import norvatec.entity.ObjectFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The enclosure: the configuration monitor writes the slot status as disks and sets change, and
 * the enclosure window reads the enclosure back.
 */
public class EnclosureTest
{
    /**
     * The buffer keeps everything printed since setUp, so printed() also matches a line printed
     * before the call.
     */
    static ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Captured when the class loads, before setUp swaps the stream.
     */
    static PrintStream old = System.out;
    static NorvaTecFrame frame;

    @BeforeClass
    public static void setUp() throws Exception
    {
        TestSupport.setUp();
        // Autoflush pushes each println into the buffer at once, so the polling below sees it.
        System.setOut(new PrintStream(out, true));
        frame = NorvaTecFrame.getInstance();
        frame.setVisible(true);
        ObjectFactory.StartEvent();
    }

    @AfterClass
    public static void tearDown()
    {
        System.setOut(old);
    }

    static boolean printed(String slots) throws Exception
    {
        // Polls for up to 5000 ms and returns false on timeout, so the caller's assertion fails
        // with the captured output as its message.
        return TestSupport.waitFor(() -> out.toString().contains("SiCommand: enclosure slot status " + slots), 5000);
    }

    /**
     * Opens the enclosure window as its menu item does and returns its status list.
     */
    static List<Object> open() throws Exception
    {
        // The menu handler is called directly with a null event, as if its menu item had been
        // chosen.
        TestSupport.onEdt(() -> frame.EnclosureConfig_actionPerformed(null));
        // Takes a snapshot of the list model at this moment; the cast assumes the window uses a
        // DefaultListModel.
        return Collections.list(((DefaultListModel) frame.enclosureconfig.jList1.getModel()).elements());
    }

    @Test
    public void theMonitorSendsTheSlotStatusAndTheWindowReadsTheEnclosure() throws Exception
    {
        assertTrue(ConfigMonitor.getInstance().hasSEP);
        assertTrue(ConfigMonitor.getInstance().isRunning());
        assertTrue(out.toString(), printed("0:81 00 00 1:81 00 00 2:81 00 00 3:81 00 00"));
        List<Object> status = open();
        SIIEnclosureFrame window = frame.enclosureconfig;
        // All seven label values are joined with spaces and compared as one string, so a failure
        // shows every value at once.
        assertEquals("1 1 4 1 No 0 1", window.jLabel1V.getText() + " " + window.jLabel2V.getText() + " "
            + window.jLabel3V.getText() + " " + window.jLabel4V.getText() + " " + window.jLabel6V.getText() + " "
            + window.jLabel8V.getText() + " " + window.jLabel9V.getText());
        assertTrue(status.toString(), status.contains("Fan #0 Operational"));
        assertTrue(status.contains("Power Supply #0 Operational and On"));
        assertTrue(status.contains("Device Slot #0 SCSI ID: 129"));
        assertTrue(status.contains("Temperature Sensor #0:  72 degrees (Fahrenheit)"));

        final CardClass card = (CardClass) ObjectFactory.QueryComputer().GetCards().get(0);
        TestSupport.onEdt(() -> ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,
            new Object[] {new Integer(2), card.GetDevices().get(0), card.GetDevices().get(1)}));
        String hardware = new String(Files.readAllBytes(TestSupport.HardwareFile.toPath()));
        // In multiline mode the pattern empties each line that begins with "disk | 3 |" and leaves
        // the others as they were.
        Files.write(TestSupport.HardwareFile.toPath(), hardware.replaceAll("(?m)^disk \\| 3 \\|.*$", "").getBytes());
        Thread.sleep(400);
        // The collector is run once by hand on the EDT instead of waiting for its own schedule.
        TestSupport.onEdt(() -> ObjectFactory.GetEventCollector().run());
        assertTrue(out.toString(), printed("0:01 00 00 1:01 00 00 2:81 00 00 3:00 00 00"));
        List<Object> again = open();
        // Same list size as before, so the window still lists every slot after its disk is gone.
        assertEquals(status.size(), again.size());
        assertTrue(again.toString(), again.contains("Device Slot #0 SCSI ID: 1"));
        assertTrue(again.contains("Device Slot #3 SCSI ID: 0"));
    }
}
