package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;

import javax.help.CSH;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import norvatec.NorvaTecMain;
import norvatec.cp.FirmwareHandler;
import norvatec.cp.SystemSetting;
import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.RioArrayAssociateDevice;
import norvatec.entity.RioArrayBlockClass;

/**
 * Wizard dialog whose inner SIIPanel subclasses are its pages; pages move on and back through
 * SetNext and SetBack.
 */
public class SIIWizardDialog extends JDialog implements Runnable
{
    /**
     * Page mode read by CreateRaidSpare: 3 removes spare drives, 4 adds them.
     */
    int optionGeneral; 
	
	SelectController  selectController;

    /**
     * A table where Tab moves focus to the next component instead of to the next cell.
     */
    class TransferFocusTable extends JTable
    {
            public TransferFocusTable()
            {
                super();
                this.addKeyListener(new KeyAdapter()
               	{
              		public void keyPressed(KeyEvent e)
              		{
              		   if (e.getKeyCode()==KeyEvent.VK_TAB)
              		   {
              		     // Consuming the event stops JTable's own Tab handling from also acting on
              		     // it.
              		     e.consume();
              		     TransferFocusTable.this.transferFocus();
              		   }
              		}
              	});
            }
    }
    
    class DelRaid0 extends SIIPanel
    {
        JTable Member;
        JTable Raid;

        JLabel Title1 =new JLabel(ObjectFactory.getString("DELETE_RAID0_LABEL1"));
        JLabel Title2 =new JLabel(ObjectFactory.getString("DELETE_RAID0_LABEL2"));
        JLabel Title3 =new JLabel(ObjectFactory.getString("DELETE_RAID0_LABEL3"));
        
        DefaultTableModel model1; 
        DefaultTableModel model2;
        ListSelectionListener raidSelectListener;
        
        ArrayList sets;
        DeviceClass members[][];
        
        Vector devices;
        RAIDArraySet arrayset;
        
        public DelRaid0()
        {
            Raid = new TransferFocusTable();
            Member = new TransferFocusTable();
            
            model1 = new DefaultTableModel(new String[]{ObjectFactory.getString("RAID_TYPE"),
                   ObjectFactory.getString("RAID_MODEL"),ObjectFactory.getString("RAID_CAPACITY")},0);
            model2 = new DefaultTableModel(new String[]{ObjectFactory.getString("DEVICE_LOCATION"),
                   ObjectFactory.getString("DEVICE_MODEL"),ObjectFactory.getString("DEVICE_CAPACITY")},0);
            sets = new ArrayList();
            devices = new Vector();

            raidSelectListener =new ListSelectionListener()
            {          
            public void valueChanged(ListSelectionEvent e)
            {
            	int index=Raid.getSelectedRow();
            	
            	// getSelectedRow is -1 when the selection is cleared, as resetParams does; nothing
            	// is shown then.
            	if(index<0)
            	    return;
            	arrayset = (RAIDArraySet)sets.get(index);
            	model2.getDataVector().clear();
            	for (int i = 0;i<members[index].length;i++)
            	{
            	    String val[] = {members[index][i].GetLocation(),
            	                       members[index][i].GetDiskName(),members[index][i].GetCapacity()};
            	    model2.addRow(val);
            	}
            	// Next is enabled only once a set has been picked.
            	Next.setEnabled(true);
            }}; 
            
            
            try 
            {
                 jbInit();
            } 
            catch(Exception ex) 
            {
                 ex.printStackTrace();
            }
        }
        void AddDetail(JPanel panel)
        {
            panel.setLayout(new BorderLayout());
            Box vbox = new Box(BoxLayout.Y_AXIS);
            vbox.add(Box.createVerticalStrut(15));
            Title1.setAlignmentX(2.0F);	
            vbox.add(Title1);
            
            
            Raid.setModel(model1);
            Member.setModel(model2);
          	 
            setSingleSelectionColor(Raid);
            setSingleSelectionColor(Member);
                  
	    JScrollPane s1=new JScrollPane();
	    s1.getViewport().add(Raid);
	    vbox.add(s1);
	    vbox.add(Box.createVerticalStrut(15));
	    Title2.setAlignmentX(2.0F);
	    vbox.add(Title2);
            
	    JScrollPane s2=new JScrollPane();
	    s2.getViewport().add(Member);
	    vbox.add(s2);
            
	    JPanel p = new JPanel();
	    p.setLayout(new BorderLayout());
	    p.add(new JLabel(new ImageIcon(getClass().getResource("/norvatec/image/info.jpg"))),BorderLayout.WEST);
	    p.add(Title3,BorderLayout.CENTER);
            vbox.add(p);
	   
            panel.add(vbox, BorderLayout.CENTER);
            Raid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The member table only shows the devices of the chosen set; its rows can't be
            // selected.
            Member.setRowSelectionAllowed(false);
        }
        void AddTitle(JPanel pane)
        {
            pane.setLayout(new GridLayout(2,1));	
            JLabel t1 = new JLabel(ObjectFactory.getString("DELETE_RAID0_MAINTITLE"));	
            Font f1 = new Font("Arial",Font.BOLD,14);
            t1.setFont(f1);
            t1.setBackground(Color.white);	
            JLabel t2 = new JLabel(ObjectFactory.getString("DELETE_RAID0_SUBTITLE"));	
            Font f2 = new Font("Arial",Font.PLAIN,12);	
            t2.setFont(f2);	  	
            t2.setBackground(Color.white);	  	
            pane.add(t1);		
            pane.add(t2);			
    }
    void doBack()
    {
        SIIWizardDialog.this.SetBack(this);
    }
    void doCancel()
    {
        // Cancel closes the whole wizard, not just this page.
        SIIWizardDialog.this.dispose();
    }
    void doHelp() 
    {
        // On non-Linux systems help goes through FirmwareHandler; on Linux it goes through the
        // JavaHelp broker in NorvaTecMain.mainHB.
        if (!SystemSetting.LinuxOS) 
	       {
	    	    FirmwareHandler.ShowHelp();
	       }
        else
        {
          new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
        }        
	 }

