/*
 * Locates an enclosure processor through FirmwareHandler on first use, probes it with two
 * pass-through commands, and keeps the reported fan, supply, slot and sensor counts. A Swing
 * timer, controlled by start and stop, calls run every 2000 ms, but only while hasSEP is true. run
 * walks each card with a nonzero driver type and gathers SMART, spare, RAID-membership and
 * channel-activity data for its devices. It packs three status bytes per slot and writes the whole
 * block back to the processor in one command. All probing happens in the private constructor,
 * reached only through getInstance.
 */
package norvatec.entity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.Timer;

import norvatec.cp.DevicesActivity;
import norvatec.cp.FirmwareHandler;

public class ConfigMonitor
{
	/**
	 * Filled from byte 3 of the configuration reply; nothing else in this class reads it.
	 */
	byte DoorLockInstalled;
	/**
	 * Set only when the first reply reports device type 3; the timer callback does nothing while
	 * this is false.
	 */
	public boolean hasSEP = false;
	/**
	 * Becomes true when getInstance first builds the singleton.
	 */
	public static boolean IsInitialized = false;

    ///////////////////////////////////////////////////////////////////////////
    //
    // Constructor
    //
    ///////////////////////////////////////////////////////////////////////////
    
    private ConfigMonitor()
    {
    	// Every count starts at zero so that if any probe step fails, run loops over no slots and
    	// sends only the header.
    	sepAddress = new SepAddress(); 
    	NumOfFans = 0; 
    	NumOfPwrSupplies = 0;
    	NumOfDevSlots = 0;
    	NumOfTempSensors = 0;
    	NumOfVendorSpecificBytes = 0;
    	DoorLockInstalled = 0; 
    	SpeakersInstalled = 0;
    	TotalPowerOnMins = 0;
    	TotalPowerOnCycles = 0;

    	// addrData receives port, path, target and lun in that order; ioData is both request and
    	// reply, so each reply overwrites the request bytes from offset 0.
    	byte addrData[] = new byte[4];
    	byte ioData[] = new byte[512];
    		
    	// A nonzero return is treated as success here and in every other firmware call in this
    	// class.
    	if (FirmwareHandler.GetSEPAddress(0, addrData) != 0)
    	{
    		sepAddress.portId = addrData[0];
    		sepAddress.pathId = addrData[1];
    		sepAddress.targetId = addrData[2];
    		sepAddress.lunId = addrData[3];
    	
    		ioData[0] = sepAddress.pathId;
    		ioData[1] = sepAddress.targetId;
    		ioData[2] = sepAddress.lunId;
    		ioData[3] = 0x12;
    		if (FirmwareHandler.SendPassThruCommand(sepAddress.portId, 512, ioData) != 0)
    		{
    			int deviceType = ioData[0];

				// Only the low five bits give the device type, e.g. a reply byte of 0x63 masks to
				// 3 and marks a processor.
				deviceType = deviceType & 0x1f;
				if (deviceType == 3)
				{
					hasSEP = true;

	    			ioData[0] = sepAddress.pathId;
	    			ioData[1] = sepAddress.targetId;
	    			ioData[2] = sepAddress.lunId;
	    			// The second request uses code 0x3C with byte 4 cleared and a 128-byte buffer;
	    			// its reply holds counts at offsets 0 to 5 and a vendor byte count at 63.
	    			ioData[3] = 0x3C;
	    			ioData[4] = 0;   	
		    		if (FirmwareHandler.SendPassThruCommand(sepAddress.portId, 128, ioData) != 0)
	    			{
		    			NumOfFans = ioData[0];
		    			NumOfPwrSupplies = ioData[1];
		    			NumOfDevSlots = ioData[2];
		    			DoorLockInstalled = ioData[3];
		    			NumOfTempSensors = ioData[4];
		    			SpeakersInstalled = ioData[5];
		    			NumOfVendorSpecificBytes = ioData[63];
		    		}
				}
    		}
    	} 
    	else
    	{
        	// Printed only when the address lookup fails; a failed pass-through leaves hasSEP
        	// false without a message.
        	System.out.println("ConfigMonitor -- No SCSI Processor!!\n");
    	}
    }
    
    ///////////////////////////////////////////////////////////////////////////
    //
    // Static methods
    //
    ///////////////////////////////////////////////////////////////////////////
    
    private static ConfigMonitor theMonitor = null;
    
	/**
	 * The first call runs the constructor and all of its firmware probing; later calls return the
	 * same object.
	 */
	public static ConfigMonitor getInstance()
    {    	 
		if (theMonitor == null) 
		{
			theMonitor = new ConfigMonitor();
			IsInitialized = true;
		}    	 
		return theMonitor;
	}
	
///////////////////////////////////////////////////////////////////////////
//
// Properties
//
///////////////////////////////////////////////////////////////////////////

	public boolean isRunning() 
	{
		return timer.isRunning();
	}

