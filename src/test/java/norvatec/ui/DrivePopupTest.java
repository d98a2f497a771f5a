/*
 * Drives one drive node of the hardware tree through its right-click menu, first to disable and
 * then to enable it, and checks the firmware's drive state and the renderer's icon after each
 * click. setUp prepares the environment and fixes the node once, and the helpers share it and the
 * tree through static fields. The enable half passes only if the disable half left the drive
 * disabled.
 */
package norvatec.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.RepaintManager;
import javax.swing.tree.TreePath;

import norvatec.TestSupport;
import norvatec.cp.FirmwareHandler;
import norvatec.entity.ObjectFactory;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The tree's right-click menu disables and enables a drive.
 */
public class DrivePopupTest
{
    static HardwareTree tree;
    static HardwareTreeNode node;

    @BeforeClass
    public static void setUp() throws Exception
    {
        TestSupport.setUp();
        NorvaTecFrame.getInstance().setVisible(true);
        ObjectFactory.StartEvent();
        tree = HardwareTree.getInstance();
        // The node is picked by position: the root's first child, that child's second child, then
        // its first child. A tree of another shape makes getChildAt throw or the cast fail.
        node = (HardwareTreeNode) ((HardwareTreeNode) tree.getModel().getRoot()).getChildAt(0).getChildAt(1).getChildAt(0);
    }

    /**
     * Right-clicks the node as X11 reports it (the popup trigger on the press, then the release)
     * and returns the menu's item.
     */
    static JMenuItem rightClick() throws Exception
    {
        // A one-element array lets the lambda, which can only capture effectively final locals,
        // hand back the listener it finds on the EDT.
        final NorvaTecFrame.PopupListener[] listener = new NorvaTecFrame.PopupListener[1];
        TestSupport.onEdt(() -> {
            Rectangle r = tree.getPathBounds(new TreePath(node.getPath()));
            for (MouseListener l : tree.getMouseListeners())
                if (l instanceof NorvaTecFrame.PopupListener)
                    listener[0] = (NorvaTecFrame.PopupListener) l;
            // The click lands on the centre of the row's bounds, e.g. x 20 with width 80 gives 60.
            // getPathBounds returns null for a path that is not visible, and that would throw
            // here.
            int x = r.x + r.width / 2, y = r.y + r.height / 2;
            // Only the press carries the popup-trigger flag and the button-3 mask; the release has
            // neither, so the menu must open from the press.
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                InputEvent.BUTTON3_DOWN_MASK, x, y, 1, true, MouseEvent.BUTTON3));
            tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(),
                0, x, y, 1, false, MouseEvent.BUTTON3));
        });
        assertTrue(listener[0].popup.isVisible());
        return (JMenuItem) listener[0].popup.getComponent(0);
    }

    /**
     * The file name of the icon the tree's renderer gives the node.
     */
    static String icon() throws Exception
    {
        final String[] name = new String[1];
        TestSupport.onEdt(() -> {
            // The renderer is asked for an unselected, collapsed, unfocused leaf, so the icon is
            // the one drawn for the node when it is not selected.
            JLabel c = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, node, false, false, true,
                tree.getRowForPath(new TreePath(node.getPath())), false);
            String d = ((ImageIcon) c.getIcon()).getDescription();
            // Keeps what follows the last slash, e.g. a description ending in /images/device.gif
            // gives device.gif. With no slash, lastIndexOf is -1 and the whole text is kept.
            name[0] = d.substring(d.lastIndexOf('/') + 1);
        });
        return name[0];
    }

    /**
     * Clicks the menu item; the node's row is then due to be repainted, so its new icon shows.
     */
    static void clickAndSeeTheNodeRepainted(final JMenuItem item) throws Exception
    {
        TestSupport.onEdt(() -> {
            item.doClick();
            // This runs in the same EDT task as the click, before the RepaintManager can paint and
            // clear its dirty region. The row's whole bounds must lie inside that region.
            assertTrue(RepaintManager.currentManager(tree).getDirtyRegion(tree)
                .contains(tree.getPathBounds(new TreePath(node.getPath()))));
        });
    }

    @Test
    public void disableGivesTheDisabledIconAndEnableBringsItBack() throws Exception
    {
        assertEquals("device.gif", icon());
        JMenuItem item = rightClick();
        assertEquals(ObjectFactory.getString("POPUP_MENUITEM_DISABLE"), item.getText());
        clickAndSeeTheNodeRepainted(item);
        assertEquals(0, FirmwareHandler.GetDriveState(1, 1, 0));
        assertEquals("icon_dis.gif", icon());

        JMenuItem again = rightClick();
        assertEquals(ObjectFactory.getString("POPUP_MENUITEM_ENABLE"), again.getText());
        clickAndSeeTheNodeRepainted(again);
        assertEquals(1, FirmwareHandler.GetDriveState(1, 1, 0));
        assertEquals("device.gif", icon());
    }
}
