/*
 * A static factory builds the whole hardware tree when the class loads and keeps every entity in
 * one table keyed by its tag. CreateComputer asks the firmware how many controllers there are and
 * builds each card in turn: its channels, its devices, its RAID arrays with their member links,
 * its spares, and a GPIO byte written back to the controller. Register, UnRegister and
 * RemoveEntity attach and detach listeners on entities found in that table. Initialize wires the
 * firmware, mail, event and tray handlers; StartEvent calls it and then sends the start notice.
 * checkDeviceAdded rebuilds the tree when the controller count changes.
 */
package norvatec.entity;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;

import norvatec.cp.EmailHandler;
import norvatec.cp.EventHandler;
import norvatec.cp.EventStructure;
import norvatec.cp.FirmwareHandler;
import norvatec.cp.GpioData;
import norvatec.cp.SystemSetting;
import norvatec.cp.TrayIconHandler;
import norvatec.mp.EventCommand;
import norvatec.mp.Messenger;
import norvatec.ui.HardwareTree;
import norvatec.ui.SIIContentAreaPanel;
import norvatec.ui.SIISprintf;

/**
 * Register for notification of entity changes
 * UnRegister for notification of entity changes
 */
public class ObjectFactory
{
    private static EmailHandler EMLHandler;
	private static EventHandler EVTHandler;
	private static FirmwareHandler FWHandler;
	/**
	 * Maps each entity's tag, boxed as a Long, to the entity itself. QueryEntity, Register,
	 * UnRegister and RemoveEntity all look entities up here.
	 */
	private static Hashtable Objects = new Hashtable();
	private static String SystemConfigFile;
	private static Properties SystemSettings;	
	private static TrayIconHandler TrayHandler;

	/**
	 * Set up before theComputer, because static fields start in the order they are written.
	 */
	private static ResourceBundle bundle = ResourceBundle.getBundle("norvatec.resources.norvatec_lang");
	private static EventCollector collector;	
	private static EventEntity event;
    private static MailEntity mail;
    /**
     * Built during class loading, before the static block below runs. So while CreateComputer
     * runs, the handler and entity fields are still null.
     */
    private static Computer theComputer = CreateComputer();
    private static Messenger theMessenger;

    /**
     * Runs after theComputer is built, so it clears the SystemConfigFile that CreateComputer
     * filled in. ResetSystemSettings fills it in again when it is needed.
     */
    static
    {
    	mail = MailEntity.getInstance();
    	event = EventEntity.getInstance();
    	FWHandler = FirmwareHandler.getInstance();
    	EMLHandler = EmailHandler.getInstance();
    	EVTHandler = EventHandler.getInstance();    	
    	theMessenger = Messenger.getInstance();
    	collector = new EventCollector();
    	SystemSettings = null;
    	SystemConfigFile = null;
    	
    }

    /**
     * Files the array set in the table and attaches the firmware handler's listener, as Register
     * does for "FW".
     */
    public static void AddArraySet( RAIDArraySet arrayset )
    {
    	arrayset.AddToTable( Objects );
		arrayset.AddFWListener( FirmwareHandler.getInstance().GetListener() );
    }
    
    public static void AddDevice( DeviceClass dev )
    {
    	dev.AddToTable( Objects );
		dev.AddFWListener( FirmwareHandler.getInstance().GetListener() );
    }

    /**
     * Takes a controller id, not an array index, and only files the new set in the table.
     */
    private static RAIDArraySet CreateArraySet( int ctrllerId )
    {
        RAIDArraySet arrayset = new RAIDArraySet( ctrllerId );
        arrayset.AddToTable( Objects );
        return arrayset;
    }

