/*
 * Models one channel: a DeviceClass list plus port-multiplier fields that callers fill in.
 * AddDeviceOnChannel keeps at most one entry per DeviceIndex: a different object with a known
 * index is copied into the stored one by assign, so references already held stay valid.
 * GetConfiguration puts a channel heading over the devices' own reports, and the display names
 * come from ObjectFactory strings.
 */
package norvatec.entity;

import java.util.ArrayList;
import java.util.ListIterator;

import norvatec.ui.SIISprintf;

public class ChannelClass extends SiIEntity
{
    public int ChannelIndex;
    public int ChannelSpeed;
    public int ControllerId;
    public int PM_DeviceId;
    public int PM_DeviceRevision;
    public int PM_PortCount;
    public int PM_SpecVersion;
    public int PM_VendorId;
    
    public int Flags;
	ArrayList Devices;

	
	public ChannelClass(int index)
	{
		super();
		Devices = new ArrayList();
		ChannelIndex = index;
	}
	
    public void AddDeviceOnChannel(DeviceClass device)
    {
    	// A device with zero speed is dropped silently and never linked to this channel.
    	if (device.ChannelSpeed == 0)
    	{
    	    return;
    	}
    	// Linked before the duplicate check, so even a device that is only merged points at this
    	// channel.
    	device.SetChannel(this);
    	if (Devices.size() == 0)
    	{
    	    Devices.add(device);
    	}else{
	        ListIterator lst = Devices.listIterator();
	        while (lst.hasNext())
	        {
	            DeviceClass d = (DeviceClass) lst.next();
	            
	            if (d.DeviceIndex == device.DeviceIndex)
	            {
	            	// Re-adding the same object changes nothing.
	            	if (d!= device)
	            		d.assign(device);
	                return;
	            }
	        }
	        Devices.add(device);
    	}
    }
    
    public String GetConfiguration()
    {
		ListIterator	lstDev;
		String DeviceConfig = "";
		// Device reports are joined directly, with no separator added between them.
		for(lstDev = Devices.listIterator(); lstDev.hasNext(); )
        {
            DeviceClass d = (DeviceClass)lstDev.next();
            DeviceConfig = DeviceConfig + d.GetConfiguration();
        }
        String fmt = "        Channel %d Information -\n%s"; 
        return SIISprintf.sprintf(fmt, new Object[] {new Integer(ChannelIndex),
                DeviceConfig});
    }
    
    public String GetDeviceID()
    {
        return ""+PM_DeviceId;
    }
    
    public String GetDeviceRevision()
    {
        return ""+PM_DeviceRevision;
    }

    public ArrayList GetDevices()
    {
    	return Devices;
    }
 
    public String GetGeneration()
    {
    	return ObjectFactory.getString("CHANNEL_GENERATION")+" "+ChannelSpeed;
    }
    
    public String GetName()
	{
		return ObjectFactory.getString("CHANNEL_NODE")+" "+ChannelIndex;
	}
    
    public String GetPortCount()
    {
        return ""+PM_PortCount;
    }
    
    public String GetSpecRevision()
    {
        return ""+PM_SpecVersion;
    }
    
    
    
    public String GetVenderID()
    {
        return ""+PM_VendorId;
    }
    
    /**
     * The boolean tells CardClass.RemoveDeviceOnCard to stop searching further channels.
     */
    public boolean RemoveDeviceOnChannel(DeviceClass device)
    {
        return Devices.remove(device);
    }
}
