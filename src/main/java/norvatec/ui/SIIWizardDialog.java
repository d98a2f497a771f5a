package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.ListIterator;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import norvatec.cp.FirmwareHandler;
import norvatec.entity.CardClass;
import norvatec.entity.Computer;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.RioArrayAssociateDevice;
import norvatec.mp.Messenger;

/*
 * Wizard dialog that walks the user through creating, deleting and modifying
 * RAID sets and spare drives.
 */
public class SIIWizardDialog extends JDialog implements Runnable
{

    /**
     * Values repeat across groups, so a constant only means something against its own field:
     * CREATE_RAID_SET, DELETE_RAID_SET and MODIFY_RAID_SET against optionGeneral, the
     * per-operation codes used in run against option.
     */
    static final int ADD_NEW_MEMBERS_RAID1 = 0;
	static final int ADD_NEW_MEMBER_TO_RAID = 8;
	static final int CREATE_RAID0_SET = 2;
	static final int CREATE_RAID10_SET = 9;
	static final int CREATE_RAID1_SET_DUP = 3;
	static final int CREATE_RAID1_SET_NODUP = 4;
	static final int CREATE_RAID_SET = 0;
	static final int C_RAID_SET_0 = 0;
	static final int C_RAID_SET_10 = 3;
	static final int C_RAID_SET_1_DUP = 1;
	static final int C_RAID_SET_1_NODUP = 2;
	static final int C_SPARE_DRIVE = 4;
	static final int DELETE_RAID0_SET = 5;
	static final int DELETE_RAID10_SET = 10;
	static final int DELETE_RAID1_SET = 6;
	static final int DELETE_RAID_SET = 1;
	static final int D_RAID_SET_0 = 0;
	static final int D_RAID_SET_1 = 1;
	static final int D_RAID_SET_10 = 2;
	static final int D_SPARE_DRIVE = 3;
	static final int MODIFY_RAID_SET = 2;
	static final int SELECT_RAID1_SPARE = 1;
	static final int SET_REBUILD_RATE = 7;
	static final int SET_REBUILD_RATE_RAID1 = 1;

	JPanel contentPane;

	SIIPanel Current[];
	SIIPanel oldCurrent[];

	int enableMain[];
	int enableCreate[];
	int enableDelete[];
	int enableModify[];

	int optionGeneral;
	int option;
	boolean hasOperationFinished;
		
	WizardGeneral wizardGernal;
	Welcome welcome;
	CreateChooser cChooser;
	DeleteChooser dChooser;
	ModifyChooser mChooser;

	CreateRaidSpare createRaidSpare = new CreateRaidSpare();
	CreateRaid0 createRaid0 = new CreateRaid0();
	CreateRaid1Dup createRaid1Dup = new CreateRaid1Dup();
	CreateRaid1NoDup createRaid1NoDup = new CreateRaid1NoDup();
	CreateRaid10 createRaid10 = new CreateRaid10();
	DelRaid0 delRaid0 = new DelRaid0();
	DelRaid10 delRaid10 = new DelRaid10();

	SIIPanel DRaid0[];
	SIIPanel DRaid1[];
	SIIPanel DRaid10[];
	SIIPanel DSpare[];
	SIIPanel Rebuild[];
	SIIPanel NewMember[];
	SIIPanel CSpare[];
	SIIPanel CRaid0[];
	SIIPanel CRaid10[];
	SIIPanel CRaid1Dup[];
	SIIPanel CRaid1NoDup[];
	SIIPanel Operation[][];

	AddNewMember addNew;
	SelectController selectController;
	Finish finish;
	RebuildRate rebuildRate;
	SelectArray selectArray;
	
	DelRaid1 delRaid1 = new DelRaid1();
	
	public SIIWizardDialog() {
		this(null,"",false);
	}

