/*
 * Swing table that adds a row for each event pushed through a listener registered with
 * ObjectFactory under "EVENT". The single pane is created lazily by getInstance, and its
 * constructor both builds the view and registers the listener, so no row arrives until getInstance
 * has run once.
 */
package norvatec.ui;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import norvatec.cp.EventStructure;
import norvatec.entity.ObjectFactory;

/**
 * Event table at the bottom of the main window: one row per event the event entity passes to
 * its table listeners, newest on top, with the events of the log replayed first.
 */
public class SIIEventPane extends JScrollPane
{
    private static SIIEventPane thePane = null;

    DefaultTableModel Model = new DefaultTableModel(new Object[] {
            ObjectFactory.getString("EVENT_COMMAND_TIME"),
            ObjectFactory.getString("EVENT_COMMAND_SEVERITY"),
            ObjectFactory.getString("EVENT_COMMAND_DESCRIPTION")}, 0)
    {
        // Rows come only from AddEvent; editing is refused for every cell.
        public boolean isCellEditable(int row, int col)
        {
            return false;
        }
    };
    JTable EventTable = new JTable(Model);

    PropertyChangeListener Listener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent evt)
        {
            // Values other than EventStructure are ignored, so other notifications on the same
            // registration add no row.
            if (evt.getNewValue() instanceof EventStructure)
                AddEvent((EventStructure) evt.getNewValue());
        }
    };

    private SIIEventPane()
    {
        try
        {
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        ObjectFactory.Register(0, "EVENT", Listener);
    }

    private void jbInit() throws Exception
    {
        EventTable.getColumnModel().getColumn(0).setPreferredWidth(130);
        EventTable.getColumnModel().getColumn(1).setPreferredWidth(60);
        EventTable.getColumnModel().getColumn(2).setPreferredWidth(400);
        setPreferredSize(new Dimension(560, 160));
        getViewport().add(EventTable);
    }

    void AddEvent(final EventStructure event)
    {
        // The listener may fire off the event thread; the call is then reposted with invokeLater
        // and returns, so the model is changed only on the event dispatch thread, in arrival
        // order.
        if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable()
            {
                public void run()
                {
                    AddEvent(event);
                }
            });
            return;
        }
        // Time is read as milliseconds since the epoch and formatted with the pattern from the
        // resources; severity is shown as its Integer.
        SimpleDateFormat formatter = new SimpleDateFormat(ObjectFactory.getString("DATE_TIME_FORMAT"));
        Model.insertRow(0, new Object[] {formatter.format(new Date(event.Time)),
                new Integer(event.Severity), event.Description});
    }

    public static SIIEventPane getInstance()
    {
        if (thePane == null)
            thePane = new SIIEventPane();
        return thePane;
    }
}
