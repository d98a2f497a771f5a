/*
 * Covers the main window's commands in a fixed order, because the tests are sorted by their letter
 * prefix and later tests depend on earlier ones. Test d installs a SecurityManager that records
 * each System.exit call into Exits and refuses it; e and f depend on it still being installed, and
 * allowExit removes it after the class. Help presses are counted from the ShowHelp lines printed
 * to a captured stdout, and the About box is read and closed. Each exit path is checked through
 * the recorded caller, the log file, the monitors and the tray.
 */
package norvatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import norvatec.TestSupport;
import norvatec.entity.ConfigMonitor;
import norvatec.entity.EventCollector;
import norvatec.entity.ObjectFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The main window's commands: the tray program's open, hide and exit, Help from the
 * menu, the toolbar and every wizard page, the About box, and Exit. The exits run last, with
 * System.exit caught.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrameCommandsTest
{
    static NorvaTecFrame frame;
    /** Where System.exit was called from (the program's method) and its status. */
    static final List<String> Exits = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void setUp() throws Exception
    {
        // Turns on event_log_enable, which test f relies on when it reads the close message from
        // the log file.
        TestSupport.setUp("event_log_enable", "1");
        frame = NorvaTecFrame.getInstance();
        TestSupport.onEdt(() -> frame.setVisible(true));
        ObjectFactory.StartEvent();
        // The collector is started so its timer runs: d expects the timer still running, f expects
        // it stopped.
        ObjectFactory.GetEventCollector().start();
    }

    @AfterClass
    public static void allowExit()
    {
        // Removing the manager after the class lets the JVM exit normally once the run ends.
        System.setSecurityManager(null);
    }

    static void catchExit()
    {
        // Both checkPermission overloads are empty, so every other permission is granted and only
        // exit is intercepted.
        System.setSecurityManager(new SecurityManager()
        {
            public void checkPermission(Permission p)
            {
            }

            public void checkPermission(Permission p, Object context)
            {
            }

            public void checkExit(int status)
            {
                // Walks the stack outward from checkExit and records the first frame in a norvatec
                // class whose name lacks "Test", e.g. "norvatec.ui.NorvaTecFrame.doFileExit 0". If
                // no frame matches, nothing is recorded, but the exit is still refused.
                for (StackTraceElement e : new Throwable().getStackTrace())
                    if (e.getClassName().startsWith("norvatec.") && !e.getClassName().contains("Test"))
                    {
                        Exits.add(e.getClassName() + "." + e.getMethodName() + " " + status);
                        break;
                    }
                // Throwing refuses the exit; the exception travels back into the program's thread
                // that called System.exit.
                throw new SecurityException("exit " + status);
            }
        });
    }

    @Test
    public void a_theTrayHidesAndOpensTheWindow() throws Exception
    {
        assertTrue(frame.isVisible());
        TestSupport.sendTray("hide");
        assertTrue(TestSupport.waitFor(() -> !frame.isVisible(), 5000));
        TestSupport.sendTray("open");
        assertTrue(TestSupport.waitFor(() -> frame.isVisible(), 5000));
    }

    @Test
    public void b_helpFromTheMenuTheToolbarAndEachWizardPageReachesShowHelp() throws Exception
    {
        final SIIWizardDialog wizard = new SIIWizardDialog(frame, "", true);
        final List<SIIPanel> pages = new ArrayList<SIIPanel>();
        // Collects every declared field of the wizard whose type is an SIIPanel. Pinning the count
        // at 18 makes an added or removed page show up here first.
        for (Field f : SIIWizardDialog.class.getDeclaredFields())
            if (SIIPanel.class.isAssignableFrom(f.getType()))
                pages.add((SIIPanel) f.get(wizard));
        assertEquals(18, pages.size());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        System.setOut(new PrintStream(out, true));
        try
        {
            TestSupport.onEdt(() -> {
                // The menu item, the toolbar button and every page's Help are clicked in one EDT
                // task, so the expected count below is 2 plus the number of pages.
                frame.Help_OnlineHelp.doClick();
                frame.GetHelpButton.doClick();
                for (SIIPanel page : pages)
                    page.Help.doClick();
            });
        }
        finally
        {
            System.setOut(old);
            wizard.dispose();
        }
        String printed = out.toString();
        // A limit of -1 keeps trailing empty pieces, so pieces minus one equals the number of
        // matches; e.g. "xAyA" split on A gives three pieces, so 2.
        assertEquals(printed, 2 + pages.size(), printed.split("SiCommand: ShowHelp called", -1).length - 1);
    }

    @Test
    public void c_theAboutBoxShowsTheProductAndClosesOnOk() throws Exception
    {
        // invokeLater keeps the test thread free to find the box, even if opening it blocks the
        // EDT task.
        SwingUtilities.invokeLater(() -> frame.Help_About.doClick());
        final NorvaTecFrame_AboutBox[] about = new NorvaTecFrame_AboutBox[1];
        assertTrue(TestSupport.waitFor(() -> (about[0] = TestSupport.showing(NorvaTecFrame_AboutBox.class)) != null, 5000));
        assertEquals(ObjectFactory.getString("PRODUCT_NAME"), about[0].ProductLabel.getText());
        assertEquals("1.22", about[0].VerLabel.getText());
        assertEquals(ObjectFactory.getString("COPYRIGHT"), about[0].CopyLabel.getText());
        assertEquals(ObjectFactory.getString("COMMENT"), about[0].CommentLabel.getText());
        // The offset is read once and then polled for up to 10 s until it differs, which shows the
        // trademark pane animating.
        final int offset = about[0].TradePane.Offset;
        assertTrue("the trademark moves", TestSupport.waitFor(() -> about[0].TradePane.Offset != offset, 10000));
        TestSupport.onEdt(() -> about[0].OKButton.doClick());
        assertFalse(about[0].isShowing());
    }

    @Test
    public void d_exitAnsweredNoKeepsTheProgramRunning() throws Exception
    {
        // Installed before Exit is clicked, so a wrong answer records the exit instead of ending
        // the JVM.
        catchExit();
        SwingUtilities.invokeLater(() -> frame.File_Exit.doClick());
        assertEquals(ObjectFactory.getString("CONFIRM_EXIT_MESSAGE"), TestSupport.answerMessageBox(JOptionPane.NO_OPTION));
        // An empty EDT task lets the handling of the answer finish before the state below is
        // checked.
        TestSupport.onEdt(() -> {});
        assertTrue(frame.isVisible());
        assertTrue(collectorTimer().isRunning());
        assertFalse(TestSupport.trayGot("exit"));
        assertEquals("[]", Exits.toString());
    }

    @Test
    public void e_theTrayExitEndsTheProgram() throws Exception
    {
        TestSupport.sendTray("exit");
        // The tray's exit command must end in a call from TrayIconHandler.Response with status 0.
        assertTrue(TestSupport.waitFor(() -> Exits.contains("norvatec.cp.TrayIconHandler.Response 0"), 5000));
    }

    @Test
    public void f_closingTheWindowAnsweredYesLogsTheCloseStopsTheMonitorsTellsTheTrayAndEnds() throws Exception
    {
        SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        assertEquals(ObjectFactory.getString("CONFIRM_EXIT_MESSAGE"), TestSupport.answerMessageBox(JOptionPane.YES_OPTION));
        assertTrue(TestSupport.waitFor(() -> Exits.contains("norvatec.ui.NorvaTecFrame.doFileExit 0"), 5000));
        // The log is read as UTF-16LE text.
        String log = new String(Files.readAllBytes(TestSupport.LogFile.toPath()), StandardCharsets.UTF_16LE);
        assertTrue(log, log.contains(ObjectFactory.getString("NORVATEC_CLOSE_MESSAGE")));
        assertFalse(ConfigMonitor.getInstance().isRunning());
        assertFalse(collectorTimer().isRunning());
        // The tray's exit notice may arrive later than the refused exit, so it gets up to 10 s.
        assertTrue(TestSupport.waitFor(() -> TestSupport.trayGot("exit"), 10000));
    }

    static Timer collectorTimer() throws Exception
    {
        // The private timer field is read by reflection, since only its running state is checked.
        Field f = EventCollector.class.getDeclaredField("timer");
        f.setAccessible(true);
        return (Timer) f.get(ObjectFactory.GetEventCollector());
    }
}
