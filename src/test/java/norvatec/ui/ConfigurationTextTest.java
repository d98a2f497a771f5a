/*
 * Drives the three ways of exporting the configuration text from both the toolbar and the File
 * menu. The setup writes mail settings, shows the main window and starts the event collector. The
 * send tests use the send window: one runs against a local SMTP server and checks recipients,
 * subject, sender and body; the other sends with no server and expects the error dialog. The save
 * test fills in the AWT file dialog, checks the UTF-16 file against GetConfiguration() line by
 * line, and the copy test reads the system clipboard. assertConfiguration checks the heading and a
 * disk serial in every result.
 */
package norvatec.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.Message;
import javax.mail.internet.MimeMessage;
import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import norvatec.TestSupport;
import norvatec.entity.ObjectFactory;

import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The configuration text: sent by email, saved to a file, copied to the clipboard, from
 * the main window's toolbar and menus as the program joins them.
 */
public class ConfigurationTextTest
{
    static NorvaTecFrame frame;

    @BeforeClass
    public static void setUp() throws Exception
    {
        // The AWT-drawn file dialog instead of the GTK one, so that the test can fill it in.
        System.setProperty("sun.awt.disableGtkFileDialogs", "true");
        // The address list has no trailing separator; the send window shows it unchanged.
        TestSupport.setUp("smtp_server", "localhost", "notify_addrlist", "admin@localhost;ops@localhost",
            "email_subject", "RAID configuration", "email_address", "utility@localhost");
        frame = NorvaTecFrame.getInstance();
        // Shown on the event thread before the collector starts.
        TestSupport.onEdt(() -> frame.setVisible(true));
        ObjectFactory.StartEvent();
        ObjectFactory.GetEventCollector().start();
    }

    static void assertConfiguration(String text)
    {
        // Every exported form starts with this heading.
        assertTrue(text, text.startsWith("SATARaid Configuration Information."));
        // the first disk of the hardware file
        assertTrue(text, text.contains("FD08S0A11370"));
    }