    /**
     * Builds the tree in a fixed order because each step needs the one before it. Controller info
     * sets ChannelCount and TargetsPerChannel, which size the channel and device arrays. Device
     * info fills PathId, which picks each device's channel. The arrays' member DevIdx values index
     * the device array.
     */
    private static CardClass CreateCard( int idxCard )
    {
        CardClass card = new CardClass( idxCard );
        ChannelClass[] channel = null;
        DeviceClass[] device = null;
        RAIDArraySet[] arrayset = null;

		// GPIO byte being built: the low four bits mark channels with devices, the high four start
		// set. A member with memState 2 clears the high bit of its channel. For example, devices
		// on channels 0 and 1 give 0xf0|0x01|0x02 = 0xf3, and a state-2 member on channel 0 then
		// clears 0x10, leaving 0xe3.
		int gpioData = 0xf0;
		
		FirmwareHandler.getDriverVersion( idxCard, card.DriverVersion );
        FirmwareHandler.getCtrlrInfo( idxCard, card );
        FirmwareHandler.GpioControl( idxCard, (byte)1, (byte)-1 );
        	
        /* Get Channel Info */
        channel = new ChannelClass[card.ChannelCount];
    
        for (int jj=0; jj<card.ChannelCount; jj++)
        	channel[jj] = CreateChannel( jj );

        FirmwareHandler.getChannelInfo( idxCard, channel );
        
        /* Get Device Info */
        int DevCount = card.TargetsPerChannel * card.ChannelCount;
        device = new DeviceClass[DevCount];

        for(int ii=0; ii<DevCount; ii++)
            device[ii] = CreateDevice( ii );
        
        FirmwareHandler.getDeviceInfo( idxCard, device );

        /* Add devices to channel */
        int chan;
        // Runs over every device slot, TargetsPerChannel times ChannelCount of them, and every
        // PathId must be below ChannelCount or channel[chan] goes out of bounds.
        for (int jj=0; jj<DevCount; jj++)
        {
        	device[jj].ControllerId = card.getCardIndex();
 			device[jj].card = card;
			chan = device[jj].PathId;
            channel[chan].AddDeviceOnChannel( device[jj] );
            
		    // Change gpioData
		    gpioData |= (1<<chan);
        }

        /* Add channels to card */
        for (int jj=0; jj<card.ChannelCount; jj++)
            card.AddChannelOnCard( channel[jj] );

		// Get Rio Driver Version
		FirmwareHandler.getRioDriverVersion( idxCard, card.getVersion() );
		    
        // Array sets come back in the firmware's order, and position jj is passed as the array
        // index to rioArrayIdentify, so the list order matters.
        ArrayList arys = FirmwareHandler.rioArrayInfo( idxCard );
        if( arys.size() > 0 )
        {
        	int ii, jj;
        	
        	RioArrayAssociateDevice associate = RioArrayAssociateDevice.getInstance();
        	
        	arrayset = new RAIDArraySet[arys.size()];
        	for (ii = 0; ii < arrayset.length; ii++)
        	{
        		arrayset[ii] = (RAIDArraySet)arys.get(ii);
        	}

            for (jj = 0; jj < arrayset.length; jj++)
            {
            	arrayset[jj].AddToTable(Objects);
                FirmwareHandler.rioArrayIdentify(idxCard, jj, arrayset[jj]);
                
                /* Add arrays to card */
                card.AddRAIDSetOnCard(arrayset[jj]);

                /* Add member device to array */
                RioArrayMemberClass[] members = arrayset[jj].getArrayBlock().members;
                for (ii = 0; ii < members.length; ii++)
                {
                		// add to device table
                		associate.AddAssociation(arrayset[jj], device[members[ii].DevIdx]);
                	if (members[ii].memState == 2)
                	{
                    	chan = device[members[ii].DevIdx].PathId;
                    	gpioData &= ~(1 << (chan + 4));
                	}
                }
            }
        }
		
     	FirmwareHandler.rioSpareInfo(card);
		/* Add spare device to array */
		int[] spares = card.SpareDevIdx;
		// SpareDevIdx is filled by rioSpareInfo; when it is null no device is marked as a spare.
		if( spares != null )
		{
		    /* Get spare devices */
		    for (int ii = 0; ii < spares.length; ii++)
		    {
		        device[spares[ii]].IsSpare = true;
		    }
		}				

        card.AddToTable( Objects );
		
		GpioData gpioStruct = new GpioData();
		gpioStruct.Data = (byte)gpioData;
		// Writes the combined byte after all arrays are read, so member states have already
		// cleared their bits.
		FirmwareHandler.GpioRW( idxCard, (byte)1, gpioStruct );
	
		return card;
    }

    private static ChannelClass CreateChannel( int idxChan )
    {
        ChannelClass channel = new ChannelClass( idxChan );
        channel.AddToTable( Objects );
        
        return channel;
    }

