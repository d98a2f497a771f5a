/*
 * Builds a Swing tree that mirrors the hardware entities from ObjectFactory: a computer root, its
 * cards, each card's channels and devices, and a per-card raid-sets node that holds RAID array
 * sets. A single instance is made by getInstance, whose constructor runs CreateComputer, wraps the
 * root in a HardwareTreeModel and then expands the nodes that hold devices. Each node's listener
 * is registered with ObjectFactory under its entity tag and "UI", so later UICommand events reach
 * the node, which calls back into AddEntity to grow the tree. The Add methods go through the
 * model's insertNodeInto once Model exists, so the view is notified, and use plain add while it is
 * still null.
 */
package norvatec.ui;

import java.awt.dnd.DragSource;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.Computer;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.SiIEntity;

/**
 *	Tree to show the hardware configuration
 */
public class HardwareTree extends JTree {
    /**
     * Stays null while jbInit's CreateComputer builds the first tree, which is why every Add
     * method checks it before choosing between insertNodeInto and add.
     */
    private HardwareTreeModel Model = null;
    private HardwareTreeCellRenderer Render = new HardwareTreeCellRenderer();

    /**
     * Root of the current tree, rebuilt by CreateComputer on construction and on refresh.
     */
    private DefaultMutableTreeNode Root = null;

    private DragSource source = new DragSource();

    /**
     * Shared instance that HardwareTreeNode listeners reach through getInstance.
     */
    private static HardwareTree theTree = null;

    private TransferableTreePath transferable;

    /**
     * jbInit must run before setModel so Model and Root exist, and expansion comes last because
     * expandPath works on the model now in place.
     */
    private HardwareTree() {
        try {
            jbInit();
        } catch (Exception e) {
			e.printStackTrace();
        }
        setEditable(false);
        setModel(Model);
        setCellRenderer(Render);
        expandDeviceNode(Root);
		
    }

	/**
	 *	Add a card node to the Tree
	 */
    public void AddCard(DefaultMutableTreeNode computer, CardClass entity) {
        // Children are laid out as channels first, then the raid-sets node at index
        // channels.size(), then RAID sets inside it; for a card with 2 channels the raid-sets node
        // lands at index 2.
        HardwareTreeNode node = new HardwareTreeNode(entity);
        HardwareTreeNode rsets = new HardwareTreeNode();
        ArrayList channels = entity.GetChannels();
        ArrayList raidsets = entity.GetRAIDSet();

        if (Model != null) {
            Model.insertNodeInto(node, computer, computer.getChildCount());
        } else {
            computer.add(node);
        }
        for (int i = 0; i < channels.size(); i++) {
            ChannelClass channel = (ChannelClass) channels.get(i);
            AddChannel(node, channel);
        }

        // The raid-sets node gets the negated card tag (card tag 7 gives -7), which is how AddRAID
        // finds it among the card's children.
        rsets.setComponentTag(-entity.GetTag());
        if (Model != null) {
            Model.insertNodeInto(rsets, node, channels.size());
        } else {
            node.add(rsets);
        }
        for (int i = 0; i < raidsets.size(); i++) {
            RAIDArraySet raid = (RAIDArraySet) raidsets.get(i);
            AddRAID(node, raid);
        }
        // Registering last means the card's listener only receives commands once all of its
        // children are in place.
        ObjectFactory.Register(entity.GetTag(), "UI", node.GetListener());
    }

    /**
    *	Add a channel node to the Tree
    */
    public void AddChannel(DefaultMutableTreeNode card, ChannelClass entity) {
        HardwareTreeNode node = new HardwareTreeNode(entity);
        ArrayList devices = entity.GetDevices();

        if (Model != null) {
            // With a model the channel goes to position ChannelIndex, while without one channels
            // are appended in list order.
            Model.insertNodeInto(node, card, entity.ChannelIndex);
        } else {
            card.add(node);
        }

        for (int i = 0; i < devices.size(); i++) {
            DeviceClass device = (DeviceClass) devices.get(i);
            AddDevice(node, device);
        }
        ObjectFactory.Register(entity.GetTag(), "UI", node.GetListener());
    }