	public SIIWizardDialog(JFrame f,String title,boolean mode) {

		super(f,title,mode);
		welcome = new Welcome();
		finish = new Finish();
		selectArray = new SelectArray();
		rebuildRate = new RebuildRate();
		selectController = new SelectController();
		addNew = new AddNewMember();
		wizardGernal = new WizardGeneral();
		cChooser = new CreateChooser();
		dChooser = new DeleteChooser();
		mChooser = new ModifyChooser();

		// Each panel is a single instance placed in several sequences, so whatever it holds is
		// shared between them.
		CSpare = new SIIPanel[] { welcome,wizardGernal, selectController,
					createRaidSpare,finish };
		DSpare = new SIIPanel[] { welcome,wizardGernal, selectController,
					createRaidSpare,finish };
		CRaid0 = new SIIPanel[] { welcome,wizardGernal, cChooser,
					selectController,createRaid0,finish };
		CRaid10 = new SIIPanel[] { welcome,wizardGernal, cChooser,
				selectController,createRaid10,finish };
		CRaid1Dup = new SIIPanel[] { welcome,wizardGernal,
					cChooser,selectController,createRaid1Dup,finish };
		CRaid1NoDup = new SIIPanel[] { welcome,wizardGernal,
					cChooser,selectController,createRaid1NoDup,finish };
		DRaid0 = new SIIPanel[] { welcome,wizardGernal, dChooser,selectController,
					delRaid0,finish};
		DRaid10 = new SIIPanel[] { welcome,wizardGernal, dChooser,selectController,
				delRaid10,finish };
		DRaid1 = new SIIPanel[] { welcome,wizardGernal, dChooser,selectController,delRaid1,
					finish };
		Rebuild = new SIIPanel[] { welcome,wizardGernal, mChooser,selectController,
					selectArray,
					rebuildRate, finish };
		NewMember = new SIIPanel[] { welcome,wizardGernal, mChooser,selectController,addNew,finish };
		// Option codes 1 to 10 sit one above the row they pick here: option 2 (CREATE_RAID0_SET)
		// is row 1, CRaid0, and option 10 (DELETE_RAID10_SET) is row 9, DRaid10.
		Operation = new SIIPanel[][] { CSpare, CRaid0,
					CRaid1Dup,
					CRaid1NoDup, DRaid0,
					DRaid1,
					Rebuild, NewMember, CRaid10,DRaid10 };
		oldCurrent = new SIIPanel[] { welcome,wizardGernal, cChooser,
					dChooser,
					mChooser,
					createRaid0,
					createRaid1Dup,
					createRaid1NoDup,
					createRaidSpare,
					delRaid0,
					delRaid1,
					selectController,
					rebuildRate,
					finish 
				};
		// Back and Next search Current, which starts as this combined list.
		Current = oldCurrent;

		enableMain = new int[] {0,0,0,0,0};
		enableCreate = new int[] {0,0,0,0};
		enableDelete = new int[] {0,0,0};
		enableModify = new int[] {0,0};

		optionGeneral = CREATE_RAID_SET;
		option = 0;
		hasOperationFinished = false;
		pack();
		setResizable(false);
		contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
	}
	private void InitEnabled() {
		int i;
		for (i = 0; i< enableMain.length; i++) {
			enableMain[i] = 0;
		}
		for (i = 0; i < enableCreate.length; i++) {
			enableCreate[i] = 0;
		}
		for (i = 0; i < enableDelete.length; i++) {
			enableDelete[i] = 0;
		}
		for (i = 0; i < enableModify.length; i++) {
			enableModify[i] = 0;
		}

	}
    
	void SetBack(SIIPanel podAct) {
		int len = Current.length;
		int i;
		// Stops before index 0, so the first page has no Back, and a panel not found in Current
		// also ends at 0 and is ignored.
		for (i = len - 1;i > 0;i--) {
			if (Current[i] == podAct) {
				break;
			}
		}
		if (i == 0) {
			return;
		}
		SIIPanel p = Current[i];

		// Choosers always go back to the general page, whatever sits before them in Current.
		if (p instanceof CreateChooser) {
			p = wizardGernal;
		}
		else if (p instanceof DeleteChooser) {
			p = wizardGernal;
		}
		else if (p instanceof ModifyChooser) {
			p = wizardGernal;
		}
		else {
			p = Current[i-1];
			/*skip the controller selection when there is only one card*/
			if (p instanceof SelectController) {
				Computer computer = ObjectFactory.QueryComputer();
				ArrayList cards = computer.GetCards();
				if (cards.size() == 1) {
					selectController.card = (CardClass)cards.get(0);
					// Steps back two so the controller page is passed over, storing the only card
					// as if the user had picked it.
					p = Current[i-2];
				}
			}			
		}

		// Runs each time a page is shown, since one panel instance is shared by several sequences.
		p.resetParams();
		contentPane.removeAll();
		contentPane.add(p,BorderLayout.CENTER);
		// Hiding and showing the pane again makes Swing lay out and repaint the newly added panel.
		contentPane.setVisible(false);
		contentPane.setVisible(true);
		p.setFocus();
	}
	
