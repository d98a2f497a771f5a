/*
 * A single shared two-way index between RAID sets and their member devices. devicetable maps a
 * device key to its array; arraytable maps an array's raid key to an array of its devices. Adding
 * and removing replace the stored array with a new copy instead of changing it in place.
 * clearAssociations empties both when ObjectFactory rebuilds the tree.
 */
package norvatec.entity;

import java.util.Hashtable;

public class RioArrayAssociateDevice
{
	Hashtable arraytable = new Hashtable();
	Hashtable devicetable = new Hashtable();

	private static RioArrayAssociateDevice theAssociation = null;

	private RioArrayAssociateDevice()
	{	
	}

	/**
	 * Null arguments are ignored. Adding the same device twice lists it twice. Moving it to
	 * another array updates devicetable but leaves it in the first array's list.
	 */
	public void AddAssociation( RAIDArraySet array, DeviceClass device )
	{
		if (array==null || device==null)
		{
			return;
		}

		this.devicetable.put(  device.getDeviceKey(), array );

		DeviceClass[] devs;
		Object dary = this.arraytable.get( array.getRaidKey() );
		if( dary==null )
		{
			devs = new DeviceClass[1];
			devs[0] = device;
			this.arraytable.put( array.getRaidKey(), devs );
		}
		else
		{
			devs = (DeviceClass[])dary;
			DeviceClass[] newdevs = new DeviceClass[devs.length+1];			
			System.arraycopy( devs, 0, newdevs, 0, devs.length );
			newdevs[devs.length] = device;
			this.arraytable.put( array.getRaidKey(), newdevs );
		}
	}

	public RAIDArraySet QueryArray( DeviceClass device )
	{
		return( RAIDArraySet )this.devicetable.get( device.getDeviceKey() );
	}

	public DeviceClass[] QueryDevice( RAIDArraySet array )
	{
		return( DeviceClass[] )this.arraytable.get( array.getRaidKey() );
	}

	//remove entry for a Physical disk
	public void RemoveAssociation(DeviceClass device)
	{
		RAIDArraySet array = QueryArray( device );
		DeviceClass[] devs;
		// A device in no array has nothing to remove but its own entry.
		Object dary = array==null ? null : this.arraytable.get( array.getRaidKey() );
		if( dary!=null )
		{
			devs = (DeviceClass[])dary;
			int index=-1;
			for (int i=0; i<devs.length; i++)
			{
				if (devs[i]==device)
				{
					index = i;
					break;
				}
			}
			if (index>=0)
			{
				this.arraytable.remove( array.getRaidKey() );
				if (devs.length>1)
				{
					DeviceClass[] newdevs = new DeviceClass[devs.length-1];
					if (index>0)
						System.arraycopy( devs, 0, newdevs, 0, index );
					if (index<(devs.length-1))
						System.arraycopy( devs, index+1, newdevs, index, devs.length-index-1 );
					this.arraytable.put( array.getRaidKey(), newdevs );
				}				
			}
		}
		this.devicetable.remove( device.getDeviceKey() );
	}
	//remove entries for a array
	public void RemoveAssociation(RAIDArraySet array)
	{
		DeviceClass[] devs;
		Object dary = this.arraytable.get( array.getRaidKey() );
		if( dary!=null )
		{
			devs = (DeviceClass[])dary;
			for (int i=0; i<devs.length; i++)
				this.devicetable.remove( devs[i].getDeviceKey() );
		}
		
		this.arraytable.remove( array.getRaidKey() );
	}

	public void clearAssociations()
	{
		this.arraytable.clear();
		this.devicetable.clear();
	}
	
	/**
	 * Built lazily on first use and shared by ObjectFactory, which fills and clears it.
	 */
	public static RioArrayAssociateDevice getInstance()
	{
		if( theAssociation == null )
		{
			theAssociation = new RioArrayAssociateDevice();
		}

		return theAssociation;
	}
}