    public void run() 
    {
    	Computer computer;    	
    	ArrayList CardList;

    	computer = ObjectFactory.QueryComputer();
    	CardList = computer.GetCards();
    	// cardIdx is 1-based because it is passed to the firmware calls; the list lookup subtracts
    	// one.
    	for (int cardIdx=1; cardIdx<=CardList.size(); cardIdx++)
    	{
    		CardClass card = (CardClass)CardList.get(cardIdx-1);
    		ArrayList devs = card.GetDevices();
    		if ((card.DriverType != 0))
    		{
    	    	DeviceClass devices[] = null;
    	    	byte devStatus[] = null;
    	    	FirmwareHandler.rioArrayInfo(cardIdx);
    	    	RioArrayAssociateDevice association = RioArrayAssociateDevice.getInstance();
    	    	
    	    	devices = new DeviceClass[devs.size()];
    	    	devStatus = new byte[devs.size()];
   	        	for (int j=0; j<devs.size(); j++)
    	    	{
    	    		devices[j] = (DeviceClass)devs.get(j);   
    	    	}   	    	
   	        	for (int j=0; j<devs.size(); j++)
    	    	{
   	        		// Each SMART result becomes a code: 1 for an empty string, 2 for "Exceeded",
   	        		// otherwise 0. Codes 1 and 2 later set byte0 bits 0x02 and 0x40.
   	        		String Status = devices[j].GetSmartStatus();
   	        		if (Status == "")
   	        		{
   	        			devStatus[j] = 1;
   	        		}
   	        		else if (Status == "Exceeded")
   	        		{
   	        			devStatus[j] = 2;
   	        		}
   	        		else   	        			
   	        			devStatus[j] = 0;
    	    	}   	    	
    	    	
   	        	for (int j=0; j<devs.size(); j++)
    	    	{
    	    		devices[j] = (DeviceClass)devs.get(j);   
    	    	}
    	    	FirmwareHandler.getDeviceInfo(cardIdx, devices);
    	    	
    	    	FirmwareHandler.rioSpareInfo(card);
    			int spares[] = card.SpareDevIdx;
    			int ii;
    			if (spares != null)
    			{
    	    		for (ii=0; ii<spares.length; ii++)
    	    		{
    	    			// The spare indexes are device indexes, looked up among the present devices.
    	    			for (int jj=0; jj<devices.length; jj++)
    	    				if (devices[jj].DeviceIndex == spares[ii])
    	    					devices[jj].IsSpare = true;
    	    		}
    			}

    			DevicesActivity devActivities = new DevicesActivity();
    			FirmwareHandler.getDevicesActivity(cardIdx, devActivities);

    			byte slotData[] = new byte[512];
    			// Slot ii takes the first device whose PathId equals ii; a slot with no device
    			// keeps byte0 at zero and can only gain the activity bit.
    			for (ii=0; ii<NumOfDevSlots; ii++)
    			{
    				byte byte0 = 0;
    				byte byte1 = 0;
    				DeviceClass curDevice = null;
    				byte curDevStatus = 0;
    				
    				for (int jj=0; jj<devices.length; jj++)
    				{
    					if (devices[jj].PathId == ii)
    					{
    						curDevice = devices[jj];
    						curDevStatus = devStatus[jj];
    						break;
    					}
    				}
    				
    				if (curDevice != null)
    				{
    					if (curDevStatus == 1)
    					{
        					byte0 |= 0x02;
    					}
    					else if (curDevStatus == 2)
    					{
        					byte0 |= 0x40;
    					}
    	    			// A spare sets byte1 bit 0x01, and byte0 falls back to 0x01 when no fault
    	    			// bit was set.
    	    			if (curDevice.IsSpare)
    	    			{ 
    	        			byte1 |= 0x01;
        					if (byte0 == 0)
        						byte0 = 0x01;
    	    			}
    	    			else 
    	    			{
    	    				if (!curDevice.IsInRaidSet())
    	    				{
        	        			// A healthy device outside any array ends with byte0 0x81; with
        	        			// SMART code 1 it ends with 0x82, because the 0x01 fallback is
        	        			// skipped.
        	        			if (byte0 == 0)
            					byte0 = 0x01;
        	        			byte0 |= 0x80;
    	    				}
    	    				else
    	    				{
    	    					RAIDArraySet RaidSet = association.QueryArray(curDevice);
    	    					RioArrayBlockClass RaidSetBlock = RaidSet.getArrayBlock();
    	    					int numMembers = RaidSetBlock.numMembers;
    	    					
    	        				if (RaidSet == null)
    	        				{
    	    		    			System.out.println("Can not find associated RAID set!");
    	        				}
    	        				
            					// A striped set is marked 0x08 if any member index is absent from
            					// this card's devices or has a nonzero SMART code.
            					if (RaidSetBlock.arrayType == 1)	// RAID 0 set
            					{
            						boolean bStripedSetOK = true;
            						for (int kk=0; kk<numMembers; kk++)
            						{
            							boolean bExist = false;
            							boolean bHasError = false;
            							for (int jj=0; jj<devices.length; jj++)
            							{
            								if (RaidSetBlock.members[kk].DevIdx == devices[jj].DeviceIndex)
            								{
            									bExist = true;
            									if (devStatus[jj] != 0)
            										bHasError = true;
            									break;
            								}
            							}
            							if (!bExist  || bHasError)
            							{
            								bStripedSetOK = false;
            								break;
            							}
            						}
            						
            						if (!bStripedSetOK)
            							byte0 |= 0x08;
           	            		}
            					else if ((RaidSetBlock.arrayType == 2)		// RAID 1 set
            							|| (RaidSetBlock.arrayType == 3))	// RAID 10 set
            					{
            						boolean bFailedSet = false;
            						boolean bCriticalSet = false;

       	            				// Only the current device's member entry is checked: state 2
       	            				// sets 0x02 and state 6 sets 0x20.
       	            				for (int kk=0; kk<numMembers; kk++)
       	            				{
       	            					if (curDevice.DeviceIndex == RaidSetBlock.members[kk].DevIdx)
       	            					{
       	            						if (RaidSetBlock.members[kk].memState == 2)
       	            						{
       		                    				byte0 |= 0x02;
        	            					}
       	            						else if (RaidSetBlock.members[kk].memState == 6)
       	            						{
        		               					byte0 |= 0x20;
        	            					}
        	            					break;	
       	            					}
           	            			}
           	            				
           	            			// Member counts below full size mark the set 0x10 or 0x08.
           	            			// With two of four RAID 10 members left, the low bits of their
           	            			// memIdx are compared: 0 and 2 share low bit 0 and give 0x08,
           	            			// while 0 and 1 give 0x10.
           	            			if ((RaidSetBlock.arrayType == 2) && (numMembers < 2))
           	            			{
               		               	byte0 |= 0x10;
           	            			}
           	            			else if ((RaidSetBlock.arrayType == 3) && (numMembers < 4))
           	            			{
           	            				if (numMembers == 3)
           	            					byte0 |= 0x10;
           	            				else if (numMembers == 2)
           	            				{
               	    						int Mbr1StripeIdx = RaidSetBlock.members[0].memIdx & 1;
               	    						int Mbr2StripeIdx = RaidSetBlock.members[1].memIdx & 1;
               	    						if (Mbr1StripeIdx == Mbr2StripeIdx)	// two RAID10 mirrored drives fail
               	    							byte0 |= 0x08;
               	    						else
               	    							byte0 |= 0x10;
           	            				}
           	            				else if (numMembers == 1)
               	    						byte0 |= 0x08;
           	            			}
            					}
           						// Ensures an array member with no fault bit still reports 0x01.
           						if (byte0 == 0)
        	        				byte0 = 0x01;
    	    				}
    	    			}
    				}
	            	// Activity is known only for slots 0 to 3; bit 0 of the matching channel word
	            	// sets byte1 bit 0x04.
	            	if ((ii == 0 && (devActivities.Chan0Activities & 0x01) != 0) 
        	            			|| (ii == 1 && (devActivities.Chan1Activities & 0x01) != 0)
        	            			|| (ii == 2 && (devActivities.Chan2Activities & 0x01) != 0)
        	            			|| (ii == 3 && (devActivities.Chan3Activities & 0x01) != 0))
        		            			byte1 |= 0x04;
    				
    				// Slot ii occupies bytes ii*3+6 to ii*3+8 after a six-byte header, e.g. slot 2
    				// fills bytes 12, 13 and 14.
    				slotData[ii*3+6] = byte0;
    				slotData[ii*3+7] = byte1;
    				slotData[ii*3+8] = 0;
    			}

    			// The header repeats the processor address with code 0x3B and byte 5 set to 0x10,
    			// leaving byte 4 zero. For four slots, bufSize is 4*3+6 = 18.
    			slotData[0] = sepAddress.pathId;
    			slotData[1] = sepAddress.targetId;
    			slotData[2] = sepAddress.lunId;
    			slotData[3] = 0x3B;
    			slotData[5] = 0x10;
    			int bufSize = NumOfDevSlots*3+6;   	
    			if (FirmwareHandler.SendPassThruCommand(sepAddress.portId, bufSize, slotData) != 0) 
    			{

    			}
    		}
  		}
    }

	public void start() 
	{
		timer.start();
	}
	
	public void stop() 
	{		
		timer.stop();
	}
	
	private int mInterval = 2000;

	/**
	 * javax.swing.Timer fires on the Swing event thread. mInterval is declared before this field,
	 * so the field initializer already sees 2000.
	 */
	private Timer timer = new Timer(mInterval, new ActionListener()
	{
		public void actionPerformed(ActionEvent e) 
		{
			if (hasSEP)
				run();
		}
	});
	
    SepAddress sepAddress; 
    
	int NumOfFans; 			
	int NumOfPwrSupplies; 	
	int NumOfDevSlots; 	
	int NumOfTempSensors; 	
	int NumOfVendorSpecificBytes; 
	byte SpeakersInstalled; 
	int TotalPowerOnMins; 
	int TotalPowerOnCycles;
	
    /**
     * portId selects the port passed to SendPassThruCommand, while path, target and lun fill bytes
     * 0 to 2 of every request.
     */
    class SepAddress
    {
    	byte lunId; 
    	byte targetId; 
    	byte pathId; 
    	byte portId;
    }
}
