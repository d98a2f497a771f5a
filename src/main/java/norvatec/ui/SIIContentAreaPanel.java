/*
 * Swaps in the detail panel that matches the selected hardware tree node. Panels for the computer,
 * each card, the card's channels and devices, its RAID set and each RAID block are all built up
 * front into one static table, which is also assigned to SIIEntityPanel.Table. The tree listener
 * looks a panel up by the node's tag and shows it. refresh rebuilds the whole table and returns to
 * the computer panel.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.Computer;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;

public class SIIContentAreaPanel extends JPanel 
{
    /**
     * Only HardwareTreeNode selections switch panels; other nodes leave the current panel shown.
     */
    private TreeSelectionListener Listener = new TreeSelectionListener()
    {
        public void valueChanged(TreeSelectionEvent evt)
        {
            TreePath path = evt.getPath();
            if (path == null)
                return;
            
            DefaultMutableTreeNode tnode = 
                (DefaultMutableTreeNode)path.getLastPathComponent();
            if (tnode == null)
                return;
            
            if (tnode instanceof HardwareTreeNode)
            {
                HardwareTreeNode node = (HardwareTreeNode)tnode;
                long tag = node.getComponentTag();
                // Tags are looked up as Long keys; an unknown tag yields null, which
                // SetChildVisible ignores.
                SetChildVisible((SIIEntityPanel)(Panels.get(new Long(tag))));
            }
        }
    };
    
    /**
     * Because the table is static, one table serves the single instance and is also handed to
     * SIIEntityPanel.
     */
    private static Hashtable Panels = new Hashtable();
    private static SIIContentAreaPanel theInstance = null;

    private SIIContentAreaPanel()
    {
        setLayout(new BorderLayout());
        SetChildVisible(CreateComputerPane());
    }
    
    /**
     * The card's own panel goes into the table before its channel, RAID set and RAID block panels.
     */
    private void CreateCardPane(CardClass card)
    {
        SIICardPanel CardPanel = new SIICardPanel(card);
        
        ArrayList channels = card.GetChannels();
        CardPanel.AddToTable(Panels);
        for (int i = 0; i < channels.size(); i++)
        {
            ChannelClass channel = (ChannelClass)channels.get(i);
            CreateChannelPane(channel);
        }
        
        CreateRAIDSetPane(card);
        ArrayList raidsets = card.GetRAIDSet();

        for (int k = 0; k < raidsets.size(); k++)
        {
            RAIDArraySet raid = (RAIDArraySet)raidsets.get(k);
            CreateRAIDBlockPane(raid);
        }
    }
    
    private void CreateChannelPane(ChannelClass channel)
    {
        new SIIChannelPanel(channel).AddToTable(Panels);
        
        ArrayList devices = channel.GetDevices();
        for (int i = 0; i < devices.size(); i++)
        {
            DeviceClass device = (DeviceClass)devices.get(i);
            CreateDevciePane(device);
        }
    }
    
    private SIIComputerPanel CreateComputerPane()
    {
        // Clearing first drops the panels from any earlier build, so a refresh keeps no entries
        // for hardware that is no longer reported.
        Panels.clear();
        SIIEntityPanel.Table = Panels;
        
        Computer computer = ObjectFactory.QueryComputer();
        SIIComputerPanel ComputerPanel = new SIIComputerPanel(computer);
        ArrayList cards = computer.GetCards();
        
        ComputerPanel.AddToTable(Panels);
        
        for (int i = 0; i < cards.size(); i++)
        {
            CardClass card = (CardClass)cards.get(i);
            CreateCardPane(card);
        }
        
        return ComputerPanel;
    }
    
    private void CreateDevciePane(DeviceClass device)
    {
        new SIIDevicePanel(device).AddToTable(Panels);
    }
    
    private void CreateRAIDBlockPane(RAIDArraySet block)
    {
        new SIIRAIDBlockPanel(block).AddToTable(Panels);
    }
    
    private void CreateRAIDSetPane(CardClass card)
    {
        new SIIRAIDSetPanel(card).AddToTable(Panels);
    }
    
    private void SetChildVisible(Component child)
    {
        // Null means there is no panel for the selection, so the current child stays.
        if (child == null)
            return;
        
        removeAll();
        add(child);
        // Hiding and then reshowing makes Swing lay out and repaint the replaced child.
        this.setVisible(false);
        this.setVisible(true);
    }

    public static SIIContentAreaPanel getInstance()
    {
        // The instance is created on first request; its constructor builds the full panel table
        // and shows the computer panel.
        if (theInstance == null)
             theInstance = new SIIContentAreaPanel();
        return theInstance;
    }

    public TreeSelectionListener getSelectionListener()
    {
        return Listener;
    }
    
    public void refresh()
    {
        SetChildVisible(CreateComputerPane());
    }
}
