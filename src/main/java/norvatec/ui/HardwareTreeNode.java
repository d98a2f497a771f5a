/*
 * Tree node for one hardware entity, or for the grouping node that holds a card's RAID sets,
 * keeping a kind index used by the renderer and expansion and a tag used to look the entity up in
 * ObjectFactory. Each node carries a PropertyChangeListener, registered by HardwareTree under the
 * tag, which reacts to a UICommand by adding a child, recomputing the device kind, or removing the
 * node and its subtree. The grouping node has no entity, and its tag is set afterwards by
 * HardwareTree.AddCard.
 */
package norvatec.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.Computer;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.RioArrayAssociateDevice;
import norvatec.entity.SiIEntity;
import norvatec.mp.OperationListener;
import norvatec.mp.UICommand;

public class HardwareTreeNode extends DefaultMutableTreeNode implements OperationListener, UIComponentTag {
    /**
     * These values double as indexes into the renderer's icon array, so they must stay within 0 to
     * 7.
     */
    public static final int KindOfComputer = 0;
    public static final int KindOfCard = 1;
    public static final int KindOfChannel = 2;
    public static final int KindOfDevice = 3;
    public static final int KindOfRaidSets = 4;
    public static final int KindOfRaidSet = 5;
    public static final int KindOfSpareDevice = 6;
    public static final int KindOfRioDevice = 7;

    /**
     * Passed to ObjectFactory.Register by HardwareTree and removed again with UnRegister in
     * RemoveDevice.
     */
    PropertyChangeListener Listener;

    /**
     * kind stays -1 for an entity of no listed type, and tag stays -1 on a grouping node until
     * setComponentTag is called.
     */
    private int kind = -1;
    private long tag = -1;

    public HardwareTreeNode(SiIEntity entity) {
        super(entity.GetName());
        Listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                // The event's new value is expected to be a UICommand, and commands other than
                // add, update and remove do nothing.
                UICommand command = (UICommand) evt.getNewValue();

                switch (command.getCmd()) {
                    case UICommand.UIADD:
                        AddDevice(command.GetParam());
                        break;
                    case UICommand.UIUPDATE:
                        UpdateUI();
                        break;
                    case UICommand.UIREMOVE:
                        RemoveDevice();
                        break;
                }
            }
        };
        tag = entity.GetTag();
        RioArrayAssociateDevice rad = RioArrayAssociateDevice.getInstance();

        if (entity instanceof Computer) {
            kind = KindOfComputer;
        } else if (entity instanceof CardClass) {
            kind = KindOfCard;
        } else if (entity instanceof ChannelClass) {
            kind = KindOfChannel;
        } else if (entity instanceof DeviceClass) {
            DeviceClass dev = (DeviceClass) entity;
            // A device is a spare or plain device, but if RioArrayAssociateDevice knows an array
            // for it, Rio wins, even over spare.
            kind = dev.IsSpare ? KindOfSpareDevice : KindOfDevice;
            if (rad.QueryArray(dev) != null)
                kind = KindOfRioDevice;
        } else if (entity instanceof RAIDArraySet) {
            kind = KindOfRaidSet;
        }
    }

    public HardwareTreeNode() {
        // The grouping node's label is the localized SETS_NODE string.
        super(ObjectFactory.getString("SETS_NODE"));
        Listener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                UICommand command = (UICommand) evt.getNewValue();

                switch (command.getCmd()) {
                    case UICommand.UIADD:
                        AddDevice(command.GetParam());
                        break;
                    case UICommand.UIUPDATE:
                        UpdateUI();
                        break;
                    case UICommand.UIREMOVE:
                        RemoveDevice();
                        break;
                }
            }
        };
        kind = KindOfRaidSets;
    }

    /**
     * The parameter is added under this node through the tree's type dispatch.
     */
    public void AddDevice(Object obj) {
        HardwareTree.getInstance().AddEntity(this, (SiIEntity)obj);
    }

    public int GetKindIndex() {
        return kind;
    }

    public PropertyChangeListener GetListener() {
        return Listener;
    }

    public void RemoveDevice() {
        if (children != null) {
            // Each child's RemoveDevice detaches that child from this node, so taking element 0
            // repeatedly empties the list depth-first.
            while (children.size() > 0) {
                HardwareTreeNode node = (HardwareTreeNode) children.elementAt(0);
                node.RemoveDevice();
            }
        }

        // Requires a parent; the parent's path is captured before removal so selection can move to
        // it afterwards.
        HardwareTreeNode prt = (HardwareTreeNode) getParent();
        TreePath   path = new TreePath(prt.getPath());
        HardwareTreeModel model = (HardwareTreeModel) HardwareTree.getInstance().getModel();
        // Removing through the model notifies the tree view, and unregistering the listener stops
        // further commands reaching the detached node.
        model.removeNodeFromParent(this);
        HardwareTree.getInstance().setSelectionPath(path);
        ObjectFactory.UnRegister(tag, Listener);
    }

    public void UpdateUI() {
        // Only device-like nodes re-read their entity, and the kind is recomputed with the same
        // Rio-over-spare precedence as the constructor.
        if (kind == KindOfDevice || kind == KindOfSpareDevice || kind == KindOfRioDevice) {
            DeviceClass dev = (DeviceClass) ObjectFactory.QueryEntity(tag);
            RioArrayAssociateDevice rad = RioArrayAssociateDevice.getInstance();
            if (rad.QueryArray(dev) != null) {
                kind = KindOfRioDevice;
            } else {
                kind = (dev.IsSpare) ? KindOfSpareDevice : KindOfDevice;
            }
            // toggle visibility to force a repaint
            HardwareTree.getInstance().setVisible(false);
            HardwareTree.getInstance().setVisible(true);
        }
    }

    public long getComponentTag() {
        return tag;
    }

    /**
     * HardwareTree.AddCard uses this to give the grouping node the negated card tag.
     */
    public void setComponentTag(long val) {
        tag = val;
    }
}