    private void SetEnabled() {
        Computer computer = ObjectFactory.QueryComputer();
        RioArrayAssociateDevice rioad = RioArrayAssociateDevice.getInstance();
        ArrayList cards = computer.GetCards();
		
        ArrayList rioLists = new ArrayList();
        ArrayList diskList = new ArrayList();
        
        int cardCount = 0;
        int devIdx = 0;
        
        /*Get lists of RAID arrays  and available disks on each card*/
        for (ListIterator it = cards.listIterator(); it.hasNext(); ) {
            CardClass c = (CardClass)it.next();
            /*Get the lists of RAID arrays and devices in each array*/
            ArrayList rios = c.GetRAIDSet();
            rioLists.add(cardCount, rios);
            /*Get the lists of all devices on each card*/
            int SpareDevs[] = c.getSpareDevIndex();
            ArrayList disks = c.GetDevices();
            ArrayList newdisks = new ArrayList();
            for (ListIterator it1 = disks.listIterator(); it1.hasNext(); ) {
                DeviceClass dev = (DeviceClass)it1.next();
                
                    /*select device if it is neither in a raid array nor as spare disk*/
                if (rioad.QueryArray(dev) == null && isSpare(dev.DeviceIndex,c) == false) {
                    newdisks.add(dev);
                }
            }
            diskList.add(cardCount, newdisks);
            cardCount++;
        }

		/*
			enableMain: 0: Create, 1: Delete, 2: Modify
		*/

        InitEnabled();
        /*Nothing is enabled if there is no card*/
        if (cards.size() == 0) {
            return;
        }

        /*Must have two available disks, if no spare drive creation.*/
        for (ListIterator it = diskList.listIterator(); it.hasNext(); ) {
            ArrayList disks = (ArrayList)it.next();
            // Free disks are counted per card, not pooled: two cards with one free disk each leave
            // Create disabled.
            if (disks.size() >= 2) {
                enableMain[0] = 1;
                break;
            }
        }
        
        /*Must have RAID Array or Spare Drive to delete*/
        for (ListIterator it = rioLists.listIterator(); it.hasNext(); ) {
            ArrayList rios = (ArrayList)it.next();
            if (rios.size() != 0) {
               enableMain[1] = 1;
               break;
            }
        }
              
        for (ListIterator it = cards.listIterator(); it.hasNext(); ) {
            CardClass c = (CardClass)it.next();
            int SpareDevs[] = c.getSpareDevIndex();
               
            if (SpareDevs != null && SpareDevs.length != 0) {
               // A spare alone is enough to enable Delete, even with no arrays.
               enableMain[1] = 1;
               break;
            }
        }
        
        boolean foundset = false;
        int cardidx = 0;
        for (ListIterator it = rioLists.listIterator(); it.hasNext(); ) {
            ArrayList rios = (ArrayList)it.next();
            for (ListIterator it1 = rios.listIterator(); it1.hasNext(); ) {
                RAIDArraySet rioset = (RAIDArraySet)it1.next();
                if (rioset.getRaidType() == "Mirrored Set" || rioset.getRaidType() == "Mirrored Striped Set"  ) {
                    foundset = true;
                    break; 
                }
            }
            if (foundset == true) break;
        }
		/*a mirrored or mirrored striped array enables modify option 1*/
        if (foundset == true) {
            enableModify[1] =  1;
        }
		/*a mirrored array with missing members and a free or spare disk enables modify option 0*/
        for (cardidx =0; cardidx < cards.size(); cardidx++){
        	CardClass c  = (CardClass)cards.get(cardidx);	
			ArrayList rios = (ArrayList)rioLists.get(cardidx);
			ArrayList disks = (ArrayList)diskList.get(cardidx);
			for (ListIterator it1 = rios.listIterator(); it1.hasNext(); ) {
            RAIDArraySet rioset = (RAIDArraySet)it1.next();
			ArrayList tmpdisks = rioset.GetDevices();			
			int SpareDevs[] = c.getSpareDevIndex();
			           
			if (rioset.getRaidType() == "Mirrored Set") {
				if (disks.size() != 0) {
				 	// Set for any mirrored or mirrored striped set on a card with at least one
				 	// free disk, whatever its member count.
				 	enableMain[3] = 1;
					// A member can be added only to a mirrored set with fewer than 2 members or a
					// mirrored striped set with fewer than 4, and only with a free disk, or
					// failing that a spare, on the same card.
					if (tmpdisks.size() < 2) {
						enableModify[0] = 1;
					}
				}
				else if (SpareDevs != null && SpareDevs.length != 0 && tmpdisks.size() < 2){
					enableModify[0] = 1;
				}        
			}
			else if (rioset.getRaidType() == "Mirrored Striped Set") {
				if (disks.size() != 0) {
				 	enableMain[3] = 1;
					if (tmpdisks.size() < 4) {
						enableModify[0] = 1;
					}
				}
				else if (SpareDevs != null && SpareDevs.length != 0 && tmpdisks.size() < 4){
					enableModify[0] = 1;
				}        
			}
		}

        }
		for (int i = 0; i < enableModify.length; i++) {
			if (enableModify[0] == 1 || enableModify[1] == 1) {
				enableMain[2] = 1;
				break;
			}
		}
        /*Must be two available disks, if Create, and if not spare drive*/
        if (enableMain[0] == 1) {
            for (ListIterator it = diskList.listIterator(); it.hasNext(); ) {
                ArrayList disks = (ArrayList)it.next();
                if (disks.size() >= 2) {
                    enableCreate[0] = 1;
                    enableCreate[1] = 1;
                    enableCreate[2] = 1;
                    break;
                }
            }
            
            for (ListIterator it = diskList.listIterator(); it.hasNext(); ) {
                ArrayList disks = (ArrayList)it.next();
                if (disks.size() >= 4) {
                    enableCreate[3] = 1;
                    break;
                }
            }
        }
        
        boolean foundset0 = false;
        boolean foundset1 = false;
		boolean foundset10 = false;
		/*Must be some RAID Array, if Delete, and if not spare drive*/
        if (enableMain[1] == 1) {
            for (ListIterator it = rioLists.listIterator(); it.hasNext(); ) {
                ArrayList rios = (ArrayList)it.next();
                for (ListIterator it1 = rios.listIterator(); it1.hasNext(); ) {
                    RAIDArraySet rioset = (RAIDArraySet)it1.next();
                    if (rioset.getRaidType() == "Striped Set") {
                        foundset0 = true;
                    }
                    else if (rioset.getRaidType() == "Mirrored Set") {
                        foundset1 = true;
                    }
                    else if (rioset.getRaidType() == "Mirrored Striped Set") {
						foundset10 = true;
					}
                }
                
            }
            
            if (foundset0 == true) {
                enableDelete[0] = 1;
            }
            if (foundset1 == true) {
                enableDelete[1] = 1;
            }
            if (foundset10 == true) {
				enableDelete[2] = 1;
			}
        }
        
        /*Must have available spare drive, if Delete*/
        
        for (ListIterator it = cards.listIterator(); it.hasNext(); ) {
            CardClass c = (CardClass)it.next();
            int SpareDevs[] = c.getSpareDevIndex();
               
            if (SpareDevs != null && SpareDevs.length != 0) {
                // Set when any card lists at least one spare device.
                enableMain[4] = 1;
                break;
            }
        }
        
	}
    
