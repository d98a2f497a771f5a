/*
 * Base tabbed pane for entity views of cards, channels, devices, RAID sets and RAID blocks, each
 * identified by a numeric tag. Every instance owns a PropertyChangeListener that unpacks a
 * UICommand from the event's new value and dispatches add, update or remove to AddDevice, UpdateUI
 * or RemoveDevice. The static Table maps each tag to its panel. The Create methods walk a card
 * down to its channels, devices and RAID sets, adding one panel per entity, and the Delete methods
 * walk the same tree, removing entries and detaching this panel's listener. Table must be assigned
 * before any Create or Delete call.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.Box;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.mp.OperationListener;
import norvatec.mp.UICommand;

public abstract  class SIIEntityPanel 
       extends JTabbedPane 
       implements OperationListener, UIComponentTag
{
	/**
	 * BasePanel is the single tab; ContentPanel fills its centre and BottomPanel its south edge,
	 * which holds a 50-pixel vertical strut.
	 */
	protected JPanel BasePanel = new JPanel();
	protected JPanel ContentPanel = new JPanel();
	protected JPanel BottomPanel = new JPanel();
	protected JPanel ButtonPanel = new JPanel();

    PropertyChangeListener Listener ;

	/**
	 * Shared by all panels and keyed by Long tag; it is never created here, so it must be set
	 * before use.
	 */
	public static Hashtable Table;

	public SIIEntityPanel(String kind,long t)
	{
		Listener = new  PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					 // The new value must be a UICommand or the cast throws; unknown command codes
					 // are ignored.
					 UICommand command =(UICommand)	evt.getNewValue();   
					 switch (command.getCmd() )
					 {
					    case UICommand.UIADD: //add
					    	AddDevice(command.GetParam());
					    	break;
					    case UICommand.UIUPDATE: //update
					    	UpdateUI();
					    	break;
					    case UICommand.UIREMOVE: //delete
					    	RemoveDevice();
					    	break;
						default:
							break;
					}
				}
			};
		// Runs after Listener is built because SetTag registers that listener; calling it earlier
		// would register null.
		SetTag(t);

		this.add(BasePanel,kind);
		BasePanel.setLayout(new BorderLayout());
		BasePanel.add(ContentPanel,BorderLayout.CENTER);

		BasePanel.add(BottomPanel,BorderLayout.SOUTH);
		
		BottomPanel.setLayout(new BorderLayout());
		
		BottomPanel.add(Box.createVerticalStrut(50),
	                BorderLayout.CENTER);
		
	}

	/**
	 * This constructor never calls SetTag, so tag stays 0 and no listener is registered with
	 * ObjectFactory.
	 */
	public SIIEntityPanel(String kind)
	{
		Listener = new  PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent evt)
				{
					 UICommand command =(UICommand)	evt.getNewValue();   
					 switch (command.getCmd() )
					 {
					    case UICommand.UIADD: //add
					    	AddDevice(command.GetParam());
					    	break;
					    case UICommand.UIUPDATE: //update
					    	UpdateUI();
					    	break;
					    case UICommand.UIREMOVE: //delete
					    	RemoveDevice();
					    	break;
						default:
							break;
					}
				}
			};

		this.add(BasePanel,kind);
		BasePanel.setLayout(new BorderLayout());
		BasePanel.add(ContentPanel,BorderLayout.CENTER);
		BasePanel.add(BottomPanel,BorderLayout.SOUTH);
		
		BottomPanel.setLayout(new BorderLayout());
		
		BottomPanel.add(Box.createVerticalStrut(50),
	                BorderLayout.CENTER);
		
	}

	public void AddToTable(Hashtable table)
	{
		// A second panel with the same tag replaces the first in the table.
		table.put(new Long(tag),this);
	}

	protected  void CreateCardPane(CardClass card)
	{
	    // Each new panel files itself under its own tag; children follow in the order channels
	    // with their devices, then the RAID set, then each RAID block.
	    new SIICardPanel(card).AddToTable(Table);   
	    //sub items

	    ArrayList channels=card.GetChannels();
	    ChannelClass channel;

	    for(int i=0,j=channels.size();i<j;i++)
	    {
	    	channel=(ChannelClass)channels.get(i);
	    	CreateChannelPane(channel);
	    }   

	    CreateRAIDSetPane(card);

	    ArrayList raidsets=card.GetRAIDSet();
	    RAIDArraySet raid;
	    for(int i=0,j=raidsets.size();i<j;i++)
	    {
	    	raid=(RAIDArraySet)raidsets.get(i);
	    	CreateRAIDBlockPane(raid);
	    }   
	}

	protected  void CreateChannelPane(ChannelClass channel)
	{
		DeviceClass        device;

		new SIIChannelPanel(channel).AddToTable(Table);
		ArrayList devices=channel.GetDevices();

		for(int i=0;i<devices.size();i++)
		{
			device=(DeviceClass)devices.get(i);
			CreateDevciePane(device);
		}		
	}

	protected void CreateDevciePane(DeviceClass device)
	{
		new SIIDevicePanel(device).AddToTable(Table);
	}

	protected void CreateRAIDBlockPane(RAIDArraySet block)
	{
		new SIIRAIDBlockPanel(block).AddToTable(Table);
	}

	protected void CreateRAIDSetPane(CardClass card)
	{
		new SIIRAIDSetPanel(card).AddToTable(Table);
	}

	/**
	 * Mirrors CreateCardPane, walking the same tree in the same order.
	 */
	protected void DeleteCardPane(CardClass card)
	{
		//delete UI pane bonded to the card
		Table.remove(new Long(card.GetTag()));
		// Detaches this panel's Listener, not one owned by the panel that was stored in the table.
		card.RemoveUIListener(Listener);

		//delete sub items
		   
	    ArrayList channels=card.GetChannels();
	    ChannelClass channel;

	    for(int i=0,j=channels.size();i<j;i++)
	    {
	    	channel=(ChannelClass)channels.get(i);
	    	DeleteChannelPane(channel);
	    }   

	    DeleteRAIDSetPane(card);

	    ArrayList raidsets=card.GetRAIDSet();
	    RAIDArraySet raid;
	    for(int i=0,j=raidsets.size();i<j;i++)
	    {
	    	raid=(RAIDArraySet)raidsets.get(i);
	    	DeleteRAIDBlockPane(raid);
	    }   
	}

	protected void DeleteChannelPane(ChannelClass channel)
	{
		//delete UI pane bonded to the channel
		Table.remove(new Long(channel.GetTag()));
		channel.RemoveUIListener(Listener);
		
		//delete sub items
		DeviceClass        device;
		ArrayList devices=channel.GetDevices();

		for(int i=0;i<devices.size();i++)
		{
			device=(DeviceClass)devices.get(i);
			DeleteDevciePane(device);
		}		
	}

	protected void DeleteDevciePane(DeviceClass device)
	{
		//delete UI pane bonded to the device
		Table.remove(new Long(device.GetTag()));
		device.RemoveUIListener(Listener);
	}

	protected void DeleteRAIDBlockPane(RAIDArraySet block)
	{
		//delete UI pane bonded to the RAID Block
		Table.remove(new Long(block.GetTag()));
		block.RemoveUIListener(Listener);
	}

	/**
	 * The RAID set entry is removed under the negated card tag, e.g. -7 for a card tagged 7; no
	 * listener is detached here.
	 */
	protected void DeleteRAIDSetPane(CardClass card)
	{
		//delete UI pane bonded to the RAID Set
		Table.remove(new Long(-card.GetTag()));
	}

    public PropertyChangeListener GetListener()
    {
    	return Listener;
    }

	/**
	 * Zero until SetTag runs.
	 */
	protected long tag = 0;
	
	protected void SetTag(long value)
	{
		// Only non-negative tags register Listener with ObjectFactory under "UI"; negative tags
		// are stored but get no listener.
		tag = value;

		//add UI listener into the corresponding target
		if(tag>=0)
	    		ObjectFactory.Register(tag,"UI",Listener);
	}

	/**
	 * Returns the tag this panel is keyed under in Table.
	 */
	public long getComponentTag()
	{
		return tag;
	}
}
