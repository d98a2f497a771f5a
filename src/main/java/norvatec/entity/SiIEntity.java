/*
 * Base class for entities that pass commands to listeners through two Swing AbstractAction
 * objects, used only as property-change sources. Each instance takes a unique tag from a static
 * counter. That tag is the property name of every event it fires and the key under which
 * AddToTable stores it. SetFWContent and SetUIContent wrap their payloads in FWCommand or
 * UICommand and fire them to the listeners registered on the matching action.
 */
package norvatec.entity;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.AbstractAction;

import norvatec.mp.FWCommand;
import norvatec.mp.UICommand;

public abstract class SiIEntity
{
    /**
     * Shared by all instances; the first entity constructed gets tag 1.
     */
    private static long SeqNo = 0;
    protected long tag;
    protected UpdateUIAction theUIAction;
    protected UpdateFWAction theFWAction;

    public SiIEntity()
    {
        theUIAction = new UpdateUIAction();
        // Pre-increment, so each constructor call takes the next number and no entity gets tag 0.
        tag = ++SeqNo;
        theFWAction = new UpdateFWAction();
    }

    public void AddFWListener(PropertyChangeListener FWListener)
    {
        theFWAction.addPropertyChangeListener(FWListener);
    }

    public void AddToTable(Hashtable table)
    {
        // The key is the tag boxed as a Long, so lookups must use a Long made from GetTag.
        table.put(new Long(tag), this);
    }

    public void AddUIListener(PropertyChangeListener UIListener)
    {
        theUIAction.addPropertyChangeListener(UIListener);
    }

    // Entities must provide a GetName() override.
    public abstract String GetName();

    public long GetTag()
    {
        return tag;
    }

    public void RemoveFWListener(PropertyChangeListener FWListener)
    {
        theFWAction.removePropertyChangeListener(FWListener);
    }

    public void RemoveUIListener(PropertyChangeListener UIListener)
    {
        theUIAction.removePropertyChangeListener(UIListener);
    }

    // When we set the content, it gets SENT to the FW listeners
    public void SetFWContent(Object obj)
    {
        theFWAction.UpdateFW(new FWCommand(obj));
    }

    // When we set the content, it gets SENT to the UI
    public void SetUIContent(int code, Object param)
    {
        theUIAction.UpdateUI(new UICommand(code, param));
    }

    protected class UpdateFWAction extends AbstractAction
    {
        public UpdateFWAction()
        {
            super();
        }

        public void UpdateFW(FWCommand command)
        {
            // With a null old value, AbstractAction does not suppress the event as unchanged, so
            // each call reaches the registered listeners.
            firePropertyChange(Long.toString(tag), null, command);
        }

        /**
         * Left empty because the action serves only to fire property changes.
         */
        public void actionPerformed(ActionEvent e)
        {

        }

    }
    protected class UpdateUIAction extends AbstractAction
    {
        public UpdateUIAction()
        {
            super();
        }

        public void UpdateUI(UICommand command)
        {
            // The old value is whatever the action holds under the tag key; if that equals the new
            // command, AbstractAction suppresses the event.
            firePropertyChange(Long.toString(tag), getValue(Long.toString(tag)), command);
        }

        public void actionPerformed(ActionEvent e)
        {

        }

    }

}
