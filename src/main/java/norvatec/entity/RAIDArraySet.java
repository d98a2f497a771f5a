/*
 * An entity for one RAID set on a controller. It joins a block record (type, stripe size, state,
 * members, spare) with an identify record (index, name, capacity, meta version, SMART). Most
 * getters pass straight to one of the two. GetConfiguration builds a text report, and GetDevices
 * turns member device indexes into device objects through the computer that ObjectFactory holds.
 * getRaidKey gives the "controller:index" key used by RioArrayAssociateDevice.
 */
package norvatec.entity;

import java.util.ArrayList;

import norvatec.ui.SIISprintf;

public class RAIDArraySet extends SiIEntity
{
    private RioArrayBlockClass ArrayBlock;
    private RioIdentifyClass ArrayIdentify;
    /**
     * Controller number counted from 1, as ObjectFactory gives it; GetDevices subtracts 1 to find
     * the card.
     */
    public int ControllerId;

    public RAIDArraySet( int ctrller )
    {
    	ControllerId = ctrller;
        ArrayBlock = new RioArrayBlockClass( this );
        ArrayIdentify = new RioIdentifyClass( ctrller );
    }

    /**
     * The values must be added in the same order as the placeholders. Array type 1 adds stripe
     * size, 2 adds rebuild rate, 3 adds both, and any other type adds neither. For type 3 that
     * gives 10 base values, 2 extra and 4 trailing, 16 in all.
     */
    public String GetConfiguration()
    {
		String fmtSet = "        Set number %d information -\n"
						+ "                Set name                %s\n"
						+ "                Set type                %s\n"
						+ "                Set state               %s\n"
						+ "                Set location            %s\n"
						+ "                Meta version            %s\n"
						+ "                Capacity                %s\n"
						+ "                SMART Support           %s\n"
						+ "                SMART Enabled           %s\n"
						+ "                SMART Status            %s\n";
						
		ArrayList values = new ArrayList();
		
		values.add( new Integer( ArrayIdentify.arrayIdx ) );
		values.add( GetName() );
		values.add( getRaidType() );
		values.add( getState() );   	
		values.add( getLocation() );
		values.add( getMetaVer() );
		values.add( getCapacity() );
		values.add( GetSmartSupport() );
		values.add( GetSmartEnable() );
		values.add( GetSmartStatus() );

		if( ArrayBlock.arrayType == 1 )
		{
			fmtSet += "                Stripe size             %d Bytes\n";
			values.add( new Long( ArrayBlock.stripeSize ) );
		}
		else if( ArrayBlock.arrayType == 2 )
		{
			fmtSet += "                Rebuild rate            %d\n";
			values.add( new Integer( ArrayBlock.GetRebuildRate() ) );
	    }
		else if( ArrayBlock.arrayType == 3 )
		{
			fmtSet += "                Stripe size             %d Bytes\n"
					+ "                Rebuild rate            %d\n";
			values.add( new Long( ArrayBlock.stripeSize ) );
			values.add( new Integer( ArrayBlock.GetRebuildRate() ) );
	    }

		fmtSet += "                Hot Spare               %s\n"
					 + "                Members count           %s\n"
					 + "\n"
					 + "%s"
					 + "%s";
			
		// The member block's text and then the identify text fill the last two %s slots, after the
		// spare flag and member count.
		String MbrConfig = ArrayBlock.GetConfiguration();

		values.add( getSpareEnable()? "Yes" : "No" );
		values.add( getMemberCount() );
		values.add( MbrConfig );
		values.add( ArrayIdentify.GetConfiguration() );

		return SIISprintf.sprintf( fmtSet, values.toArray() );
	}

    /**
     * Keeps the order of the members and matches each to the card device with the same
     * DeviceIndex. A member with no match is left out, so the list can be shorter than the member
     * array. The card list must hold card n at position n-1.
     */
    public ArrayList GetDevices()
    {
    	Computer computer = ObjectFactory.QueryComputer();
    	ArrayList cards = computer.GetCards();
    	CardClass card = (CardClass)cards.get( ControllerId - 1 );
    	ArrayList devs = card.GetDevices();
    	
    	ArrayList memberDevices = new ArrayList();
    	RioArrayMemberClass[] members = ArrayBlock.members;
	    for (int k = 0; k < members.length; k++)
	    {
	        for (int i = 0; i < devs.size(); i++)
	        {
	        	if (( (DeviceClass)devs.get( i )).DeviceIndex == members[k].DevIdx)
	            {
	        		memberDevices.add( devs.get( i ) );
	                break;
	            }
	        }
	    }    	 
	   	
	   	return memberDevices;
    }
	
	public String GetMode()
	{
		return ArrayIdentify.GetMode();
	}
	
    /**
     * Reports the firmware name "SiI RAID 0+1 Set" as "SiI RAID 10 Set"; every other name is
     * returned as it is.
     */
    public String GetName()
    {
    	String name = ArrayIdentify.getName();
    	if( name.equals( "SiI RAID 0+1 Set" ) )
    	{
    		name = "SiI RAID 10 Set";
    	}
    	
		return name;
    }

    public String GetSmartEnable()
    {
        return ArrayIdentify.GetSmartEnable();
    }

    public String GetSmartStatus()
    {
        return ArrayIdentify.GetSmartStatus();
    }

    public String GetSmartSupport()
    {
        return ArrayIdentify.GetSmartSupport();
    }

    /**
     * Copies the controller id and lets each record copy the other set's contents into itself.
     */
    public void assign( RAIDArraySet array )
    {
    	ControllerId = array.ControllerId;
    	this.ArrayBlock.assign( array.ArrayBlock );
    	this.ArrayIdentify.assign( array.ArrayIdentify );
    }
    
    /**
     * Casts without a type check, and compares the controller id and both records field by field.
     */
    public boolean equals( Object o )
    {
    	RAIDArraySet array = (RAIDArraySet)o;
    	return ( this.ControllerId==array.ControllerId &&
    					   this.ArrayBlock.equals( array.ArrayBlock ) &&
    					   this.ArrayIdentify.equals( array.ArrayIdentify ) );
    }
    
    public RioArrayBlockClass getArrayBlock() { return this.ArrayBlock; }
    public int getArrayIndex() { return this.ArrayIdentify.arrayIdx; }
    
    public String getCapacity() { return ArrayIdentify.getCapacity(); }

    public int getControllerId() { return this.ControllerId; }

    public RioIdentifyClass getIdentify() { return ArrayIdentify; }

    public String getLocation() { return ArrayBlock.getLocation(); }
    
    public String getMemberCount() { return ArrayBlock.getMemberCount(); }
  	
    public String getMetaVer() { return ArrayIdentify.getMetaVer(); }
    
	/**
	 * For example, controller 1 with array index 0 gives "1:0". Equal keys share one entry in the
	 * association tables.
	 */
	public String getRaidKey() { return ""+ControllerId+":"+ArrayIdentify.arrayIdx; }

    public String getRaidType() { return ArrayBlock.getRaidType(); }

    public int getRebuildRate() { return ArrayBlock.GetRebuildRate(); }

    public boolean getSpareEnable() { return ArrayBlock.getSpareEnable(); }

    public String getState() { return ArrayBlock.getState(); }
 }
