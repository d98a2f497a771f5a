/*
 * Polls every controller for pending firmware events on a Swing timer, turns each event into a
 * localized log line, and reacts to it. run() gathers events from FirmwareHandler for controllers
 * 1 up to the card count and matches each event's GUID against the constants below. The chosen
 * branch refreshes the UI model, builds a template and argument list from the event's data bytes,
 * sets a severity and, for several kinds, rewrites one bit of the controller's GPIO register to
 * drive a drive LED. Each event is then formatted with SIISprintf and passed to the Messenger, and
 * a new-device event may also offer to make the drive a spare. The constructor only builds the
 * timer, so start(), restart() or setDelay() must be called before any polling happens, and the
 * IsStopped flag decides whether start() has any effect.
 */
package norvatec.entity;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.Timer;

import norvatec.cp.EventGUID;
import norvatec.cp.EventStructure;
import norvatec.cp.FirmwareHandler;
import norvatec.cp.GpioData;
import norvatec.cp.SystemSetting;
import norvatec.mp.EventCommand;
import norvatec.mp.Messenger;
import norvatec.mp.UICommand;
import norvatec.ui.SIISprintf;
import norvatec.ui.NorvaTecFrame;

/**
 * Owns one javax.swing.Timer whose ticks call run(). Swing timers fire on the event dispatch
 * thread, so run() and the confirmation dialogs it opens execute there.
 */
public class EventCollector
{
    /**
     * GUID constants for the event kinds run() handles. The if/else chain tests them in a fixed
     * order, and an event whose GUID matches none of them falls through to the unknown-event
     * branch, which prints the raw GUID fields.
     */
    private static final EventGUID RAID_MEMBER_ADDED_EVENT = new EventGUID(-663902312, 15740, 17671, 133, 155, 
                                                            150, 180, 241, 19, 123, 121);
    
    private static final EventGUID RAID_MEMBER_DROPPED_EVENT = new EventGUID(1265654775, 10865, 18382, 176, 38, 
                                                            118, 38, 58, 218, 135, 23); 
    
    private static final EventGUID RAID_MEMBER_ERROR_EVENT = new EventGUID(-115614915, 17062, 19682, 145, 107, 
                                                            250, 211, 102, 45, 172, 14);
        
    private static final EventGUID RAID_MEMBER_REMOVED_EVENT = new EventGUID(953760035, 64023, 16766, 155, 238, 
                                                            220, 108, 207, 74, 64, 68);
            
    private static final EventGUID RAID_REBUILD_EVENT = new EventGUID(1616926559, 18450, 18286, 174, 85,
                                                           213, 95, 66, 54, 166, 220);
    
    private static final EventGUID RAID_HOT_SPARE_EVENT = new EventGUID(-1275591087, 56592, 20058, 156, 205,
                                                           50, 137, 128, 67, 94, 15);

    private static final EventGUID NEW_DEVICE_EVENTGUID = new EventGUID(958744043, 49416, 18117, 164, 95,
                                                                       171, 187, 236, 220, 167, 98);
   
    private static final EventGUID DELETED_DEVICE_EVENTGUID = new EventGUID(-1864066456, 21192, 18345, 181, 11,
                                                                           77, 44, 111, 169, 75, 75);
    
    private static final EventGUID DEVICE_CHANGED_EVENTGUID = new EventGUID(1653642944, 65463, 18840, 141, 250,
                                                                           76, 57, 35, 219, 190, 220);
    
    private static final EventGUID ULTRAMODE_EVENTGUID = new EventGUID(1695334688, 38064, 18159, 156, 97,
                                                                      5, 32, 25, 158, 50, 50);
    
    private static final EventGUID ARRAYBUS_RESETED_EVENTGUID = new EventGUID(1093590099, 26365, 19050, 146, 138,
                                                                      34, 218, 200, 139, 27, 35);
    
    private static final EventGUID ARRAY_CREATED_EVENTGUID = new EventGUID(1264943369, 37224, 17296, 131, 140,
                                                                      159, 134, 232, 98, 81, 227);
    
    private static final EventGUID ARRAY_DELETED_EVENTGUID = new EventGUID(-2035226886, 58911, 16603, 174, 66,
                                                                      33, 130, 35, 69, 29, 43);
    
