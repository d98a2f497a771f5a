/*
 * Draws each hardware tree cell with an icon chosen by the node's kind and the node's text, and
 * for a plain device asks FirmwareHandler for the drive state to show a disabled icon instead. The
 * icons array is indexed by the HardwareTreeNode kind constants 0 to 7, and slot 8 holds the
 * disabled icon. getTreeCellRendererComponent records the selection flag, and paint uses it to
 * fill the background behind the text only.
 */
package norvatec.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import norvatec.cp.FirmwareHandler;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;

/**
	*	Defines the rendering to use for the hardware tree.
	*/
class HardwareTreeCellRenderer extends DefaultTreeCellRenderer {
    private static final String CardGIF = "/norvatec/image/card.gif";
    private static final String ChannelGIF = "/norvatec/image/channel.gif";
    private static final String ComputerGIF = "/norvatec/image/computer.gif";
    private static final String DeviceGIF = "/norvatec/image/device.gif";
    private static final String DisabledDeviceIcon = "/norvatec/image/icon_dis.gif";
    private static final String RaidDeviceIcon = "/norvatec/image/riodev.gif";
    private static final String RaidGIF = "/norvatec/image/raidset.gif";
    private static final String RaidSetsGIF = "/norvatec/image/raidsets.gif";
    private static final Color  SelectedBackgroundColor = Color.lightGray;
    private static final String SpareDeviceGIF = "/norvatec/image/sparedevice.gif";

    private static Font defaultFont;

    /**
     * Slots 0 to 7 follow the kind constants and slot 8 is the disabled-drive icon.
     */
    private ImageIcon[] icons = new ImageIcon[9];
    /**
     * One renderer is reused for every cell, so this holds the selection state of the cell most
     * recently configured and is read by paint right after.
     */
    private boolean selected = false;

    static {
        // A single 12-point SansSerif font is shared by all renderers and set on every cell.
        try {
            defaultFont = new Font("SansSerif", Font.PLAIN, 12);
        }
        catch (Exception e) {
        }
    }

    public HardwareTreeCellRenderer() {
        // If any image load throws, the catch prints it and every slot after that point stays
        // null, so those kinds are drawn without an icon.
        try {
            icons[HardwareTreeNode.KindOfComputer] = new ImageIcon(this.getClass().getResource(ComputerGIF));
            icons[HardwareTreeNode.KindOfCard] = new ImageIcon(this.getClass().getResource(CardGIF));
            icons[HardwareTreeNode.KindOfChannel] = new ImageIcon(this.getClass().getResource(ChannelGIF));
            icons[HardwareTreeNode.KindOfDevice] = new ImageIcon(this.getClass().getResource(DeviceGIF));
            icons[HardwareTreeNode.KindOfRaidSets] = new ImageIcon(this.getClass().getResource(RaidSetsGIF));
            icons[HardwareTreeNode.KindOfRaidSet] = new ImageIcon(this.getClass().getResource(RaidGIF));
            icons[HardwareTreeNode.KindOfSpareDevice] = new ImageIcon(this.getClass().getResource(SpareDeviceGIF));
            icons[HardwareTreeNode.KindOfRioDevice] = new ImageIcon(this.getClass().getResource(RaidDeviceIcon));
            icons[8] = new ImageIcon(this.getClass().getResource(DisabledDeviceIcon));
        }
        catch (Exception e) {
            System.out.println("Couldn't load images: "+e);
        }
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
                                                  boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The text comes from the tree's convertValueToText, which for these nodes is the user
        // object set by the node constructor, either the entity name or the SETS_NODE string.
        String stringValue = tree.convertValueToText(value, sel, expanded, leaf, row, hasFocus);
        ImageIcon icon = null;
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        setText(stringValue);
        setFont(defaultFont);
        setToolTipText(stringValue);

        DefaultMutableTreeNode node = (DefaultMutableTreeNode)value;
        if (node instanceof HardwareTreeNode) {
            // The node's kind value is used directly as the array index.
            icon = icons[((HardwareTreeNode)node).GetKindIndex()];

            // Only plain devices are checked, not spare or Rio devices, and the firmware is
            // queried each time the cell is rendered, using the controller, path and target ids of
            // the entity looked up by the node's tag.
            if (((HardwareTreeNode)node).GetKindIndex() == HardwareTreeNode.KindOfDevice) {
                long tag = ((HardwareTreeNode)node).getComponentTag();
                DeviceClass dev = (DeviceClass) ObjectFactory.QueryEntity(tag);
                int idxController = dev.ControllerId;
                int idxChan = dev.PathId;
                int idxDev = dev.TargetId;
                int deviceState = FirmwareHandler.GetDriveState(idxController, idxChan, idxDev);

                // show the disabled icon for a drive in state 0
                if (deviceState == 0) {
                    icon = icons[8];
                }
            }
        }
        else {
            // Any node that is not a HardwareTreeNode gets the raid-sets icon.
            icon = icons[HardwareTreeNode.KindOfRaidSets];
        }
        setIcon(icon);

        selected = sel;
        return this;
    }

    /**
     * Fills the background first and then lets the superclass draw the icon and text on top of it.
     */
    public void paint(Graphics g) {
        Color bColor;

        Icon currentI = getIcon();

        // Selected cells get light gray, otherwise the parent's background is used so the cell
        // blends with the tree.
        if(selected) {
            bColor = SelectedBackgroundColor;
        }
        else if(getParent() != null){
            bColor = getParent().getBackground();
        }
        else{
            bColor = getBackground();
        }

        g.setColor(bColor);

        if(currentI != null && getText() != null) {
            // The fill starts after the icon and gap, so the icon area keeps the tree background;
            // with a 16-pixel icon and a gap of 4 the fill begins at x = 20.
            int offset = (currentI.getIconWidth() + getIconTextGap());

            g.fillRect(offset, 0, getWidth() - 1 - offset, getHeight() - 1);
        }else{
            g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
        }
        super.paint(g);
    }
}
