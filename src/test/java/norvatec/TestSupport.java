package norvatec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import norvatec.cp.SystemSetting;

/**
 * Shared set-up of the tests. Each test class runs in a JVM of its own with the working directory
 * at the repository root; call setUp() in @BeforeClass before any class of the program is used.
 * It gives the program a settings file and a hardware file of its own in a temporary folder (so the
 * repository's copies stay as they are), and a tray that records the words the program sends.
 */
public class TestSupport
{
    public static File Dir;
    public static File ConfigFile;
    public static File HardwareFile;
    public static File LogFile;
    public static final List<String> TrayWords = new ArrayList<String>();
    static Socket TraySocket;
    /** Set before setUp for a tray that a test starts itself, by startTray. */
    public static boolean TrayLater;

    /**
     * settings: pairs of key and value that replace those of norvatec.properties; popups are off
     * unless a test turns them on.
     */
    public static void setUp(String... settings) throws Exception
    {
        // MouseEvent's first use takes the toolkit lock; first used by a test on the event thread
        // while the toolkit thread handles a mouse crossing, the two wait on each other for ever
        Class.forName("java.awt.event.MouseEvent");
        Dir = Files.createTempDirectory("norvatec").toFile();
        LogFile = new File(Dir, "event.log");
        Properties prop = new Properties();
        InputStream in = new FileInputStream("norvatec.properties");
        prop.load(in);
        in.close();
        prop.setProperty("popup_event_level", "0");
        prop.setProperty("event_logfile", LogFile.getPath());
        for (int i = 0; i < settings.length; i += 2)
            prop.setProperty(settings[i], settings[i + 1]);
        ConfigFile = new File(Dir, "norvatec.properties");
        FileOutputStream out = new FileOutputStream(ConfigFile);
        prop.store(out, null);
        out.close();
        SystemSetting.ConfigFile = ConfigFile.getPath();

        HardwareFile = new File(Dir, "hardware.txt");
        Files.copy(new File("stubs/hardware.txt").toPath(), HardwareFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
        System.setProperty("sicommand.hardware", HardwareFile.getPath());

        if (!TrayLater)
            startTray();
    }

    /**
     * Listens where the tray program would and keeps each word the program sends.
     */
    public static void startTray() throws Exception
    {
        final ServerSocket server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new java.net.InetSocketAddress("localhost", 8190));
        Thread t = new Thread()
        {
            public void run()
            {
                try
                {
                    TraySocket = server.accept();
                    InputStream in = TraySocket.getInputStream();
                    byte[] buf = new byte[256];
                    int n;
                    while ((n = in.read(buf)) > 0)
                    {
                        java.util.regex.Matcher m = java.util.regex.Pattern
                            .compile("event|normal|warning|exit").matcher(new String(buf, 0, n));
                        synchronized (TrayWords)
                        {
                            while (m.find())
                                TrayWords.add(m.group());
                        }
                    }
                }
                catch (Exception e)
                {
                }
            }
        };
        t.setDaemon(true);
        t.start();
    }

    /**
     * Sends a command to the program as the tray program does.
     */
    public static void sendTray(String word) throws Exception
    {
        TraySocket.getOutputStream().write(word.getBytes());
        TraySocket.getOutputStream().flush();
    }

    public static boolean trayGot(String word)
    {
        synchronized (TrayWords)
        {
            return TrayWords.contains(word);
        }
    }

    /**
     * Waits up to timeout ms for the condition, checking it on the event thread.
     */
    public static boolean waitFor(final BooleanSupplier condition, long timeout) throws Exception
    {
        long end = System.currentTimeMillis() + timeout;
        final boolean[] result = new boolean[1];
        do
        {
            SwingUtilities.invokeAndWait(new Runnable()
            {
                public void run()
                {
                    result[0] = condition.getAsBoolean();
                }
            });
            if (result[0])
                return true;
            Thread.sleep(100);
        }
        while (System.currentTimeMillis() < end);
        return false;
    }

    /**
     * True when a row of the event table has the description.
     */
    public static boolean tableHas(String description)
    {
        javax.swing.table.TableModel model = ((javax.swing.JTable) norvatec.ui.SIIEventPane.getInstance().getViewport().getView()).getModel();
        for (int i = 0; i < model.getRowCount(); i++)
            if (description.equals(model.getValueAt(i, 2)))
                return true;
        return false;
    }

    public static void onEdt(Runnable r) throws Exception
    {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * The showing window of that class, or null.
     */
    public static <T extends java.awt.Window> T showing(Class<T> kind)
    {
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (w.isShowing() && kind.isInstance(w))
                return kind.cast(w);
        return null;
    }

    /**
     * Waits for a message box (JOptionPane dialog) to show, answers it with value (e.g.
     * JOptionPane.YES_OPTION), and returns its message.
     */
    public static String answerMessageBox(final int value) throws Exception
    {
        final javax.swing.JOptionPane[] pane = new javax.swing.JOptionPane[1];
        waitFor(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w.isShowing() && w instanceof javax.swing.JDialog
                    && ((javax.swing.JDialog) w).getContentPane().getComponentCount() > 0
                    && ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane)
                    pane[0] = (javax.swing.JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
            return pane[0] != null;
        }, 10000);
        if (pane[0] == null)
            return null;
        onEdt(() -> pane[0].setValue(Integer.valueOf(value)));
        return String.valueOf(pane[0].getMessage());
    }
}
