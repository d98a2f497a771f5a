/*
 * Shows one channel's generation and port multiplier identifiers, read from the channel entity
 * found by tag. The constructor creates the labels, fills them through UpdateUI and then builds
 * the layout in jbInit. AddDevice and RemoveDevice pass device creation and channel removal to
 * inherited pane methods.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import norvatec.entity.ChannelClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.SiIEntity;

public class SIIChannelPanel extends SIIEntityPanel
{
    private JLabel Generation;
    private JLabel VenderID, DeviceID;
    private JLabel PortNumber, SpecVer;
    private JLabel DeviceVer;
    
    private TitledBorder titledBorder1 = new TitledBorder(
        ObjectFactory.getString("CHANNEL_CHANINFO_GRPBOX_TITLE"));  

    private JPanel ChannelPanel = new JPanel();
    
    private TitledBorder titledBorder2 = new TitledBorder(
        ObjectFactory.getString("CHANNEL_PORTMULT_GRPBOX_TITLE"));

    private JPanel PortPanel = new JPanel();
    
    public SIIChannelPanel(SiIEntity channel)
    {
        super(ObjectFactory.getString("CHANNEL_TAB_TITLE"), channel.GetTag());
        
        // These are created before UpdateUI, which writes text into each of them.
        Generation = new JLabel();
        VenderID = new JLabel();
        DeviceID = new JLabel();
        PortNumber = new JLabel();
        SpecVer = new JLabel();
        DeviceVer = new JLabel();

        UpdateUI();

        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void AddDevice(Object obj)
    {
        // Anything other than a DeviceClass is ignored.
        if (!(obj instanceof DeviceClass))
            return;
        
        CreateDevciePane((DeviceClass)obj);
    }

    public void RemoveDevice()
    {
        // Nothing is removed when the tag no longer resolves to a channel.
        ChannelClass channel = (ChannelClass)ObjectFactory.QueryEntity(tag);
        if (channel != null)
            DeleteChannelPane(channel);
    }

    public void UpdateUI()
    {
        // All six values come from the channel as strings; the tag must resolve to a ChannelClass.
        ChannelClass c = (ChannelClass)ObjectFactory.QueryEntity(tag);
        Generation.setText(c.GetGeneration());
        VenderID.setText(c.GetVenderID());
        DeviceID.setText(c.GetDeviceID());
        PortNumber.setText(c.GetPortCount());
        SpecVer.setText(c.GetSpecRevision());
        DeviceVer.setText(c.GetDeviceRevision());
    }

    private void jbInit() throws Exception 
    {
        ChannelPanel.setLayout(new BorderLayout());
        ChannelPanel.setBorder(titledBorder1);

        // The caption and the generation value share a horizontal box, separated by a fixed
        // 50-pixel strut; the empty panel below adds a gap before the port group.
        JPanel Top = new JPanel();
        Top.setLayout(new BorderLayout());
        Box hbox = new Box(BoxLayout.X_AXIS);
        hbox.add(new JLabel(ObjectFactory.getString("CHANNEL_CHAN_LABEL_TITLE")));
        hbox.add(Box.createHorizontalStrut(50));
        hbox.add(Generation);
        Top.add(hbox, BorderLayout.CENTER);
        Top.add(new JPanel(), BorderLayout.SOUTH);
        ChannelPanel.add(Top, BorderLayout.NORTH);

        PortPanel.setBorder(titledBorder2);
        // Five caption/value rows hold the port multiplier identifiers.
        PortPanel.setLayout(new GridLayout(5,2));

        PortPanel.add(new JLabel(ObjectFactory.getString("CHANNEL_VENDERID_LABEL_TITLE")));
        PortPanel.add(VenderID);
        // Each value label is disabled, so these read-only identifiers are drawn in the look and
        // feel's disabled style.
        VenderID.setEnabled(false);
        PortPanel.add(new JLabel(ObjectFactory.getString("CHANNEL_DEVICEID_LABEL_TITLE")));
        PortPanel.add(DeviceID);
        DeviceID.setEnabled(false);
        PortPanel.add(new JLabel(ObjectFactory.getString("CHANNEL_NUMPORT_LABEL_TITLE")));
        PortPanel.add(PortNumber);
        PortNumber.setEnabled(false);
        PortPanel.add(new JLabel(ObjectFactory.getString("CHANNEL_SPECVER_LABEL_TITLE")));
        PortPanel.add(SpecVer);
        SpecVer.setEnabled(false);
        PortPanel.add(new JLabel(ObjectFactory.getString("CHANNEL_DEVICEVER_LABEL_TITLE")));
        PortPanel.add(DeviceVer);
        DeviceVer.setEnabled(false);
        
        ChannelPanel.add(PortPanel, BorderLayout.CENTER);
        
        // ChannelPanel fills the whole inherited content area.
        ContentPanel.setLayout(new BorderLayout());
        ContentPanel.add(ChannelPanel, BorderLayout.CENTER);
    }
}
