/*
 * Opens the configuration window from the main window and checks its two outcomes. The setup
 * writes a low table level, notify level 0, an hour between polls and a local SMTP server, and
 * starts the collector's own timer, so disks are changed only by rewriting the hardware file and
 * waiting. The OK test sets several fields and checks the saved properties. It then pulls a disk
 * out and expects the event within seconds in the table, the new log and a mail to the new list,
 * and plugs it back to hear the new sound. The Cancel test checks that the settings file is
 * unchanged byte for byte and that a reopened window shows the saved values.
 */
package norvatec.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.internet.MimeMessage;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import norvatec.TestSupport;
import norvatec.entity.ObjectFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The configuration window as the main window opens it, with the program started as main starts
 * it: OK saves the settings to norvatec.properties and they apply at once, Cancel changes nothing.
 */
public class ConfigurationWindowTest
{
    static final String REMOVED = "Drive Example XT120 on channel 3 of controller 1 was removed.";
    static final String ADDED = "New drive Example XT120 found on channel 3 of controller 1.";
    static GreenMail mail;
    static NorvaTecFrame frame;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // event_time_interval 3600 is an hour between polls, so without the change made in the OK
        // test a hot plug would not be seen in time.
        TestSupport.setUp("event_table_level", "1", "notify_event_level", "0", "event_time_interval", "3600",
            "smtp_server", "localhost");
        mail = new GreenMail(new ServerSetup(25, "localhost", "smtp"));
        mail.start();
        frame = NorvaTecFrame.getInstance();
        ObjectFactory.StartEvent();
        // Starts the collector's timer, so passes happen by themselves instead of through manual
        // run() calls.
        ObjectFactory.GetEventCollector().start();
    }

    @AfterClass
    public static void tearDown()
    {
        mail.stop();
    }

    /**
     * Reads norvatec.properties as it is on disk now.
     */
    static Properties saved() throws Exception
    {
        Properties p = new Properties();
        FileInputStream in = new FileInputStream(TestSupport.ConfigFile);
        p.load(in);
        in.close();
        return p;
    }

    static String log(File file) throws Exception
    {
        // Returns "" while the file does not exist yet, so polling before the first write does not
        // throw. The BOM is decoded with the rest and only adds one leading character.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_16LE) : "";
    }

    static void hotPlug(List<String> lines) throws Exception
    {
        // Only writes the file; the collector's timer notices the change on its next pass.
        Files.write(TestSupport.HardwareFile.toPath(), lines);
    }

    @Test
    public void okSavesTheSettingsAndTheyApplyAtOnce() throws Exception
    {
        final File wav = new File(TestSupport.Dir, "info.wav");
        // 4000 one-byte mono frames at 8000 Hz are half a second of silence.
        byte[] pcm = new byte[4000];
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(pcm), new AudioFormat(8000, 8, 1, true, false),
            pcm.length), AudioFileFormat.Type.WAVE, wav);
        final File newLog = new File(TestSupport.Dir, "new.log");
        // Opening, filling in and confirming happen in one event-thread task. The saved values
        // show that a level list's selected index is stored as the level, with index 3 saved as
        // "3".
        TestSupport.onEdt(() -> {
            frame.Advanced_Configure.doClick();
            NorvaTecFrame_Configuration c = frame.configuration;
            c.TableLevel.setSelectedIndex(3);
            c.NotifyLevel.setSelectedIndex(1);
            c.NotifyAddrList.setText("ops@localhost");
            c.LogFile.setText(newLog.getPath());
            c.InfoAudio.setText(wav.getPath());
            c.Interval.setValue(new Integer(1));
            c.OKButton.doClick();
        });
        // OK closes the window.
        assertFalse(frame.configuration.isVisible());
        Properties p = saved();
        assertEquals("3", p.getProperty("event_table_level"));
        assertEquals("1", p.getProperty("notify_event_level"));
        assertEquals("ops@localhost", p.getProperty("notify_addrlist"));
        assertEquals(newLog.getPath(), p.getProperty("event_logfile"));
        assertEquals(wav.getPath(), p.getProperty("info_notify_audio_file"));
        assertEquals("1", p.getProperty("event_time_interval"));

        // the collector polled once an hour and now polls every second: a disk pulled out shows soon,
        // in the table, the new log and a mail to the new list
        List<String> lines = Files.readAllLines(TestSupport.HardwareFile.toPath());
        List<String> pulled = new ArrayList<String>(lines);
        // The disk on channel 3 is dropped from the hardware file, as in the event notification
        // test.
        pulled.removeIf(l -> l.startsWith("disk | 3"));
        hotPlug(pulled);
        // A 10-second wait is enough only because the interval is now 1 second.
        assertTrue(TestSupport.waitFor(() -> TestSupport.tableHas(REMOVED), 10000));
        assertTrue(log(newLog), log(newLog).contains(REMOVED));
        assertTrue(mail.waitForIncomingEmail(10000, 1));
        MimeMessage m = mail.getReceivedMessages()[0];
        // The single recipient shows that the new list replaced the old one.
        assertEquals("ops@localhost", m.getAllRecipients()[0].toString());
        assertTrue(GreenMailUtil.getBody(m), GreenMailUtil.getBody(m).contains(REMOVED));

        // put back: information, below the table's new level, with the new sound
        PrintStream stdout = System.out;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        System.setOut(new PrintStream(text, true));
        try
        {
            hotPlug(lines);
            // Polls up to 100 times 100 ms, 10 seconds in all, until the addition is logged;
            // output stays captured meanwhile so the sound's line lands in the buffer.
            for (int i = 0; i < 100 && !log(newLog).contains(ADDED); i++)
                Thread.sleep(100);
        }
        finally
        {
            System.setOut(stdout);
        }
        assertTrue(log(newLog), log(newLog).contains(ADDED));
        assertFalse(TestSupport.tableHas(ADDED));
        assertTrue(text.toString(), text.toString().contains("Playing Audio File: " + wav.getPath()));
    }

    @Test
    public void cancelChangesNothingAndTheWindowShowsTheSavedSettings() throws Exception
    {
        // The saved settings and the raw file bytes are taken before Cancel, to compare against
        // afterwards.
        final Properties p = saved();
        byte[] before = Files.readAllBytes(TestSupport.ConfigFile.toPath());
        TestSupport.onEdt(() -> {
            frame.ConfigSystemButton.doClick();
            // Both changes differ from the saved values, so a save or apply on Cancel would show
            // in the checks below.
            frame.configuration.SmtpServer.setText("mail.example.org");
            frame.configuration.TableLevel.setSelectedIndex(0);
            frame.configuration.CancelButton.doClick();
        });
        assertFalse(frame.configuration.isVisible());
        // The file is byte-for-byte identical, so Cancel wrote nothing.
        assertArrayEquals(before, Files.readAllBytes(TestSupport.ConfigFile.toPath()));

        TestSupport.onEdt(() -> frame.ConfigSystemButton.doClick());
        final NorvaTecFrame_Configuration c = frame.configuration;
        // Polls for up to 10 seconds until the reopened window shows the saved server.
        assertTrue(TestSupport.waitFor(() -> c.SmtpServer.getText().equals(p.getProperty("smtp_server")), 10000));
        // The selected index, as text, equals the saved level, the same mapping OK used when it
        // saved.
        assertEquals(p.getProperty("event_table_level"), "" + c.TableLevel.getSelectedIndex());
        assertEquals(p.getProperty("notify_addrlist"), c.NotifyAddrList.getText());
        assertEquals(p.getProperty("event_time_interval"), c.Interval.getValue().toString());
        // Closed with Cancel so the settings file stays as it was.
        TestSupport.onEdt(() -> c.CancelButton.doClick());
    }
}