    void doNext()
    {
    	// With no set selected, Next does nothing.
    	if(arrayset==null)
    	    return;
    	
    	// The page advances only on an explicit Yes; No or closing the prompt leaves the selection
    	// as it is.
    	if  (JOptionPane.showConfirmDialog(null,
		                                           ObjectFactory.getString("CONFIRM_DELETE_RAIDSET"), 
		                                           ObjectFactory.getString("CONFIRM_MESSAGE_TITLE"), 
		                                           JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
	   {
	   
            SIIWizardDialog.this.SetNext(this);
	    
	   }
	}
	
	/**
	 * Linear search that returns the first device with that DeviceIndex, or null when none
	 * matches.
	 */
	DeviceClass getDevice(Vector devices,int index)
    {
        for (int i = 0;i<devices.size();i++){
            DeviceClass d = (DeviceClass)devices.elementAt(i);
       		if (d.DeviceIndex==index){
       		    return d;
       		}
       		
        }
        return null;        
	}

	void resetParams()
    {
        devices.clear();
        sets.clear();
        
        arrayset = null;
        members = null;
        
        model1.getDataVector().clear();
        model2.getDataVector().clear();
        // The listener is detached while the tables and members are rebuilt, so clearing or
        // filling them can't fire valueChanged against stale members. It is reattached only after
        // clearSelection at the end.
        Raid.getSelectionModel().removeListSelectionListener(raidSelectListener);
        
        CardClass c = selectController.card;
        ArrayList tmp = c.GetRAIDSet();

        for (ListIterator it = tmp.listIterator();it.hasNext();)
        {
            RAIDArraySet r = (RAIDArraySet)it.next();
            // Only sets whose type text contains "Striped" are listed for deletion.
            if (r.getRaidType().indexOf("Striped")>=0)
            sets.add(r);
        }
        // With no striped set the method stops here: both tables stay empty and the selection
        // listener stays detached.
        if (sets.size()==0)
            return;	
            
	ArrayList chan = c.GetChannels ();
	for (int i = 0; i < chan.size (); i++)
	    {
		ChannelClass channel = (ChannelClass)chan.get (i);
		ArrayList devs = channel.GetDevices ();
		devices.addAll (devs);
	    }
	    
	// members is indexed like sets and the rows of model1, so the row selected in Raid picks both
	// the set and its member devices.
	members = new DeviceClass[sets.size()][];
	for (int j=0;j<sets.size();j++)
	{
	    RAIDArraySet array=(RAIDArraySet)sets.get(j);
            RioArrayBlockClass block = array.getArrayBlock();
            if (block!=null)
            {
       	        // members[j] is filled only when the set has an array block. Each entry is the
       	        // device whose DeviceIndex equals the member's DevIdx.
       	        members[j]=new DeviceClass[block.members.length];
	        for (int k=0;k<block.members.length;k++)
	            {
    		    int index=block.members[k].DevIdx;
		    members[j][k] =getDevice(devices,index);
		    
	        }
            }
            RAIDArraySet ary0=(RAIDArraySet)sets.get(j);
            String val[] = {
                           ary0.getRaidType(),
                           ary0.GetMode(),
                           ary0.getCapacity()
                           };
            model1.addRow(val);
	}
	Next.setEnabled(false);
	Raid.clearSelection();
	Raid.getSelectionModel().addListSelectionListener(raidSelectListener);
    }
    
    void setFocus()
    {
        Raid.requestFocus();
    }
}

class CreateRaidSpare extends SIIPanel
{
    JLabel Title1 = new JLabel(ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_LABEL1"));
    JLabel Title2 = new JLabel(ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_LABEL2"));
    JLabel Title3 = new JLabel(ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_LABEL3"));
    JTable Available;
    JTable Selected;
    DefaultTableModel model1;
    DefaultTableModel model2;
    JButton SelectButton;
    JButton DeselectButton;
	ListSelectionListener secListener;
	ListSelectionListener desListener;
    
    ArrayList sparedev;
    ArrayList nosparedev;
    Vector devices;
    
    Vector selected;
    Vector deselected;
    
    int raidSize = 0;
    
    public CreateRaidSpare ()
    {
        Available = new TransferFocusTable();
        Selected = new TransferFocusTable();
        model1 = new DefaultTableModel(new String[]{ObjectFactory.getString("DEVICE_LOCATION"),
                   ObjectFactory.getString("DEVICE_MODEL"),ObjectFactory.getString("DEVICE_CAPACITY")},0);
        model2 = new DefaultTableModel(new String[]{ObjectFactory.getString("DEVICE_LOCATION"),
                   ObjectFactory.getString("DEVICE_MODEL"),ObjectFactory.getString("DEVICE_CAPACITY")},0);	 	
        
        SelectButton = new JButton(ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_SELECT_BUTTON"));	
        DeselectButton = new JButton(ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_DESELECT_BUTTON"));
            
        sparedev = new ArrayList();
        nosparedev = new ArrayList();
        devices = new Vector();
        
        selected = new Vector();
        deselected = new Vector();
        
        raidSize = 0;
        
        desListener = new ListSelectionListener()
		{
		    public void valueChanged(ListSelectionEvent e)
		    {
		        // Rebuilt from the current row selection on every change; rows map to sparedev by
		        // index.
		        deselected.clear();
		        int[] desel=Selected.getSelectedRows();
		        for(int i=0;i<desel.length;i++)
		        {
		            deselected.add(sparedev.get(desel[i]));
		        }
			    DeselectButton.setEnabled(true);
		    }
		};
		secListener = new ListSelectionListener()
		{
		    public void valueChanged(ListSelectionEvent e)
		    {
		        selected.clear();
		        int[] sel=Available.getSelectedRows();
		        for(int i=0;i<sel.length;i++)
		        {
		            selected.add(nosparedev.get(sel[i]));
		        }
			    SelectButton.setEnabled(true);
		    }
		};
		
		try 
        {
            jbInit();
        } 
       catch(Exception ex) 
        {
            ex.printStackTrace();
        }
    }    
    void AddDetail(JPanel panel)
    {
        Box vbox1;
        JPanel temp1;
        JPanel temp2;
        JScrollPane s1;
        JScrollPane s2;

        Box vbox2  = new Box(1);
        vbox2.add(Box.createVerticalStrut(100));
        temp1 = new JPanel();
        temp1.setLayout(new BorderLayout());
        temp1.add(SelectButton,BorderLayout.CENTER);
        vbox2.add(temp1);
        vbox2.add(Box.createVerticalStrut(80));
        temp2 = new JPanel();
        temp2.setLayout(new BorderLayout());
        temp2.add(DeselectButton,BorderLayout.CENTER);
        vbox2.add(temp2);
        vbox2.add(Box.createVerticalStrut(50));
  
        // Replaces whatever Cushion held with the Select/Deselect button column.
        Cushion.removeAll();
        Cushion.add(Box.createHorizontalStrut(10),BorderLayout.WEST);
        Cushion.add(vbox2,BorderLayout.CENTER);
        Cushion.add(Box.createHorizontalStrut(10),BorderLayout.EAST);
        Available.setModel(model1);
        Selected.setModel(model2);

        // Single selection keeps selected and deselected at one element each.
        Available.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        Selected.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
       	setSingleSelectionColor(Available);
       	setSingleSelectionColor(Selected);       
        panel.setLayout(new BorderLayout());	

        vbox1 = new Box(1);
        vbox1.add(Box.createVerticalStrut(15));
        vbox1.add(Title1);
        vbox1.add(Title2);
        s1 = new JScrollPane();
	    s1.getViewport().add(Available);
	    vbox1.add(s1);
	    vbox1.add(Title3);
	    s2=new JScrollPane();
	    s2.getViewport().add(Selected);
	    vbox1.add(s2);
	    vbox1.add(Box.createVerticalStrut(15));
	    panel.add(vbox1,BorderLayout.CENTER);
	    SelectButton.setEnabled(false);
        SelectButton.addActionListener(new ActionListener()
	    {
	        public void actionPerformed(ActionEvent e )
	        {
        	    for (int i=0;i<selected.size();i++)
        	    {
        	        DeviceClass d=(DeviceClass)selected.elementAt(i);
		        String capacity = d.GetCapacity();
		        // Drops the last two characters as a unit suffix and parses the rest, so "250GB"
		        // gives 250. Any other remainder makes parseInt throw NumberFormatException.
		        int driveSize = Integer.parseInt(capacity.substring
		                     (0,capacity.length()-2).trim());
			// A drive smaller than raidSize is refused and nothing is moved. Both values are
			// parsed the same way, so they compare in the same units.
			if (driveSize < raidSize)
		{
			 JOptionPane.showMessageDialog(null,
                        ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_SIZE_ERROR"),
                        ObjectFactory.getString("ERROR_MESSAGE_TITLE"), 
                        JOptionPane.ERROR_MESSAGE);
			
			 return;
	 	
		}
	
                String[] val = 
                            {
                                d.GetLocation(),
                                d.GetDiskName(),
                                d.GetCapacity()
                            };
                model2.addRow(val);
                // The row index is looked up before removeAll, so it still reflects this device's
                // place in nosparedev, which is its row in model1. With single selection, selected
                // holds one element and size()-i-1 is 0.
                int index=nosparedev.indexOf(selected.elementAt(selected.size()-i-1));
                // The device is removed here and appended to sparedev, just as addRow appends it
                // to model2. This keeps each list in row order with its table.
                nosparedev.removeAll(selected);
                sparedev.addAll(selected);
        	        model1.removeRow(index);

        	    }
        	    // Selections are cleared after each move because the rows they pointed to have
        	    // changed.
        	    selected.clear();
        	    deselected.clear();
	        Available.clearSelection();
    	    Selected.clearSelection();
    	    Next.setEnabled(true);
    	    SelectButton.setEnabled(false);
	        }
	    });
	    DeselectButton.setEnabled(false);
            DeselectButton.addActionListener(new ActionListener()
	    {
	        public void actionPerformed(ActionEvent e)
	        {
        	    for (int i = 0;i<deselected.size();i++)
        	    {
		        DeviceClass d=(DeviceClass)deselected.elementAt(i);
        	        String[] val = {d.GetLocation(),
                                          d.GetDiskName(),d.GetCapacity()};
                    model1.addRow(val);
                    // Mirrors the select path: the index is taken before removal, and the device
                    // is appended to nosparedev as its row is appended to model1.
                    int index = sparedev.indexOf(deselected.elementAt(deselected.size()-i-1));
                    sparedev.removeAll(deselected);
                    nosparedev.addAll(deselected);
        	        model2.removeRow(index);
        	    }
        	    selected.clear();
        	    deselected.clear();
            	Available.clearSelection();
	        Selected.clearSelection();
    	    Next.setEnabled(true);
	    	DeselectButton.setEnabled(false);
	        }
	    });
	}
    void AddTitle(JPanel pane)
    {
        pane.setLayout(new GridLayout(2,1));	
        JLabel t1 = new JLabel(ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_MAINTITLE"));	
        Font f1 = new Font("Arial",Font.BOLD,14);
        t1.setFont(f1);
        t1.setBackground(Color.white);	
        JLabel t2 = new JLabel(ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_SUBTITLE"));	
        Font f2 = new Font("Arial",Font.PLAIN,12);	
        t2.setFont(f2);	  	
        t2.setBackground(Color.white);	  	
        pane.add(t1);		
        pane.add(t2);			
	 }
	void doBack()
    {
        SIIWizardDialog.this.SetBack(this);
    }
    void doCancel()
    {
        SIIWizardDialog.this.dispose();
    }
    void doHelp() 
    {
         if (!SystemSetting.LinuxOS) 
	       {
	    	    FirmwareHandler.ShowHelp();
	       }
         else
         {
          new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
         }
	 }
    void doNext()
    {
         // Counts changes against the card's current spares. After both loops, spare is how many
         // devices in sparedev are not spares yet, and nospare is how many in nosparedev still
         // are. For example, if sparedev has 2 devices and one is already a spare, spare ends at
         // 1. When both counts are 0 nothing changed, so the page stays.
         int spare = sparedev.size();
         int nospare = nosparedev.size();
         
         DeviceClass d;
         ListIterator lst = nosparedev.listIterator();
         while(lst.hasNext())
         {
                d=(DeviceClass)lst.next();
                if (!isSpare(d.DeviceIndex))
                    nospare--;
                
         }
         lst = sparedev.listIterator();
         while(lst.hasNext())
         {
                d=(DeviceClass)lst.next();
                if (isSpare(d.DeviceIndex))
                    spare--;
                    
         }
	     if ((spare==0)&&(nospare==0))
	       return;
	  
         SIIWizardDialog.this.SetNext(this);
                   
    }
    boolean isSpare(int index)
    {
        CardClass	c = selectController.card;
        int[] spares = c.getSpareDevIndex();
        // When the card gives no spare list, no device counts as a spare.
        if (spares!=null)
        {
            for(int j=0;j<spares.length;j++)
            {
                if (index==spares[j])
                return true;
            }
            return false;
        }
        return false; 
    }
    
    void resetParams()
    {
        sparedev.clear();
        nosparedev.clear();
        devices.clear();

        model1.getDataVector().clear();
        model2.getDataVector().clear();
        
        Selected.getSelectionModel().removeListSelectionListener(desListener);
        Available.getSelectionModel().removeListSelectionListener(secListener);
        
        CardClass c = selectController.card;
        RioArrayAssociateDevice rad=RioArrayAssociateDevice.getInstance();
	    
	 	    
	    ArrayList chan = c.GetChannels ();
	 	    
	    for (int i = 0; i < chan.size (); i++)
	    {
		    ChannelClass channel = (ChannelClass)chan.get (i);
		    ArrayList devs = channel.GetDevices ();
		    devices.addAll (devs);
	    }
	    
	    // Walks backwards so that removing the current element never shifts one still to be
	    // visited. Every device that belongs to an array is dropped from the candidate list.
	    for(int j=devices.size()-1;j>-1;j--)
	    {
	         DeviceClass d = (DeviceClass)devices.elementAt(j);
	         RAIDArraySet rs = rad.QueryArray(d);
	         if (rs!=null)
	         {
	            devices.remove(devices.indexOf(d));
		    // raidSize keeps the first nonzero capacity found. With several arrays, only the one
		    // met first in this backward walk sets the minimum spare size.
		    if (raidSize == 0)
		    {
		 	    String capacity = rs.getCapacity();
		 	    raidSize = Integer.parseInt(capacity.substring
		                     (0,capacity.length()-2).trim());
		    }
	         }    
	    }
	    
	    // sparedev must stay in row order with model2, and nosparedev with model1, because the
	    // listeners map selected table rows to list entries by index.
	    for(int j=0;j<devices.size();j++)
	    {
	         DeviceClass d = (DeviceClass)devices.elementAt(j);
	         if (isSpare(d.DeviceIndex))
	         {
	            sparedev.add(d);
	         }
	         else{
	            nosparedev.add(d);
	         }    
	    }
	    
	    for (int k = 0;k<sparedev.size();k++)
	    {
	        DeviceClass d=(DeviceClass)sparedev.get(k);
	        String[] val = {d.GetLocation(),d.GetDiskName(),d.GetCapacity()};
	        model2.addRow(val);
	    }
	    
	    for (int u=0;u<nosparedev.size();u++)
	    {
	        DeviceClass d=(DeviceClass)nosparedev.get(u);
	        String[] val = {d.GetLocation(),d.GetDiskName(),d.GetCapacity()};
	        model1.addRow(val);
	    }
	    
	    // option 3 removes spare drives, option 4 adds them
	    if (optionGeneral==3)
	        Selected.getSelectionModel().addListSelectionListener(desListener);
	    else if (optionGeneral==4)
    	    Available.getSelectionModel().addListSelectionListener(secListener);
    	// Only one listener is attached, so only one of the two buttons can ever become enabled;
    	// other optionGeneral values attach none. Next stays off until a Select or Deselect press.
    	Next.setEnabled(false);
	}
    void setFocus()
    {
        // Focus goes to the table whose listener resetParams attached for this option.
        if (optionGeneral == 3)
            Selected.requestFocus();
        else if (optionGeneral == 4)
            Available.requestFocus();
    }
}


}