    /**
     * If the host name cannot be read, the computer is built with no name. A missing or unreadable
     * properties file only leaves the GUI version unset. Controllers are numbered from 1, so card
     * i sits at list position i-1, the position RAIDArraySet.GetDevices relies on.
     */
    public static Computer CreateComputer()
    {
        if( SystemConfigFile == null )
            SystemConfigFile = SystemSetting.ConfigFile;

        Computer computer;
        try 
        {
            computer = new Computer( InetAddress.getLocalHost().getHostName() );
        }
        catch( UnknownHostException uhe )
        {
            computer = new Computer();

            System.err.println( "UnknowHost Exception." );
        }
        catch( SecurityException se )
        {
            computer = new Computer();

            System.err.println( "Security Exception." );
        }
    
        computer.SetOSName( FirmwareHandler.GetOSName() );
        computer.SetOSVerion( System.getProperty("os.version") );

        File file = new File(SystemConfigFile);
        FileInputStream in;
        try 
        {
            in = new FileInputStream( file );

            Properties prop = new Properties();
            prop.load( in ); 
            in.close();
                    
            computer.SetGUIVersion( prop.getProperty( "Major_Version" ), prop.getProperty( "Minor_Version" ) );
        }
        catch( FileNotFoundException fe )
        {
            System.err.println( "Configuration file norvatec.properties was not found." );
        }
        catch( IOException ioe )
        {
            System.err.println( "IOException occurred during loading system properties." );
        }
        
        int count = FirmwareHandler.getCntrlsCount();
        if (count >= 1)
        {
            for (int i = 1; i <= count; i++)
            {
                CardClass card = CreateCard (i);
                if (card != null)
                {
                	computer.AddCardOnBoard (card);
                }
            }
        }

        computer.AddToTable( Objects );        
        
        return computer;
    }
    
    private static DeviceClass CreateDevice( int idxDev )
    {
        DeviceClass device = new DeviceClass( idxDev );
        device.AddToTable( Objects );

        return device;
    }

	/**
	 * The time stamp uses the year.month.day 'at' hour:minute:second pattern. The rest is the
	 * computer's own configuration text.
	 */
	public static String GetConfiguration()
	{
		SimpleDateFormat formatter = new SimpleDateFormat( "yyyy.MM.dd 'at' HH:mm:ss" );
		String FmtInfo = "SATARaid Configuration Information.            %s\n\n\n%s";
		Object[] ArgInfo = { formatter.format( new Date(System.currentTimeMillis()) ), theComputer.GetConfiguration() };

		return SIISprintf.sprintf( FmtInfo, ArgInfo );
	}

	public static EventCollector GetEventCollector()
	{
	    return collector;
	}
	
	public static EventEntity GetEventEntity()
	{
		return event;
	}

	public static EventHandler GetEventHandler()
	{
		return EVTHandler;
	}

    public static FirmwareHandler GetFWHandler()
    {
        return FWHandler;
    }

    public static MailEntity GetMailEntity()
    {
            return mail;
    }
    
    public static EmailHandler GetMailHandler()
    {
    	return EMLHandler;
    }
			
	public static Messenger GetMessenger()
	{
		return theMessenger;
	}
	
	/**
	 * Loads the settings again whenever the table is empty, so a missing or empty file makes every
	 * call try to read it once more.
	 */
	public static Properties GetSystemSettings()
    {
        if( SystemSettings==null )
        {
                SystemSettings = new Properties();
        }

        if( SystemSettings.isEmpty() )
        {
            ResetSystemSettings();
        }

        return SystemSettings;
	}
	
	/**
	 * Connects the firmware, mail, event and tray icon handlers
	 * to the entities.
	 */
    public static void Initialize()
    {
        ObjectFactory.Register( 0, "FW", FWHandler.GetListener() );
        mail.AddMailListener( EMLHandler.GetListener() );
        event.AddMailListener( EMLHandler.GetListener() );
        /* add event consumes to event entity */
        event.AddEventListener(EVTHandler.GetListener());
        if(!SystemSetting.LinuxOS)
        {
        	TrayHandler = TrayIconHandler.getInstance();
            event.AddTrayIconListener(TrayHandler.GetListener());        	
        }
        else
        {
        	System.out.println("bypassing tray creation");
        }
    }
    
    public static Computer QueryComputer()
    {
        return theComputer;
    }

    public static SiIEntity QueryEntity(long tag)
    {
        return(SiIEntity)Objects.get( new Long(tag) );
    }

    /**
     * Returns without effect for a null type or listener, or while the table is empty. "FW"
     * attaches the listener to every entity now in the table and ignores the tag. "UI" needs a tag
     * that is present, or the lookup gives null and the call fails. "EVENT" goes to the event
     * entity and ignores the tag. Any other type does nothing.
     */
    public static void Register( long ObjTag, String ObjType, PropertyChangeListener MyListener )
    {
        if( ObjType == null )
            return;
        if( MyListener == null )
            return;
        if( Objects.size() == 0 )
            return;

        if( ObjType.equals("FW") )
        {
            Object[] entities = Objects.values().toArray();
            for (int i = 0; i < entities.length; i++)
            {
                SiIEntity entity = (SiIEntity)entities[i];
                entity.AddFWListener( MyListener );
            }			
            
            return;
        }
        if( ObjType.equals("UI") )
        {
            SiIEntity entity = (SiIEntity)Objects.get( new Long(ObjTag) );
            entity.AddUIListener( MyListener );
        }
        if( ObjType.equals("EVENT") )
        {
            event.AddEventTableListener( MyListener );
        }
    }
	