    @Test
    public void sendMailsTheConfigurationToEachAddressThroughTheServerGiven() throws Exception
    {
        // This server runs only inside this test and is stopped in finally, so the
        // unreachable-server test finds nothing on port 25.
        GreenMail server = new GreenMail(new ServerSetup(25, "localhost", "smtp"));
        server.start();
        try
        {
            TestSupport.onEdt(() -> frame.EmailConfigButton.doClick());
            // The button opens the frame's send window. Its fields come from the settings:
            // jTextField1 holds the server, jTextField2 the To list and jTextField3 the subject.
            final NorvaTecFrame_SendConfig window = frame.sendconfig;
            assertTrue(window.isShowing());
            assertEquals("localhost", window.jTextField1.getText());
            assertEquals("admin@localhost;ops@localhost", window.jTextField2.getText());
            assertEquals("RAID configuration", window.jTextField3.getText());

            TestSupport.onEdt(() -> window.jButton1.doClick());
            // Two messages, because the server keeps one copy per mailbox, and each copy lists
            // both addresses in To.
            assertTrue(server.waitForIncomingEmail(10000, 2));
            MimeMessage[] got = server.getReceivedMessages();
            assertEquals(2, got.length);
            assertEquals("[admin@localhost, ops@localhost]",
                java.util.Arrays.toString(got[0].getRecipients(Message.RecipientType.TO)));
            assertEquals("RAID configuration", got[0].getSubject());
            assertEquals("utility@localhost", got[0].getFrom()[0].toString());
            assertConfiguration(GreenMailUtil.getBody(got[0]));
            // A successful send closes the window.
            assertFalse(window.isShowing());

            // with the To field emptied, the configured address gets it
            TestSupport.onEdt(() -> frame.EmailConfigButton.doClick());
            TestSupport.onEdt(() -> {
                window.jTextField2.setText("");
                window.jButton1.doClick();
            });
            // The server still holds the first two messages, so the third is the one sent to the
            // emptied To field.
            assertTrue(server.waitForIncomingEmail(10000, 3));
            assertEquals("[utility@localhost]",
                java.util.Arrays.toString(server.getReceivedMessages()[2].getRecipients(Message.RecipientType.TO)));
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    public void anUnreachableServerGivesTheErrorDialog() throws Exception
    {
        // Nothing listens on localhost port 25 now.
        TestSupport.onEdt(() -> frame.Advanced_Send.doClick());
        final NorvaTecFrame_SendConfig window = frame.sendconfig;
        assertTrue(window.isShowing());
        // Queued rather than run with onEdt, because the click opens a modal error dialog that
        // blocks the event thread until it is answered here.
        SwingUtilities.invokeLater(() -> window.jButton1.doClick());
        String message = TestSupport.answerMessageBox(JOptionPane.OK_OPTION);
        assertTrue(message, message.contains("Couldn't connect to host"));
        // The window closes once the error is acknowledged.
        assertTrue(TestSupport.waitFor(() -> !window.isShowing(), 5000));
    }

    @Test
    public void saveWritesTheTextInUtf16WithAByteOrderMarkOneLineALine() throws Exception
    {
        for (AbstractButton button : new AbstractButton[] {frame.SaveConfigButton, frame.File_Save})
        {
            // Each button saves to its own file name, so one result cannot stand in for the other.
            File file = save(button, button == frame.File_Save ? "menu.txt" : "toolbar.txt");
            byte[] bytes = Files.readAllBytes(file.toPath());
            // FF FE is the UTF-16 little-endian byte order mark.
            assertArrayEquals(new byte[] {(byte) 0xff, (byte) 0xfe}, new byte[] {bytes[0], bytes[1]});
            String text = new String(bytes, 2, bytes.length - 2, StandardCharsets.UTF_16LE);
            assertConfiguration(text);
            // The file ends each line with a newline, so a text without one gets it added. For
            // example "A\nB" becomes "A\nB\n", and both sides are compared from the first newline,
            // as "\nB\n", which leaves the first line with its time stamp out.
            String expected = ObjectFactory.GetConfiguration();
            if (!expected.endsWith("\n"))
                expected += "\n";
            // one line of the file for each line of the text (the time stamp of the first aside)
            assertEquals(expected.substring(expected.indexOf('\n')), text.substring(text.indexOf('\n')));
        }
    }

    /**
     * Presses the button, then names the file in the file dialog it opens and presses Save.
     */
    static File save(final AbstractButton button, final String name) throws Exception
    {
        // Queued, because the file dialog is modal and doClick would not return while it is open.
        SwingUtilities.invokeLater(() -> button.doClick());
        // A one-element array lets the lambdas below set and read the dialog they find.
        final FileDialog[] dialog = new FileDialog[1];
        assertTrue(TestSupport.waitFor(() -> (dialog[0] = TestSupport.showing(FileDialog.class)) != null, 10000));
        TestSupport.onEdt(() -> {
            dialog[0].setDirectory(TestSupport.Dir.getPath());
            dialog[0].setFile(name);
            // The first Button found depth first in the dialog is taken as its Save button, and an
            // ACTION_PERFORMED event is sent to it as a click would.
            Button save = firstButton(dialog[0]);
            save.dispatchEvent(new ActionEvent(save, ActionEvent.ACTION_PERFORMED, save.getActionCommand()));
        });
        assertTrue(TestSupport.waitFor(() -> !dialog[0].isShowing(), 5000));
        return new File(TestSupport.Dir, name);
    }

    /**
     * Depth-first search for the first AWT Button; returns null when the container holds none.
     */
    static Button firstButton(Container c)
    {
        for (Component k : c.getComponents())
        {
            if (k instanceof Button)
                return (Button) k;
            if (k instanceof Container && firstButton((Container) k) != null)
                return firstButton((Container) k);
        }
        return null;
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() throws Exception
    {
        for (final AbstractButton button : new AbstractButton[] {frame.CopyConfigButton, frame.File_Copy})
        {
            // Clears the clipboard first, so the check cannot pass on text left by the other
            // button.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(""), null);
            TestSupport.onEdt(() -> button.doClick());
            assertConfiguration((String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        }
    }
}
