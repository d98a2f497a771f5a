/*
 * A single shared mail entity turns mail requests from the user interface into EmailCommand
 * objects and publishes each one through a private Swing action's property-change support.
 * Listeners attached with AddMailListener hear about each command as the "email" value of that
 * action, so they must be added before UISend or UISet are called. AddToTable files the entity in
 * a caller's table under a tag taken from the clock at construction.
 */
package norvatec.entity;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;
import java.util.Hashtable;

import javax.swing.AbstractAction;

import norvatec.mp.EmailCommand;

public class MailEntity
{
    /**
     * Creation time in milliseconds, used as the Long key in AddToTable; with one instance it
     * names that instance.
     */
    private long tag = System.currentTimeMillis();
    private static MailEntity theEntity = null;

    /**
     * Used only for the property-change support that AbstractAction carries; HandleMail is the
     * only thing that sets values on it.
     */
    protected MailAction theMailAction = new MailAction();		

    private MailEntity()
    {
    }

    public void AddMailListener( PropertyChangeListener Listener )
    {
	this.theMailAction.addPropertyChangeListener( Listener );
    }

    /**
     * The key is a new Long of the tag, so later lookups must box the same tag value to find this
     * entity.
     */
    public void AddToTable( Hashtable table )
    {
	table.put( new Long( tag ), this );
    }

    /**
     * Precondition: a non-empty setting array needs at least three slots, read as server, address
     * and subject in that order; null slots are just left out of the map. A null or empty array
     * sends the command with no settings attached.
     */
    public void UISend( String[] setting, String content )
    {
        EmailCommand command = new EmailCommand(EmailCommand.UISENDMAIL, content);
        if((setting != null)&&(setting.length > 0)){
            Hashtable set = new Hashtable();
            if(setting[0] != null){
                set.put("smtp_server", setting[0]);
            }
            if(setting[1] != null){
                set.put("email_address", setting[1]);
            }
            if(setting[2] != null){
                set.put("email_subject", setting[2]);
            }
            command.PutSetting(set);
        }
	this.theMailAction.HandleMail( command );
    }

    public void UISet()
    {
	EmailCommand command = new EmailCommand( EmailCommand.UIPUTMAILSETTING );
	this.theMailAction.HandleMail( command );
    }

    /**
     * Built lazily on the first call and reused afterward, so every caller shares one action and
     * one listener list.
     */
    public static MailEntity getInstance()
    {
	if( theEntity == null )
        {
	    theEntity = new MailEntity();
        }
	return theEntity;
    }

    public long getTag()
    {
	return this.tag;
    }

    private class MailAction extends AbstractAction
    {
	public MailAction()
        {
        }

	public void actionPerformed( ActionEvent e )
        {
        }

	/**
	 * Storing the command under "email" makes AbstractAction fire a property change carrying it as
	 * the new value, which is how the command reaches the listeners.
	 */
	public void HandleMail( EmailCommand command )
        {
	    this.putValue( "email", command );
        }
    }
}