	void SetNext(SIIPanel podAct) {
		int len = Current.length;
		int i;

		// Stops before the last index, so Next on the last page, or on a panel not found in
		// Current, does nothing.
		for (i = 0; i < len - 1; i++) {
			if (Current[i] == podAct) {
				break;
			}
		}
		if (i == len - 1) {
			return;
		}
		SIIPanel p = Current[i];
		
		if (p instanceof WizardGeneral) {

			// Values 3 and 4 step to the next panel in Current; any other value leaves p on this
			// page, which is then shown again.
			switch (optionGeneral) {
			case CREATE_RAID_SET:
				p = cChooser;
				break;
			case DELETE_RAID_SET:
				p = dChooser;
				break;
			case MODIFY_RAID_SET:
				p = mChooser;
				break;
			case 3:
				p = Current[i+1];
				break;
			case 4:
				p = Current[i+1];
				break;
			}
		}
		else {
			p = Current[i+1];
		}
		
		/*skip the controller selection when there is only one card*/
		if (p instanceof SelectController) {
			Computer computer = ObjectFactory.QueryComputer();
			ArrayList cards = computer.GetCards();
			if (cards.size() == 1) {
				selectController.card = (CardClass)cards.get(0);
				// Steps on two so the controller page is passed over, storing the only card as if
				// the user had picked it.
				p = Current[i+2];
			}
		}

		p.resetParams();
		contentPane.removeAll();
		contentPane.add(p,BorderLayout.CENTER);
		contentPane.setVisible(false);
		contentPane.setVisible(true);
		p.setFocus();
	}
	private boolean isSpare(int index,CardClass c) {
		int spares[] = c.getSpareDevIndex();
		// A card reporting no spare list has no spares.
		if (spares != null) {
			for ( int j = 0;j < spares.length; j++){
				if (index == spares[j]) {
					return true;
				}
			}
			return false;
		}
			return false;
		
		
	}
	/**
	 * Runs the hardware command chosen by option, then sets hasOperationFinished; the flag is set
	 * even when option matches no case.
	 */
	public void run() {

		Messenger messenger = ObjectFactory.GetMessenger();

		switch(option) {
		case 1:
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_SPARE,new Object[]{createRaidSpare.sparedev
				,createRaidSpare.nosparedev});
			break;/*Create Spare Drive*/
		case CREATE_RAID0_SET:
			// The leading Integer is the array kind and matches C_RAID_SET_0, _1_DUP, _1_NODUP and
			// _10, 0 to 3.
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,new Object[]{new Integer(0),createRaid0.selected,new Integer(createRaid0.stripesize)});
			break;
		case CREATE_RAID1_SET_DUP:
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,new Object[]{new Integer(1),createRaid1Dup.source,createRaid1Dup.target});
			break;
		case CREATE_RAID1_SET_NODUP:
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,new Object[]{new Integer(2),createRaid1NoDup.source,createRaid1NoDup.target});
			break;
		case DELETE_RAID0_SET:
			// Deletion kinds follow D_RAID_SET_0, _1 and _10, 0 to 2.
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_DELETE_ARRAY,new Object[]{new Integer(0),delRaid0.arrayset});
			break;
		case DELETE_RAID1_SET:
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_DELETE_ARRAY,new Object[]{new Integer(1),delRaid1.arrayset});
			break;
		case SET_REBUILD_RATE: 
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_REBUILD_RATE,new Object[]{new Byte(rebuildRate.rate),selectArray.arrayset});
			break;
		case ADD_NEW_MEMBER_TO_RAID:
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_ADD_MEMBER,new Object[]{addNew.arrayset,addNew.device});
			break;
		case CREATE_RAID10_SET:
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,new Object[]{new Integer(3),createRaid10.sourcedisks,createRaid10.destdisks,new Integer(createRaid10.stripesize)});
			break;
		case DELETE_RAID10_SET:
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_DELETE_ARRAY,new Object[]{new Integer(2),delRaid10.arrayset});
			break;
		}

		hasOperationFinished = true;
	}


    
	public static void  setSingleSelectionColor(JTable table){

        // Create a color renderer
        TableCellRenderer render = new DefaultTableCellRenderer(){
            public Component getTableCellRendererComponent(JTable table, Object value,
            	boolean isSelected, boolean hasFocus, int row, int col)
            {
            	// Passing false for hasFocus draws the focused cell like any other selected cell,
            	// without a focus border.
            	return super.getTableCellRendererComponent(table, value, isSelected, false, row, col);
            }
        };
    	// apply for color renderer to every column (object)
        for(int i=table.getColumnCount()-1; i >= 0; i--){
            table.setDefaultRenderer(table.getColumnClass(i), render);
        }
	}
	
    public void showDialog() {
    		// The welcome page heads every sequence, so the dialog always opens there.
    		contentPane.add(welcome,BorderLayout.CENTER);
            show();
	}

    class TransferFocusTable extends JTable {

    	public TransferFocusTable() {
    		addKeyListener(new KeyAdapter () {
    			public void keyPressed(KeyEvent e) {
    				// Tab is consumed so the table does not move to the next cell, and focus goes
    				// to the next component instead.
    				if (e.getKeyCode() == KeyEvent.VK_TAB) {
    					e.consume();
    					transferFocus();
    				}
    			}
    		});
    	}
   }	

}
