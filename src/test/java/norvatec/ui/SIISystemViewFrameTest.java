/*
 * Opens the system view from the main window's toolbar after setUp has made a set of the card's
 * third and fourth devices. The test expects one tab for the card and one for the set, with
 * Details disabled until a picture is clicked. details clicks a picture on a page and then
 * Details, and returns the entity panel of the frame that opens, disposing that frame. The view
 * ends closed by its Close button.
 */
package norvatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import norvatec.TestSupport;
import norvatec.cp.FirmwareHandler;
import norvatec.entity.CardClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The system view: a tab per card and per RAID set; a picture clicked and Details open its panel.
 */
public class SIISystemViewFrameTest
{
    static CardClass card;

    @BeforeClass
    public static void setUp() throws Exception
    {
        TestSupport.setUp();
        NorvaTecFrame.getInstance().setVisible(true);
        ObjectFactory.StartEvent();
        card = (CardClass) ObjectFactory.QueryComputer().GetCards().get(0);
        final Vector disks = new Vector(card.GetDevices().subList(2, 4));
        TestSupport.onEdt(() -> ObjectFactory.GetMessenger().SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,
            new Object[] {new Integer(0), disks, new Integer(3)}));
    }

    static JButton button(JPanel page, String key)
    {
        // Reaches the side panel by fixed layout positions. It returns the button whose text is
        // the resource string for key, or null when none has it.
        JPanel side = (JPanel) ((JPanel) page.getComponent(1)).getComponent(1);
        for (Component c : ((java.awt.Container) side.getComponent(0)).getComponents())
            if (c instanceof JButton && ObjectFactory.getString(key).equals(((JButton) c).getText()))
                return (JButton) c;
        return null;
    }

    /**
     * Clicks picture number index of the page (0 is the card) and then Details; returns the
     * panel of the window that opens.
     */
    static SIIEntityPanel details(final JPanel page, final int index) throws Exception
    {
        final JPanel view = (JPanel) page.getComponent(0);
        final SIIEntityPanel[] opened = new SIIEntityPanel[1];
        TestSupport.onEdt(() -> {
            JLabel image = (JLabel) view.getComponent(index);
            // The click is sent to the view panel at the label's centre in the view's coordinates,
            // e.g. a label at 10,20 sized 64 by 48 gives 42,44.
            view.dispatchEvent(new MouseEvent(view, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                image.getX() + image.getWidth() / 2, image.getY() + image.getHeight() / 2, 1, false, MouseEvent.BUTTON1));
            assertTrue(button(page, "SYSTEM_VIEW_DETAIL_BUTTON").isEnabled());
            button(page, "SYSTEM_VIEW_DETAIL_BUTTON").doClick();
            // Scans every window and disposes each match, so a later call does not find it again;
            // if several match, the last one wins.
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof JFrame && ((JFrame) w).getContentPane().getComponentCount() > 0
                    && ((JFrame) w).getContentPane().getComponent(0) instanceof SIIEntityPanel)
                {
                    opened[0] = (SIIEntityPanel) ((JFrame) w).getContentPane().getComponent(0);
                    w.dispose();
                }
        });
        return opened[0];
    }

    @Test
    public void aTabPerCardAndSetWhosePicturesOpenTheirPanels() throws Exception
    {
        TestSupport.onEdt(() -> NorvaTecFrame.getInstance().ViewSystemButton.doClick());
        final SIISystemViewFrame view = TestSupport.showing(SIISystemViewFrame.class);
        assertNotNull(view);
        RAIDArraySet set = (RAIDArraySet) card.GetRAIDSet().get(0);
        // Two tabs: one for the card and one for the set that setUp created.
        assertEquals(2, view.tab.getTabCount());
        assertEquals(card.GetName(), view.tab.getTitleAt(0));
        assertEquals(set.GetName(), view.tab.getTitleAt(1));

        JPanel cardPage = (JPanel) view.tab.getComponentAt(0), setPage = (JPanel) view.tab.getComponentAt(1);
        assertFalse(button(cardPage, "SYSTEM_VIEW_DETAIL_BUTTON").isEnabled());
        SIIEntityPanel panel = details(cardPage, 0);
        assertTrue(panel instanceof SIICardPanel);
        assertEquals(card.GetTag(), panel.getComponentTag());
        // Picture 2 on the set page opens a device panel, and its entity must be one of the set's
        // devices.
        panel = details(setPage, 2);
        assertTrue(panel instanceof SIIDevicePanel);
        assertTrue(set.GetDevices().contains(ObjectFactory.QueryEntity(panel.getComponentTag())));

        TestSupport.onEdt(() -> button(cardPage, "SYSTEM_VIEW_CLOSE_BUTTON").doClick());
        // No longer displayable means the Close button disposed the view.
        assertFalse(view.isDisplayable());
    }
}
