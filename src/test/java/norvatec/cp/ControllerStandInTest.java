/*
 * Test that reaches the controller code through the program's own entry points. setUp builds the
 * computer tree from the copied hardware file and starts the event polling, and each test then
 * reads or changes the first card of that tree. The capacity test rewrites disk 3 only in the
 * temporary copy. The array test goes through the messenger, then through FirmwareHandler
 * directly.
 */
package norvatec.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Vector;

import javax.swing.Timer;

import norvatec.TestSupport;
import norvatec.entity.CardClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.EventCollector;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.mp.FWCommand;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The controller stand-in as the program reaches it: through FirmwareHandler's natives, the
 * entities ObjectFactory builds, and the messenger's requests.
 */
public class ControllerStandInTest
{
    /**
     * Set once in setUp and shared by all three tests.
     */
    static CardClass card;

    @BeforeClass
    public static void setUp() throws Exception
    {
        TestSupport.setUp();
        ObjectFactory.StartEvent();
        card = (CardClass) ObjectFactory.QueryComputer().GetCards().get(0);
    }

    /**
     * Matches on DeviceIndex rather than on list position, and returns null when no disk has that
     * index.
     */
    static DeviceClass device(int index)
    {
        ArrayList devs = card.GetDevices();
        for (int i = 0; i < devs.size(); i++)
            if (((DeviceClass) devs.get(i)).DeviceIndex == index)
                return (DeviceClass) devs.get(i);
        return null;
    }

    /**
     * Fetches card 1's driver events into a new vector and reports whether any has the given GUID;
     * EventGUID.compareTo returns true on a match here.
     */
    static boolean drained(EventGUID guid)
    {
        Vector events = new Vector();
        FirmwareHandler.getDriverEvents(1, events);
        for (int i = 0; i < events.size(); i++)
            if (((EventStructure) events.get(i)).EventGuid.compareTo(guid))
                return true;
        return false;
    }

    @Test
    public void theCardHoldsTheFourDisksOfTheHardwareFile()
    {
        assertEquals(4, card.GetDevices().size());
        assertEquals("Fictive FD0800S", device(0).GetDiskName());
        assertEquals("FD08S0A11370", device(0).GetSerial());
        assertEquals("Example XT120", device(3).GetDiskName());
        assertEquals("EXT1200093A9", device(3).GetSerial());
        assertTrue(device(0).GetCapacity(), device(0).GetCapacity().startsWith("76319"));
        assertTrue(device(2).GetCapacity(), device(2).GetCapacity().startsWith("114473"));
    }

    @Test
    public void aDiskOfMoreThan2TiBHasItsWholeCapacity() throws Exception
    {
        String hardware = new String(Files.readAllBytes(TestSupport.HardwareFile.toPath()));
        Files.write(TestSupport.HardwareFile.toPath(), hardware.replace("EXT1200093A9 | XT07A   | 234441648",
            "EXT3000000B1 | XT07A   | 5860533168").getBytes());
        // the stand-in takes the swapped disk once the file is 300 ms old
        Thread.sleep(400);
        // A new DeviceClass for index 3 is filled directly by getDeviceInfo, so its capacity comes
        // from the rewritten file.
        DeviceClass disk = new DeviceClass(3);
        disk.SetCard(card);
        FirmwareHandler.getDeviceInfo(1, new DeviceClass[] {disk});
        // 5860533168 is above 2^32; times 512 it gives 3000592982016, which divided by 1048576 and
        // truncated is 2861588.
        assertEquals("2861588 MB", disk.GetCapacity());
    }

    @Test
    public void anArrayCreatedAndDeletedChangesTheCardAndQueuesTheEvents() throws Exception
    {
        Vector disks = new Vector();
        disks.add(device(0));
        disks.add(device(1));
        ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,
            new Object[] {new Integer(0), disks, new Integer(2)});
        assertEquals(1, card.GetRAIDSet().size());
        RAIDArraySet set = (RAIDArraySet) card.GetRAIDSet().get(0);
        assertEquals(2, set.getArrayBlock().members.length);
        assertEquals(32768, set.getArrayBlock().stripeSize);
        assertTrue(drained(new EventGUID(1264943369, 37224, 17296, 131, 140, 159, 134, 232, 98, 81, 227)));

        ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_DELETE_ARRAY,
            new Object[] {new Integer(0), set});
        assertEquals(0, card.GetRAIDSet().size());
        // Checks both sides: the card's entity list, and the array list read back from the natives
        // for card 1.
        assertEquals(0, FirmwareHandler.rioArrayInfo(1).size());
        assertTrue(drained(new EventGUID(-2035226886, 58911, 16603, 174, 66, 33, 130, 35, 69, 29, 43)));

        // a member request for the set that is gone leaves the event polling on
        ObjectFactory.GetEventCollector().start();
        RioAddMemberClass add = new RioAddMemberClass();
        add.cardIdx = 1;
        add.devIdx = 2;
        // Goes straight to FirmwareHandler.Execute with an FWCommand, without the messenger, for
        // card 1 and disk 2.
        FirmwareHandler.getInstance().Execute(new FWCommand(add));
        assertEquals(0, card.GetRAIDSet().size());
        // The collector's timer is private, so it is read by reflection to check that polling
        // still runs after the request.
        Field timer = EventCollector.class.getDeclaredField("timer");
        timer.setAccessible(true);
        assertTrue(((Timer) timer.get(ObjectFactory.GetEventCollector())).isRunning());
    }
}
