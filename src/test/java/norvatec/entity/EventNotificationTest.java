/*
 * Drives the event path end to end from one class-level setup and then checks what it left behind.
 * The setup writes a short silent WAV for the information sound and settings with different levels
 * for the table, popups, mail and tray, starts a local SMTP server, and runs two collector passes
 * by rewriting the hardware file: first without the channel 3 disk, then with it restored.
 * Standard output is captured during the passes so the sound's printed line can be counted, and
 * each dialog a pass opens is recorded and dismissed. The tests then read the event pane rows, the
 * UTF-16 log and its replay through Register, the recorded popups, the captured output, the
 * received mails and the tray messages. The tray test alone runs a further pass of its own.
 */
package norvatec.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.mail.internet.MimeMessage;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import norvatec.TestSupport;
import norvatec.cp.EventStructure;
import norvatec.cp.FirmwareHandler;
import norvatec.ui.NorvaTecFrame;
import norvatec.ui.SIIEventPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Driver events as the program joins them: a disk pulled out of the controller stand-in and put
 * back, each picked up by a pass of the EventCollector, handed through the Messenger to the
 * EventEntity and from there to the event pane, the mail, the tray and the EventHandler (sound,
 * popup, log).
 */
public class EventNotificationTest
{
    /**
     * Exact descriptions of the removal and the return of the channel 3 disk, matched against
     * table column 2, the log text and the mail bodies.
     */
    static final String REMOVED = "Drive Example XT120 on channel 3 of controller 1 was removed.";
    static final String ADDED = "New drive Example XT120 found on channel 3 of controller 1.";
    /**
     * Receives the notification mails on localhost port 25; started in setUp and stopped in
     * tearDown.
     */
    static GreenMail mail;
    static File wav;
    /**
     * Everything written to System.out during the two passes, searched later for the sound's
     * message.
     */
    static String printed;
    /**
     * One "title: message" entry per dialog seen during a pass, in the order the dialogs appeared.
     */
    static final List<String> popups = new ArrayList<String>();

