/*
 * Shows one adapter card's chip, driver and PCI details in three titled groups stacked in the
 * inherited content panel. The constructor creates the value labels, fills them through UpdateUI
 * from the card entity looked up by this panel's tag, then lays them out beside localized captions
 * in jbInit. AddDevice and RemoveDevice hand channel, RAID block and card-removal requests to pane
 * methods inherited from SIIEntityPanel.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.SiIEntity;

public class SIICardPanel extends SIIEntityPanel 
{
    
    /**
     * Value labels that UpdateUI fills; jbInit places each one to the right of its caption.
     */
    private JLabel ChipType, ChipVersion;
    private JLabel Status, Bus, Device;
    private JLabel IdeManagement;
    
    private JLabel DriverType, FileVersion, FileDate;
    private JLabel IRQ;
    
    /**
     * Group borders for the chip, driver and PCI sections, titled from localized strings.
     */
    private TitledBorder titledBorder1 = new TitledBorder(ObjectFactory.getString("ADAPTER_CHIPINFO_GRPBOX_TITLE"));
    private TitledBorder titledBorder2 = new TitledBorder(ObjectFactory.getString("ADAPTER_DRVINFO_GRPBOX_TITLE"));
    private TitledBorder titledBorder3 = new TitledBorder(ObjectFactory.getString("ADATPER_PCIINFO_GRPBOX_TITLE"));
    private JPanel ChipPanel = new JPanel();
    private JPanel DriverPanel = new JPanel();
    private JPanel PciPanel = new JPanel();
    
    public SIICardPanel(SiIEntity card)
    {
        super(ObjectFactory.getString("ADAPTER_TAB_TITLE"), card.GetTag());
        
        // The labels must exist before UpdateUI runs, because it sets text on every one of them;
        // UpdateUI finds the card through the tag passed to super.
        ChipType = new JLabel();
        ChipVersion = new JLabel();
        DriverType = new JLabel();
        Status = new JLabel();
        FileVersion = new JLabel();
        FileDate = new JLabel();
        IRQ = new JLabel();
        Bus = new JLabel();
        Device = new JLabel();
        IdeManagement = new JLabel();
        
        UpdateUI();
        
        // A layout failure is only printed, which leaves the panel constructed with filled but
        // unplaced labels.
        try {
            jbInit();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    public void AddDevice(Object obj)
    {
        // Only channels and RAID array sets are handled; any other object is ignored.
        if (obj instanceof ChannelClass)
            CreateChannelPane((ChannelClass)obj);
        else if (obj instanceof RAIDArraySet)
            CreateRAIDBlockPane((RAIDArraySet)obj);
    }

    public void RemoveDevice()
    {
        // The card is queried again by this panel's tag, and nothing is removed when the lookup
        // returns null.
        CardClass card = (CardClass)ObjectFactory.QueryEntity(tag);
        if (card != null)
            DeleteCardPane(card);
    }
    
    public void UpdateUI()
    {
        // The tag must resolve to a CardClass, because the cast and the getter calls depend on it.
        CardClass c = (CardClass)ObjectFactory.QueryEntity(tag);
        ChipType.setText(c.GetChipType());
        ChipVersion.setText(c.GetChipVersion());
        
        DriverType.setText(c.GetDriverType());
        Status.setText(c.GetStatus());
        
        // Numeric PCI values are shown as decimal text; for example, an IRQ of 11 becomes "11".
        IRQ.setText(Integer.toString(c.GetIrqNumber()));
        Bus.setText(Integer.toString(c.GetPciBusNum()));
        Device.setText(Integer.toString(c.GetPciDevNum()));
        
        FileVersion.setText(c.GetFileVersion());
        FileDate.setText(c.GetModifiedDate());
        
        IdeManagement.setText(c.GetIdeManagement());
    }

    private void jbInit() throws Exception 
    {
        // North, center and south stack the chip, driver and PCI groups from top to bottom.
        ContentPanel.setLayout(new BorderLayout());
        ContentPanel.add(ChipPanel, BorderLayout.NORTH);
        ContentPanel.add(DriverPanel, BorderLayout.CENTER);
        ContentPanel.add(PciPanel, BorderLayout.SOUTH);
        
        ChipPanel.setBorder(titledBorder1);
        // Each grid row holds one caption and one value, so the row count matches the pairs added:
        // two here, five for the driver group and three for PCI.
        ChipPanel.setLayout(new GridLayout(2,2));
        ChipPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_CHIPTYPE_LABEL_TITLE")));
        ChipPanel.add(ChipType);
        ChipPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_VERSION_LABEL_TITLE")));
        ChipPanel.add(ChipVersion);
        
        DriverPanel.setBorder(titledBorder2);
        DriverPanel.setLayout(new GridLayout(5,2));
        DriverPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_DRVTYPE_LABEL_TITLE")));
        DriverPanel.add(DriverType);
        DriverPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_STATUS_LABEL_TITLE")));
        DriverPanel.add(Status);
        DriverPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_FILEVER_LABEL_TITLE")));
        DriverPanel.add(FileVersion);
        DriverPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_DATE_LABEL_TITLE")));
        DriverPanel.add(FileDate);
        DriverPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_IDEMGMT_LABEL_TITLE")));
        DriverPanel.add(IdeManagement);
        
        PciPanel.setBorder(titledBorder3);
        PciPanel.setLayout(new GridLayout(3,2));
        PciPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_IRQ_LABEL_TITLE")));
        PciPanel.add(IRQ);
        PciPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_BUS_LABEL_TITLE")));
        PciPanel.add(Bus);
        PciPanel.add(new JLabel(ObjectFactory.getString("ADAPTER_DEVICE_LABEL_TITLE")));
        PciPanel.add(Device);
    }
}
