/*
 * Shows the host's OS name, OS version and computer name in two titled groups. The values come
 * from ObjectFactory.QueryComputer rather than from a tag lookup, and UpdateUI fills them before
 * jbInit builds the layout. AddDevice accepts only cards and passes them to an inherited pane
 * method.
 */
package norvatec.ui;

import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import norvatec.entity.CardClass;
import norvatec.entity.Computer;
import norvatec.entity.ObjectFactory;
import norvatec.entity.SiIEntity;

public class SIIComputerPanel extends SIIEntityPanel
{
    private JLabel ComputerName;
    private JPanel ComputerPanel = new JPanel();
    private JPanel SystemPanel = new JPanel();
    private JLabel OSName, OSVersion;
    
    private TitledBorder titledBorder1;
    private TitledBorder titledBorder2;

    public SIIComputerPanel(SiIEntity computer)
    {
        super(ObjectFactory.getString("COMPUTER_TAB_TITLE"), computer.GetTag());
        
        titledBorder1 = new TitledBorder(ObjectFactory.getString("COMPUTER_SYSINFO_GRPBOX_TITLE"));
        titledBorder2 = new TitledBorder(ObjectFactory.getString("COMPUTER_COMPUTERINFO_GRPBOX_TITLE"));
        OSName = new JLabel();
        OSVersion = new JLabel();
        // The labels must exist before UpdateUI fills them.
        ComputerName = new JLabel();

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
        if (!(obj instanceof CardClass))
            return;
        
        CreateCardPane((CardClass)obj);
    }

    /**
     * The computer panel ignores removal requests.
     */
    public void RemoveDevice()
    {
    }

    public void UpdateUI()
    {
        Computer c = ObjectFactory.QueryComputer();
        // The name is shown in upper case; for example, "host1" becomes "HOST1".
        ComputerName.setText(c.GetName().toUpperCase());
        OSName.setText(c.GetOSName());
        OSVersion.setText(c.GetOSVersion());
    }

    private void jbInit() throws Exception 
    {
        // Two equal-height rows place the system group above the computer group.
        ContentPanel.setLayout(new GridLayout(2,1));
        ContentPanel.add(SystemPanel, null);
        ContentPanel.add(ComputerPanel, null);
        
        SystemPanel.setBorder(titledBorder1);
        SystemPanel.setLayout(new GridLayout(3, 2));
        SystemPanel.add(new JLabel(ObjectFactory.getString("COMPUTER_OS_LABEL_TITLE")));
        SystemPanel.add(OSName);
        SystemPanel.add(new JLabel(ObjectFactory.getString("COMPUTER_OS_VERSION_TiTLE")));
        SystemPanel.add(OSVersion);
        // Blank labels pad the grid to three rows, leaving empty space below the two caption/value
        // pairs.
        SystemPanel.add(new JLabel());
        SystemPanel.add(new JLabel());
        
        ComputerPanel.setBorder(titledBorder2);
        ComputerPanel.setLayout(new GridLayout(2, 2));
        ComputerPanel.add(new JLabel(ObjectFactory.getString("COMPUTER_NAME_LABEL_TITLE")));
        ComputerPanel.add(ComputerName);
        // These blank labels likewise pad the single pair to a two-row grid.
        ComputerPanel.add(new JLabel());
        ComputerPanel.add(new JLabel());
    }
}
