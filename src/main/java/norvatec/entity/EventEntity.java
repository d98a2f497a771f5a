/*
 * Routes event commands to the parts that show, log, mail or signal them, through one shared
 * instance from getInstance. Each route is a Swing AbstractAction whose handler stores a value
 * with putValue, which reaches the PropertyChangeListeners added through the matching Add*Listener
 * method. HandleEvent picks the routes by command type, and the table and tray routes read their
 * level thresholds from the system settings on every call. Adding a table listener also replays
 * the events recorded in the log file.
 */
package norvatec.entity;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.AbstractAction;

import norvatec.cp.EventStructure;
import norvatec.cp.SystemSetting;
import norvatec.cp.TrayIconHandler;
import norvatec.mp.EmailCommand;
import norvatec.mp.EventCommand;

public class EventEntity {
    /**
     * Creation time in milliseconds, used by AddToTable as the key for this instance.
     */
    private long tag = System.currentTimeMillis();
    private static EventEntity theEntity = null;
    protected EventAction theEventAction = new EventAction();
    protected EventTableAction theEventTableAction;
    protected EventMailAction theMailAction = new EventMailAction();
    protected TrayIconEventAction theTrayIconAction;

    private EventEntity() {
        theEventTableAction = new EventTableAction();
        theTrayIconAction = new TrayIconEventAction();
    }

    public void AddEventListener(PropertyChangeListener Listener) {
        theEventAction.addPropertyChangeListener(Listener);
    }

    /**
     * Each call replays the whole log file, so listeners added earlier receive those entries
     * again.
     */
    public void AddEventTableListener(PropertyChangeListener Listener) {
        theEventTableAction.addPropertyChangeListener(Listener);
        ShowPreviousSessions();
    }

    public void AddMailListener(PropertyChangeListener Listener) {
        theMailAction.addPropertyChangeListener(Listener);
    }

    public void AddToTable(Hashtable table) {
        table.put(new Long(tag), this);
    }

    public void AddTrayIconListener(PropertyChangeListener Listener) {
        theTrayIconAction.addPropertyChangeListener(Listener);
    }

    /**
     * EXIT, SETNORMAL and SETWARNING return early. Every other command reaches the generic event
     * route, and SENDNOTIFICATION first goes to the table and mail routes and, off Linux, to the
     * tray.
     */
    public void HandleEvent(EventCommand command) {
        if (command.getCmd() == EventCommand.EXIT) {
            if (!SystemSetting.LinuxOS) {
                TrayIconHandler.getInstance().cleanup();
            }
            // The close notice goes only to the generic event route, never to the table, mail or
            // tray routes.
            EventCommand cmdClose = new EventCommand(EventCommand.SENDNOTIFICATION);
            EventStructure closeEvent = new EventStructure();
            closeEvent.Severity = EventCommand.INFORMATIONLEVEL;
            closeEvent.Time = System.currentTimeMillis();
            closeEvent.Description = ObjectFactory.getString("NORVATEC_CLOSE_MESSAGE");
            cmdClose.SetContent(closeEvent);
            theEventAction.HandleEvent(cmdClose);
            return;
        }
        if (command.getCmd() == EventCommand.SETNORMAL) {
            if (!SystemSetting.LinuxOS) {
                TrayIconHandler.getInstance().setnormal();
            }
            return;
        }

        if (command.getCmd() == EventCommand.SETWARNING) {
            if (!SystemSetting.LinuxOS) {
                TrayIconHandler.getInstance().setwarning();
            }
            return;
        }

        if (command.getCmd() == EventCommand.SENDNOTIFICATION) {
            theEventTableAction.HandleEvent(command);
            theMailAction.HandleMail(command);
            if (!SystemSetting.LinuxOS) {
                theTrayIconAction.HandleEvent(command);
            }
        }
        theEventAction.HandleEvent(command);
    }