    /**
    *	Add a device node to the Tree
    */
    public void AddDevice(DefaultMutableTreeNode channel, DeviceClass entity) {
        HardwareTreeNode node = new HardwareTreeNode(entity);

        // With a model, each device goes through insertNodeInto, after those already there.
        if (Model != null) {
            Model.insertNodeInto(node, channel, channel.getChildCount());
        } else {
            channel.add(node);
        }

        // Expanding the channel makes the newly added device visible.
        expandPath(new TreePath(channel.getPath()));
        ObjectFactory.Register(entity.GetTag(), "UI", node.GetListener());
    }

    /**
     * Dispatches on the entity's runtime type to the matching Add method, and entities of any
     * other type are ignored; HardwareTreeNode.AddDevice calls this with itself as parent.
     */
    public void AddEntity(DefaultMutableTreeNode node, SiIEntity entity) {
        if (entity instanceof CardClass)
            AddCard(node, (CardClass)entity);
        else if (entity instanceof ChannelClass)
            AddChannel(node, (ChannelClass)entity);
        else if (entity instanceof DeviceClass)
            AddDevice(node, (DeviceClass)entity);
        else if (entity instanceof RAIDArraySet)
            AddRAID(node, (RAIDArraySet)entity);
    }
	

	/**
	 *	Add a raidset node to the Tree
	 */
    public void AddRAID(DefaultMutableTreeNode cd, RAIDArraySet entity) {
        // Requires a card node built by AddCard, so that its raid-sets child exists.
        HardwareTreeNode card = (HardwareTreeNode) cd;
        HardwareTreeNode rsets = (HardwareTreeNode) card.getFirstChild();
        HardwareTreeNode node = new HardwareTreeNode(entity);

        // find the raid sets node of this card (tagged with the negated card tag)
        for (; (rsets != null) && (rsets.getComponentTag() != -card.getComponentTag());
             rsets = (HardwareTreeNode)rsets.getNextSibling()) {
        }

        if (Model != null) {
            // The array set is placed at its own array index inside the raid-sets node, not
            // appended.
            Model.insertNodeInto(node, rsets, entity.getArrayIndex());
        } else {
            rsets.add(node);
        }

        expandPath(new TreePath(rsets.getPath()));
        ObjectFactory.Register(entity.GetTag(), "UI", node.GetListener());
    }
	

	/**
	 *	Build the root node for the computer and its cards
	 */
    public void CreateComputer() {
        // Builds a new root from the computer that ObjectFactory returns, adds each card under it,
        // and registers the root's listener under the computer tag.
        Computer computer = ObjectFactory.QueryComputer();
        ArrayList cards = computer.GetCards();

        Root = new HardwareTreeNode(computer);

        for (int i=0; i < cards.size(); i++) {
            CardClass card = (CardClass)cards.get(i);
            AddCard(Root, card);
        }
        ObjectFactory.Register(computer.GetTag(), "UI", ((HardwareTreeNode)Root).GetListener());
    }

    /**
     * Recurses down from rt; when a child is a device, spare, Rio device or RAID set, the path to
     * rt itself is expanded, so the container of such nodes opens (a channel with devices, or a
     * raid-sets node with sets), otherwise the search continues into that child.
     */
    private void expandDeviceNode(DefaultMutableTreeNode rt) {
    if (rt == null)
        return;

        for (Enumeration child = rt.children();child.hasMoreElements();){
            HardwareTreeNode node = ((HardwareTreeNode) child.nextElement());
            int kind = node.GetKindIndex();

            if ((kind == HardwareTreeNode.KindOfDevice) || (kind == HardwareTreeNode.KindOfSpareDevice) ||
                (kind == HardwareTreeNode.KindOfRioDevice) || (kind == HardwareTreeNode.KindOfRaidSet)) {
                expandPath(new TreePath(rt.getPath()));
            } else {
                expandDeviceNode(node);
            }
        }
    }

	/**
	 *	Get singleton instance of HardwareTree
	 */
    public static HardwareTree getInstance() {
        // Created on the first call; every later call returns the same tree.
        if (theTree == null) {
            theTree = new HardwareTree();
        }
        return theTree;
    }
	
    private void jbInit() throws Exception {
        CreateComputer();
        Model = new HardwareTreeModel(Root);
    }

    /**
     * Builds a new root and model and installs them with setModel, then expands the device
     * containers again.
     */
    public void refresh() {
        removeAll();
        CreateComputer();
        Model = new HardwareTreeModel(Root);
        setModel(Model);    
        expandDeviceNode(Root);
    }

}