	/**
	 * Removes the entity from the table and from the firmware handler, so polling and Register no
	 * longer reach it.
	 */
	public static void RemoveEntity(SiIEntity entity)
	{
		Objects.remove(new Long(entity.GetTag()));
		entity.RemoveFWListener(FirmwareHandler.getInstance().GetListener());
	}

    /**
     * Clears the shared table first, so a failed open or read leaves it empty rather than stale.
     */
    private static void ResetSystemSettings()
    {
        FileInputStream in = null;

        if( SystemConfigFile ==null )
        {
            SystemConfigFile = SystemSetting.ConfigFile;
        }

        SystemSettings.clear();

        try 
        {
            in = new FileInputStream(SystemConfigFile);
        } 
        catch (FileNotFoundException fe) 
        {
            System.err.println( "Unable to open file: " + SystemConfigFile ); 
            return;
        }

        try 
        {
            SystemSettings.load(in);
            in.close();
        } 
        catch (IOException ioe) 
        {
            System.err.println( "Error occured for reading norvatec setting properties from file " + SystemConfigFile ); 
            return;
        }
    }
	
	/**
	 * StartEvent() initializes the listeners and passes the start
	 * event to the messenger.
	 */
	public static void StartEvent()
	{
		EventStructure event = new EventStructure();
		event.Severity = EventCommand.INFORMATIONLEVEL;
		event.Time = System.currentTimeMillis();
		event.Description = getString( "NORVATEC_START_MESSAGE" );
		
		Initialize();
		
		ObjectFactory.GetMessenger().HandleEvent(EventCommand.SENDNOTIFICATION, event);
	}
	
    /**
     * A negative tag is ignored; any other tag must be in the table, or the lookup gives null and
     * the call fails.
     */
    public static void UnRegister( long ObjTag, PropertyChangeListener MyListener )
    {
        if( MyListener == null )
            return;
        if( Objects.size() == 0 )
            return;
        if( ObjTag < 0 )
            return;

        SiIEntity entity = (SiIEntity)Objects.get( new Long(ObjTag) );
        entity.RemoveUIListener( MyListener );
    }   
    
    /**
     * Compares only how many controllers there are. A swap that keeps the count the same is not
     * rebuilt.
     */
    public static void checkDeviceAdded()
    {
    	int count = FirmwareHandler.getCntrlsCount();

        if (count != theComputer.GetCards().size()){
        	theComputer.clearCards();
        	// The table and the array links are cleared together so neither keeps entities from
        	// the old tree. The same Computer object is filed again, and firmware listeners are
        	// attached to the new entities before the tree and content views refresh.
        	Objects.clear();
        	RioArrayAssociateDevice.getInstance().clearAssociations();
            if (count >= 1)
            {
                for (int i = 1; i <= count; i++)
                {
                    CardClass card = CreateCard (i);
                    if (card != null)
                    {
                    	theComputer.AddCardOnBoard (card);
                    }
                }
            }

            theComputer.AddToTable( Objects );        

            ObjectFactory.Register( 0, "FW", FWHandler.GetListener() );

            HardwareTree.getInstance().refresh();
	        SIIContentAreaPanel.getInstance().refresh();
    	}
    }
    
    public static String getString( String key )
    {
    	// Placeholder returned when the key is missing from the bundle.
    	String value = "*****";
    	
    	try
    	{
    		value = bundle.getString( key );
    	}
    	catch( MissingResourceException e )
    	{
    		System.out.println( "java.util.MissingResourceException: Couldn't find value for: " + key );
    	}
    	
    	return value;
    }
    /**
     * Tests bit 0 of Flags; for example, Flags 3 gives true here and in isSlavePresent.
     */
    private static boolean isMasterPresent( int Flags )
    {
    	return( ( Flags & 1 ) != 0 );
    }
    /**
     * Tests bit 1 of Flags (value 2).
     */
    private static boolean isSlavePresent( int Flags )
    {
    	return( ( Flags & 2 ) != 0 );
    }
}