    /**
     * Reads the log named by the event_logfile setting as UTF-16LE, stepping past a leading FF FE
     * byte-order mark when present. Otherwise the stream is reopened so that the first two bytes
     * are not lost.
     */
    private void ShowPreviousSessions() {
        String Logfile = ObjectFactory.GetSystemSettings().getProperty("event_logfile", "");
        if (Logfile == null || Logfile.length() == 0)
            return;
        FileInputStream in;
        try {
            in = new FileInputStream(Logfile);
            if (in.read() == 0xff && in.read() == 0xfe) {
                //utf-16
            } else {
                in.close();
                in = new FileInputStream(Logfile);
            }
        } catch (Exception e1) {
            System.out.println("Unable to open file: " + Logfile);
            return;
        }
        InputStreamReader reader;
        BufferedReader br;
        try {
            reader = new InputStreamReader(in, "UTF-16LE");
            br = new BufferedReader(reader);
        } catch (IOException e2) {
            System.out.println("Unable to read file: " + Logfile);
            return;
        }
        String str;
        try {
            // A line is used only if it holds, in order, Time, a colon, Controller, Severity, a
            // colon, a space, Description and a colon, as in "Time: <stamp> Controller 0 Severity:
            // 2 Description: text". Lines missing any part are skipped.
            while (br.ready()) {
                str = br.readLine();
                if (str == null)
                    break;
                int j = 0;
                int i = 0;
                if ((i = str.indexOf("Time", i)) == -1)
                    continue;
                if ((j = str.indexOf(":", i)) == -1)
                    continue;
                // j + 2 skips the colon and the one space after it.
                i = j + 2;
                if ((i = str.indexOf("Controller", i)) == -1)
                    continue;
                String tm = str.substring(j + 2, i).trim();
                if ((i = str.indexOf("Severity", i)) == -1)
                    continue;
                if ((j = str.indexOf(":", i)) == -1)
                    continue;
                i = j + 2;
                if ((i = str.indexOf(" ", i)) == -1)
                    continue;
                String sev = str.substring(j + 2, i).trim();
                if ((i = str.indexOf("Description", i)) == -1)
                    continue;
                if ((j = str.indexOf(":", i)) == -1)
                    continue;
                String des = str.substring(j + 2).trim();
                EventStructure event = new EventStructure();
                // A non-numeric severity or a time not matching DATE_TIME_FORMAT throws, and the
                // catch then ends the whole replay rather than skipping that line.
                event.Severity = Integer.parseInt(sev);
                SimpleDateFormat formatter = new SimpleDateFormat(ObjectFactory.getString("DATE_TIME_FORMAT"));
                event.Time = formatter.parse(tm).getTime();
                event.Description = des;
                EventCommand command = new EventCommand(EventCommand.SENDNOTIFICATION);
                command.SetContent(event);
                // Replayed entries go only to the table route, so they are level-filtered but
                // never mailed, put in the tray or sent to event listeners.
                theEventTableAction.HandleEvent(command);
            }
            in.close();
            reader.close();
            br.close();
        } catch (Exception e3) {
            e3.printStackTrace();
            try {
                br.close();
            } catch (IOException e4) {
            }
        }
    }

    /**
     * Creates the single instance on the first call. The constructor is private, so every caller
     * shares this one set of actions.
     */
    public static EventEntity getInstance() {
        if (theEntity == null)
            theEntity = new EventEntity();
        return theEntity;
    }

    public long getTag() {
        return tag;
    }

    private class TrayIconEventAction extends AbstractAction {
        public TrayIconEventAction() {
        }

        /**
         * A level of 0, or an empty, missing or non-numeric setting, disables tray events. The
         * whole command is passed on, not only its content.
         */
        public void HandleEvent(EventCommand command) {
            Properties Prop = SystemSetting.GetSystemSetting();
            int TrayIcon_Level = 0;
            String value;
            value = Prop.getProperty("trayicon_event_level", "0");
            if (!value.matches("[0-9]+")) {
                value = "0";
            }
            TrayIcon_Level = Integer.parseInt(value);
            if (TrayIcon_Level == EventCommand.DISABLEDLEVEL)
                return;
            if (command.GetEventLevel() >= TrayIcon_Level) {
                // This action's "table" key is separate from the table route's key of the same
                // name, since each AbstractAction keeps its own values.
                putValue("table", command);
                return;
            }
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    private class EventTableAction extends AbstractAction {
        public EventTableAction() {
        }

        public void HandleEvent(EventCommand command) {
            Properties Prop = SystemSetting.GetSystemSetting();
            int Event_Table_Level = 0;
            String value;
            value = Prop.getProperty("event_table_level", "0");
            if (!value.matches("[0-9]+")) {
                value = "0";
            }
            // A digit string too long for an int makes parseInt throw NumberFormatException out to
            // the caller.
            Event_Table_Level = Integer.parseInt(value);
            if (Event_Table_Level == EventCommand.DISABLEDLEVEL)
                return;
            // With a threshold of 2, a level-3 event is posted and a level-1 event is dropped.
            // Only the content is posted, not the command.
            if (command.GetEventLevel() >= Event_Table_Level) {
                putValue("table", command.GetContent());
                return;
            }
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    private class EventMailAction extends AbstractAction {
        public EventMailAction() {
        }

        /**
         * No level check happens here; the level travels on the mail command, and every
         * notification is posted.
         */
        public void HandleMail(EventCommand command) {
            EmailCommand mail = new EmailCommand(EmailCommand.FWSENDMAIL, command.GetStrContent());

            mail.SetLevel(command.GetEventLevel());
            putValue("email", mail);
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    private class EventAction extends AbstractAction {
        public EventAction() {
        }

        /**
         * putValue fires a property change only when the new value differs from the stored one, so
         * posting the same command object twice is announced once.
         */
        public void HandleEvent(EventCommand command) {
            putValue("event", command);
        }

        public void actionPerformed(ActionEvent e) {
        }
    }
}