    @BeforeClass
    public static void setUp() throws Exception
    {
        // The file's path becomes info_notify_audio_file, so the information event's sound line in
        // the output names this file.
        wav = File.createTempFile("info", ".wav");
        // 4000 zero bytes at 8000 Hz, 8 bits, mono make 4000 one-byte frames, which is half a
        // second of silence; the length passed below is in frames, so pcm.length fits only because
        // each frame is one byte.
        byte[] pcm = new byte[4000];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 8, 1, true, false),
            pcm.length), AudioFileFormat.Type.WAVE, wav);
        // The removal is severity 3 and the addition severity 1, as the log checks show. With
        // table level 2 and popup level 3 only the removal reaches the table and a popup, while
        // notify and tray level 1 let both events reach the mail and the tray.
        TestSupport.setUp("event_table_level", "2", "popup_event_level", "3", "notify_event_level", "1",
            "notify_addrlist", "admin@localhost;ops@localhost;", "trayicon_event_level", "1", "event_log_enable", "1",
            "info_notify_audio_file", wav.getPath(), "event_time_interval", "3600");
        mail = new GreenMail(new ServerSetup(25, "localhost", "smtp"));
        mail.start();
        NorvaTecFrame.getInstance();
        ObjectFactory.StartEvent();

        PrintStream stdout = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Autoflush is on, so each println reaches the buffer before the pass returns.
        System.setOut(new PrintStream(text, true));
        try
        {
            List<String> lines = Files.readAllLines(TestSupport.HardwareFile.toPath());
            List<String> pulled = new ArrayList<String>(lines);
            // Dropping the lines that start with "disk | 3" makes the first pass see that disk
            // gone; writing the untouched lines back makes the second pass see it added.
            pulled.removeIf(l -> l.startsWith("disk | 3"));
            hotPlug(pulled);
            hotPlug(lines);
        }
        finally
        {
            // Restored in finally so that a failing pass does not leave System.out redirected for
            // the rest of the run.
            System.setOut(stdout);
        }
        printed = text.toString();
    }

    @AfterClass
    public static void tearDown()
    {
        mail.stop();
    }

    static void hotPlug(List<String> lines) throws Exception
    {
        // The new file content is older than 300 ms by the time pass() runs, so the collector
        // reads it.
        Files.write(TestSupport.HardwareFile.toPath(), lines);
        // the stand-in takes a change of the file once it is 300 ms old
        Thread.sleep(400);
        pass();
    }

    /**
     * One pass of the collector on the event thread, as its timer runs it; each dialog it opens is
     * noted (title: message) and closed with OK.
     */
    static void pass() throws Exception
    {
        // Set in finally so that an exception thrown by run() still ends the wait loop below.
        final AtomicBoolean done = new AtomicBoolean();
        // The pass runs on the event thread. A modal dialog it opens blocks run() until the dialog
        // closes, so this thread must watch for dialogs and close them itself.
        SwingUtilities.invokeLater(() -> {
            try
            {
                ObjectFactory.GetEventCollector().run();
            }
            finally
            {
                done.set(true);
            }
        });
        List<Window> seen = new ArrayList<Window>();
        // Waits at most 15 seconds. A pass that is still blocked after that fails the assert at
        // the end.
        long end = System.currentTimeMillis() + 15000;
        while (!done.get() && System.currentTimeMillis() < end)
        {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && !seen.contains(w))
                {
                    seen.add(w);
                    // Takes the first component of the dialog's content pane to be its
                    // JOptionPane, which is how JOptionPane.createDialog builds the dialog.
                    final JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    popups.add(((JDialog) w).getTitle() + ": " + pane.getMessage());
                    // Setting the value on the event thread closes the dialog and lets the pass
                    // continue. The seen list keeps a dialog that is still closing from being
                    // recorded twice.
                    SwingUtilities.invokeLater(() -> pane.setValue(JOptionPane.OK_OPTION));
                }
            Thread.sleep(50);
        }
        assertTrue("the pass ended", done.get());
    }

    /**
     * Returns the time text (column 0) and severity (column 1) of the first row whose description
     * in column 2 equals the one given, or null if no row has it.
     */
    static Object[] row(String description)
    {
        TableModel model = ((JTable) SIIEventPane.getInstance().getViewport().getView()).getModel();
        for (int i = 0; i < model.getRowCount(); i++)
            if (description.equals(model.getValueAt(i, 2)))
                return new Object[] {model.getValueAt(i, 0), model.getValueAt(i, 1)};
        return null;
    }

    @Test
    public void theTableShowsTheEventsOfItsLevelWithTimeAndSeverity() throws Exception
    {
        Object[] removed = row(REMOVED);
        assertNotNull(removed);
        assertEquals(3, ((Number) removed[1]).intValue());
        // The time text is parsed with the program's own DATE_TIME_FORMAT and must lie within a
        // minute of now.
        long time = new SimpleDateFormat(ObjectFactory.getString("DATE_TIME_FORMAT")).parse((String) removed[0]).getTime();
        assertTrue(Math.abs(System.currentTimeMillis() - time) < 60000);
        // event_table_level 2: information is left out
        assertNull(row(ADDED));
        // The program's start message does not appear in the table either.
        assertNull(row(ObjectFactory.getString("NORVATEC_START_MESSAGE")));
    }

    @Test
    public void theLogIsUtf16AndIsReplayedToTheTableOfTheNextStart() throws Exception
    {
        byte[] log = Files.readAllBytes(TestSupport.LogFile.toPath());
        // FF FE is the UTF-16 little-endian byte order mark, so the text is decoded from the third
        // byte onward.
        assertEquals(0xFF, log[0] & 0xFF);
        assertEquals(0xFE, log[1] & 0xFF);
        String text = new String(log, 2, log.length - 2, StandardCharsets.UTF_16LE);
        // Fields are separated by two spaces, and each entry ends with the platform line
        // separator.
        assertTrue(text, text.contains("Severity: 3  Description: " + REMOVED + System.lineSeparator()));
        assertTrue(text, text.contains("Severity: 1  Description: " + ADDED));

        // the event pane of a next start registers so; the logged events of its level come back
        final List<EventStructure> replayed = new ArrayList<EventStructure>();
        // Registering replays the logged events to the listener at once. Only the removal comes
        // back, because the addition's severity 1 is below event_table_level 2.
        ObjectFactory.Register(0, "EVENT", evt -> replayed.add((EventStructure) evt.getNewValue()));
        assertEquals(1, replayed.size());
        assertEquals(REMOVED, replayed.get(0).Description);
        assertEquals(3, replayed.get(0).Severity);
        assertTrue(Math.abs(System.currentTimeMillis() - replayed.get(0).Time) < 60000);
    }

    @Test
    public void anErrorPopsUpAtPopupLevel3AndInformationDoesNot()
    {
        // Exactly one popup: the removal's severity 3 reaches popup level 3, and the addition's
        // severity 1 does not.
        assertEquals(popups.toString(), 1, popups.size());
        String popup = popups.get(0);
        assertTrue(popup, popup.startsWith(ObjectFactory.getString("ERROR_MESSAGE_TITLE") + ": "));
        assertTrue(popup, popup.contains(REMOVED));
    }

    @Test
    public void theInformationSoundIsPlayedAndTheEventGoesOn() throws Exception
    {
        // Counts occurrences: split with limit -1 keeps trailing empty pieces, so one occurrence
        // gives two pieces, and two pieces minus one is 1.
        assertEquals(printed, 1, printed.split("Playing Audio File: " + wav.getPath(), -1).length - 1);
        // after the sound come the popup and the log: the added disk is logged
        String log = new String(Files.readAllBytes(TestSupport.LogFile.toPath()), StandardCharsets.UTF_16LE);
        assertTrue(log, log.contains(ADDED));
    }

    @Test
    public void eachEventIsMailedToTheNotifyList() throws Exception
    {
        for (String description : new String[] {REMOVED, ADDED})
        {
            List<String> to = new ArrayList<String>();
            for (MimeMessage m : mail.getReceivedMessages())
                if (GreenMailUtil.getBody(m).contains("Description: " + description))
                {
                    // Subject and sender are not set in this setup's settings.
                    assertEquals("NorvaTec RAID event", m.getSubject());
                    assertEquals("norvatec@localhost", m.getFrom()[0].toString());
                    to.add(Arrays.toString(m.getAllRecipients()));
                }
            // GreenMail keeps a copy per mailbox
            assertEquals(Arrays.asList("[admin@localhost, ops@localhost]", "[admin@localhost, ops@localhost]"), to);
        }
    }

    @Test
    public void theTrayHearsOfEventsAndOfTheStateOfTheSets() throws Exception
    {
        // After the setup passes the tray has had an event and the "normal" state, but no warning
        // yet.
        assertTrue(TestSupport.trayGot("event"));
        assertTrue(TestSupport.trayGot("normal"));
        assertFalse(TestSupport.trayGot("warning"));
        // a RAID 1 made with duplication rebuilds its second member: the next pass says "warning"
        List devices = ((CardClass) ObjectFactory.QueryComputer().GetCards().get(0)).GetDevices();
        // Places each device at its DeviceIndex, so disk[0] and disk[1] are the disks with indexes
        // 0 and 1 whatever the list order.
        DeviceClass[] disk = new DeviceClass[4];
        for (Object d : devices)
            disk[((DeviceClass) d).DeviceIndex] = (DeviceClass) d;
        ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,
            new Object[] {new Integer(1), disk[0], disk[1]});
        pass();
        // Polls for up to 10 seconds, because the warning can reach the tray after pass() has
        // returned.
        assertTrue(TestSupport.waitFor(() -> TestSupport.trayGot("warning"), 10000));
    }
}