    /**
     * Member status texts, indexed by a status byte of the event. The table holds 37 entries: 22
     * texts at indices 0 to 21, ten empty strings at 22 to 31, and five texts at 32 to 36. A
     * status of 25 therefore yields an empty string, while run() sends any status above 35 to
     * index 36, the last text.
     */
    private static String[] Log_EventStatus = 
    {
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS1"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS2"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS3"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS4"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS5"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS6"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS7"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS8"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS9"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS10"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS11"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS12"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS13"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS14"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS15"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS16"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS17"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS18"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS19"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS20"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS21"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS22"),
        "","","","","","","","","","",
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS23"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS24"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS25"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS26"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_STATUS27")
    };

    /**
     * Error-type texts for the member-dropped event. They are indexed directly by data byte 2, so
     * only values 0 to 2 have an entry.
     */
    private static String[] Log_EventErrorType = 
    {
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_ERROR_TYPE1"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_ERROR_TYPE2"),
        ObjectFactory.getString("EVENT_COLLECTOR_EVENT_ERROR_TYPE3")
    };
    
    /**
     * Location texts, indexed by a location or device byte. With four entries, every lookup in
     * run() needs a value from 0 to 3. These are the same values that select LED bits 0 to 3, and
     * 4 to 7 for rebuild, in the GPIO register.
     */
    private static String[] pSetSet_RaidLocation = 
    {
        ObjectFactory.getString("EVENT_COLLECTOR_RAID_LOCATION1"),
        ObjectFactory.getString("EVENT_COLLECTOR_RAID_LOCATION2"),
        ObjectFactory.getString("EVENT_COLLECTOR_RAID_LOCATION3"),
        ObjectFactory.getString("EVENT_COLLECTOR_RAID_LOCATION4")
    };
    
    /**
     * Array-type texts. run() indexes this table with data byte 1 minus one, so the byte must be
     * 1, 2 or 3 for the created and deleted events.
     */
    private static String[] ArrayType = 
    {
        ObjectFactory.getString("EVENT_ARRAY_TYPE1"),
        ObjectFactory.getString("EVENT_ARRAY_TYPE2"),
        ObjectFactory.getString("EVENT_ARRAY_TYPE3")
    };
    
    /**
     * Localized templates passed to SIISprintf as the pattern for an event's description. The
     * constants below give the position of each one, so adding or reordering entries here means
     * renumbering them. Each template must accept the arguments its branch in run() supplies, in
     * that order.
     */
    private final String[] Log_Format = 
    {
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT1"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT2"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT3"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT4"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT5"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT6"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT7"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT8"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT9"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT10"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT11"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT12"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT13"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT14"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT15"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT16"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT17"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT18"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT19"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT20"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT21"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT22"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT23"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT24"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT25"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT26"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT27"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT28"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT29"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_FORMAT30")
    };
    
    /**
     * Indices into Log_Format, numbered 0 to 29 to match its 30 entries. The rebuild indices run
     * in the order 5, 0, 1 rather than by their suffix, so index 4 is the template used when the
     * rebuild status is 5.
     */
    private final int Log_Format_RAID_MEMBER_DROPPED_EVENT = 0;
    private final int Log_Format_RAID_MEMBER_ERROR_EVENT = 1;
    private final int Log_Format_RAID_MEMBER_REMOVED_EVENT = 2;
    private final int Log_Format_RAID_MEMBER_ADDED_EVENT = 3;
    private final int Log_Format_RAID_REBUILD_EVENT5 = 4;
    private final int Log_Format_RAID_REBUILD_EVENT0 = 5;
    private final int Log_Format_RAID_REBUILD_EVENT1 = 6;
    private final int Log_Format_Unknown = 7;
    private final int Log_Format_NewDeviceEventGUID = 8;
    private final int Log_Format_DeletedDeviceEventGUID = 9;
    private final int Log_Format_DeviceChangedEventGUID = 10;
    private final int Log_Format_UltraModeEventGUID = 11;
    private final int Log_Format_ArrayBusResetedEventGUID = 12;
    private final int Log_Format_RIO_K_MEM_ERR_PORT = 13;
    private final int Log_Format_RIO_K_MEM_ERR_SCSI = 14;
		
    private final int Log_Format_RIO_K_BBR_RPLC_ATTEMPT = 15;
    private final int Log_Format_RIO_K_BBR_RPLC_FAILED = 16;
    private final int Log_Format_RIO_K_BBR_RPLC_SUCCESS = 17;
    private final int Log_Format_RIO_K_BBR_FLAG_ATTEMPT = 18;
    private final int Log_Format_RIO_K_BBR_FLAG_FAILED = 19;
    private final int Log_Format_RIO_K_BBR_FLAG_SUCCESS = 20;
    private final int Log_Format_RIO_K_BBR_Default =21;
    private final int Log_Format_RIO_K_Default = 22;
    
    private final int Log_Format_RIO_K_SPARE_CODE_CREATE = 23;
    private final int Log_Format_RIO_K_SPARE_CODE_DELETE = 24;
    private final int Log_Format_RIO_K_SPARE_CODE_ADDED_SET = 25;
    private final int Log_Format_RIO_K_SPARE_CODE_TO_SMALL = 26;
    private final int Log_Format_RIO_K_SPARE_Default = 27;   
    private final int Log_Format_ARRAY_CREATED = 28;
    private final int Log_Format_ARRAY_DELETED = 29;
    
    /**
     * Sense-key texts for the member-error subtype 2. run() indexes this table with data byte 4
     * and sends any value above 15 to index 16, the last of the 17 entries.
     */
    private final String[] Log_EventSenseKey = 
    {
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY1"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY2"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY3"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY4"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY5"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY6"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY7"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY8"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY9"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY10"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY11"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY12"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY13"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY14"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY15"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY16"),
        ObjectFactory.getString("EVENT_COLLECTOR_LOG_EVENT_SENSE_KEY17")
    };
    
    /**
     * Fallback timer delay in milliseconds. It is used only when the configured interval is not
     * positive, and in that case the timer is also marked stopped, so start() will not run it.
     */
    private final int DefaultInterval = 20000;
    /**
     * Guards start(): while this is true, start() does nothing. Only restart(), or setDelay() with
     * a positive value, clears it and gets the timer going.
     */
    private boolean IsStopped = false;
    /**
     * Created once in the constructor and never replaced. setDelay(), restart() and stop() all act
     * on this same instance.
     */
    private Timer timer;
    
    /**
     * Receives every formatted event through HandleEvent and the spare-creation request through
     * SetupHardware.
     */
    private Messenger messenger;

    /**
     * Construction time in milliseconds. run() compares the current time against it to tell the
     * first minute after startup from later polls.
     */
    private long sysStartTime;
    
    /**
     * Reads the polling interval in seconds from the event_time_interval setting and builds a
     * timer for it without starting it. An empty value or "0" becomes 5, so the default is 5000
     * ms. A negative value such as "-3" gives -3000, which is clamped to 0 and leads to the
     * fallback timer. A value that is not a whole number makes Integer.parseInt throw a
     * NumberFormatException out of the constructor.
     */
    public EventCollector()
    {   
        // Fetched once here; run() reuses it for every notification.
        messenger = ObjectFactory.GetMessenger();
        
        sysStartTime = System.currentTimeMillis();
        Properties Prop = SystemSetting.GetSystemSetting();
        String value = Prop.getProperty("event_time_interval", "5");

        if ( (value.length() == 0) || (value.equals("0")) )
            value = "5";
        
        // Converts seconds to the milliseconds the Timer expects: "30" gives 30000.
        int Interval = Integer.parseInt(value) * 1000;

        if (Interval < 0)
           Interval = 0;
        
        // Both branches attach a listener that only calls run(). They differ in the delay and in
        // the fallback case leaving IsStopped true.
        if (Interval > 0) {
            timer = new Timer(Interval, 
                            new ActionListener() 
                            {
                               public void actionPerformed(ActionEvent e) 
                               {
                                  run();
                               }
                            });
        } else {
            timer = new Timer(DefaultInterval, 
                            new ActionListener() 
                            {
                               public void actionPerformed(ActionEvent e) 
                               {
                                  run();
                               }
                            });
            // Marks the fallback timer as stopped, so a later start() is ignored until setDelay()
            // or restart() is called.
            IsStopped = true;
         }
         // With coalescing, queued ticks are folded into one when run() takes longer than the
         // delay, so a slow poll does not trigger a burst of back-to-back runs.
         timer.setCoalesce(true);
    }
    
    /** Converts a buffer of 16-bit characters to a string.
    *Offset and Count are in character units; ByteSwap selects the byte
    *order used for each character.
    */
    public static String IdeFixString(int[] Input, int Offset, int Count, int ByteSwap)
    {
        // Allocates two bytes per character plus one spare byte that stays zero, so the decoded
        // string ends in a NUL character. getModelName strips it with trim(), which removes
        // characters up to and including the space.
        byte[] Array = new byte[Count*2+1];
        byte byte0 = 0;
        byte byte1 = 0;
        // A nonzero ByteSwap writes the high byte of each word first, so the word 0x4142 becomes
        // bytes 0x41 0x42 and reads "AB". With ByteSwap 0 the low byte comes first and the same
        // word reads "BA".
        if(ByteSwap!=0)
        {
            for(int i=0;i<Count;i++)
            {
                // Masking with 0xFF keeps one byte of the int, and the shift by 8 brings the next
                // byte down. Bits above the lowest 16 are ignored.
                byte0 = (byte)(0x000000FF&Input[i+Offset]);
                byte1 = (byte)(0x000000FF&(Input[i+Offset]>>8));
                Array[i*2] = byte1;
                Array[i*2+1] = byte0;
            }
        }
        else
        {
            for(int i=0;i<Count;i++)
            {
                byte0 = (byte)(0x000000FF&Input[i+Offset]);
                byte1 = (byte)(0x000000FF&(Input[i+Offset]>>8));
                Array[i*2+1] = byte1;
                Array[i*2] = byte0;
            }
        }
        // Decodes with the platform default charset, so bytes outside ASCII may map to different
        // characters on different systems.
        return new String(Array);
    }
    
    /**
     * Device events carry the drive number in the first data byte. run() uses it as a device
     * index, as an index into pSetSet_RaidLocation and as an LED bit position.
     */
    private static byte getDriveNum(byte[] cData)
    {
        return cData[0];
    }
    
    /**
     * Reads a 40-character model name from data bytes 2 to 41 and packs each pair into one 16-bit
     * word, with the even byte as the high half. IdeFixString then unpacks the words. For ASCII
     * 'A' at byte 2 and 'B' at byte 3 the word is 0x4142, which reads "AB" with ByteSwap 1 and
     * "BA" with ByteSwap 0. The data array must hold at least 42 bytes.
     */
    private static String getModelName(byte[] cData)
    {
        int[] Input = new int[20];
        int ii;
        String modelName = null;

        for(ii=0; ii<20; ii++)
        {
            Input[ii] = cData[ii*2+2];
            Input[ii] <<= 8;
            Input[ii] += cData[ii*2+3];
        }

        // Linux selects low-byte-first unpacking and every other system high-byte-first. trim()
        // then drops the padding spaces and the trailing NUL.
        if(SystemSetting.LinuxOS){
            modelName = IdeFixString(Input,0, 20, 0).trim();
        } else {
            modelName = IdeFixString(Input, 0, 20, 1).trim();
        }
        return modelName;
    }
    
    /**
     * Clears the stopped flag and restarts the timer, which discards any pending tick and waits
     * the full initial delay before the next run(). This also works after a non-positive interval
     * left the collector stopped.
     */
    public void restart()
    {
        IsStopped = false;
        timer.restart();
    }
   
    /**
     * Runs one poll: gathers pending events from every controller, builds and sends a notification
     * for each, then does the startup or shutdown check. The timer calls it, but it can also be
     * called directly. Each branch below must assign both Description and Format_args, because the
     * shared code after the chain formats and sends them.
     */
    public void run()
    {
        // Cards are addressed by 1-based controller id: id n maps to cards.get(n - 1) further
        // down.
        Computer computer = ObjectFactory.QueryComputer();
        ArrayList cards = computer.GetCards();
        int i;

        String Description;
        Object[] Format_args = null;
        EventStructure el;
        byte[] cData;
        byte devicenum;
        // One GPIO buffer is reused for all events of this poll. Every branch that changes an LED
        // first reads the register into it (mode 0), changes one bit and writes it back (mode 1),
        // so the bits for other drives keep their current state.
        GpioData gpio = new GpioData();
        String ModelNumStr ="";
        //Collect the pending events of every controller
        Vector <EventStructure> eventlist = new Vector<EventStructure>();
        
        // Asks controller 1 first, then 2 and so on, with every call filling the same list.
        for(i=1;i<=cards.size();i++) 
        {
            FirmwareHandler.getDriverEvents(i, eventlist);
        }
        // The count is taken once, before any event is handled.
        int count = eventlist.size();

        for(int k=0;k<count;k++)
        {
            el = eventlist.elementAt(k);
            cData = el.cData;

            // compareTo here yields a boolean match, so the chain tests GUIDs one by one and the
            // first equal constant picks the branch. For a dropped member, byte 0 names the array
            // set, byte 2 the error type (0 to 2), byte 3 the member status and byte 4 the drive
            // location (0 to 3).
            if (el.EventGuid.compareTo(RAID_MEMBER_DROPPED_EVENT)) //Raid Member Dropped Event
            {
                // Refreshes the array set named by byte 0 in the UI before the notification is
                // sent.
                FirmwareHandler.updateArraySet(el.ControllerId, cData[0], UICommand.UIUPDATE);

                Description = Log_Format[Log_Format_RAID_MEMBER_DROPPED_EVENT];
                String mbrStatus = null;
                // Status values above 35 share the last text at index 36, and values 22 to 31 land
                // on the empty entries.
                if(cData[3] > 35){
                    mbrStatus = Log_EventStatus[36];
                }else{
                    mbrStatus = Log_EventStatus[cData[3]];
                }
                Format_args = new Object[] {
                                            new Integer(cData[0]),
                                            pSetSet_RaidLocation[cData[4]], 
                                            new Integer(el.ControllerId),
                                            Log_EventErrorType[cData[2]], 
                                            mbrStatus};

                // Drops are reported as errors. The GPIO register is then read before the LED bit
                // is cleared, so the write-back keeps every other bit.
                el.Severity = EventCommand.ERRORLEVEL;
                // BEFORE MESSAGING TO burn led and LOG
                FirmwareHandler.GpioRW(el.ControllerId, (byte)0, gpio);
                byte gpioLEDLoc;

                // Builds the LED mask for the drive location: location 2 gives 0x01 << 2 = 0x04,
                // so only bit 2 is cleared below. The compound shift narrows the result back to a
                // byte.
                gpioLEDLoc = 0x01;
                gpioLEDLoc <<= (cData[4]);
                //turn LED off
                gpio.Data &= ~gpioLEDLoc;
                //write/update the LED
                FirmwareHandler.GpioRW(el.ControllerId, (byte)1, gpio);

            }
            else if(el.EventGuid.compareTo(RAID_MEMBER_ERROR_EVENT)) //Raid Member Error Event
            {
                // For a member error, byte 2 is the drive location and byte 3 the error subtype
                // that picks the case below: 1, 2, 4 or anything else.
                FirmwareHandler.updateDevice(el.ControllerId, cData[2], UICommand.UIUPDATE);

                // In subtype 1, byte 5 is the member status and the command bytes start at byte 6.
                switch (cData[3]){
                    case 1:
                        String mbrSts = null;
                        if(cData[5] > 35){
                            mbrSts = Log_EventStatus[36];
                        }else{
                            mbrSts = Log_EventStatus[cData[5]];
                        }
                        // The first command byte, byte 6, sets how many bytes are printed: 0 gives
                        // 6 (bytes 6 to 11), 1 gives 10 (bytes 6 to 15), and any other value 12
                        // (bytes 6 to 17). Each byte is masked with 0xFF, so 0xC8 prints as c8
                        // rather than as a negative number.
                        switch (cData[6])
                        {
                            case 0:
                                ModelNumStr = SIISprintf.sprintf("CDB 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x", 
                                                                           new Object[] {new Integer(cData[6] & 0xFF),
                                                                                        new Integer(cData[7] & 0xFF),
                                                                                        new Integer(cData[8] & 0xFF),
                                                                                        new Integer(cData[9] & 0xFF),
                                                                                        new Integer(cData[10] & 0xFF),
                                                                                        new Integer(cData[11] & 0xFF)});             
                            break;
                            case 1:
                                ModelNumStr = SIISprintf.sprintf("CDB 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x", 
                                                                           new Object[] {new Integer(cData[6] & 0xFF),
                                                                                        new Integer(cData[7] & 0xFF),
                                                                                        new Integer(cData[8] & 0xFF),
                                                                                        new Integer(cData[9] & 0xFF),
                                                                                        new Integer(cData[10] & 0xFF),
                                                                                        new Integer(cData[11] & 0xFF),
                                                                                        new Integer(cData[12] & 0xFF),
                                                                                        new Integer(cData[13] & 0xFF),
                                                                                        new Integer(cData[14] & 0xFF),
                                                                                        new Integer(cData[15] & 0xFF)});
                            break;
                            default:
                                ModelNumStr = SIISprintf.sprintf("CDB 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x", 
                                                                           new Object[] {new Integer(cData[6] & 0xFF),
                                                                                        new Integer(cData[7] & 0xFF),
                                                                                        new Integer(cData[8] & 0xFF),
                                                                                        new Integer(cData[9] & 0xFF),
                                                                                        new Integer(cData[10] & 0xFF),
                                                                                        new Integer(cData[11] & 0xFF),
                                                                                        new Integer(cData[12] & 0xFF),
                                                                                        new Integer(cData[13] & 0xFF),
                                                                                        new Integer(cData[14] & 0xFF),
                                                                                        new Integer(cData[15] & 0xFF),
                                                                                        new Integer(cData[16] & 0xFF),
                                                                                        new Integer(cData[17] & 0xFF)});
                            break;
                    }

                    Description = Log_Format[Log_Format_RAID_MEMBER_ERROR_EVENT]; 
                    Format_args = new Object[] {mbrSts,
                                                pSetSet_RaidLocation[cData[2]], 
                                                new Integer(el.ControllerId),pSetSet_RaidLocation[cData[2]],
                                                ModelNumStr};

                break;
                // Subtype 2 uses the sense-key template. Byte 4 is the sense key, bytes 5 to 10
                // are also printed, and the command bytes start at byte 11. Byte 11 chooses 6, 10
                // or 12 printed bytes the same way byte 6 does for subtype 1.
                case 2:
                    switch (cData[11])
                    {
                        case 0:
                                ModelNumStr = SIISprintf.sprintf("CDB 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x",
                                                                new Object[] { new Integer( cData[11] & 0xFF),
                                                            new Integer( cData[12] & 0xFF),
                                                            new Integer( cData[13] & 0xFF),
                                                            new Integer( cData[14] & 0xFF),
                                                            new Integer( cData[15] & 0xFF),
                                                        new Integer( cData[16] & 0xFF) });
                                        break;
                        case 1:
                                ModelNumStr = SIISprintf.sprintf("CDB 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x",
                                                                new Object[] { new Integer( cData[11] & 0xFF),
                                                                new Integer( cData[12] & 0xFF),
                                                                new Integer( cData[13] & 0xFF),
                                                                new Integer( cData[14] & 0xFF),
                                                                new Integer( cData[15] & 0xFF),
                                                                new Integer( cData[16] & 0xFF),
                                                                new Integer( cData[17] & 0xFF),
                                                                new Integer( cData[18] & 0xFF),
                                                                new Integer( cData[19] & 0xFF),
                                                        new Integer( cData[20] & 0xFF)});
                             break;
                             default:
                                ModelNumStr = SIISprintf.sprintf("CDB 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x 0x%02x",
                                                                new Object[] { new Integer( cData[11] & 0xFF),
                                                                new Integer( cData[12] & 0xFF),
                                                                new Integer( cData[13] & 0xFF),
                                                                new Integer( cData[14] & 0xFF),
                                                                new Integer( cData[15] & 0xFF),
                                                                new Integer( cData[16] & 0xFF),
                                                                new Integer( cData[17] & 0xFF),
                                                                new Integer( cData[18] & 0xFF),
                                                                new Integer( cData[19] & 0xFF),
                                                                new Integer( cData[20] & 0xFF),
                                                                new Integer( cData[21] & 0xFF),
                                                        new Integer( cData[22] & 0xFF)});
                            break;
                  } 
                  Description = Log_Format[Log_Format_RIO_K_MEM_ERR_SCSI]; 
                  String devSenseKe = null;
                  // Sense keys above 15 use the final entry, index 16. Byte 4 is also passed on as
                  // a raw number after the location texts.
                  if(cData[4] > 15){
                      devSenseKe = Log_EventSenseKey[16];
                  }else{
                      devSenseKe = Log_EventSenseKey[cData[4]];
                  }
                    Format_args = new Object[]{   devSenseKe, 
                                                pSetSet_RaidLocation[cData[2]], 
                                                new Integer(el.ControllerId),
                                                pSetSet_RaidLocation[cData[2]],
                                                new Integer(cData[4] & 0xFF ),
                                                new Integer(cData[9] & 0xFF),
                                                new Integer(cData[10] & 0xFF),
                                                ModelNumStr,
                                                new Integer(cData[5] & 0xFF),
                                                new Integer(cData[6] & 0xFF),
                                                new Integer(cData[7] & 0xFF),
                                                new Integer(cData[8] & 0xFF)};
                  break;
                  // In subtype 4, the integer read at offset 4 chooses among six templates, and
                  // the integer at offset 8 is printed with each. An unmatched value uses the
                  // default template, which also prints the value itself.
                  case 4:
                  int bbrErrType = FirmwareHandler.convByteArrToInt(cData, 4);
                  switch (bbrErrType)
                        {
                              case 1:
                                  Description = Log_Format[Log_Format_RIO_K_BBR_RPLC_ATTEMPT];                                             
                                  Format_args = new Object[] {new Integer( FirmwareHandler.convByteArrToInt(cData, 8)),
                                                            pSetSet_RaidLocation[cData[2]], 
                                                            new Integer(el.ControllerId)};
                              break;
                              case 2:
                                  Description = Log_Format[Log_Format_RIO_K_BBR_RPLC_FAILED]; 
                                  Format_args = new Object[] {pSetSet_RaidLocation[cData[2]], 
                                                            new Integer(el.ControllerId),
                                                            new Integer( FirmwareHandler.convByteArrToInt(cData, 8))};
                              break;
                              case 3:
                                  Description = Log_Format[Log_Format_RIO_K_BBR_RPLC_SUCCESS]; 
                                  Format_args = new Object[] {new Integer( FirmwareHandler.convByteArrToInt(cData, 8)),
                                                            pSetSet_RaidLocation[cData[2]], 
                                                            new Integer(el.ControllerId)};
                            break;
                            case 4:
                                Description = Log_Format[Log_Format_RIO_K_BBR_FLAG_ATTEMPT]; 
                                  Format_args = new Object[] {new Integer( FirmwareHandler.convByteArrToInt(cData, 8)),
                                                            pSetSet_RaidLocation[cData[2]], 
                                                            new Integer(el.ControllerId)};
                            break;
                            case 5:
                                Description = Log_Format[Log_Format_RIO_K_BBR_FLAG_FAILED]; 
                                  Format_args = new Object[] {pSetSet_RaidLocation[cData[2]], 
                                                            new Integer(el.ControllerId),new Integer( FirmwareHandler.convByteArrToInt(cData, 8))};
                            break;
                            case 6:
                                Description = Log_Format[Log_Format_RIO_K_BBR_FLAG_SUCCESS]; 
                                  Format_args = new Object[] {new Integer( FirmwareHandler.convByteArrToInt(cData, 8)),
                                                            pSetSet_RaidLocation[cData[2]], 
                                                            new Integer(el.ControllerId)};
                            break;
                            default:
                                  Description = Log_Format[Log_Format_RIO_K_BBR_Default]; 
                                  Format_args = new Object[] {new Integer( bbrErrType),
                                                              new Integer( FirmwareHandler.convByteArrToInt(cData, 8)),
                                                              pSetSet_RaidLocation[cData[2]], 
                                                              new Integer(el.ControllerId)};
                            break;
                        }
                        break;
                    // Any other subtype prints the subtype byte, the location and the controller
                    // id with a generic template.
                    default:
                        Description = Log_Format[Log_Format_RIO_K_Default];
                        Format_args = new Object[] {new Integer( cData[3] & 0xFF),
                                                            pSetSet_RaidLocation[cData[2]], 
                                                            new Integer(el.ControllerId)};
                    break;
                }
                // Whatever the subtype, the event is an error and the LED for the location in byte
                // 2 is switched off; for example, location 1 clears bit 0x02.
                el.Severity = EventCommand.ERRORLEVEL;
                FirmwareHandler.GpioRW(el.ControllerId, (byte)0, gpio);
                byte gpioLEDLoc;

                gpioLEDLoc = 1;
                gpioLEDLoc <<= (cData[2]);
                //turn LED off
                gpio.Data &= ~gpioLEDLoc;

                //write/update the LED
                FirmwareHandler.GpioRW(el.ControllerId, (byte)1, gpio);
            
            }
            else if(el.EventGuid.compareTo(RAID_MEMBER_REMOVED_EVENT)) //Raid Member Removed Event
            {
                // For a removed member, byte 0 names the array set and byte 2 the location whose
                // LED is cleared. The array set number is printed unsigned through the 0xFF mask.
                FirmwareHandler.updateArraySet(el.ControllerId, cData[0], UICommand.UIUPDATE);

                Description = Log_Format[Log_Format_RAID_MEMBER_REMOVED_EVENT];
                
                Format_args = new Object[] {pSetSet_RaidLocation[cData[2]], 
                                            new Integer(cData[0] & 0xFF),
                                            new Integer(el.ControllerId)};

                // A removal is a warning, one level below the drop and error events.
                el.Severity = EventCommand.WARNINGLEVEL;
                // BEFORE MESSAGING TO burn led and LOG
                FirmwareHandler.GpioRW(el.ControllerId, (byte)0, gpio);
                byte gpioLEDLoc;

                gpioLEDLoc = 1;
                gpioLEDLoc <<= (cData[2]);
                //turn off old location
                gpio.Data &= ~gpioLEDLoc;
                FirmwareHandler.GpioRW(el.ControllerId, (byte)1, gpio);
                
            }
            else if(el.EventGuid.compareTo(RAID_MEMBER_ADDED_EVENT)) //Raid Member Added Event
            {
                // For an added member the location is in byte 1, unlike removal, and its LED bit
                // is set rather than cleared; for example, location 3 sets 0x08.
                FirmwareHandler.updateArraySet(el.ControllerId, cData[0], UICommand.UIUPDATE);

                Description = Log_Format[Log_Format_RAID_MEMBER_ADDED_EVENT];
                Format_args = new Object[] {pSetSet_RaidLocation[cData[1]], 
                                            new Integer(cData[0] & 0xFF),
                                            new Integer(el.ControllerId)};

                // Additions are informational, and they set the LED bit after reading the current
                // register so the other drives' bits are kept.
                el.Severity = EventCommand.INFORMATIONLEVEL;
                
                FirmwareHandler.GpioRW(el.ControllerId, (byte)0, gpio);

                // BEFORE MESSAGING TO burn led and LOG
                byte gpioLEDLoc;

                gpioLEDLoc = 1;
                gpioLEDLoc <<= (cData[1]);
                gpio.Data |= gpioLEDLoc;
                FirmwareHandler.GpioRW(el.ControllerId, (byte)1, gpio);
            
            }
            else if(el.EventGuid.compareTo(RAID_REBUILD_EVENT)) //Raid Rebuild Event
            {
                // For a rebuild, byte 0 is the array set, byte 2 the rebuild status and byte 3 the
                // location. Besides the array set, the whole card is refreshed.
                FirmwareHandler.updateArraySet(el.ControllerId, cData[0], UICommand.UIUPDATE);
                FirmwareHandler.updateCard(el.ControllerId);

                FirmwareHandler.GpioRW(el.ControllerId, (byte)0, gpio);
                
                // Rebuild LEDs sit four bits above the presence LEDs: 16 << location gives 0x10,
                // 0x20 and 0x40 for locations 0 to 2. Location 3 gives 0x80, which is -128 as a
                // byte but still masks only bit 7.
                byte offset = 16;
                offset <<= cData[3];
                // Statuses 1 and 5 have their own templates. Any other status uses a template that
                // also prints the status value itself.
                switch ((int)cData[2])
                {
                    case 1:
                        Description = Log_Format[Log_Format_RAID_REBUILD_EVENT1];
                        Format_args = new Object[] {new Integer(cData[0] & 0xFF), 
                                                    pSetSet_RaidLocation[cData[3]],
                                                    new Integer(el.ControllerId)};
                        break;
                    case 5:
                        Description = Log_Format[Log_Format_RAID_REBUILD_EVENT5];
                        Format_args = new Object[] {new Integer(cData[0] & 0xFF),
                                                    pSetSet_RaidLocation[cData[3]], 
                                                    new Integer(el.ControllerId)};
                        break;
                    default:
                        Description = Log_Format[Log_Format_RAID_REBUILD_EVENT0];
                        Format_args = new Object[] {new Integer(cData[2] & 0xFF),
                                                    pSetSet_RaidLocation[cData[3]], 
                                                    new Integer(cData[0] & 0xFF), 
                                                    new Integer(el.ControllerId)};
                    break;
                }

                el.Severity = EventCommand.INFORMATIONLEVEL;
                // Status 5 turns the rebuild LED for the location off, and every other status
                // turns it on; the register was read before the switch.
                if(cData[2]==5)
                {
                    gpio.Data &= ~offset;
                }
                else
                {
                    gpio.Data |= offset;
                }
                //BURN LED
                FirmwareHandler.GpioRW(el.ControllerId, (byte)1, gpio);
            }
            else if(el.EventGuid.compareTo(RAID_HOT_SPARE_EVENT)) //HOT SPARE/Members/Statuses
            {
                // For a spare event, byte 0 is a code that picks the template (1 to 4, otherwise
                // the default) and byte 1 the drive location. Bytes 2 and 3 are extra values
                // printed by some codes. The two refresh calls pass byte 0 as the array set and
                // byte 1 as the device. No LED is changed for this event.
                FirmwareHandler.updateArraySet(el.ControllerId, cData[0], UICommand.UIUPDATE);
                FirmwareHandler.updateDevice(el.ControllerId, cData[1], UICommand.UIUPDATE);

                switch ((int)cData[0])
                {
                    case 1:
                        Description = Log_Format[Log_Format_RIO_K_SPARE_CODE_CREATE];
                        Format_args = new Object[] {new Integer(el.ControllerId),
                                                    pSetSet_RaidLocation[cData[1]]};
                        break;
                    case 2:
                        Description = Log_Format[Log_Format_RIO_K_SPARE_CODE_DELETE];
                        Format_args = new Object[] {new Integer(el.ControllerId),
                                                    pSetSet_RaidLocation[cData[1]]};
                        break;
                    case 3:
                        Description = Log_Format[Log_Format_RIO_K_SPARE_CODE_ADDED_SET];
                        Format_args = new Object[] {new Integer(cData[2] & 0xFF),
                                                    new Integer(cData[3] & 0xFF),
                                                    new Integer(el.ControllerId),
                                                    pSetSet_RaidLocation[cData[1]]};
                        break;
                    case 4:
                        Description = Log_Format[Log_Format_RIO_K_SPARE_CODE_TO_SMALL];
                        Format_args = new Object[] {new Integer(cData[2] & 0xFF),
                                                    new Integer(el.ControllerId),
                                                    pSetSet_RaidLocation[cData[1]]};
                        break;
                    default:
                        Description = Log_Format[Log_Format_RIO_K_SPARE_Default];
                        Format_args = new Object[] {
                                                    new Integer(cData[0] & 0xFF),
                                                    new Integer(cData[2] & 0xFF),
                                                    new Integer(cData[3] & 0xFF),
                                                    pSetSet_RaidLocation[cData[1]],
                                                    new Integer(el.ControllerId)};
                        break;
                }

                // Every spare code, including the default, is informational.
                el.Severity = EventCommand.INFORMATIONLEVEL;
            }
            else if(el.EventGuid.compareTo(NEW_DEVICE_EVENTGUID)) //New Device Event
            {
                // For an added device, byte 0 is the drive number and bytes 2 to 41 hold the model
                // name. The device is added to the UI with UIADD, and its presence LED bit is set
                // after the notification text is built.
                devicenum = getDriveNum(cData);
                ModelNumStr = getModelName(cData);
                
                Description = Log_Format[Log_Format_NewDeviceEventGUID];
                FirmwareHandler.updateDevice(el.ControllerId, devicenum, UICommand.UIADD);
                Format_args = new Object[] {pSetSet_RaidLocation[devicenum],
                                            new Integer(el.ControllerId), 
                                            ModelNumStr};        
                el.Severity = EventCommand.INFORMATIONLEVEL;

                //BEFORE MESSAGING TO BURN LED
                FirmwareHandler.GpioRW(el.ControllerId, (byte)0, gpio);
                byte gpioLEDLoc;

                gpioLEDLoc = 1;
                gpioLEDLoc <<= (devicenum);
                gpio.Data |= gpioLEDLoc;
                FirmwareHandler.GpioRW(el.ControllerId, (byte)1, gpio);
            }
            else if(el.EventGuid.compareTo(DELETED_DEVICE_EVENTGUID)) //Deleted Device Event
            {
                // A removed device has the same data layout as an added one, but the UI entry is
                // removed and the LED bit is cleared. The model name is read from the same bytes.
                devicenum = getDriveNum(cData);
                ModelNumStr = getModelName(cData);
                
                Description = Log_Format[Log_Format_DeletedDeviceEventGUID];
                FirmwareHandler.updateDevice(el.ControllerId, devicenum, UICommand.UIREMOVE);
                Format_args = new Object[] {pSetSet_RaidLocation[devicenum],
                                            new Integer(el.ControllerId), 
                                            ModelNumStr};        
                el.Severity = EventCommand.ERRORLEVEL;
                
                //BEFORE MESSAGING TO BURN LED
                FirmwareHandler.GpioRW(el.ControllerId, (byte)0, gpio);
                byte gpioLEDLoc;

                gpioLEDLoc = 1;
                gpioLEDLoc <<= (devicenum);
                //turn LED off
                gpio.Data &= ~gpioLEDLoc;
                //write/update the LED
                FirmwareHandler.GpioRW(el.ControllerId, (byte)1, gpio);
            }
            else if(el.EventGuid.compareTo(DEVICE_CHANGED_EVENTGUID))//Device Data Changed Event
            {
                // A changed device has the same layout again: its UI entry is updated, the
                // severity is a warning, and no LED is touched.
                devicenum = getDriveNum(cData);
                ModelNumStr = getModelName(cData);
                
                Description = Log_Format[Log_Format_DeviceChangedEventGUID];
                FirmwareHandler.updateDevice(el.ControllerId, devicenum,UICommand.UIUPDATE);

                Format_args = new Object[] {pSetSet_RaidLocation[devicenum],
                                            new Integer(el.ControllerId), 
                                            ModelNumStr};        
                el.Severity = EventCommand.WARNINGLEVEL;
            }
             else if(el.EventGuid.compareTo(ULTRAMODE_EVENTGUID))//Ultramode Event
            {
                
                // Bytes 2 and 3 go in without masking, so a byte of 0x80 or above prints as a
                // negative number.
                Description = Log_Format[Log_Format_UltraModeEventGUID];                

                devicenum = getDriveNum(cData);
                FirmwareHandler.updateDevice(el.ControllerId, devicenum, UICommand.UIUPDATE);
                Format_args = new Object[] {pSetSet_RaidLocation[devicenum],
                                            new Integer(el.ControllerId), 
                                            new Integer(cData[2]),
                                            new Integer(cData[3])};        
                el.Severity = EventCommand.INFORMATIONLEVEL;
            }
            else if(el.EventGuid.compareTo(ARRAYBUS_RESETED_EVENTGUID))//Arraybus Reseted Event
            {
                
                // Byte 0 names the device to refresh and is printed without masking.
                FirmwareHandler.updateDevice(el.ControllerId, cData[0],UICommand.UIUPDATE);

                Description = Log_Format[Log_Format_ArrayBusResetedEventGUID];                

                Format_args = new Object[] {new Integer(cData[0]),
                                            new Integer(el.ControllerId)};        
                el.Severity = EventCommand.WARNINGLEVEL;
            }
            else if(el.EventGuid.compareTo(ARRAY_CREATED_EVENTGUID))//Array Created Event
            {

                // Byte 1 is the array type, 1 to 3, shifted down by one to index ArrayType. No UI
                // refresh or LED change happens for this event or for array deletion.
                Description = Log_Format[Log_Format_ARRAY_CREATED];
                Format_args = new Object[] {
                                            ArrayType[cData[1]-1],
                                            new Integer(el.ControllerId)};
                el.Severity = EventCommand.INFORMATIONLEVEL;
            }
            else if(el.EventGuid.compareTo(ARRAY_DELETED_EVENTGUID))//Array Deleted Event
            {

                Description = Log_Format[Log_Format_ARRAY_DELETED];
                Format_args = new Object[] {
                                            ArrayType[cData[1]-1],
                                            new Integer(el.ControllerId)};
                el.Severity = EventCommand.INFORMATIONLEVEL;
            }
            else //Unknown Event
            {
                // Any unmatched GUID is logged as an error with the first six data bytes and every
                // GUID field, so the event can still be identified from the log. The data array
                // must hold at least six bytes.
                el.Severity = EventCommand.ERRORLEVEL;
                Description = Log_Format[Log_Format_Unknown];                

                Format_args = new Object[] {new Integer(cData[0] & 0xFF), new Integer(cData[1] & 0xFF),
                                            new Integer(cData[2] & 0xFF), new Integer(cData[3] & 0xFF), 
                                            new Integer(cData[4] & 0xFF), new Integer(cData[5] & 0xFF), 
                                            new Integer(el.ControllerId), 
                                            new Long(el.EventGuid.Data1), 
                                            new Short(el.EventGuid.Data2), 
                                            new Short(el.EventGuid.Data3), 
                                            new Integer(el.EventGuid.Data4[0] & 0xFF), 
                                            new Integer(el.EventGuid.Data4[1] & 0xFF), 
                                            new Integer(el.EventGuid.Data4[2] & 0xFF), 
                                            new Integer(el.EventGuid.Data4[3] & 0xFF),
                                            new Integer(el.EventGuid.Data4[4] & 0xFF), 
                                            new Integer(el.EventGuid.Data4[5] & 0xFF),
                                            new Integer(el.EventGuid.Data4[6] & 0xFF),
                                            new Integer(el.EventGuid.Data4[7] & 0xFF)
                                            };
            }

            // Merges the template and arguments chosen above into the event's text before it is
            // handed to the Messenger. The Severity set in the branch travels with the event.
            el.Description = SIISprintf.sprintf(Description, Format_args);
            messenger.HandleEvent(EventCommand.SENDNOTIFICATION,el);
            // After the notification is sent, a new device may be offered as a spare to a RAID set
            // on the same controller.
            if(el.EventGuid.compareTo(NEW_DEVICE_EVENTGUID))
            {
                devicenum = getDriveNum(cData);
                // Controller ids are 1-based, hence the minus one.
                CardClass card= (CardClass)cards.get(el.ControllerId - 1);
                ArrayList devices = card.GetDevices();
                ArrayList raidsets = card.GetRAIDSet();
                int raidsize;
                int devsize;
                // The label lets spare creation leave both the set loop and the member loop at
                // once, so no further set is checked for this event.
                spare:
                for(i=0;i<raidsets.size();i++)
                {
                    // Each RAID set exposes a block with its type, member count and per-member
                    // states, which decide whether the prompt appears.
                    RAIDArraySet raid = (RAIDArraySet)raidsets.get(i);
                    RioArrayBlockClass block = raid.getArrayBlock();
                    
                    // Only array types 2 and 3 take part; other types are skipped without a
                    // prompt.
                    if ((block.arrayType == 2)||(block.arrayType == 3))
                    {
                        for (int j=0; j<block.numMembers; j++)
                        {
                            // A member in state 3 or 4, or an array with a single member,
                            // qualifies. The confirmation dialog is shown for every qualifying
                            // member until the new device is made a spare.
                            if ((block.members[j].memState == 3) || (block.members[j].memState == 4) || (block.numMembers == 1)) {
                                //popup for confirm here
                                int result = JOptionPane.showConfirmDialog(null, ObjectFactory.getString("CONFIRM_ADD_MEMBER"), ObjectFactory.getString("CONFIRM_MESSAGE_TITLE"), JOptionPane.YES_NO_OPTION);
                                // On No, the member loop goes on and may prompt again for the next
                                // qualifying member or set.
                                if(result == JOptionPane.YES_OPTION)
                                {
                                    DeviceClass device=null;
                                    // Finds the device whose DeviceIndex equals the drive number
                                    // from the event; the first match wins.
                                    for(int ii=0;ii<devices.size();ii++)
                                    {
                                        if(((DeviceClass)devices.get(ii)).DeviceIndex==devicenum)
                                        {
                                            device=(DeviceClass)devices.get(ii);
                                            break;
                                        }
                                    }
                                    //check the drive size against the array size
                                    String size = device.GetCapacity();

                                    // Capacities are strings ending in a two-character unit.
                                    // Dropping those two characters and trimming leaves the
                                    // number, so "500GB" gives 500. Drive and array must use the
                                    // same unit for the comparison below to hold.
                                    devsize = Integer.parseInt(size.substring( 0,size.length() -2).trim()); 
                                    size = raid.getCapacity();
                                    raidsize = Integer.parseInt(size.substring(0,size.length() -2).trim());
                                    
                                    //halve the array capacity for array type 3
                                    if (block.arrayType == 3){
                                        // A type-3 array of 400 counts as 200 here.
                                        raidsize = raidsize / 2;
                                    }
                                    
                                    // The drive must be strictly larger than raidsize, since
                                    // raidsize > devsize - 1 is the same as raidsize >= devsize.
                                    // With raidsize 200, a 200 drive is too small and a 201 drive
                                    // qualifies.
                                    if (raidsize > (devsize-1) )
                                    {
                                        JOptionPane.showMessageDialog(null,"Disk is too small!", ObjectFactory.getString("INFORMATION_MESSAGE_TITLE"), JOptionPane.INFORMATION_MESSAGE);

                                    }else {
                                    
                                    // SetupHardware takes two lists: the selected drives, here
                                    // only the new one, and an empty deselected list.
                                    ArrayList selected=new ArrayList();
                                    ArrayList deselected=new ArrayList();
                                    selected.add(device);
                                    messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_SPARE, new Object[] {selected,deselected});
                                    break spare;
                                }
                                }
                            }
                        }
                    }
                }
            }
        }   /* for eventnum...*/
        
        // During the first minute after construction, each poll asks ObjectFactory to check for
        // added devices. After that, a poll that finds no controllers closes the application
        // through the main frame's exit action.
        long sysCurrentTime = System.currentTimeMillis();
        
        if((sysCurrentTime - sysStartTime) < 1 * 60 * 1000){
            ObjectFactory.checkDeviceAdded();

        }else if(FirmwareHandler.getCntrlsCount() == 0){
            NorvaTecFrame frame = NorvaTecFrame.getInstance();
            frame.File_Exit_actionPerformed(null);        
        }

    }

    /**
     * Changes the polling delay to the given number of seconds and restarts the timer;
     * setDelay(10) gives 10000 ms for both the first tick and later ones. Zero or a negative value
     * only stops polling and sets IsStopped, so start() then does nothing.
     */
    public void setDelay(int delay)
    {
        if (delay > 0)
        {
            stop();
            timer.setDelay(delay * 1000);
            timer.setInitialDelay(delay * 1000);
            timer.restart();
            IsStopped = false;
        }
        else
        {
            stop();
        }
    }

    /**
     * Starts the timer unless it has been stopped. After stop(), or a non-positive setDelay(),
     * only restart() or a positive setDelay() starts it again.
     */
    public void start()
    {
        if (!IsStopped)
        {
            IsStopped = false;
            timer.start();
        }
    }

    /**
     * Sets the flag before stopping the timer, so a later start() stays a no-op until restart() or
     * setDelay() clears it.
     */
    public void stop()
    {
        IsStopped = true;
        timer.stop();
    }
}
