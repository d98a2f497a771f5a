/*
 * Walks the user through RAID-set and spare-drive operations on a controller card, then sends the
 * chosen operation to the hardware. Each page is an inner SIIPanel, and each operation is an
 * ordered array of shared page instances. SetNext and SetBack find the page on show by identity in
 * the Current array, call resetParams on its neighbour, put that neighbour in the content pane and
 * focus it. Welcome computes the enable flags through SetEnabled; WizardGeneral and the three
 * choosers set optionGeneral, option and Current; SelectController stores the card that every
 * later page reads; the operation pages store the values run() sends. Finish starts run() on a
 * worker thread and closes the dialog once a timer sees hasOperationFinished.
 */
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
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.help.CSH;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import norvatec.NorvaTecMain;
import norvatec.cp.SystemSetting;
import norvatec.entity.ChannelClass;
import norvatec.entity.RioArrayBlockClass;

/*
 * Wizard dialog that walks the user through creating, deleting and modifying
 * RAID sets and spare drives.
 */
public class SIIWizardDialog extends JDialog implements Runnable
{

    /**
     * ADD_NEW_MEMBERS_RAID1 and SET_REBUILD_RATE_RAID1 are the values in ModifyChooser.options.
     * Row 0 leads to the add-member pages and row 1 to the rebuild-rate pages, through the switch
     * in ModifyChooser.doNext.
     */
    static final int ADD_NEW_MEMBERS_RAID1 = 0;
	/**
	 * ADD_NEW_MEMBER_TO_RAID, the CREATE_*_SET and DELETE_*_SET values and SET_REBUILD_RATE are
	 * stored in option and switched on by run(). Each equals one plus the index of its page
	 * sequence in Operation: CRaid0 sits at index 1 and CREATE_RAID0_SET is 2. The spare-drive
	 * sequence at index 0 uses the literal 1.
	 */
	static final int ADD_NEW_MEMBER_TO_RAID = 8;
	static final int CREATE_RAID0_SET = 2;
	static final int CREATE_RAID10_SET = 9;
	static final int CREATE_RAID1_SET_DUP = 3;
	static final int CREATE_RAID1_SET_NODUP = 4;
	/**
	 * CREATE_RAID_SET, DELETE_RAID_SET and MODIFY_RAID_SET are optionGeneral values, which SetNext
	 * maps from WizardGeneral to cChooser, dChooser and mChooser. The spare branches use
	 * optionGeneral 3 and 4, for which there is no constant.
	 */
	static final int CREATE_RAID_SET = 0;
	/**
	 * The C_* values are the CreateChooser row values held in its options array. They are also
	 * sent first in the create-array request, so changing one changes both the menu mapping and
	 * what run() sends.
	 */
	static final int C_RAID_SET_0 = 0;
	static final int C_RAID_SET_10 = 3;
	static final int C_RAID_SET_1_DUP = 1;
	static final int C_RAID_SET_1_NODUP = 2;
	static final int C_SPARE_DRIVE = 4;
	static final int DELETE_RAID0_SET = 5;
	static final int DELETE_RAID10_SET = 10;
	static final int DELETE_RAID1_SET = 6;
	static final int DELETE_RAID_SET = 1;
	/**
	 * The D_* values are the DeleteChooser row values held in its options array. run() also sends
	 * them first in the delete-array request.
	 */
	static final int D_RAID_SET_0 = 0;
	static final int D_RAID_SET_1 = 1;
	static final int D_RAID_SET_10 = 2;
	static final int D_SPARE_DRIVE = 3;
	static final int MODIFY_RAID_SET = 2;
	static final int SELECT_RAID1_SPARE = 1;
	static final int SET_REBUILD_RATE = 7;
	static final int SET_REBUILD_RATE_RAID1 = 1;

	/**
	 * The dialog's content pane cast to JPanel. SetNext and SetBack empty it and put the next page
	 * in its CENTER region.
	 */
	JPanel contentPane;

	/**
	 * The page sequence being walked. It starts as oldCurrent; a chooser, or WizardGeneral for
	 * spares, replaces it with one of the Operation rows. Navigation looks pages up in it by
	 * identity, so a page that is not in Current cannot move on or back.
	 */
	SIIPanel Current[];
	/**
	 * The generic sequence used before an operation is chosen. It holds all three choosers, and
	 * each chooser's doBack restores it so SetBack can find that chooser.
	 */
	SIIPanel oldCurrent[];

	/**
	 * Flags of 1 or 0, set only by SetEnabled. enableMain has one slot per WizardGeneral row,
	 * enableCreate one per CreateChooser row, enableDelete one per DeleteChooser row and
	 * enableModify one per ModifyChooser row. The menus draw rows whose flag is 0 in grey and
	 * refuse to select them.
	 */
	int enableMain[];
	int enableCreate[];
	int enableDelete[];
	int enableModify[];

	/**
	 * Value picked on WizardGeneral from its options array. SetNext reads it to choose the chooser
	 * page, and CreateRaidSpare reads 3 or 4 to decide which of its tables reacts to selection.
	 */
	int optionGeneral;
	/**
	 * Operation code that run() reads on the worker thread. A chooser sets it, or WizardGeneral
	 * does for the spare branches, before Finish starts the thread.
	 */
	int option;
	/**
	 * Set by run() after its request returns. The Finish timer polls it on the event thread and
	 * disposes the dialog when it turns true.
	 */
	boolean hasOperationFinished;
		
	/**
	 * The page instances are shared: one object appears in several Operation rows. Each page's
	 * resetParams must therefore rebuild all of its state every time it is shown.
	 */
	WizardGeneral wizardGernal;
	Welcome welcome;
	CreateChooser cChooser;
	DeleteChooser dChooser;
	ModifyChooser mChooser;

	/**
	 * These pages are built by field initializers, which run before the constructor body creates
	 * the remaining pages. All of them are inner instances tied to this dialog.
	 */
	CreateRaidSpare createRaidSpare = new CreateRaidSpare();
	CreateRaid0 createRaid0 = new CreateRaid0();
	CreateRaid1Dup createRaid1Dup = new CreateRaid1Dup();
	CreateRaid1NoDup createRaid1NoDup = new CreateRaid1NoDup();
	CreateRaid10 createRaid10 = new CreateRaid10();
	DelRaid0 delRaid0 = new DelRaid0();
	DelRaid10 delRaid10 = new DelRaid10();

	/**
	 * Per-operation page sequences. Each begins with welcome and wizardGernal, so SetNext and
	 * SetBack can still find those pages after Current has been switched.
	 */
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
	/**
	 * Every operation sequence, in option-minus-one order. In this class only its length, 10, is
	 * read: the chooser and WizardGeneral doNext methods use it as an upper bound on a row index.
	 */
	SIIPanel Operation[][];

	AddNewMember addNew;
	SelectController selectController;
	Finish finish;
	RebuildRate rebuildRate;
	SelectArray selectArray;
	
	DelRaid1 delRaid1 = new DelRaid1();
	
	/**
	 * Builds an ownerless, untitled, non-modal dialog by delegating to the full constructor.
	 */
	public SIIWizardDialog() {
		this(null,"",false);
	}

	/**
	 * Creates the shared pages, wires them into the sequences, zeroes the enable flags and gives
	 * the content pane a BorderLayout. No page is shown yet; showDialog adds the welcome page.
	 */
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

		// CSpare and DSpare hold the same pages. Which spare action CreateRaidSpare offers is
		// decided by WizardGeneral.doNext, through optionGeneral, the button visibility and the
		// title text.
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
		// The rebuild sequence has one more page than the others. SelectArray picks the mirrored
		// set, and RebuildRate reads that set's current rate in its resetParams, so the order of
		// these two pages matters.
		Rebuild = new SIIPanel[] { welcome,wizardGernal, mChooser,selectController,
					selectArray,
					rebuildRate, finish };
		NewMember = new SIIPanel[] { welcome,wizardGernal, mChooser,selectController,addNew,finish };
		Operation = new SIIPanel[][] { CSpare, CRaid0,
					CRaid1Dup,
					CRaid1NoDup, DRaid0,
					DRaid1,
					Rebuild, NewMember, CRaid10,DRaid10 };
		// The generic sequence places cChooser, dChooser and mChooser next to each other at
		// indexes 2 to 4. That is why SetBack sends every chooser straight to wizardGernal instead
		// of to the previous entry.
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
		// The same array object is shared, not copied, so a later assignment of oldCurrent back to
		// Current restores this exact sequence.
		Current = oldCurrent;

		// The array lengths fix the menu sizes the flags must cover: 5 main rows, 4 create rows, 3
		// delete rows and 2 modify rows.
		enableMain = new int[] {0,0,0,0,0};
		enableCreate = new int[] {0,0,0,0};
		enableDelete = new int[] {0,0,0};
		enableModify = new int[] {0,0};

		optionGeneral = CREATE_RAID_SET;
		option = 0;
		hasOperationFinished = false;
		pack();
		setResizable(false);
		// Navigation later swaps whatever page sits in the CENTER region of this pane.
		contentPane = (JPanel)getContentPane();
		contentPane.setLayout(new BorderLayout());
	}
	/**
	 * Zeroes every enable flag so that SetEnabled only has to turn flags on. Without this, a flag
	 * set on an earlier pass through Welcome would stay on after the hardware changed.
	 */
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
    
	/**
	 * Moves to the page before podAct in Current. The scan goes from the end down to index 1, so
	 * the welcome page at 0, or a page that is not in Current, leaves the view unchanged. Any
	 * chooser goes back to wizardGernal. Any other page goes to the previous entry, with
	 * SelectController skipped when there is exactly one card. The page chosen is reset, swapped
	 * into the content pane and focused.
	 */
	void SetBack(SIIPanel podAct) {
		int len = Current.length;
		int i;
		// If podAct is not found, the loop ends with i at 0, the same as finding it at 0; both
		// cases return below.
		for (i = len - 1;i > 0;i--) {
			if (Current[i] == podAct) {
				break;
			}
		}
		if (i == 0) {
			return;
		}
		SIIPanel p = Current[i];

		// Choosers reach this method after restoring oldCurrent, where stepping back one entry
		// from dChooser would show cChooser. Mapping all three choosers to wizardGernal avoids
		// that.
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
					// Example: going back from createRaid0 at index 4 of CRaid0 reaches
					// selectController at 3. With one card it is replaced by cChooser at 2, and
					// the single card is stored so the pages ahead still find it.
					selectController.card = (CardClass)cards.get(0);
					p = Current[i-2];
				}
			}			
		}

		// resetParams rebuilds the page from current data before it is shown. Removing and
		// re-adding the child, then toggling visibility, makes the pane lay out and repaint with
		// the new page.
		p.resetParams();
		contentPane.removeAll();
		contentPane.add(p,BorderLayout.CENTER);
		contentPane.setVisible(false);
		contentPane.setVisible(true);
		p.setFocus();
	}
	
    /**
     * Recomputes every enable flag from the hardware as it is now. It first builds, for each card
     * in card order, the card's RAID sets (rioLists) and its disks that are in no array and are
     * not spares (diskList). Every flag below is then derived from those two lists and from each
     * card's spare index list. Welcome.doNext calls it before the main menu is shown.
     */
    private void SetEnabled() {
        Computer computer = ObjectFactory.QueryComputer();
        RioArrayAssociateDevice rioad = RioArrayAssociateDevice.getInstance();
        ArrayList cards = computer.GetCards();
		
        // rioLists and diskList are filled at the same card positions. The modify pass below
        // depends on this when it pairs cards.get(cardidx) with both lists.
        ArrayList rioLists = new ArrayList();
        ArrayList diskList = new ArrayList();
        
        int cardCount = 0;
        
        /*Get lists of RAID arrays  and available disks on each card*/
        for (ListIterator it = cards.listIterator(); it.hasNext(); ) {
            CardClass c = (CardClass)it.next();
            /*Get the lists of RAID arrays and devices in each array*/
            ArrayList rios = c.GetRAIDSet();
            rioLists.add(cardCount, rios);
            /*Get the lists of all devices on each card*/
            ArrayList disks = c.GetDevices();
            ArrayList newdisks = new ArrayList();
            for (ListIterator it1 = disks.listIterator(); it1.hasNext(); ) {
                DeviceClass dev = (DeviceClass)it1.next();
                
                    /*select device if it is neither in a raid array nor as spare disk*/
                if (rioad.QueryArray(dev) == null && !isSpare(dev.DeviceIndex,c)) {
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
            // Counts are checked per card. One card with two free disks turns Create on, but one
            // free disk on each of two cards does not.
            ArrayList disks = (ArrayList)it.next();
            if (disks.size() >= 2) {
                enableMain[0] = 1;
                break;
            }
        }
        
        /*Must have RAID Array or Spare Drive to delete*/
        for (ListIterator it = rioLists.listIterator(); it.hasNext(); ) {
            // Delete (row 1) turns on if any card has any RAID set; the next loop also turns it on
            // if any card has a spare.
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
               enableMain[1] = 1;
               break;
            }
        }
        
        // Finds the first mirrored or mirrored striped set on any card. Both loops stop at that
        // first match.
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
            if (foundset) break;
        }
		/*a mirrored or mirrored striped array enables modify option 1*/
        if (foundset) {
            enableModify[1] =  1;
        }
		/*a mirrored array with missing members and a free or spare disk enables modify option 0*/
        for (cardidx =0; cardidx < cards.size(); cardidx++){
        	// rioLists and diskList are read at the same index as the card, as laid out in the
        	// first pass.
        	CardClass c  = (CardClass)cards.get(cardidx);	
			ArrayList rios = (ArrayList)rioLists.get(cardidx);
			ArrayList disks = (ArrayList)diskList.get(cardidx);
			for (ListIterator it1 = rios.listIterator(); it1.hasNext(); ) {
            RAIDArraySet rioset = (RAIDArraySet)it1.next();
			ArrayList tmpdisks = rioset.GetDevices();			
			int SpareDevs[] = c.getSpareDevIndex();
			           
			// For a mirrored set, a free disk on the same card turns on enableMain[3] and, if the
			// set has fewer than 2 devices, modify row 0. With no free disk, a spare on the card
			// together with fewer than 2 devices still turns on modify row 0.
			if (rioset.getRaidType() == "Mirrored Set") {
				if (disks.size() != 0) {
				 	// enableMain[3] is the WizardGeneral row whose options value is 4, the
				 	// spare-adding branch. It is offered only on a card that has both a free disk
				 	// and a mirrored or mirrored striped set.
				 	enableMain[3] = 1;
					if (tmpdisks.size() < 2) {
						enableModify[0] = 1;
					}
				}
				else if (SpareDevs != null && SpareDevs.length != 0 && tmpdisks.size() < 2){
					enableModify[0] = 1;
				}        
			}
			else if (rioset.getRaidType() == "Mirrored Striped Set") {
				// Mirrored striped sets follow the same rule as mirrored sets, but the device
				// threshold is 4 instead of 2.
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
		// Modify (main row 2) turns on when either modify row is on.
		for (int i = 0; i < enableModify.length; i++) {
			if (enableModify[0] == 1 || enableModify[1] == 1) {
				enableMain[2] = 1;
				break;
			}
		}
        /*Must be two available disks, if Create, and if not spare drive*/
        if (enableMain[0] == 1) {
            // Create rows 0 to 2, which are RAID0 and the two RAID1 kinds, need two free disks on
            // one card.
            for (ListIterator it = diskList.listIterator(); it.hasNext(); ) {
                ArrayList disks = (ArrayList)it.next();
                if (disks.size() >= 2) {
                    enableCreate[0] = 1;
                    enableCreate[1] = 1;
                    enableCreate[2] = 1;
                    break;
                }
            }
            
            // Create row 3, RAID10, needs four free disks on one card. Example: a card with three
            // free disks enables rows 0 to 2 but not row 3.
            for (ListIterator it = diskList.listIterator(); it.hasNext(); ) {
                ArrayList disks = (ArrayList)it.next();
                if (disks.size() >= 4) {
                    enableCreate[3] = 1;
                    break;
                }
            }
        }
        
        // Each delete row turns on when any card has a set of that type: row 0 for striped, row 1
        // for mirrored, row 2 for mirrored striped.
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
            
            if (foundset0) {
                enableDelete[0] = 1;
            }
            if (foundset1) {
                enableDelete[1] = 1;
            }
            if (foundset10) {
				enableDelete[2] = 1;
			}
        }
        
        /*Must have available spare drive, if Delete*/
        
        for (ListIterator it = cards.listIterator(); it.hasNext(); ) {
            CardClass c = (CardClass)it.next();
            int SpareDevs[] = c.getSpareDevIndex();
               
            if (SpareDevs != null && SpareDevs.length != 0) {
                // enableMain[4] is the WizardGeneral row whose options value is 3, the
                // spare-removal branch. It needs a spare on at least one card.
                enableMain[4] = 1;
                break;
            }
        }
        
	}
    
	/**
	 * Moves to the page after podAct in Current. The scan stops before the last entry, so the
	 * finish page, or a page not in Current, does nothing. From WizardGeneral, optionGeneral 0 to
	 * 2 selects a chooser, while 3 and 4 take the next entry of the spare sequence that
	 * WizardGeneral has already installed. Any other page goes to its next entry. SelectController
	 * is then skipped when there is one card, and the page is reset, shown and focused.
	 */
	void SetNext(SIIPanel podAct) {
		int len = Current.length;
		int i;

		for (i = 0; i < len - 1; i++) {
			if (Current[i] == podAct) {
				break;
			}
		}
		// A page that is not found leaves i at len - 1, which is the same result as finding the
		// last page.
		if (i == len - 1) {
			return;
		}
		SIIPanel p = Current[i];
		
		if (p instanceof WizardGeneral) {

			// optionGeneral must have been set by WizardGeneral.doNext before this call. For 3 and
			// 4 the next entry is selectController in both DSpare and CSpare.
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
			// Example: from cChooser at index 2 of CRaid0 the next page is selectController at 3.
			// With one card, createRaid0 at 4 is shown instead, and selectController.card holds
			// that card for its resetParams.
			Computer computer = ObjectFactory.QueryComputer();
			ArrayList cards = computer.GetCards();
			if (cards.size() == 1) {
				selectController.card = (CardClass)cards.get(0);
				p = Current[i+2];
			}
		}

		// resetParams runs before the page is added, so a page always shows data loaded when it is
		// reached, not data from when it was last shown.
		p.resetParams();
		contentPane.removeAll();
		contentPane.add(p,BorderLayout.CENTER);
		contentPane.setVisible(false);
		contentPane.setVisible(true);
		p.setFocus();
	}
	/**
	 * True when index is in the card's spare index list. A null list counts as no spares.
	 * SetEnabled and the create pages use it to keep spares out of the lists of free disks.
	 */
	private boolean isSpare(int index,CardClass c) {
		int spares[] = c.getSpareDevIndex();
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
	 * Runs on the worker thread that Finish.doNext starts. It sends one request through the
	 * messenger, picked by option, built from the values the operation page stored: the chosen
	 * array, device lists or disks, a stripe-size index, or the rate. An option with no case sends
	 * nothing. hasOperationFinished is set once the switch completes.
	 */
	public void run() {

		Messenger messenger = ObjectFactory.GetMessenger();

		switch(option) {
		case 1:
			// Case 1 is the spare operation for both adding and removing spares. The request
			// carries the whole spare and non-spare lists as CreateRaidSpare left them, not a list
			// of changes.
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_SPARE,new Object[]{createRaidSpare.sparedev
				,createRaidSpare.nosparedev});
			break;/*Create Spare Drive*/
		case CREATE_RAID0_SET:
			// The stripe size is sent as the index chosen in SizeList, not as a byte count. Index
			// 3, the preselected entry, is the 64K item.
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,new Object[]{new Integer(C_RAID_SET_0),createRaid0.selected,new Integer(createRaid0.stripesize)});
			break;
		case CREATE_RAID1_SET_DUP:
			// The two RAID1 kinds differ only in their first value. Both send the source and
			// target disk picked on their page.
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,new Object[]{new Integer(C_RAID_SET_1_DUP),createRaid1Dup.source,createRaid1Dup.target});
			break;
		case CREATE_RAID1_SET_NODUP:
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,new Object[]{new Integer(C_RAID_SET_1_NODUP),createRaid1NoDup.source,createRaid1NoDup.target});
			break;
		case DELETE_RAID0_SET:
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_DELETE_ARRAY,new Object[]{new Integer(D_RAID_SET_0),delRaid0.arrayset});
			break;
		case DELETE_RAID1_SET:
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_DELETE_ARRAY,new Object[]{new Integer(D_RAID_SET_1),delRaid1.arrayset});
			break;
		case SET_REBUILD_RATE: 
			// The rate is sent as a Byte cut from the slider value. The slider range of 0 to 100
			// fits in a byte without loss.
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_REBUILD_RATE,new Object[]{new Byte(rebuildRate.rate),selectArray.arrayset});
			break;
		case ADD_NEW_MEMBER_TO_RAID:
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_ADD_MEMBER,new Object[]{addNew.arrayset,addNew.device});
			break;
		case CREATE_RAID10_SET:
			// RAID10 sends the two mirror halves as separate lists. CreateRaid10.doNext requires
			// each to hold exactly two disks.
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_CREATE_ARRAY,new Object[]{new Integer(C_RAID_SET_10),createRaid10.sourcedisks,createRaid10.destdisks,new Integer(createRaid10.stripesize)});
			break;
		case DELETE_RAID10_SET:
			messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_DELETE_ARRAY,new Object[]{new Integer(D_RAID_SET_10),delRaid10.arrayset});
			break;
		}

		// The Finish timer waits for this flag; only after it is set does the dialog close on the
		// event thread.
		hasOperationFinished = true;
	}


    
	/**
	 * Installs one renderer as the default for each column class of the table. It passes false for
	 * hasFocus, so the focused cell gets no focus decoration while selected rows keep the
	 * selection colours. The renderer is keyed by class, so it covers every column of each class
	 * seen.
	 */
	public static void  setSingleSelectionColor(JTable table){

        // Create a color renderer
        TableCellRenderer render = new DefaultTableCellRenderer(){
            public Component getTableCellRendererComponent(JTable table, Object value,
            	boolean isSelected, boolean hasFocus, int row, int col)
            {
            	return super.getTableCellRendererComponent(table, value, isSelected, false, row, col);
            }
        };
    	// apply for color renderer to every column (object)
        for(int i=table.getColumnCount()-1; i >= 0; i--){
            // The same renderer instance is shared by all columns; it keeps no state between
            // calls.
            table.setDefaultRenderer(table.getColumnClass(i), render);
        }
	}
	
    /**
     * Removes from devices every device whose DeviceIndex is index, keeping the order of the rest.
     */
    void seiveRioMember(Vector devices, int index) {
        // Walking backwards means removeElementAt never shifts an element that has not been
        // checked yet.
        for (int i = devices.size() - 1; i >= 0; i--) {
            if (((DeviceClass)devices.elementAt(i)).DeviceIndex == index) {
                devices.removeElementAt(i);
            }
        }
    }

    /**
     * Adds comp to a GridBagLayout panel at (x, y), spanning width by height cells, filling its
     * cell with the given weights.
     */
    void addToGridBag(JPanel panel, Component comp, int x, int y, int width, int height,
                      int weightx, int weighty) {
        // CreateRaid0 passes 0 as the width, which GridBagConstraints treats as REMAINDER, so each
        // of its components fills the rest of its row.
        panel.add(comp, new GridBagConstraints(x, y, width, height, weightx, weighty,
                GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Shows the welcome page first. After this, SetNext and SetBack own the content pane. If the
     * dialog is modal, show() blocks until the dialog closes.
     */
    public void showDialog() {
    		contentPane.add(welcome,BorderLayout.CENTER);
            show();
	}

    /**
     * JTable binds Tab to moving between cells. This subclass consumes Tab presses and passes
     * focus to the next component instead, so Tab leaves the table the way it leaves other fields.
     */
    class TransferFocusTable extends JTable {

    	public TransferFocusTable() {
    		addKeyListener(new KeyAdapter () {
    			public void keyPressed(KeyEvent e) {
    				if (e.getKeyCode() == KeyEvent.VK_TAB) {
    					e.consume();
    					transferFocus();
    				}
    			}
    		});
    	}
   }	

    /**
     * Displays a progress bar when this dialog is in processing state.
     */
    class Finish extends SIIPanel {
        /**
         * Hidden until doNext starts the operation, then shown as indeterminate, since run()
         * reports no progress.
         */
        private JProgressBar progressBar;
        /**
         * Polls hasOperationFinished every 50 ms on the event thread and is stopped before
         * dispose.
         */
        private Timer timer = null;

        public Finish () {
            progressBar = new JProgressBar();

            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        void resetParams () {

        }

        /**
         * Builds the closing message with the progress bar hidden below it, removes Cushion from
         * ContentPanel and relabels Next with the finish text.
         */
        @Override
        void AddDetail ( JPanel panel ) {
            String text = ObjectFactory.getString("FINISH_COMMENT_TEXT");
            Box hbox = new Box(BoxLayout.X_AXIS);
            hbox.add(new JLabel(new ImageIcon(getClass().getResource("/norvatec/image/cloud.gif"))));
            hbox.add(Box.createHorizontalStrut(15));
            Box vbox = new Box(BoxLayout.Y_AXIS);
            vbox.add(new JLabel(text));
            vbox.add(Box.createVerticalStrut(40));
            vbox.add(progressBar);
            hbox.add(vbox);

            progressBar.setVisible(false);

            ContentPanel.remove(Cushion);
            panel.setLayout(new BorderLayout());
            panel.add(hbox, BorderLayout.CENTER);
            Next.setText(ObjectFactory.getString("FINISH_BUTTON"));
        }

        @Override
        void AddTitle ( JPanel pane ) {
            JLabel title = new JLabel(ObjectFactory.getString("FINISH_TILTE"));
            Font f = new Font("Arial", Font.BOLD, 12);
            title.setFont(f);
            title.setBackground(Color.white);
            pane.setLayout(new GridLayout(1, 1));
            pane.add(title);
        }

        @Override
        void doBack () {
            SIIWizardDialog.this.SetBack(this);
        }

        @Override
        void doCancel () {
            SIIWizardDialog.this.dispose();
        }

        @Override
        void doHelp () {
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB)
                    .actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
            }
        }

        @Override
        void setFocus () {
            Next.requestFocus();
        }

        @Override
        void doNext () {
            // Navigation is disabled first, so the operation cannot be started twice or left
            // part-way through from this page.
            setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            Next.setEnabled(false);
            Back.setEnabled(false);
            Cancel.setEnabled(false);
            // The request runs off the event thread, so the progress bar keeps animating. The
            // dialog closes only through the timer below, once run() has set the flag.
            Thread th = new Thread(SIIWizardDialog.this);
            th.start();

            progressBar.setIndeterminate(true);
            progressBar.setVisible(true);

            // Close the dialog once the background operation reports completion
            timer = new Timer(50, new ActionListener() {
                public void actionPerformed ( ActionEvent evt ) {
                    if (hasOperationFinished) {
                        timer.stop();
                        SIIWizardDialog.this.dispose();
                    }
                }
            });
            // If run() never sets hasOperationFinished, the timer keeps polling and the dialog
            // stays open with every button disabled.
            timer.start();
        }

    }

    /**
     * A wizard panel allows user to select a mirrored RAID array and view its members.
     */
    class SelectArray extends SIIPanel {
        JTable Member;
        JTable Raid;
        JLabel Title1 = new JLabel(ObjectFactory.getString("SELECT_ARRAY_LABEL1"));
        JLabel Title2 = new JLabel(ObjectFactory.getString("SELECT_ARRAY_LABEL2"));
        /**
         * The mirrored set picked in the Raid table. RebuildRate.resetParams reads its current
         * rate, and run() sends it with the new rate.
         */
        RAIDArraySet arrayset;

        /**
         * Every device on the card's channels, used to turn member indexes into devices.
         */
        Vector devices;
        /**
         * Member devices of each listed array, indexed by array row.
         */
        DeviceClass[][] members;
        /**
         * model1 backs the Raid table (sets); model2 backs the Member table (the chosen set's
         * members).
         */
        DefaultTableModel model1;
        DefaultTableModel model2;

        /**
         * The listener handler of the JTable raid.
         */
        ListSelectionListener raidSelectListener;
        /**
         * The listed sets in Raid row order.
         */
        ArrayList sets;

        public SelectArray () {
            Raid = new TransferFocusTable();
            Member = new TransferFocusTable();
            model1 = new DefaultTableModel(
                    new String[]{ObjectFactory.getString("RAID_TYPE"),
                            ObjectFactory.getString("RAID_MODEL"), ObjectFactory.getString("RAID_CAPACITY")}, 0);
            model2 = new DefaultTableModel(
                    new String[]{ObjectFactory.getString("DEVICE_LOCATION"),
                            ObjectFactory.getString("DEVICE_MODEL"), ObjectFactory.getString("DEVICE_CAPACITY")}, 0);
            sets = new ArrayList < Object > ();
            devices = new Vector < Object > ();
            // Each selection refreshes the member rows from the members cache built in
            // resetParams, so no hardware query runs on a click.
            raidSelectListener = new ListSelectionListener() {
                public void valueChanged ( ListSelectionEvent e ) {
                    int index = Raid.getSelectedRow();
                    if (index < 0) {
                        return;
                    }

                    arrayset = (RAIDArraySet) sets.get(index);
                    // Clearing the model's data vector directly fires no table event by itself;
                    // addRow below fires its own.
                    model2.getDataVector().clear();
                    // Row index doubles as the index into sets and members, which holds because
                    // rows are added in sets order.
                    // A set without an array block has no member row; a member whose disk is on
                    // no channel is left out.
                    for (int i = 0; members[index] != null && i < members[index].length; i++) {
                        if (members[index][i] == null) continue;
                        String[] val = new String[]{
                                members[index][i].GetLocation(),
                                members[index][i].GetDiskName(),
                                members[index][i].GetCapacity()};
                        model2.addRow(val);
                    }

                    // A row selection is the only thing that turns Next on; doNext also refuses
                    // while arrayset is null.
                    Next.setEnabled(true);
                }
            };
            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        void AddDetail ( JPanel panel ) {

            Title1.setAlignmentX(2.0F);
            Title2.setAlignmentX(2.0F);
            ContentPanel.remove(Cushion);
            panel.setLayout(new BorderLayout());

            Box vbox = new Box(BoxLayout.Y_AXIS);
            vbox.add(Box.createVerticalStrut(15));
            JPanel p1 = new JPanel();
            p1.setLayout(new BorderLayout());
            p1.add(Title1, BorderLayout.WEST);
            vbox.add(p1);

            Raid.setModel(model1);
            Member.setModel(model2);
            setSingleSelectionColor(Raid);
            setSingleSelectionColor(Member);

            JScrollPane s1 = new JScrollPane();
            s1.getViewport().add(Raid);
            vbox.add(s1);
            vbox.add(Box.createVerticalStrut(15));

            JPanel p2 = new JPanel();
            p2.setLayout(new BorderLayout());
            p2.add(Title2, BorderLayout.WEST);
            vbox.add(p2);

            JScrollPane s2 = new JScrollPane();
            s2.getViewport().add(Member);
            vbox.add(s2);
            vbox.add(Box.createVerticalStrut(20));

            panel.add(vbox, BorderLayout.CENTER);

            Raid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        @Override
        void AddTitle ( JPanel pane ) {
            pane.setLayout(new GridLayout(2, 1));
            JLabel t1 = new JLabel(ObjectFactory.getString("SELECT_ARRAY_MAINTITLE"));
            Font f1 = new Font("Arial", Font.BOLD, 14);
            t1.setFont(f1);
            t1.setBackground(Color.white);
            pane.add(t1);
        }

        @Override
        void doBack () {
            SIIWizardDialog.this.SetBack(this);
        }

        @Override
        void doCancel () {
            SIIWizardDialog.this.dispose();
        }

        @Override
        void doHelp () {
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB)
                    .actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
            }
        }

        @Override
        void doNext () {
            if (arrayset == null) {
                return;
            }

            SIIWizardDialog.this.SetNext(this);
        }

        /**
         * Gets according device by index.
         */
        DeviceClass getDevice ( Vector v, int index ) {
            // A linear search on DeviceIndex. The first match wins, and null means the member's
            // disk is on none of the card's channels.
            DeviceClass d;
            for (int i = 0; i < v.size(); i++) {
                d = (DeviceClass) v.elementAt(i);
                if (d.DeviceIndex == index) {
                    return d;
                }
            }
            return null;
        }

        /**
         * Rebuilds the page for the card chosen on SelectController. It lists sets whose type
         * contains "Mirrored", which covers plain and striped mirrors, and resolves each set's
         * member indexes to devices once. With no such set it returns early, leaving both tables
         * empty.
         */
        @Override
        void resetParams () {
            int j;
            devices.clear();
            sets.clear();
            arrayset = null;
            members = null;
            model1.getDataVector().clear();
            model2.getDataVector().clear();

            // The listener is detached while the tables are rebuilt and reattached only at the
            // end, so filling the rows cannot fire it with half-built data. An early return leaves
            // it detached until the next reset.
            Raid.getSelectionModel()
                    .removeListSelectionListener(raidSelectListener);

            // The card must be non-null here: SelectController.doNext refuses to move on without
            // it, and SetNext sets it when only one card exists.
            CardClass c = selectController.card;
            for (ListIterator ar = c.GetRAIDSet().listIterator(); ar.hasNext(); ) {
                RAIDArraySet r = (RAIDArraySet) ar.next();
                if (r.getRaidType().indexOf("Mirrored") >= 0) {
                    sets.add(r);
                }
            }

            if (sets.size() == 0) {
                return;
            }

            ArrayList chan = c.GetChannels();
            ChannelClass channel;
            for (int i = 0; i < chan.size(); i++) {
                channel = (ChannelClass) chan.get(i);
                devices.addAll(channel.GetDevices());
            }

            // One slot per listed set. A set with no array block keeps a null slot, which the
            // listener shows as no members.
            members = new DeviceClass[sets.size()][];

            RAIDArraySet ary;
            RioArrayBlockClass block;

            for (int i = 0; i < sets.size(); i++) {
                ary = (RAIDArraySet) sets.get(i);
                block = ary.getArrayBlock();
                if (block != null) {
                    members[i] = new DeviceClass[block.members.length];
                    for (j = 0; j < block.members.length; j++) {
                        members[i][j] = getDevice(devices, block.members[j].DevIdx);
                    }
                }

                // This page shows GetName in the model column, while DelRaid0, DelRaid1 and
                // AddNewMember show GetMode.
                String[] val1 = new String[]{ary.getRaidType(),
                        ary.GetName(),
                        ary.getCapacity()};

                model1.addRow(val1);
            }

            // Next stays off until the user picks a row; clearSelection runs before the listener
            // is reattached, so it does not fire it.
            Next.setEnabled(false);
            Raid.clearSelection();
            Raid.getSelectionModel().addListSelectionListener(raidSelectListener);
            Raid.requestFocus();
        }

        @Override
        void setFocus () {
            Raid.requestFocus();
        }
    }

    /**
     * A panel allows user to select controller.
     */
    class SelectController extends SIIPanel {
        JTable Controller;
        JLabel Title1 = new JLabel(
                ObjectFactory.getString("SELECT_CONTROLLER_LABEL1"));
        /**
         * The card chosen here, or set directly by SetNext or SetBack when there is a single card.
         * Every later page reads it in resetParams, so it must be non-null before they are shown.
         */
        CardClass card;
        /**
         * The card list read when the rows were filled; table row i shows cards.get(i).
         */
        ArrayList cards;
        DefaultTableModel model1;

        public SelectController () {
            Controller = new TransferFocusTable();
            model1 = new DefaultTableModel(
                    new String[]{ObjectFactory.getString("SELECT_CONTROLLER_LABEL2"),
                            ObjectFactory.getString("SELECT_CONTROLLER_LABEL3"),
                            ObjectFactory.getString("SELECT_CONTROLLER_LABEL4")}, 0);
            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * This method initializes the content panel.
         */
        @Override
        void AddDetail ( JPanel panel ) {
            ContentPanel.remove(Cushion);
            panel.setLayout(new BorderLayout());

            Box vbox = new Box(BoxLayout.Y_AXIS);
            vbox.add(Box.createVerticalStrut(15));
            JPanel p = new JPanel();
            p.setLayout(new BorderLayout());
            p.add(Title1, BorderLayout.CENTER);
            Title1.setAlignmentX(2.0F);
            vbox.add(p);

            Controller.setModel(model1);
            setSingleSelectionColor(Controller);

            JScrollPane s1 = new JScrollPane();
            s1.getViewport().add(Controller);
            vbox.add(s1);
            vbox.add(Box.createVerticalStrut(80));

            panel.add(vbox, BorderLayout.CENTER);

            // The rows are filled here, when the page is built, from the cards present at that
            // moment; resetParams only changes the selection.
            cards = ObjectFactory.QueryComputer().GetCards();
            CardClass c;
            for (int i = 0; i < cards.size(); i++) {
                c = (CardClass) cards.get(i);
                String[] value = new String[]{c.GetName(),
                        Integer.toString(c.GetPciBusNum()),
                        Integer.toString(c.GetPciDevNum())};
                model1.addRow(value);
            }

            Controller.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

            Controller.getSelectionModel().addListSelectionListener(
                    new ListSelectionListener() {
                        public void valueChanged ( ListSelectionEvent e ) {
                            int idx = Controller.getSelectedRow();
                            // A cleared selection (-1), or a row past the card list, leaves card
                            // unchanged.
                            if ((idx >= cards.size()) || (idx == -1)) {
                                return;
                            }
                            card = (CardClass) cards.get(idx);
                        }
                    });
        }

        @Override
        void AddTitle ( JPanel pane ) {
            pane.setLayout(new GridLayout(2, 1));
            JLabel t1 = new JLabel(ObjectFactory.getString("SELECT_CONTROLLER_MAINTITLE"));
            Font f1 = new Font("Arial", Font.BOLD, 14);
            t1.setFont(f1);
            t1.setBackground(Color.white);
            JLabel t2 = new JLabel(ObjectFactory.getString("SELECT_CONTROLLER_SUBTITLE"));
            Font f2 = new Font("Arial", Font.PLAIN, 12);
            t2.setFont(f2);
            t2.setBackground(Color.white);
            pane.add(t1);
            pane.add(t2);
        }

        @Override
        void doBack () {
            SIIWizardDialog.this.SetBack(this);
        }

        @Override
        void doCancel () {
            SIIWizardDialog.this.dispose();
        }

        @Override
        void doHelp () {
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB)
                    .actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
            }
        }

        @Override
        void doNext () {
            // Stays on this page until a selected row has set card.
            if (card == null) {
                return;
            }
            SIIWizardDialog.this.SetNext(this);
        }

        /**
         * Clears card, then selects the first row, which fires the listener and sets card to the
         * first card. With no rows, card stays null and doNext does nothing.
         */
        void resetParams () {
            Controller.clearSelection();
            card = null;
            if (Controller.getRowCount() > 0) {
                Controller.setRowSelectionInterval(0, 0);
            }
        }

        void setFocus () {
            Controller.requestFocus();
        }

    }

    /**
     * A panel which provides slider to adjust rebuild rate of raid.
     */
    class RebuildRate extends SIIPanel {
        JLabel Title1;
        /**
         * The value run() sends. It is copied from the slider in doNext, so dragging alone does
         * not change it.
         */
        byte rate;
        JSlider slider;

        public RebuildRate () {
            // Range 0 to 100, starting at 0. The setup below adds ticks every 5 with snapping, so
            // values the user drags to settle on multiples of 5.
            slider = new JSlider(0, 100, 0);
            Title1 = new JLabel(
                    ObjectFactory.getString("SET_REBUILD_RATE_LABEL1"));
            rate = 0;
            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        void AddDetail ( JPanel panel ) {
            panel.setLayout(new BorderLayout());
            Box vbox = new Box(BoxLayout.Y_AXIS);
            vbox.add(Box.createVerticalStrut(15));

            JPanel p = new JPanel();
            p.setLayout(new BorderLayout());
            p.add(Box.createHorizontalStrut(10), BorderLayout.WEST);
            p.add(Title1, BorderLayout.CENTER);
            vbox.add(p);
            vbox.add(Box.createVerticalStrut(15));

            slider.setOrientation(JSlider.HORIZONTAL);
            slider.setPaintTicks(true);
            slider.setMajorTickSpacing(10);
            slider.setMinorTickSpacing(5);
            slider.setPaintLabels(false);
            slider.setSnapToTicks(true);
            slider.addChangeListener(new ChangeListener() {
                public void stateChanged ( ChangeEvent e ) {
                    // Next turns on once the slider differs from the array's stored rate; moving
                    // the slider back does not turn it off.
                    if (slider.getValue() != selectArray.arrayset.getRebuildRate()) {
                        Next.setEnabled(true);
                    }
                }
            });

            Box hbox = new Box(BoxLayout.X_AXIS);
            hbox.add(Box.createHorizontalStrut(25));
            hbox.add(new JLabel(
                    ObjectFactory.getString("SET_REBUILD_RATE_LOW_LABEL")));
            hbox.add(slider);
            hbox.add(new JLabel(
                    ObjectFactory.getString("SET_REBUILD_RATE_HIGH_LABEL")));
            hbox.add(Box.createHorizontalStrut(25));

            vbox.add(hbox);
            vbox.add(Box.createVerticalStrut(110));

            panel.add(vbox, BorderLayout.CENTER);
        }

        @Override
        void AddTitle ( JPanel pane ) {
            pane.setLayout(new GridLayout(2, 1));
            JLabel t1 = new JLabel(
                    ObjectFactory.getString("SET_REBUILD_RATE_MAINTITLE"));
            Font f1 = new Font("Arial", Font.BOLD, 14);
            t1.setFont(f1);
            t1.setBackground(Color.white);
            JLabel t2 = new JLabel(
                    ObjectFactory.getString("SET_REBUILD_RATE_SUBTITLE"));
            Font f2 = new Font("Arial", Font.PLAIN, 12);
            t2.setFont(f2);
            t2.setBackground(Color.white);
            pane.add(t1);
            pane.add(t2);
        }

        @Override
        void doBack () {
            SIIWizardDialog.this.SetBack(this);
        }

        @Override
        void doCancel () {
            SIIWizardDialog.this.dispose();
        }

        @Override
        void doHelp () {
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB)
                    .actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
            }
        }

        @Override
        void doNext () {

            // The value is captured when Next is pressed; run() later reads rate from the worker
            // thread.
            rate = (byte) slider.getValue();
            SIIWizardDialog.this.SetNext(this);
        }

        @Override
        void resetParams () {
            // Starts from the rate stored in the set picked on SelectArray, so that page must have
            // set arrayset first. Next stays off until the slider moves away from this value.
            rate = (byte) selectArray.arrayset.getRebuildRate();
            slider.setValue(rate);
            Next.setEnabled(false);
        }

        @Override
        void setFocus () {
            slider.requestFocus();
        }
    }

    /**
     * First panel of the wizard.
     */
    class Welcome extends SIIPanel {

        public Welcome () {

            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        void AddDetail ( JPanel panel ) {
            String text = ObjectFactory.getString("WELCOME_COMMENT_TEXT");
            Box hbox = new Box(BoxLayout.X_AXIS);
            hbox.add(new JLabel(new ImageIcon(getClass().getResource("/norvatec/image/cloud.gif"))));
            hbox.add(Box.createHorizontalStrut(15));
            hbox.add(new JLabel(text));

            ContentPanel.remove(Cushion);
            panel.setLayout(new BorderLayout());
            panel.add(hbox, BorderLayout.CENTER);
            Next.setText(ObjectFactory.getString("NEXT_BUTTON"));
            // Back is disabled because this is the first page; SetBack would not move from index 0
            // in any case.
            Back.setEnabled(false);

        }

        @Override
        void AddTitle ( JPanel pane ) {
            JLabel title = new JLabel(ObjectFactory.getString("WELCOME_TITLE"));
            Font f = new Font("Arial", Font.BOLD, 12);
            title.setFont(f);
            title.setBackground(Color.white);
            pane.setLayout(new GridLayout(1, 1));
            pane.add(title);
        }

        @Override
        void doBack () {
            SIIWizardDialog.this.SetBack(this);
        }

        @Override
        void doCancel () {
            SIIWizardDialog.this.dispose();
        }

        @Override
        void doHelp () {
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB)
                    .actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
            }
        }

        @Override
        void resetParams () {

        }

        @Override
        void setFocus () {
            Next.requestFocus();
        }

        @Override
        void doNext () {
            // The flags are computed before moving on, so WizardGeneral.resetParams, called by
            // SetNext, preselects a row from up-to-date flags.
            SIIWizardDialog.this.SetEnabled();
            SIIWizardDialog.this.SetNext(this);
        }

    }

	/**
	 * Create operation chooser
	 *
	 */
	class CreateChooser extends SIIPanel {

		String header = ObjectFactory.getString("CREATE_OPERAION_MENU");

		DefaultTableModel model;

		int selindex = -1;
		/**
		 * Maps a row to its C_* value: row 0 is RAID0, 1 is RAID1 with copy, 2 is RAID1 without
		 * copy and 3 is RAID10.
		 */
		int[] options = {0, 1, 2, 3};

		/**
		 * The C_* value last chosen, set by doNext.
		 */
		int rioType = 0;

        String[][] optiontable = new String[][] {{ObjectFactory.getString("CREATE_OPT_0")},
                                                 {ObjectFactory.getString("CREATE_OPT_1")},
                                                 {ObjectFactory.getString("CREATE_OPT_2")},
                                                 {ObjectFactory.getString("CREATE_OPT_3")}
                                                };

        /**
         * Paints a white background first and makes every row except selectedrow transparent, so
         * only the accepted row is drawn with its own background.
         */
        JTable tlist = new TransferFocusTable(){
            public void paint(Graphics g){
                Dimension d = getSize();
                g.setColor(Color.white);
                g.fillRect(0,0,d.width, d.height);
                super.paint(g);
            }

           public Component prepareRenderer(TableCellRenderer renderer,
                                            int row, int column){
          Component c = super.prepareRenderer (renderer, row, column);

          if (selectedrow!=row &&
            c instanceof JComponent){
                ((JComponent)c).setOpaque(false);
          }else{
           ((JComponent)c).setOpaque(true);
          }

        return c;
    }
        };

		/**
		 * The row the listener last accepted, or -1. The painter reads it to decide which row is
		 * drawn opaque.
		 */
		int selectedrow = -1;

        public CreateChooser(){
            model = new DefaultTableModel(optiontable,new String[] { header }){
                public boolean isCellEditable(int row, int col){
                    return false;
                }
            };

            try {
                jbInit();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

		void AddDetail(JPanel panel) {
            tlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tlist.setShowGrid(false);
            tlist.setOpaque(false);
            tlist.setModel(model);
            tlist.setTableHeader(null);
            tlist.getColumn(header).setCellRenderer(new OptionListCellRenderer());
            // A row whose enable flag is 0 is rejected at once: the selection is cleared and Next
            // is turned off, so clicking a grey row has no effect.
            tlist.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
                     public void valueChanged(ListSelectionEvent e) {
                        selectedrow = tlist.getSelectedRow();
                        if (selectedrow<enableCreate.length &&
                                    selectedrow!=-1 &&
                                    enableCreate[selectedrow]!=0) {
                            Next.setEnabled(true);
                        }
                        else{
                            Next.setEnabled(false);
                            tlist.clearSelection();
                            selectedrow = -1;
                        }
                     }
                 });



			JScrollPane scrollPane = new JScrollPane(tlist);

            Box vbox = new Box(BoxLayout.Y_AXIS);
            vbox.add(Box.createVerticalStrut(15));
            Box hbox = new Box(BoxLayout.X_AXIS);
                hbox.add(Box.createHorizontalStrut(5));
                hbox.add(scrollPane);
                hbox.add(Box.createHorizontalStrut(5));
            vbox.add(hbox);
            vbox.add(Box.createVerticalStrut(15));
            panel.setLayout(new BorderLayout());
            panel.add(vbox, BorderLayout.CENTER);
			ContentPanel.remove(Cushion);
		}

		void AddTitle(JPanel pane) {
			pane.setLayout(new GridLayout(1, 1));
			JLabel title = new JLabel(header);
			title.setBackground(Color.white);
			Font f = new Font("Arial", Font.BOLD, 14);
			title.setFont(f);
            pane.add(title);
		}

		/**
		 * Preselects the first enabled row, which goes through the listener and turns Next on.
		 * With no enabled row, the selection is not changed.
		 */
		void resetParams() {
            for (int i=0; i<enableCreate.length; i++){
                if (enableCreate[i] == 1){
                    tlist.setRowSelectionInterval(i,i);
                    break;
        }
    }
}

		void doNext() {
            // The table has 4 rows, so a row that passes the Operation.length bound also indexes
            // enableCreate and options.
            int index = tlist.getSelectedRow();
            if (index < 0 || index >= Operation.length){
                return;
            }
            if (enableCreate[index]==0){
                return;
			}
			// option and Current are set before SetNext, which must then find this chooser in the
			// new sequence. Every create sequence holds cChooser at index 2.
			rioType = options[index];
			switch (rioType) {
            case C_RAID_SET_0:
                option = CREATE_RAID0_SET;
				Current = CRaid0;
				break;
            case C_RAID_SET_1_DUP:
                option = CREATE_RAID1_SET_DUP;
				Current = CRaid1Dup;
				break;
            case C_RAID_SET_1_NODUP:
                option = CREATE_RAID1_SET_NODUP;
				Current = CRaid1NoDup;
				break;
            case C_RAID_SET_10:
                option = CREATE_RAID10_SET;
				Current = CRaid10;
				break;
			default:
				break;
			}

			SetNext(this);
		}

		void doCancel() {
			dispose();
		}

		void doBack() {
			// Restores oldCurrent, which holds all three choosers, so SetBack can find this page
			// even when Current is a sequence without it. One example is CSpare after backing out
			// of the spare pages and then choosing Create.
			Current = oldCurrent;
			SetBack(this);
		}

        void setFocus() {
            tlist.requestFocus();
        }

        void doHelp(){
            // Outside Linux, help comes from FirmwareHandler. On Linux the JavaHelp
            // context-sensitive help source is built from NorvaTecMain.mainHB.
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {

                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB)
                    .actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
            }
        }

        /**
         * Greys out the options that are not enabled.
         */
        class OptionListCellRenderer extends DefaultTableCellRenderer {

            public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column){
                    

                    // One renderer component paints every row, so the foreground is set again on
                    // each call to match that row's flag.
                    if (row < enableCreate.length && enableCreate[row]==0) {
                        setForeground(Color.lightGray);
                    } else if(row < enableCreate.length && enableCreate[row]==1){
                        setForeground(Color.black);
                    }

                    return super.getTableCellRendererComponent(table, value, isSelected,false, row, column);
            }
        }

	}

	/**
	 * Delete operation chooser
	 *
	 */
	class DeleteChooser extends SIIPanel {

		String header = ObjectFactory.getString("DELETE_OPERAION_MENU");

		JTabbedPane tab = new JTabbedPane();

		DefaultTableModel model;

		int selindex = -1;
		/**
		 * Maps a row to D_RAID_SET_0, D_RAID_SET_1 or D_RAID_SET_10, in row order.
		 */
		int[] options = {0, 1, 2};
		int rioType = 0;


        String[][] optiontable = new String[][] {{ObjectFactory.getString("DELETE_OPT_0")},
                                                 {ObjectFactory.getString("DELETE_OPT_1")},
                                                 {ObjectFactory.getString("DELETE_OPT_2")}
                                                };

        JTable tlist = new TransferFocusTable(){
            public void paint(Graphics g){
                Dimension d = getSize();
                g.setColor(Color.white);
                g.fillRect(0,0,d.width, d.height);
                super.paint(g);
            }

            public Component prepareRenderer(TableCellRenderer renderer,
                                            int row, int column){
            Component c = super.prepareRenderer (renderer, row, column);

            if (selectedrow!=row &&
                c instanceof JComponent){
                    ((JComponent)c).setOpaque(false);
            }else{
             ((JComponent)c).setOpaque(true);
            }

            return c;
        }
        };

		int selectedrow = -1;

        public DeleteChooser(){
            model= new DefaultTableModel(optiontable,new String[] { header }){
                public boolean isCellEditable(int row, int col){
                    return false;
                }
            };

            try {
                jbInit();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }

        }

		void AddDetail(JPanel panel) {
            tlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tlist.setShowGrid(false);
            tlist.setOpaque(false);
            tlist.setModel(model);
            tlist.setTableHeader(null);
            tlist.getColumn(header).setCellRenderer(new OptionListCellRenderer());
            // Same rule as the create menu: a row whose delete flag is 0 is cleared at once and
            // Next is turned off.
            tlist.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
                     public void valueChanged(ListSelectionEvent e) {
                        selectedrow = tlist.getSelectedRow();
                        if (selectedrow<enableDelete.length &&
                                selectedrow!=-1 &&
                                enableDelete[selectedrow]!=0) {
                            Next.setEnabled(true);
                        }
                        else{
                            Next.setEnabled(false);
                            selectedrow = -1;
                            tlist.clearSelection();
                        }
                     }
                 });



			JScrollPane scrollPane = new JScrollPane(tlist);

            Box vbox = new Box(BoxLayout.Y_AXIS);
                vbox.add(Box.createVerticalStrut(5));
                Box hbox = new Box(BoxLayout.X_AXIS);
                hbox.add(Box.createHorizontalStrut(5));
                hbox.add(scrollPane);
                hbox.add(Box.createHorizontalStrut(5));
                vbox.add(hbox);
                vbox.add(Box.createVerticalStrut(5));
			panel.setLayout(new BorderLayout());
			panel.add(vbox, BorderLayout.CENTER);
			ContentPanel.remove(Cushion);
		}

		void AddTitle(JPanel pane) {
			pane.setLayout(new GridLayout(1, 1));
			JLabel title = new JLabel(header);
			title.setBackground(Color.white);
			Font f = new Font("Arial", Font.BOLD, 14);
			title.setFont(f);
            pane.add(title);
		}

		/**
		 * Preselects the first enabled delete row, so Next is on when the page appears whenever
		 * any delete row is allowed.
		 */
		void resetParams() {
            for (int i=0; i<enableDelete.length; i++){
                if (enableDelete[i] == 1){
                    tlist.setRowSelectionInterval(i,i);
                    break;
                }
            }
        }

		void doNext() {
            int index = tlist.getSelectedRow();
            // Same checks as CreateChooser.doNext. Every delete sequence holds dChooser at index
            // 2, so SetNext finds it after Current changes.
            if (index < 0 || index >= Operation.length){
                return;
            }
            if (enableDelete[index]==0){
                return;
			}
			rioType = options[index];
			switch (rioType) {
            case D_RAID_SET_0:
                option = DELETE_RAID0_SET;
				Current = DRaid0;
				break;
            case D_RAID_SET_1:
                option = DELETE_RAID1_SET;
				Current = DRaid1;
				break;
            case D_RAID_SET_10:
                option = DELETE_RAID10_SET;
				Current = DRaid10;
				break;
			default:
				break;
			}

			SetNext(this);
		}

		void doCancel() {
			dispose();
		}

		void doBack() {
			// Restores oldCurrent so SetBack can locate dChooser even if Current is a sequence
			// that does not contain it.
			Current = oldCurrent;
			SetBack(this);
		}

        void setFocus() {
            tlist.requestFocus();
        }

        void doHelp(){
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {

                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB)
                    .actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
            }
        }

        /**
         * Greys out the options that are not enabled.
         */
        class OptionListCellRenderer extends DefaultTableCellRenderer {

            public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column){
                    

                    // The foreground is set for each row because one renderer component paints
                    // them all.
                    if (row < enableDelete.length && enableDelete[row]==0) {
                        setForeground(Color.lightGray);
                    } else if(row < enableDelete.length && enableDelete[row]==1){
                        setForeground(Color.black);
                    }

                    return super.getTableCellRendererComponent(table, value, isSelected,false, row, column);
            }
        }



	}

	/**
	 * Modify operation chooser
	 *
	 */
	class ModifyChooser extends SIIPanel {

		String header = ObjectFactory.getString("MODIFY_OPERAION_MENU");

		DefaultTableModel model;

		int selindex = -1;
		/**
		 * Row 0 is ADD_NEW_MEMBERS_RAID1, the add-member pages; row 1 is SET_REBUILD_RATE_RAID1,
		 * the rebuild-rate pages.
		 */
		int[] options = {0, 1};

		/**
		 * The modify value last chosen, set by doNext.
		 */
		int rioMod = 0;


        String[][] optiontable = new String[][] {{ObjectFactory.getString("MODIFY_OPT_0")},
                                                 {ObjectFactory.getString("MODIFY_OPT_1")}
                                                };

        JTable tlist = new TransferFocusTable(){
           public void paint(Graphics g){
             Dimension d = getSize();
             g.setColor(Color.white);
             g.fillRect(0,0,d.width, d.height);
             super.paint(g);
           }

           public Component prepareRenderer(TableCellRenderer renderer,
                                            int row, int column){
            Component c = super.prepareRenderer (renderer, row, column);

            if (selectedrow!=row &&
                c instanceof JComponent){
                 ((JComponent)c).setOpaque(false);
            }else{
                 ((JComponent)c).setOpaque(true);
            }

            return c;
        }
        };

		int selectedrow = -1;

        public ModifyChooser(){
            model = new DefaultTableModel(optiontable,new String[] { header }){
              public boolean isCellEditable(int row, int col){
                return false;
              }
            };
            try {
                jbInit();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }

		void AddDetail(JPanel panel) {
            ContentPanel.remove(Cushion);
            tlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tlist.setShowGrid(false);
            tlist.setOpaque(false);
            tlist.setModel(model);
            tlist.getColumn(header).setCellRenderer(new OptionListCellRenderer());
            tlist.setTableHeader(null);
            // Rows whose modify flag is 0 are refused and deselected, exactly as in the other
            // menus.
            tlist.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
                     public void valueChanged(ListSelectionEvent e) {
                         selectedrow = tlist.getSelectedRow();
                         if (selectedrow<enableModify.length &&
                             selectedrow!=-1 &&
                             enableModify[selectedrow]!=0) {
                             Next.setEnabled(true);
                         }
                         else{
                             Next.setEnabled(false);
                             selectedrow = -1;
                             tlist.clearSelection();
                         }
                     }
            });

			JScrollPane scrollPane = new JScrollPane(tlist);

            Box vbox = new Box(BoxLayout.Y_AXIS);
                vbox.add(Box.createVerticalStrut(5));
                Box hbox = new Box(BoxLayout.X_AXIS);
                    hbox.add(Box.createHorizontalStrut(5));
                    hbox.add(scrollPane);
                    hbox.add(Box.createHorizontalStrut(5));
                vbox.add(hbox);
                vbox.add(Box.createVerticalStrut(5));
			panel.setLayout(new BorderLayout());
			panel.add(vbox, BorderLayout.CENTER);
		}

		void AddTitle(JPanel pane) {
			pane.setLayout(new GridLayout(1, 1));
			JLabel title = new JLabel(header);
			title.setBackground(Color.white);
			Font f = new Font("Arial", Font.BOLD, 14);
			title.setFont(f);
            pane.add(title);
		}

		/**
		 * Preselects the first enabled modify row; with neither enabled, the selection is left as
		 * it was.
		 */
		void resetParams() {
            for (int i=0; i<enableModify.length; i++){
                if (enableModify[i] == 1){
                    tlist.setRowSelectionInterval(i,i);
                    break;
                }
            }
        }

		void doNext() {
            int index = tlist.getSelectedRow();
            // The table has 2 rows, so a row that passes this bound also indexes enableModify and
            // options.
            if (index < 0 || index >= Operation.length){
               return;
            }
            if (enableModify[index]==0){
                return;
			}
			rioMod = options[index];
			// NewMember and Rebuild both hold mChooser at index 2, which SetNext needs after
			// Current is replaced.
			switch (rioMod) {
            case ADD_NEW_MEMBERS_RAID1:
                option = ADD_NEW_MEMBER_TO_RAID;
				Current = NewMember;
				break;
            case SET_REBUILD_RATE_RAID1:
                option = SET_REBUILD_RATE;
				Current = Rebuild;
				break;
			default:
				break;
			}

			SetNext(this);
		}

		void doCancel() {
			dispose();
		}

		void doBack() {
			// Restores oldCurrent so SetBack can locate mChooser whatever sequence Current held.
			Current = oldCurrent;
			SetBack(this);
		}

        void setFocus() {
            tlist.requestFocus();
        }

        void doHelp(){
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {

                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB)
                    .actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
            }
        }

        /**
         * Greys out the options that are not enabled.
         */
        class OptionListCellRenderer extends DefaultTableCellRenderer {

            public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column){
                                        

                    if (row < enableModify.length && enableModify[row]==0) {
                        setForeground(Color.lightGray);
                    } else if(row < enableModify.length && enableModify[row]==1){
                        setForeground(Color.black);
                    }

                    return super.getTableCellRendererComponent(table, value, isSelected,false, row, column);
            }
        }


	}

    /**
     * Lists the chosen card's sets whose type contains "Mirrored", with their members, and asks
     * for confirmation before moving on to Finish, where run() deletes the chosen set.
     */
    class DelRaid1 extends SIIPanel {
        JTable Member;
        JTable Raid;
        JLabel Title1 = new JLabel(ObjectFactory.getString("DELETE_RAID1_LABEL1"));
        JLabel Title2 = new JLabel(ObjectFactory.getString("DELETE_RAID1_LABEL2"));
        /**
         * The set picked in the Raid table; run() sends it with D_RAID_SET_1.
         */
        RAIDArraySet arrayset;
        Vector devices;
        /**
         * The resolved member devices per listed set, indexed by Raid row; rows follow sets order.
         */
        DeviceClass[][] members;
        DefaultTableModel model1;
        DefaultTableModel model2;
        ListSelectionListener raidSelectListener;
        /**
         * The listed sets in Raid row order.
         */
        ArrayList sets;

        public DelRaid1() {
            this.Raid = new TransferFocusTable();
            this.Member = new TransferFocusTable();
            this.model1 = new DefaultTableModel(new String[]{ObjectFactory.getString("RAID_TYPE"), ObjectFactory.getString("RAID_MODEL"), ObjectFactory.getString("RAID_CAPACITY")}, 0);
            this.model2 = new DefaultTableModel(new String[]{ObjectFactory.getString("DEVICE_LOCATION"), ObjectFactory.getString("DEVICE_MODEL"), ObjectFactory.getString("DEVICE_CAPACITY")}, 0);
            this.sets = new ArrayList();
            this.devices = new Vector();
            this.raidSelectListener = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    int index = DelRaid1.this.Raid.getSelectedRow();
                    if (index < 0) return;

                    // Raid row index equals the position in sets, because resetParams adds one row
                    // per set in that order.
                    DelRaid1.this.arrayset = (RAIDArraySet)DelRaid1.this.sets.get(index);
                    DelRaid1.this.model2.getDataVector().clear();

                    // A set without an array block has no member row; a member whose disk is on
                    // no channel is left out.
                    for(int i = 0; DelRaid1.this.members[index] != null && i < DelRaid1.this.members[index].length; ++i) {
                        if (DelRaid1.this.members[index][i] == null) continue;
                        String[] val = new String[]{DelRaid1.this.members[index][i].GetLocation(), DelRaid1.this.members[index][i].GetDiskName(), DelRaid1.this.members[index][i].GetCapacity()};
                        DelRaid1.this.model2.addRow(val);
                    }

                    // Picking a set turns Next on; doNext still asks for confirmation.
                    DelRaid1.this.Next.setEnabled(true);
                }
            };

            try {
                this.jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        void AddDetail(JPanel panel) {
            this.Title1.setAlignmentX(2.0F);
            this.Title2.setAlignmentX(2.0F);
            panel.setLayout(new BorderLayout());
            Box vbox = new Box(BoxLayout.Y_AXIS);
            vbox.add(Box.createVerticalStrut(15));
            JPanel p1 = new JPanel();
            p1.setLayout(new BorderLayout());
            p1.add(this.Title1, BorderLayout.WEST);
            vbox.add(p1);
            this.Raid.setModel(this.model1);
            this.Member.setModel(this.model2);
            SIIWizardDialog.setSingleSelectionColor(this.Raid);
            SIIWizardDialog.setSingleSelectionColor(this.Member);
            JScrollPane s1 = new JScrollPane();
            s1.getViewport().add(this.Raid);
            vbox.add(s1);
            vbox.add(Box.createVerticalStrut(15));
            JPanel p2 = new JPanel();
            p2.setLayout(new BorderLayout());
            p2.add(this.Title2, BorderLayout.WEST);
            vbox.add(p2);
            JScrollPane s2 = new JScrollPane();
            s2.getViewport().add(this.Member);
            vbox.add(s2);
            vbox.add(Box.createVerticalStrut(20));
            panel.add(vbox, BorderLayout.CENTER);
            // One set is chosen for deletion at a time.
            this.Raid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            // The member table is display only; its rows cannot be selected.
            this.Member.setRowSelectionAllowed(false);
        }

        void AddTitle(JPanel pane) {
            pane.setLayout(new GridLayout(2, 1));
            JLabel t1 = new JLabel(ObjectFactory.getString("DELETE_RAID1_MAINTITLE"));
            Font f1 = new Font("Arial", Font.BOLD, 14);
            t1.setFont(f1);
            t1.setBackground(Color.white);
            JLabel t2 = new JLabel(ObjectFactory.getString("DELETE_RAID1_SUBTITLE"));
            Font f2 = new Font("Arial", Font.PLAIN, 12);
            t2.setFont(f2);
            t2.setBackground(Color.white);
            pane.add(t1);
            pane.add(t2);
        }

        void doBack() {
            SIIWizardDialog.this.SetBack(this);
        }

        void doCancel() {
            SIIWizardDialog.this.dispose();
        }

        void doHelp() {
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB)
                    .actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
            }

        }

        void doNext() {
            // Without a picked set the page stays put, and no confirmation dialog appears.
            if (this.arrayset == null) return;

            // Only a yes answer moves on to the next step.
            if (JOptionPane.showConfirmDialog(null, ObjectFactory.getString("CONFIRM_DELETE_RAIDSET"), ObjectFactory.getString("CONFIRM_MESSAGE_TITLE"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                SIIWizardDialog.this.SetNext(this);
            }

        }

        DeviceClass getDevice(Vector v, int index) {
            for(int i = 0; i < v.size(); ++i) {
                DeviceClass d = (DeviceClass)v.elementAt(i);
                if (d.DeviceIndex == index) return d;
            }

            return null;
        }

        /**
         * Same rebuild as SelectArray.resetParams, except that the model column shows GetMode and
         * no focus is requested. It returns early with empty tables when the card has no mirrored
         * set.
         */
        void resetParams() {
            this.devices.clear();
            this.sets.clear();
            this.arrayset = null;
            this.members = null;
            this.model1.getDataVector().clear();
            this.model2.getDataVector().clear();
            // Detached during the rebuild so adding rows cannot fire the listener before members
            // is ready.
            this.Raid.getSelectionModel().removeListSelectionListener(this.raidSelectListener);
            CardClass c = SIIWizardDialog.this.selectController.card;

            ListIterator it = c.GetRAIDSet().listIterator();
            while (it.hasNext()) {
                RAIDArraySet r = (RAIDArraySet)it.next();
                // The substring match also picks up "Mirrored Striped Set", so both plain and
                // striped mirrors are listed.
                if (r.getRaidType().indexOf("Mirrored") >= 0) {
                    this.sets.add(r);
                }
            }

            if (this.sets.size() == 0) return;
            ArrayList chan = c.GetChannels();
            int i = 0;

            ChannelClass channel;
            for(; i < chan.size(); ++i) {
                channel = (ChannelClass)chan.get(i);
                this.devices.addAll(channel.GetDevices());
            }

            // A set without an array block leaves a null slot, which the listener shows as no
            // members.
            this.members = new DeviceClass[this.sets.size()][];

            for(i = 0; i < this.sets.size(); ++i) {
                RAIDArraySet array = (RAIDArraySet)this.sets.get(i);
                RioArrayBlockClass block = array.getArrayBlock();
                if (block != null) {
                    this.members[i] = new DeviceClass[block.members.length];

                    for(int k = 0; k < block.members.length; ++k) {
                        this.members[i][k] = this.getDevice(this.devices, block.members[k].DevIdx);
                    }
                }

                // One row per set, in sets order, which keeps row index and sets index equal.
                String[] val1 = new String[]{array.getRaidType(), array.GetMode(), array.getCapacity()};
                this.model1.addRow(val1);
            }

            // Next stays off until a row is picked. clearSelection runs before the listener is
            // reattached, so it does not fire it.
            this.Next.setEnabled(false);
            this.Raid.clearSelection();
            this.Raid.getSelectionModel().addListSelectionListener(this.raidSelectListener);
        }

        void setFocus() {
            this.Raid.requestFocus();
        }
    }

    /**
     * Lists the chosen card's mirrored striped sets with their members and confirms before moving
     * on to Finish, where run() sends D_RAID_SET_10 with the chosen set.
     */
    class DelRaid10 extends SIIPanel {
        JTable Member;
        JTable Raid;
        JLabel Title1 = new JLabel(ObjectFactory.getString("DELETE_RAID10_LABEL1"));
        JLabel Title2 = new JLabel(ObjectFactory.getString("DELETE_RAID10_LABEL2"));
        /**
         * Title3 is shown beside the info icon under the member table.
         */
        JLabel Title3 = new JLabel(ObjectFactory.getString("DELETE_RAID10_LABEL3"));
        RAIDArraySet arrayset;
        Vector devices;
        DeviceClass[][] members;
        DefaultTableModel model1;
        DefaultTableModel model2;
        ListSelectionListener raidSelectListener;
        ArrayList sets;

        public DelRaid10() {
            this.Raid = new TransferFocusTable();
            this.Member = new TransferFocusTable();
            this.model1 = new DefaultTableModel(new String[]{ObjectFactory.getString("RAID_TYPE"), ObjectFactory.getString("RAID_MODEL"), ObjectFactory.getString("RAID_CAPACITY")}, 0);
            this.model2 = new DefaultTableModel(new String[]{ObjectFactory.getString("DEVICE_LOCATION"), ObjectFactory.getString("DEVICE_MODEL"), ObjectFactory.getString("DEVICE_CAPACITY")}, 0);
            this.sets = new ArrayList();
            this.devices = new Vector();
            this.raidSelectListener = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    int index = DelRaid10.this.Raid.getSelectedRow();
                    if (index < 0) return;

                    DelRaid10.this.arrayset = (RAIDArraySet)DelRaid10.this.sets.get(index);
                    DelRaid10.this.model2.getDataVector().clear();

                    // A set without an array block has no member row; a member whose disk is on
                    // no channel is left out.
                    for(int i = 0; DelRaid10.this.members[index] != null && i < DelRaid10.this.members[index].length; ++i) {
                        if (DelRaid10.this.members[index][i] == null) continue;
                        String[] val = new String[]{DelRaid10.this.members[index][i].GetLocation(), DelRaid10.this.members[index][i].GetDiskName(), DelRaid10.this.members[index][i].GetCapacity()};
                        DelRaid10.this.model2.addRow(val);
                    }

                    DelRaid10.this.Next.setEnabled(true);
                }
            };

            try {
                this.jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        void AddDetail(JPanel panel) {
            panel.setLayout(new BorderLayout());
            Box vbox = new Box(BoxLayout.Y_AXIS);
            vbox.add(Box.createVerticalStrut(15));
            this.Title1.setAlignmentX(2.0F);
            vbox.add(this.Title1);
            this.Raid.setModel(this.model1);
            this.Member.setModel(this.model2);
            SIIWizardDialog.setSingleSelectionColor(this.Raid);
            SIIWizardDialog.setSingleSelectionColor(this.Member);
            JScrollPane s1 = new JScrollPane();
            s1.getViewport().add(this.Raid);
            vbox.add(s1);
            vbox.add(Box.createVerticalStrut(15));
            this.Title2.setAlignmentX(2.0F);
            vbox.add(this.Title2);
            JScrollPane s2 = new JScrollPane();
            s2.getViewport().add(this.Member);
            vbox.add(s2);
            JPanel p = new JPanel();
            p.setLayout(new BorderLayout());
            p.add(new JLabel(new ImageIcon(this.getClass().getResource("/norvatec/image/info.jpg"))), BorderLayout.WEST);
            p.add(this.Title3, BorderLayout.CENTER);
            vbox.add(p);
            panel.add(vbox, BorderLayout.CENTER);
            this.ContentPanel.remove(this.Cushion);
            // One set at a time can be picked for deletion.
            this.Raid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        }

        void AddTitle(JPanel pane) {
            pane.setLayout(new GridLayout(2, 1));
            JLabel t1 = new JLabel(ObjectFactory.getString("DELETE_RAID10_MAINTITLE"));
            Font f1 = new Font("Arial", Font.BOLD, 14);
            t1.setFont(f1);
            t1.setBackground(Color.white);
            JLabel t2 = new JLabel(ObjectFactory.getString("DELETE_RAID10_SUBTITLE"));
            Font f2 = new Font("Arial", Font.PLAIN, 12);
            t2.setFont(f2);
            t2.setBackground(Color.white);
            pane.add(t1);
            pane.add(t2);
        }

        void doBack() {
            SIIWizardDialog.this.SetBack(this);
        }

        void doCancel() {
            SIIWizardDialog.this.dispose();
        }

        void doHelp() {
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB)
                    .actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
            }

        }

        void doNext() {
            if (this.arrayset == null) return;

            // Same check as the RAID1 page: only YES_OPTION moves on.
            if (JOptionPane.showConfirmDialog(null, ObjectFactory.getString("CONFIRM_DELETE_RAIDSET"), ObjectFactory.getString("CONFIRM_MESSAGE_TITLE"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                SIIWizardDialog.this.SetNext(this);
            }

        }

        DeviceClass getDevice(Vector v, int index) {
            for(int i = 0; i < v.size(); ++i) {
                DeviceClass d = (DeviceClass)v.elementAt(i);
                if (d.DeviceIndex == index) return d;
            }

            return null;
        }

        /**
         * The same rebuild as DelRaid1.resetParams, but it lists only sets whose type contains
         * "Mirrored Striped Set" and shows GetName in the model column.
         */
        void resetParams() {
            this.devices.clear();
            this.sets.clear();
            this.arrayset = null;
            this.members = null;
            this.model1.getDataVector().clear();
            this.model2.getDataVector().clear();
            this.Raid.getSelectionModel().removeListSelectionListener(this.raidSelectListener);
            CardClass c = SIIWizardDialog.this.selectController.card;

            ListIterator it = c.GetRAIDSet().listIterator();
            while (it.hasNext()) {
                RAIDArraySet r = (RAIDArraySet)it.next();
                // A set whose type contains "Mirrored Striped Set" matches this filter; a plain
                // "Mirrored Set" does not.
                if (r.getRaidType().indexOf("Mirrored Striped Set") >= 0) {
                    this.sets.add(r);
                }
            }

            if (this.sets.size() == 0) return;
            ArrayList chan = c.GetChannels();
            int i = 0;

            ChannelClass channel;
            for(; i < chan.size(); ++i) {
                channel = (ChannelClass)chan.get(i);
                this.devices.addAll(channel.GetDevices());
            }

            this.members = new DeviceClass[this.sets.size()][];

            for(i = 0; i < this.sets.size(); ++i) {
                RAIDArraySet array = (RAIDArraySet)this.sets.get(i);
                RioArrayBlockClass block = array.getArrayBlock();
                if (block != null) {
                    this.members[i] = new DeviceClass[block.members.length];

                    for(int k = 0; k < block.members.length; ++k) {
                        this.members[i][k] = this.getDevice(this.devices, block.members[k].DevIdx);
                    }
                }

                // One row per set in sets order, so the listener's row index is also the sets and
                // members index.
                String[] val1 = new String[]{array.getRaidType(), array.GetName(), array.getCapacity()};
                this.model1.addRow(val1);
            }

            this.Next.setEnabled(false);
            this.Raid.clearSelection();
            this.Raid.getSelectionModel().addListSelectionListener(this.raidSelectListener);
        }

        void setFocus() {
            this.Raid.requestFocus();
        }
    }

    /**
     * The main menu: create, delete, modify, add spares and remove spares. It sets optionGeneral
     * from the row, and for the spare rows it also sets option, Current and the look of the shared
     * CreateRaidSpare page.
     */
    class WizardGeneral extends SIIPanel {
        String header;
        DefaultTableModel model;
        int[] options;
        String[][] optiontable;
        /**
         * The row the listener last accepted, or -1; the painter makes only this row opaque.
         */
        int selectedrow;
        int selindex;
        JTable tlist;

        public WizardGeneral() {
            this.header = ObjectFactory.getString("MAIN_OPERAION_MENU");
            this.optiontable = new String[][]{{ObjectFactory.getString("MAIN_OPT_0")}, {ObjectFactory.getString("MAIN_OPT_1")}, {ObjectFactory.getString("MAIN_OPT_2")}, {ObjectFactory.getString("MAIN_OPT_3")}, {ObjectFactory.getString("MAIN_OPT_4")}};
            this.model = new DefaultTableModel(this.optiontable, new String[]{this.header}) {
                public boolean isCellEditable(int row, int col) {
                    return false;
                }
            };
            this.selectedrow = -1;
            // Paints white behind the table and leaves every row except selectedrow transparent,
            // as the chooser menus do.
            this.tlist = new TransferFocusTable() {
                public void paint(Graphics g) {
                    Dimension d = this.getSize();
                    g.setColor(Color.white);
                    g.fillRect(0, 0, d.width, d.height);
                    super.paint(g);
                }

                public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
                    Component c = super.prepareRenderer(renderer, row, column);
                    if (WizardGeneral.this.selectedrow != row && c instanceof JComponent) {
                        ((JComponent)c).setOpaque(false);
                    } else {
                        ((JComponent)c).setOpaque(true);
                    }

                    return c;
                }
            };
            this.selindex = -1;
            // Maps a row to optionGeneral. Rows 0 to 2 keep their number; row 3 gives 4, adding
            // spares, and row 4 gives 3, removing spares. enableMain is indexed by row, so
            // enableMain[3] gates adding and enableMain[4] gates removal.
            this.options = new int[]{0, 1, 2, 4, 3};

            try {
                this.jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        void AddDetail(JPanel panel) {
            this.tlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            this.tlist.setShowGrid(false);
            this.tlist.setOpaque(false);
            this.tlist.setModel(this.model);
            this.tlist.getColumn(this.header).setCellRenderer(new OptionListCellRenderer());
            this.tlist.setTableHeader(null);
            this.tlist.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    WizardGeneral.this.selectedrow = WizardGeneral.this.tlist.getSelectedRow();
                    // A row with a 0 flag, an empty selection or a row past the flags clears the
                    // selection and turns Next off.
                    if (WizardGeneral.this.selectedrow >= SIIWizardDialog.this.enableMain.length || WizardGeneral.this.selectedrow == -1 || SIIWizardDialog.this.enableMain[WizardGeneral.this.selectedrow] == 0) {
                        WizardGeneral.this.tlist.clearSelection();
                        WizardGeneral.this.Next.setEnabled(false);
                        WizardGeneral.this.selectedrow = -1;
                    } else {
                        WizardGeneral.this.Next.setEnabled(true);
                    }

                }
            });
            JScrollPane scrollPane = new JScrollPane(this.tlist);
            Box vbox = new Box(BoxLayout.Y_AXIS);
            vbox.add(Box.createVerticalStrut(5));
            // The struts leave a 5-pixel margin on each side of the list.
            Box hbox = new Box(BoxLayout.X_AXIS);
            hbox.add(Box.createHorizontalStrut(5));
            hbox.add(scrollPane);
            hbox.add(Box.createHorizontalStrut(5));
            vbox.add(hbox);
            vbox.add(Box.createVerticalStrut(5));
            panel.setLayout(new BorderLayout());
            panel.add(vbox, BorderLayout.CENTER);
            this.ContentPanel.remove(this.Cushion);
        }

        void AddTitle(JPanel pane) {
            pane.setLayout(new GridLayout(1, 1));
            JLabel title = new JLabel(this.header);
            title.setBackground(Color.white);
            Font f = new Font("Arial", Font.BOLD, 14);
            title.setFont(f);
            pane.add(title);
        }

        void doBack() {
            SIIWizardDialog.this.SetBack(this);
        }

        void doCancel() {
            SIIWizardDialog.this.dispose();
        }

        void doHelp() {
            if (!SystemSetting.LinuxOS) {
                FirmwareHandler.ShowHelp();
            } else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB)
                    .actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
            }

        }

        void doNext() {
            // The menu has 5 rows, so a row under the Operation.length bound also indexes
            // enableMain and options.
            int index = this.tlist.getSelectedRow();
            if (index >= 0 && index < SIIWizardDialog.this.Operation.length) {
                if (SIIWizardDialog.this.enableMain[index] == 0) return;

                SIIWizardDialog.this.optionGeneral = this.options[index];
                // For the spare branches both sequences use the same CreateRaidSpare page, so only
                // the matching button is made visible and the title text is changed to suit.
                // option becomes 1 for both branches.
                if (SIIWizardDialog.this.optionGeneral == 3) {
                    SIIWizardDialog.this.option = 1;
                    SIIWizardDialog.this.Current = SIIWizardDialog.this.DSpare;
                    SIIWizardDialog.this.createRaidSpare.SelectButton.setVisible(false);
                    SIIWizardDialog.this.createRaidSpare.DeselectButton.setVisible(true);
                    SIIWizardDialog.this.createRaidSpare.Title1.setText(ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_DESELECT_TITLE"));
                } else if (SIIWizardDialog.this.optionGeneral == 4) {
                    SIIWizardDialog.this.option = 1;
                    SIIWizardDialog.this.Current = SIIWizardDialog.this.CSpare;
                    SIIWizardDialog.this.createRaidSpare.SelectButton.setVisible(true);
                    SIIWizardDialog.this.createRaidSpare.DeselectButton.setVisible(false);
                    SIIWizardDialog.this.createRaidSpare.Title1.setText(ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_SELECT_TITLE"));
                }

                // For rows 0 to 2, Current is left as it is, and SetNext switches to the chooser
                // matching optionGeneral.
                SIIWizardDialog.this.SetNext(this);
            }

        }

        void resetParams() {
            // Preselects the first enabled row, which passes through the listener and turns Next
            // on. With nothing enabled, no row is selected.
            for(int i = 0; i < SIIWizardDialog.this.enableMain.length; ++i) {
                if (SIIWizardDialog.this.enableMain[i] == 1) {
                    this.tlist.setRowSelectionInterval(i, i);
                    break;
                }
            }

            // Focus is requested in the window so keyboard users can move straight through the
            // rows.
            this.tlist.requestFocusInWindow();
        }

        void setFocus() {
            this.tlist.requestFocus();
        }

        class OptionListCellRenderer extends DefaultTableCellRenderer {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
                // The foreground follows the row's main flag, so disabled operations show in light
                // grey.
                if (row < SIIWizardDialog.this.enableMain.length && SIIWizardDialog.this.enableMain[row] == 0) {
                    this.setForeground(Color.lightGray);
                } else if (row < SIIWizardDialog.this.enableMain.length && SIIWizardDialog.this.enableMain[row] == 1) {
                    this.setForeground(Color.black);
                }

                return super.getTableCellRendererComponent(table, value, isSelected, false, row, column);
            }
        }
    }

    /**
     * Lists the chosen card's sets whose type contains "Striped", with their members, and asks for
     * confirmation before Finish, where run() sends D_RAID_SET_0 with the chosen set.
     */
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
        
        /**
         * The listed sets in Raid row order; members holds their resolved devices at the same
         * indexes.
         */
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

            // Rebuilds the member rows from the members cache for the picked row and turns Next
            // on.
            raidSelectListener =new ListSelectionListener()
            {          
            public void valueChanged(ListSelectionEvent e)
            {
            	int index=Raid.getSelectedRow();
            	
            	if(index<0)
            	    return;
            	arrayset = (RAIDArraySet)sets.get(index);
            	model2.getDataVector().clear();
            	// A set without an array block has no member row; a member whose disk is on no
            	// channel is left out.
            	for (int i = 0;members[index] != null && i<members[index].length;i++)
            	{
            	    if (members[index][i] == null) continue;
            	    String val[] = {members[index][i].GetLocation(),
            	                       members[index][i].GetDiskName(),members[index][i].GetCapacity()};
            	    model2.addRow(val);
            	}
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
            // The member table only shows the chosen set; its rows cannot be selected.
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
          new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB).actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
        }        
	 }

    void doNext()
    {
    	// No picked set means no confirmation dialog and no move.
    	if(arrayset==null)
    	    return;
    	
    	// Only a yes answer moves on, which leads to the Finish page that starts the delete.
    	if  (JOptionPane.showConfirmDialog(null,
		                                           ObjectFactory.getString("CONFIRM_DELETE_RAIDSET"), 
		                                           ObjectFactory.getString("CONFIRM_MESSAGE_TITLE"), 
		                                           JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION)
	   {
	   
            SIIWizardDialog.this.SetNext(this);
	    
	   }
	}
	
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

	/**
	 * Clears all state, then lists the card's striped sets and resolves their members against
	 * every device on the card's channels. With no such set it returns early with empty tables and
	 * the listener detached.
	 */
	void resetParams()
    {
        devices.clear();
        sets.clear();
        
        arrayset = null;
        members = null;
        
        model1.getDataVector().clear();
        model2.getDataVector().clear();
        // Detached while rows are rebuilt and reattached at the end, so table changes during the
        // rebuild do not fire it.
        Raid.getSelectionModel().removeListSelectionListener(raidSelectListener);
        
        CardClass c = selectController.card;
        ArrayList tmp = c.GetRAIDSet();

        for (ListIterator it = tmp.listIterator();it.hasNext();)
        {
            RAIDArraySet r = (RAIDArraySet)it.next();
            // The substring "Striped" matches "Striped Set" and also "Mirrored Striped Set", so
            // both kinds appear in this list.
            if (r.getRaidType().indexOf("Striped")>=0)
            sets.add(r);
        }
        if (sets.size()==0)
            return;	
            
	ArrayList chan = c.GetChannels ();
	for (int i = 0; i < chan.size (); i++)
	    {
		ChannelClass channel = (ChannelClass)chan.get (i);
		devices.addAll (channel.GetDevices ());
	    }
	    
	// A set without an array block keeps a null slot; the listener shows no members for it.
	members = new DeviceClass[sets.size()][];
	for (int j=0;j<sets.size();j++)
	{
	    RAIDArraySet array=(RAIDArraySet)sets.get(j);
            RioArrayBlockClass block = array.getArrayBlock();
            if (block!=null)
            {
       	        members[j]=new DeviceClass[block.members.length];
	        for (int k=0;k<block.members.length;k++)
	            {
		    members[j][k] =getDevice(devices,block.members[k].DevIdx);
		    
	        }
            }
            // ary0 is the same set as array, fetched again for the row text.
            RAIDArraySet ary0=(RAIDArraySet)sets.get(j);
            String val[] = {
                           ary0.getRaidType(),
                           ary0.GetMode(),
                           ary0.getCapacity()
                           };
            model1.addRow(val);
	}
	// Next stays off until a row is picked; the selection is cleared before the listener is
	// reattached.
	Next.setEnabled(false);
	Raid.clearSelection();
	Raid.getSelectionModel().addListSelectionListener(raidSelectListener);
    }
    
    void setFocus()
    {
        Raid.requestFocus();
    }
}

/**
 * Moves disks between two tables. Available shows non-spares backed by nosparedev, and Selected
 * shows spares backed by sparedev. The two buttons move the highlighted disk across, and run()
 * later sends both full lists, so the lists themselves are the request.
 */
class CreateRaidSpare extends SIIPanel
{
    JLabel Title1 = new JLabel(ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_LABEL1"));
    JLabel Title2 = new JLabel(ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_LABEL2"));
    JLabel Title3 = new JLabel(ObjectFactory.getString("CREATE_DELETE_SPARE_DRIVE_LABEL3"));
    JTable Available;
    JTable Selected;
    DefaultTableModel model1;
    DefaultTableModel model2;
    /**
     * Only one of the two buttons is visible at a time; WizardGeneral.doNext decides which.
     */
    JButton SelectButton;
    JButton DeselectButton;
	ListSelectionListener secListener;
	ListSelectionListener desListener;
    
    /**
     * Devices shown in Selected, where row i is sparedev.get(i); run() sends this list as the
     * spare set.
     */
    ArrayList sparedev;
    /**
     * Devices shown in Available, where row i is nosparedev.get(i); run() sends this list as the
     * non-spare set.
     */
    ArrayList nosparedev;
    Vector devices;
    
    /**
     * The devices highlighted in Available and in Selected, refreshed by the listeners; the button
     * handlers move them and then clear both.
     */
    Vector selected;
    Vector deselected;
    
    /**
     * The minimum size in MB a disk must have to become a spare. resetParams takes it from the
     * first array it meets with a member on this card, and it stays 0 when there is none, so no
     * size limit applies.
     */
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
        
        // Maps each highlighted row of Selected back to sparedev by row index, so rows must stay
        // in sparedev order.
        desListener = new ListSelectionListener()
		{
		    public void valueChanged(ListSelectionEvent e)
		    {
		        deselected.clear();
		        int[] desel=Selected.getSelectedRows();
		        for(int i=0;i<desel.length;i++)
		        {
		            deselected.add(sparedev.get(desel[i]));
		        }
			    DeselectButton.setEnabled(true);
		    }
		};
		// Maps each highlighted row of Available back to nosparedev by row index and turns the
		// Select button on.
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

        Box vbox2  = new Box(BoxLayout.Y_AXIS);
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
  
        // Cushion is refilled to hold the Select and Deselect buttons between side struts.
        Cushion.removeAll();
        Cushion.add(Box.createHorizontalStrut(10),BorderLayout.WEST);
        Cushion.add(vbox2,BorderLayout.CENTER);
        Cushion.add(Box.createHorizontalStrut(10),BorderLayout.EAST);
        Available.setModel(model1);
        Selected.setModel(model2);

        // Single selection means selected and deselected each hold at most one device, which the
        // button handlers' index arithmetic relies on.
        Available.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        Selected.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        
       	setSingleSelectionColor(Available);
       	setSingleSelectionColor(Selected);       
        panel.setLayout(new BorderLayout());	

        vbox1 = new Box(BoxLayout.Y_AXIS);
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
	    // Select stays off until the Available listener reports a selection.
	    SelectButton.setEnabled(false);
        SelectButton.addActionListener(new ActionListener()
	    {
	        public void actionPerformed(ActionEvent e )
	        {
        	    // The loop runs at most once, since single selection leaves at most one device in
        	    // selected.
        	    for (int i=0;i<selected.size();i++)
        	    {
        	        DeviceClass d=(DeviceClass)selected.elementAt(i);
		        String capacity = d.GetCapacity();
		        // A capacity string is parsed by dropping its last two characters and trimming the
		        // rest; for example "500MB" gives 500.
		        int driveSize = Integer.parseInt(capacity.substring
		                     (0,capacity.length()-2).trim());
			// A disk smaller than raidSize is refused with an error, and the handler returns
			// before any list or table changes.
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
                // With one device in selected, selected.size() - i - 1 is 0, so index is that
                // device's row in Available. It is read before the device leaves nosparedev,
                // keeping the table and the list in step.
                int index=nosparedev.indexOf(selected.elementAt(selected.size()-i-1));
                nosparedev.removeAll(selected);
                sparedev.addAll(selected);
        	        model1.removeRow(index);

        	    }
        	    selected.clear();
        	    deselected.clear();
	        Available.clearSelection();
    	    Selected.clearSelection();
    	    // Next turns on after any move; doNext then checks whether the lists really differ
    	    // from the card's spare set.
    	    Next.setEnabled(true);
    	    SelectButton.setEnabled(false);
	        }
	    });
	    // Deselect stays off until the Selected listener reports a selection.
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
                    // Same arithmetic as Select: with one highlighted spare, index is its row in
                    // Selected, read before sparedev changes.
                    int index = sparedev.indexOf(deselected.elementAt(deselected.size()-i-1));
                    sparedev.removeAll(deselected);
                    nosparedev.addAll(deselected);
        	        model2.removeRow(index);
        	    }
        	    selected.clear();
        	    deselected.clear();
            	Available.clearSelection();
	        Selected.clearSelection();
    	    // Next turns on after any move; doNext decides whether there is a real change to send.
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
          new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB).actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
         }
	 }
    /**
     * Counts how the lists differ from the card's current spares. nospare ends as the number of
     * listed non-spares that are spares on the card, and spare as the number of listed spares that
     * are not. Example: making one free disk a spare leaves nospare 0 and spare 1, so the wizard
     * moves on; with both 0, nothing changed and the page stays.
     */
    void doNext()
    {
         int spare = sparedev.size();
         int nospare = nosparedev.size();
         
         DeviceClass d;
         // Subtracts each non-spare that is still not a spare on the card, leaving only the disks
         // being removed from the spares.
         ListIterator lst = nosparedev.listIterator();
         while(lst.hasNext())
         {
                d=(DeviceClass)lst.next();
                if (!isSpare(d.DeviceIndex))
                    nospare--;
                
         }
         // Subtracts each listed spare that already is a spare on the card, leaving only the disks
         // being added.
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
    /**
     * The same test as the dialog's isSpare, against selectController.card.
     */
    boolean isSpare(int index)
    {
        CardClass	c = selectController.card;
        int[] spares = c.getSpareDevIndex();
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
    
    /**
     * Rebuilds both lists for the chosen card from every device on its channels, minus any device
     * in an array, split into spares and the rest. It also takes raidSize from the first array met
     * while walking devices from the end. Only one of the two listeners is reattached, so
     * selecting in the other table moves nothing.
     */
    void resetParams()
    {
        raidSize = 0;
        sparedev.clear();
        nosparedev.clear();
        devices.clear();

        model1.getDataVector().clear();
        model2.getDataVector().clear();
        
        // Both listeners are detached first, so clearing and refilling the tables cannot fire them
        // while the lists are being rebuilt.
        Selected.getSelectionModel().removeListSelectionListener(desListener);
        Available.getSelectionModel().removeListSelectionListener(secListener);
        
        CardClass c = selectController.card;
        RioArrayAssociateDevice rad=RioArrayAssociateDevice.getInstance();
	    
	 	    
	    ArrayList chan = c.GetChannels ();
	 	    
	    for (int i = 0; i < chan.size (); i++)
	    {
		    ChannelClass channel = (ChannelClass)chan.get (i);
		    devices.addAll (channel.GetDevices ());
	    }
	    
	    // The walk runs from the end, so removing a device does not skip the one before it.
	    for(int j=devices.size()-1;j>-1;j--)
	    {
	         DeviceClass d = (DeviceClass)devices.elementAt(j);
	         RAIDArraySet rs = rad.QueryArray(d);
	         if (rs!=null)
	         {
	            devices.remove(devices.indexOf(d));
		    // raidSize is set only once, from the first array member met in this backward walk.
		    if (raidSize == 0)
		    {
		 	    String capacity = rs.getCapacity();
		 	    // Example: an array capacity of "1000MB" gives 1000, and the case noted below
		 	    // halves it to 500.
		 	    raidSize = Integer.parseInt(capacity.substring
		                     (0,capacity.length()-2).trim());
		 	    //halve the array capacity for array type 3
		 	    if (rs.getArrayBlock().arrayType == 3)
		 	        raidSize = raidSize / 2;
		    }
	         }    
	    }
	    
	    // Every remaining device is either a spare, shown in Selected, or not, shown in Available,
	    // so the two lists together hold every free device.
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
	    
	    // Rows are added in list order, which the listeners' row-to-list mapping needs.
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
    	// Next stays off until a move is made.
    	Next.setEnabled(false);
	}
    void setFocus()
    {
        // Focus goes to the table whose listener is active for the current branch.
        if (optionGeneral == 3)
            Selected.requestFocus();
        else if (optionGeneral == 4)
            Available.requestFocus();
    }
}

	/**
	 * Builds a two-disk mirror from any two distinct free disks. The size shown is the smaller
	 * disk minus 1 MB, and either disk may be the larger one.
	 */
	class CreateRaid1NoDup extends SIIPanel {
		JLabel IntroLabel = new JLabel();
		JPanel Source = new JPanel();
		JPanel Dest = new JPanel();
		JLabel Size = new JLabel(ObjectFactory.getString("CREATE_RAID1_NODUP_LABEL1"));
		JLabel Follow = new JLabel(ObjectFactory.getString("CREATE_RAID1_NODUP_LABEL2"));
		JLabel SourceModel = new JLabel();
		JLabel SourceLoc = new JLabel(ObjectFactory.getString("CREATE_RAID1_NODUP_LABEL3"));
		JLabel SourceCapacity = new JLabel();
	    JLabel DestModel = new JLabel();
		JLabel DestLoc = new JLabel(ObjectFactory.getString("CREATE_RAID1_NODUP_LABEL3"));
		JLabel DestCapacity = new JLabel();
	    JLabel SetSize = new JLabel();
		/**
		 * The two combo boxes list the same candidates in devices order, so a combo index is also
		 * a devices index.
		 */
		JComboBox SourceDiskList = new JComboBox();
	    JComboBox TargetDiskList = new JComboBox();
	    /**
	     * Candidate disks on the chosen card: channel devices that are neither spares nor members
	     * of any set.
	     */
	    Vector devices = new Vector();
	    
	    DeviceClass source;
	    DeviceClass target;
	    
	    /**
	     * The source and target sizes in MB, recorded only when two different disks are chosen.
	     */
	    int SrcSize = 0;
	    int DstSize = 0;
	    
	    JLabel SubTitle;

		public CreateRaid1NoDup() {
			try {
				jbInit();
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
		}

		void AddDetail(JPanel panel)	{
			panel.setLayout(new BorderLayout());
			
			Box vbox = new Box(BoxLayout.Y_AXIS);

			vbox.add(Box.createVerticalStrut(15));
			
			vbox.add(IntroLabel);

			TitledBorder titledBorder1 = new TitledBorder(ObjectFactory.getString("CREATE_RAID1_NODUP_LABEL4"));
			TitledBorder titledBorder2 = new TitledBorder(ObjectFactory.getString("CREATE_RAID1_NODUP_LABEL5"));

			Source.setBorder(titledBorder1);
			Dest.setBorder(titledBorder2);

			Source.setLayout(new GridLayout(3,1));
			Box hbox4 = new Box(BoxLayout.X_AXIS);
			hbox4.add(new JLabel(ObjectFactory.getString("CREATE_RAID1_DISK_MODEL")));
			hbox4.add(Box.createHorizontalStrut(15));
			hbox4.add(SourceModel);
			hbox4.add(Box.createHorizontalStrut(180));
			Source.add(hbox4);
			Box hbox1 = new Box(BoxLayout.X_AXIS);
			hbox1.add(SourceLoc);
			hbox1.add(Box.createHorizontalStrut(15));
			hbox1.add(SourceDiskList);
			hbox1.add(Box.createHorizontalStrut(180));
			Source.add(hbox1);
			Box hbox3 = new Box(BoxLayout.X_AXIS);
			hbox3.add(new JLabel(ObjectFactory.getString("CREATE_RAID1_DISK_CAPACITY")));
			hbox3.add(Box.createHorizontalStrut(15));
			hbox3.add(SourceCapacity);
			hbox3.add(Box.createHorizontalStrut(180));
			Source.add(hbox3);

			Dest.setLayout(new GridLayout(3,1));
			Box hbox5 = new Box(BoxLayout.X_AXIS);
			hbox5.add(new JLabel(ObjectFactory.getString("CREATE_RAID1_DISK_MODEL")));
			hbox5.add(Box.createHorizontalStrut(15));
			hbox5.add(DestModel);
			hbox5.add(Box.createHorizontalStrut(180));
			Dest.add(hbox5);
			Box hbox2 = new Box(BoxLayout.X_AXIS);
			hbox2.add(DestLoc);
			hbox2.add(Box.createHorizontalStrut(15));
			hbox2.add(TargetDiskList);
			hbox2.add(Box.createHorizontalStrut(180));
			Dest.add(hbox2);
			Box hbox6 = new Box(BoxLayout.X_AXIS);
			hbox6.add(new JLabel(ObjectFactory.getString("CREATE_RAID1_DISK_CAPACITY")));
			hbox6.add(Box.createHorizontalStrut(15));
			hbox6.add(DestCapacity);
			hbox6.add(Box.createHorizontalStrut(180));
			Dest.add(hbox6);

			vbox.add(Source);
			vbox.add(Dest);

			vbox.add(Box.createVerticalStrut(15));
			
			JPanel p = new JPanel();
			p.setLayout(new GridLayout(2,1));

			Size.setAlignmentX(Component.LEFT_ALIGNMENT);
			Follow.setAlignmentX(Component.LEFT_ALIGNMENT);
			Box hbox7 = new Box(BoxLayout.X_AXIS);
			hbox7.add(Size);
			hbox7.add(Box.createHorizontalStrut(15));
			hbox7.add(SetSize);
			hbox7.add(Box.createHorizontalStrut(180));
			p.add(hbox7);
			p.add(Follow);
			vbox.add(p);
			vbox.add(Box.createVerticalStrut(15));

			panel.add(vbox, BorderLayout.CENTER);

			// Shows the source disk's model and capacity, then the mirror size if a different
			// target is chosen; the same disk in both lists blanks the size.
			SourceDiskList.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int index = SourceDiskList.getSelectedIndex();
					if(index < 0)
						return;
					DeviceClass d = (DeviceClass) devices.elementAt(index);
					SourceModel.setText(d.GetDiskName());
					String capacity = d.GetCapacity();
					SourceCapacity.setText(capacity);
					// Capacity is parsed by dropping its last two characters; for example "500MB"
					// gives 500.
					int size = Integer.parseInt(capacity.substring(0, capacity.length() - 2).trim());
					index = TargetDiskList.getSelectedIndex();
					int size2 = 0;
					// The mirror size needs two distinct disks; picking the same index for both
					// only clears the size.
					if(index >= 0 && index != SourceDiskList.getSelectedIndex()) {
						d = (DeviceClass) devices.elementAt(index);
						capacity = d.GetCapacity();
						size2 = Integer.parseInt(capacity.substring(0, capacity.length() - 2).trim());
						
						SrcSize = size;
						DstSize = size2;
						setRaidSize(SrcSize, DstSize);
					}
					else {
						SetSize.setText("");
					}
				}
			});

			// Mirrors the source listener with the roles swapped, so whichever list changes,
			// SrcSize is the source disk and DstSize the target disk.
			TargetDiskList.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int index = TargetDiskList.getSelectedIndex();
					if(index < 0)
						return;
					DeviceClass d = (DeviceClass) devices.elementAt(index);
					DestModel.setText(d.GetDiskName());
					String capacity = d.GetCapacity();
					DestCapacity.setText(capacity);
					int size = Integer.parseInt(capacity.substring(0, capacity.length() - 2).trim());
					index = SourceDiskList.getSelectedIndex();
					int size2 = 0;
					// A target equal to the source blanks the size without recording sizes.
					if(index >= 0 && index != TargetDiskList.getSelectedIndex()) {
						d = (DeviceClass) devices.elementAt(index);
						capacity = d.GetCapacity();
						size2 = Integer.parseInt(capacity.substring(0, capacity.length() - 2).trim());

						SrcSize = size2;
						DstSize = size;
						setRaidSize(SrcSize, DstSize);
					}
					else {
						SetSize.setText("");
					}
				}
			});
		}

		void AddTitle(JPanel pane)
		{
			pane.setLayout(new GridLayout(2,1));

			JLabel t1 = new JLabel(ObjectFactory.getString("CREATE_RAID1_NODUP_MAINTITLE"));
			Font f1 = new Font("Arial", Font.BOLD, 14);
			t1.setFont(f1);
			t1.setBackground(Color.white);

			// SubTitle is kept in a field because resetParams rewrites it, in red, when there is
			// no candidate disk.
			SubTitle = new JLabel(ObjectFactory.getString("CREATE_RAID1_NODUP_SUBTITLE"));
			Font f2 = new Font("Arial", Font.PLAIN, 12);
			SubTitle.setFont(f2);
			SubTitle.setBackground(Color.white);

			pane.add(t1);
			pane.add(SubTitle);
		}

		void doBack() {
			SIIWizardDialog.this.SetBack(this);
		}

		void doCancel() {
			SIIWizardDialog.this.dispose();
		}

		void doHelp() {
			if(!SystemSetting.LinuxOS) {
				FirmwareHandler.ShowHelp();
			}
			else {
				new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB).actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
			}
		}

		/**
		 * Refuses equal indexes, which includes both lists being empty (-1 and -1), then stores
		 * the two disks that run() sends.
		 */
		void doNext() {
			int src = SourceDiskList.getSelectedIndex();
			int dest = TargetDiskList.getSelectedIndex();
			// Example: a single candidate disk leaves both lists on it, so the user gets the
			// same-disk error instead of moving on.
			if (src == dest) {
				JOptionPane.showMessageDialog(
						null,
						ObjectFactory.getString("CREATE_RAID1_ERROR0"),
						ObjectFactory.getString("ERROR_MESSAGE_TITLE"),
						JOptionPane.ERROR_MESSAGE); 
				return;
			}
			// The combo indexes are devices indexes because both lists were filled from devices in
			// order.
			source = (DeviceClass) devices.elementAt(src);
			target = (DeviceClass) devices.elementAt(dest);
			SIIWizardDialog.this.SetNext(this);			
		}

		/**
		 * Rebuilds the candidate list for the chosen card: every channel device, minus spares,
		 * minus any member of any set with an array block. Both combo lists and labels are then
		 * refilled from it.
		 */
		void resetParams() {
			SrcSize = 0;
			DstSize = 0;
			devices.clear();
			CardClass c = selectController.card;
			ArrayList chan = c.GetChannels();
			for (int i=0; i<chan.size(); i++) {
				ChannelClass channel = (ChannelClass) chan.get(i);
				devices.addAll(channel.GetDevices());
			}

			// The walk runs from the end so each removal leaves the unchecked devices in place.
			for (int i=devices.size()-1; i>-1; i--) {
				DeviceClass d = (DeviceClass) devices.elementAt(i);
				if (isSpare(d.DeviceIndex, c))
					devices.remove(devices.indexOf(d)); 
			}

			// seiveRioMember removes every device whose index matches a set member, so devices
			// that are already in an array never appear as candidates.
			ArrayList sets = c.GetRAIDSet();
			for (int j=0; j< sets.size(); j++) {
				RAIDArraySet array = (RAIDArraySet) sets.get(j);
				RioArrayBlockClass block = array.getArrayBlock(); 
				if (block != null) {
					for (int k=0; k<block.members.length; k++) {
						seiveRioMember(devices, block.members[k].DevIdx);
					}
				}
			}

			// Both lists are emptied first: the source listener reads the target list while the
			// source is refilled, and with no candidates neither keeps old entries. With no
			// candidates the subtitle turns red and the method returns before the lists are
			// refilled.
			((DefaultComboBoxModel) SourceDiskList.getModel()).removeAllElements();
			((DefaultComboBoxModel) TargetDiskList.getModel()).removeAllElements();
			if(devices.size() == 0) {
				SubTitle.setText(ObjectFactory.getString("CREATE_RAID1_ERROR2"));
				SubTitle.setForeground(Color.red);
				return;
			}
			else {
				SubTitle.setText(ObjectFactory.getString("CREATE_RAID1_NODUP_SUBTITLE"));
				SubTitle.setForeground(Color.black);
			}

			// The same model object is filled again and set back on the box after being cleared
			// above.
			DefaultComboBoxModel model1 = (DefaultComboBoxModel) SourceDiskList.getModel();
			model1.removeAllElements();
			for(int i = 0; i < devices.size(); i++) {
				DeviceClass dev = (DeviceClass) devices.elementAt(i);
				model1.addElement(dev.GetLocation());
			}
			SourceDiskList.setModel(model1);

			DefaultComboBoxModel model2 = (DefaultComboBoxModel) TargetDiskList.getModel();
			model2.removeAllElements();
			for(int i = 0; i < devices.size(); i++) {
				DeviceClass dev = (DeviceClass) devices.elementAt(i);
				model2.addElement(dev.GetLocation());
			}
			TargetDiskList.setModel(model2);

			// The labels first show device 0 for both halves, until the selections below fire the
			// listeners.
			if(devices.size() > 0) {
				DeviceClass dc = (DeviceClass) devices.elementAt(0);
				SourceModel.setText(dc.GetDiskName());
				SourceCapacity.setText(dc.GetCapacity());
				DestModel.setText(dc.GetDiskName());
				DestCapacity.setText(dc.GetCapacity());
			}

			SetSize.setText("");
			
			// With two or more disks, disk 0 becomes the source and disk 1 the target, so the
			// target listener sees a different source and shows the size. With one disk, no
			// selection is made here.
			if(SourceDiskList.getItemCount() > 1) {
				SourceDiskList.setSelectedIndex(0);
				TargetDiskList.setSelectedIndex(1);
			}
		}

		private void setRaidSize(int srcSize, int dstSize) {
			// Example: disks of 500 and 800 give min 500, and the 1 MB reduction below shows
			// 499MB.
			int raidSize = srcSize < dstSize ? srcSize : dstSize;
			raidSize--; // Make the size 1MB smaller
			SetSize.setText(Integer.toString(raidSize) + "MB");
		}
	}

  /**
   * Builds a two-disk mirror that copies the source disk onto the target. Unlike the no-copy page,
   * the source must not be larger than the target, and Next follows that rule.
   */
  class CreateRaid1Dup extends SIIPanel {
    DeviceClass source, target;
    JLabel IntroLabel = new JLabel();
    JComboBox  TargetDiskList = new JComboBox(), SourceDiskList = new JComboBox();
    JPanel Source = new JPanel(),Dest = new JPanel();
    JLabel Size = new JLabel(ObjectFactory.getString("CREATE_RAID1_DUP_LABEL1"));
    JLabel Follow = new JLabel(ObjectFactory.getString("CREATE_RAID1_DUP_LABEL2"));
    JLabel SourceModel = new JLabel(),SourceLoc = new JLabel(ObjectFactory.getString("CREATE_RAID1_DUP_LABEL3")),
    SourceCapacity = new JLabel(),DestModel = new JLabel();
    JLabel DestLoc = new JLabel(ObjectFactory.getString("CREATE_RAID1_DUP_LABEL3"));
    JLabel DestCapacity = new JLabel(), SetSize = new JLabel();
    Vector devices = new Vector();
    /**
     * The source and target sizes in MB, recorded when two different disks are chosen, then
     * checked by setRaidSize.
     */
    int SrcSize = 0, DstSize = 0;
    JLabel SubTitle;
    public CreateRaid1Dup() {
      try {
        jbInit();
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }
    void AddDetail(JPanel panel) {
      panel.setLayout(new BorderLayout());
      Box vbox = new Box(BoxLayout.Y_AXIS);
      vbox.add(Box.createVerticalStrut(15));
      vbox.add(IntroLabel);
      TitledBorder titledBorder1 = new TitledBorder(ObjectFactory.getString("CREATE_RAID1_DUP_LABEL4"));
      TitledBorder titledBorder2 = new TitledBorder(ObjectFactory.getString("CREATE_RAID1_DUP_LABEL5"));
      Source.setBorder(titledBorder1);
      Dest.setBorder(titledBorder2);
      Source.setLayout(new GridLayout(3, 1));
      Box hbox4 = new Box(BoxLayout.X_AXIS);
      hbox4.add(new JLabel(ObjectFactory.getString("CREATE_RAID1_DISK_MODEL")));
      hbox4.add(Box.createHorizontalStrut(15));
      hbox4.add(SourceModel);
      hbox4.add(Box.createHorizontalStrut(180));
      Source.add(hbox4);
      Box hbox1 = new Box(BoxLayout.X_AXIS);
      hbox1.add(SourceLoc);
      hbox1.add(Box.createHorizontalStrut(15));
      hbox1.add(SourceDiskList);
      hbox1.add(Box.createHorizontalStrut(180));
      Source.add(hbox1);
      Box hbox3 = new Box(BoxLayout.X_AXIS);
      hbox3.add(new JLabel(ObjectFactory.getString("CREATE_RAID1_DISK_CAPACITY")));
      hbox3.add(Box.createHorizontalStrut(15));
      hbox3.add(SourceCapacity);
      hbox3.add(Box.createHorizontalStrut(180));
      Source.add(hbox3);
      Dest.setLayout(new GridLayout(3, 1));
      Box hbox5 = new Box(BoxLayout.X_AXIS);
      hbox5.add(new JLabel(ObjectFactory.getString("CREATE_RAID1_DISK_MODEL")));
      hbox5.add(Box.createHorizontalStrut(15));
      hbox5.add(DestModel);
      hbox5.add(Box.createHorizontalStrut(180));
      Dest.add(hbox5);
      Box hbox2 = new Box(BoxLayout.X_AXIS);
      hbox2.add(DestLoc);
      hbox2.add(Box.createHorizontalStrut(15));
      hbox2.add(TargetDiskList);
      hbox2.add(Box.createHorizontalStrut(180));
      Dest.add(hbox2);
      Box hbox6 = new Box(BoxLayout.X_AXIS);
      hbox6.add(new JLabel(ObjectFactory.getString("CREATE_RAID1_DISK_CAPACITY")));
      hbox6.add(Box.createHorizontalStrut(15));
      hbox6.add(DestCapacity);
      hbox6.add(Box.createHorizontalStrut(180));
      Dest.add(hbox6);
      
      vbox.add(Source);
      vbox.add(Dest);
      vbox.add(Box.createVerticalStrut(15));
      JPanel p =new JPanel();
      p.setLayout(new GridLayout(2,1));
      Size.setAlignmentX(Component.LEFT_ALIGNMENT);
      Follow.setAlignmentX(Component.LEFT_ALIGNMENT);
      Box hbox7 = new Box(BoxLayout.X_AXIS);
      hbox7.add(Size);
      hbox7.add(Box.createHorizontalStrut(15));
      hbox7.add(SetSize);
      hbox7.add(Box.createHorizontalStrut(180));
      
      p.add(hbox7);
      p.add(Follow);
      vbox.add(p);
      vbox.add(Box.createVerticalStrut(15));
      panel.add(vbox, BorderLayout.CENTER);
      
      // Shows the source disk, then checks the pair: the same disk in both lists clears the size
      // and turns Next off, and a different target hands both sizes to setRaidSize.
      SourceDiskList.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          int index = CreateRaid1Dup.this.SourceDiskList.getSelectedIndex();
          if (index < 0)
            return;
          DeviceClass d = (DeviceClass) devices.elementAt(index);
          SourceModel.setText(d.GetDiskName());
          String capacity = d.GetCapacity();
          SourceCapacity.setText(capacity);
          int size = Integer.parseInt(capacity.substring(0, capacity.length() - 2).trim());
          int index2 = CreateRaid1Dup.this.TargetDiskList.getSelectedIndex();
          int size2 = 0;
          // index2 must be a different, valid target; otherwise the pair is not checked.
          if (index2 >= 0 && index2 != index) {
            DeviceClass d2 = (DeviceClass) devices.elementAt(index2);
            String capacity2 = d2.GetCapacity();
            size2 = Integer.parseInt(capacity2.substring(0, capacity2.length() - 2).trim());
            SrcSize = size;
            DstSize = size2;
          }
          else {
            // Choosing the same disk for both halves clears the size and disables Next before
            // returning.
            SetSize.setText("");
            Next.setEnabled(false);
            return;
          }
          setRaidSize(SrcSize, DstSize);
        }
      });
      // The same check with roles swapped: this list holds the target, so its size goes to
      // DstSize.
      TargetDiskList.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          int index = CreateRaid1Dup.this.TargetDiskList.getSelectedIndex();
          if (index < 0)
            return;
          DeviceClass d = (DeviceClass) devices.elementAt(index);
          DestModel.setText(d.GetDiskName());
          String capacity = d.GetCapacity();
          DestCapacity.setText(capacity);
          int size = Integer.parseInt(capacity.substring(0, capacity.length() - 2).trim());
          int index2 = CreateRaid1Dup.this.SourceDiskList.getSelectedIndex();
          int size2 = 0;
          if (index2 >= 0 && index2 != index) {
            DeviceClass d2 = (DeviceClass) devices.elementAt(index2);
            String capacity2 = d2.GetCapacity();
            size2 = Integer.parseInt(capacity2.substring(0, capacity2.length() - 2).trim());
            SrcSize = size2;
            DstSize = size;
          }
          else {
            // The same disk on both sides turns Next off, so doNext's equal-index check is a
            // second guard.
            Next.setEnabled(false);
            SetSize.setText("");
            return;
          }
          setRaidSize(SrcSize, DstSize);
        }
      });
    }
    void AddTitle(JPanel pane) {
      pane.setLayout(new GridLayout(2, 1));
      JLabel t1 = new JLabel(ObjectFactory.getString("CREATE_RAID1_DUP_MAINTITLE"));
      Font f1 = new Font("Arial", Font.BOLD, 14);
      t1.setFont(f1);
      t1.setBackground(Color.white);
      SubTitle = new JLabel(ObjectFactory.getString("CREATE_RAID1_DUP_SUBTITLE"));
      Font f2 = new Font("Arial", Font.PLAIN, 12);
      SubTitle.setFont(f2);
      SubTitle.setBackground(Color.white);
      pane.add(t1);
      pane.add(SubTitle);
    }
    void doBack() {
      SetBack(this);
    }
    void doCancel() {
      SIIWizardDialog.this.dispose();
    }
    void doHelp() {
      if(!SystemSetting.LinuxOS) {
        FirmwareHandler.ShowHelp();
      }
      else {
        new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB).actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
      }
    }
    /**
     * Refuses equal indexes, including both -1 when no disk is listed, and then stores the pair
     * for run().
     */
    void doNext() {
      int src = SourceDiskList.getSelectedIndex();
      int dest = TargetDiskList.getSelectedIndex();
      if (src == dest) {
        javax.swing.JOptionPane.
            showMessageDialog(null,
                              ObjectFactory.getString(
          "CREATE_RAID1_ERROR0"), ObjectFactory.getString("ERROR_MESSAGE_TITLE"),
                              JOptionPane.ERROR_MESSAGE);
        return;
      }
      source = (DeviceClass)devices.elementAt(src);
      target = (DeviceClass)devices.elementAt(dest);
      SetNext(this);
    }
    /**
     * Same candidate rules as the no-copy page: channel devices minus spares minus set members.
     * With none, the subtitle turns red and the lists stay empty.
     */
    void resetParams() {
      SrcSize = 0;
      DstSize = 0;
      devices.clear();
      CardClass c = selectController.card;
      ArrayList chan = c.GetChannels();
      for (int i = 0; i < chan.size(); i++) {
        ChannelClass channel = (ChannelClass) chan.get(i);
        devices.addAll(channel.GetDevices());
      }
      for (int i = devices.size() - 1; i > -1; i--) {
        DeviceClass d = (DeviceClass) devices.elementAt(i);
        if (isSpare(d.DeviceIndex, c)) {
          devices.remove(devices.indexOf(d));
        }
      }

      ArrayList sets = c.GetRAIDSet();        //get all raid sets
      for (int j = 0; j < sets.size(); j++) {
        RAIDArraySet array = (RAIDArraySet) sets.get(j);
        RioArrayBlockClass block = array.getArrayBlock();
        if (block != null) {
          for (int k = 0; k < block.members.length; k++) {
            seiveRioMember(devices, block.members[k].DevIdx);
          }
        }
      }
      // Both lists are emptied first: the source listener reads the target list while the source
      // is refilled, and with no usable disk neither keeps old entries. With no usable disk, the
      // subtitle turns red and the method returns before the combo lists are rebuilt.
      ((DefaultComboBoxModel) SourceDiskList.getModel()).removeAllElements();
      ((DefaultComboBoxModel) TargetDiskList.getModel()).removeAllElements();
      if (devices.size() == 0) {
        SubTitle.setText(ObjectFactory.getString(
            "CREATE_RAID1_ERROR2"));
        SubTitle.setForeground(Color.red);
        return;
      }
      SubTitle.setText(ObjectFactory.getString(
                "CREATE_RAID1_DUP_SUBTITLE"));
            SubTitle.setForeground(Color.black);
      // The emptied model is filled again in devices order so combo index and devices index stay
      // equal.
      DefaultComboBoxModel model1 = (DefaultComboBoxModel)
          SourceDiskList.getModel();
      model1.removeAllElements();
      for (int i = 0; i < devices.size(); i++) {
        DeviceClass dev = (DeviceClass) devices.elementAt(i);
        model1.addElement(dev.GetLocation());
      }
      SourceDiskList.setModel(model1);
      DefaultComboBoxModel model2 = (DefaultComboBoxModel)TargetDiskList.
          getModel();
      model2.removeAllElements();
      for (int i = 0; i < devices.size(); i++) {
        DeviceClass dev = (DeviceClass) devices.elementAt(i);
        model2.addElement(dev.GetLocation());
      }
      TargetDiskList.setModel(model2);
      if (devices.size() > 0) {
        DeviceClass dc = (DeviceClass) devices.elementAt(0);
        SourceModel.setText(dc.GetDiskName());
        SourceCapacity.setText(dc.GetCapacity());
        DestModel.setText(dc.GetDiskName());
        DestCapacity.setText(dc.GetCapacity());
      }
      SetSize.setText("");
      // Selecting 0 then 1 runs both listeners; the second sees two different disks and calls
      // setRaidSize, which enables Next when the source fits.
      if (SourceDiskList.getItemCount() > 1) {
        SourceDiskList.setSelectedIndex(0);
        TargetDiskList.setSelectedIndex(1);
      }
    }
    /**
     * Example: a source of 500 and a target of 800 show 499MB and turn Next on. A source of 800
     * and a target of 500 show an error and keep Next off.
     */
    private void setRaidSize(int srcSize, int dstSize) {
      if (srcSize > dstSize){
        SetSize.setText("");
        JOptionPane.
          showMessageDialog(CreateRaid1Dup.this, ObjectFactory.getString(
          "SOURCE_LARGER_TARGET"),
                            ObjectFactory.getString(
            "ERROR_MESSAGE_TITLE"),
                            JOptionPane.ERROR_MESSAGE);
        Next.setEnabled(false);
      }
      else{
      // The size shown is the source size minus 1 MB, since the source is at most the target here.
      SetSize.setText( (Integer.toString(srcSize - 1)) + "MB");
        Next.setEnabled(true);
        Next.requestFocus();
      }
    }
  }

    /**
     * Builds a mirrored striped set from exactly four free disks, two in each half, moved from the
     * free table into the source and target tables. Next turns on only when each half holds two
     * disks.
     */
    class CreateRaid10 extends SIIPanel {
        JLabel Subtitle = new JLabel(ObjectFactory.getString("CREATE_RAID10_SUBTITLE"));
        JPanel TopPanel = new JPanel();
        JPanel BottomPanel = new JPanel();
        JPanel SourcePanel = new JPanel();
        JPanel DestPanel = new JPanel();

        ImageIcon icon1 = new ImageIcon(getClass().getResource(
                "/norvatec/image/add10mbr.jpg"));
        ImageIcon icon2 = new ImageIcon(getClass().getResource(
                "/norvatec/image/del10mbr.jpg"));
        /**
         * Both add buttons share icon1 and both remove buttons share icon2; each button is wired
         * to its own half below.
         */
        JButton AddSourceBtn = new JButton(icon1);
        JButton DelSourceBtn = new JButton(icon2);
        JButton AddTargetBtn = new JButton(icon1);
        JButton DelTargetBtn = new JButton(icon2);

        JTable disks = new TransferFocusTable();
        JTable source = new TransferFocusTable();
        JTable target = new TransferFocusTable();
        JLabel StripeSize = new JLabel(ObjectFactory.getString("CREATE_RAID10_LABEL3"));
        /**
         * Stripe size choices; only the chosen index is stored and sent, and index 3, "64K", is
         * preselected.
         */
        JComboBox SizeList = new JComboBox(new String[] { "8K", "16K", "32K", "64K", "128K" });
        TitledBorder titledBorder1 = new TitledBorder(ObjectFactory
                .getString("CREATE_RAID10_LABEL1"));
        TitledBorder titledBorder2 = new TitledBorder(ObjectFactory
                .getString("CREATE_RAID10_LABEL2"));
        DefaultTableModel model1 = new DefaultTableModel(new String[] {
                ObjectFactory.getString("DEVICE_LOCATION"),
                ObjectFactory.getString("DEVICE_MODEL"),
                ObjectFactory.getString("DEVICE_CAPACITY") }, 0);
        DefaultTableModel model2 = new DefaultTableModel(new String[] {
                ObjectFactory.getString("DEVICE_LOCATION"),
                ObjectFactory.getString("DEVICE_MODEL"),
                ObjectFactory.getString("DEVICE_CAPACITY") }, 0);
        DefaultTableModel model3 = new DefaultTableModel(new String[] {
                ObjectFactory.getString("DEVICE_LOCATION"),
                ObjectFactory.getString("DEVICE_MODEL"),
                ObjectFactory.getString("DEVICE_CAPACITY") }, 0);

        /**
         * Free disks in the row order of the disks table; adding and removing keep this list and
         * model1 in step.
         */
        Vector alldisks = new Vector();
        /**
         * sourcedisks and destdisks back the source and target tables row for row, and run() sends
         * them as the two halves.
         */
        Vector sourcedisks = new Vector();
        Vector destdisks = new Vector();
        /**
         * The index chosen in SizeList, stored by doNext and sent by run().
         */
        int stripesize = 0;

        JLabel raidSizeTitle = new JLabel(ObjectFactory
                .getString("CREATE_RAID10_SIZE_TITLE"));
        JLabel raidSize = new JLabel();
        JPanel pnlWarning = new JPanel();
        /**
         * The smallest capacity in MB. checkAndSetRaidSize recomputes it from the four chosen
         * disks before it is shown.
         */
        int minSize = 0;

        public CreateRaid10() {
            try {
                jbInit();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        void AddDetail(JPanel panel) {
            JScrollPane scroll1 = new JScrollPane();
            JScrollPane scroll2 = new JScrollPane();
            JScrollPane scroll3 = new JScrollPane();
            // ContentPanel's Cushion is removed so this page's layout takes the whole body.
            this.ContentPanel.remove(Cushion);
            disks.setModel(model1);
            disks.setShowHorizontalLines(true);
            disks.setShowVerticalLines(true);
            disks.setRowSelectionAllowed(true);
            SIIWizardDialog.setSingleSelectionColor(disks);
            scroll1.getViewport().add(disks);
            source.setModel(model2);
            source.setShowHorizontalLines(true);
            source.setShowVerticalLines(true);
            source.setRowSelectionAllowed(true);
            SIIWizardDialog.setSingleSelectionColor(source);
            scroll2.getViewport().add(source);
            target.setModel(model3);
            target.setShowHorizontalLines(true);
            target.setShowVerticalLines(true);
            target.setRowSelectionAllowed(true);
            SIIWizardDialog.setSingleSelectionColor(target);
            scroll3.getViewport().add(target);
            TopPanel.setLayout(new GridLayout(1, 2));
            SourcePanel.setBorder(titledBorder1);
            DestPanel.setBorder(titledBorder2);
            SourcePanel.setLayout(new BorderLayout());
            DestPanel.setLayout(new BorderLayout());
            SourcePanel.add(scroll2, BorderLayout.CENTER);
            DestPanel.add(scroll3, BorderLayout.CENTER);
            TopPanel.add(SourcePanel);
            TopPanel.add(DestPanel);

            BottomPanel.setLayout(new BorderLayout());
            JPanel t1 = new JPanel();
            JPanel t2 = new JPanel();
            t1.setLayout(new GridLayout(1, 2));
            JPanel l1 = new JPanel();
            JPanel r1 = new JPanel();
            l1.add(AddSourceBtn);
            l1.add(DelSourceBtn);
            r1.add(AddTargetBtn);
            r1.add(DelTargetBtn);
            t1.add(l1);
            t1.add(r1);
            t2.setLayout(new BorderLayout());
            t2.add(scroll1, BorderLayout.CENTER);
            Box hbox = Box.createHorizontalBox();

            hbox.add(StripeSize);
            hbox.add(Box.createHorizontalStrut(5));
            hbox.add(SizeList);
            hbox.add(Box.createHorizontalStrut(100));
            hbox.add(raidSizeTitle);
            hbox.add(Box.createHorizontalStrut(2));
            hbox.add(raidSize);
            hbox.add(Box.createHorizontalStrut(100));
            pnlWarning.setLayout(new BorderLayout());
            pnlWarning.add(new JLabel(new ImageIcon(getClass().getResource(
                    "/norvatec/image/info.jpg"))), BorderLayout.WEST);
            pnlWarning.add(new JLabel(ObjectFactory.getString("CREATE_RAID0_LABEL2")),
                    BorderLayout.CENTER);
            Box vbox2 = Box.createVerticalBox();
            vbox2.add(hbox);
            vbox2.add(t1);
            vbox2.add(t2);
            vbox2.add(pnlWarning);

            BottomPanel.add(vbox2, BorderLayout.CENTER);

            JPanel tmp = new JPanel();
            GridBagLayout gridbagtmp = new GridBagLayout();
            tmp.setLayout(gridbagtmp);
            GridBagConstraints c = new GridBagConstraints();
            c.fill = GridBagConstraints.BOTH;
            c.gridx = 0; // 0のセルに配置
            c.gridy = 0;
            c.anchor = GridBagConstraints.CENTER;
            c.weightx = 1.0;
            c.weighty = 1.0;
            tmp.add(TopPanel, c);

            c.gridx = 0; // 0のセルに配置
            c.gridy = 1;
            c.gridheight = 2;
            tmp.add(BottomPanel, c);

            Box vbox = Box.createVerticalBox();
            vbox.add(Box.createVerticalStrut(5));
            vbox.add(tmp);
            vbox.add(Box.createVerticalStrut(5));
            panel.setLayout(new BorderLayout());
            panel.add(Box.createHorizontalStrut(5), BorderLayout.WEST);
            panel.add(Box.createHorizontalStrut(5), BorderLayout.EAST);
            panel.add(vbox, BorderLayout.CENTER);

            // Moves the highlighted free disk to the source half. It keeps alldisks, sourcedisks
            // and the models in step, then rechecks the counts; a third disk in a half turns Next
            // off again, since the check needs exactly two per half.
            AddSourceBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int row = disks.getSelectedRow();
                    if (row == -1)
                        return;
                    DeviceClass d = (DeviceClass) alldisks.elementAt(row);
                    String[] val = {
                            d.GetLocation(),
                            d.GetDiskName(),
                            d.GetCapacity() };
                    model2.addRow(val);
                    model1.removeRow(row);
                    // The disk goes to the end of sourcedisks, matching the row just added to the
                    // source table.
                    sourcedisks.add(d);
                    alldisks.remove(d);
                    checkAndSetRaidSize();
                }
            });

            // Returns the highlighted source disk to the free list at its index position and turns
            // Next off.
            DelSourceBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int row = source.getSelectedRow();
                    if (row == -1)
                        return;
                    DeviceClass d = (DeviceClass) sourcedisks.elementAt(row);
                    Vector val = new Vector();
                    val.add(d.GetLocation());
                    val.add(d.GetDiskName());
                    val.add(d.GetCapacity());
                    model2.removeRow(row);
                    sourcedisks.remove(d);
                    int m = 0;
                    // Finds the first free disk with a higher DeviceIndex, so an ascending free
                    // list stays ascending; for example, free indexes 1 and 4 with 3 returned give
                    // 1, 3, 4.
                    for (; m < alldisks.size() && ((DeviceClass) alldisks.elementAt(m)).DeviceIndex <= d.DeviceIndex; m++)
                        ;
                    alldisks.add(m, d);
                    // The row goes straight into the model's data vector at the same position,
                    // which fires no event, so fireTableDataChanged follows.
                    model1.getDataVector().add(m, val);
                    model1.fireTableDataChanged();
                    // Removing a disk always turns Next off and clears the size; the next add runs
                    // the full check again.
                    Next.setEnabled(false);
                    raidSize.setText("");
                }
            });

            // Same as the source add, but the disk joins the target half and model3.
            AddTargetBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int row = disks.getSelectedRow();
                    if (row == -1)
                        return;
                    DeviceClass d = (DeviceClass) alldisks.elementAt(row);
                    String[] val = {
                            d.GetLocation(),
                            d.GetDiskName(),
                            d.GetCapacity() };
                    model3.addRow(val);
                    model1.removeRow(row);
                    destdisks.add(d);
                    alldisks.remove(d);
                    checkAndSetRaidSize();
                }
            });

            // Same as the source removal, for the target half.
            DelTargetBtn.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    int row = target.getSelectedRow();
                    if (row == -1)
                        return;
                    DeviceClass d = (DeviceClass) destdisks.elementAt(row);
                    Vector val = new Vector();
                    val.add(d.GetLocation());
                    val.add(d.GetDiskName());
                    val.add(d.GetCapacity());
                    model3.removeRow(row);
                    destdisks.remove(d);
                    int m = 0;
                    for (; m < alldisks.size() && ((DeviceClass) alldisks.elementAt(m)).DeviceIndex <= d.DeviceIndex; m++)
                        ;
                    alldisks.add(m, d);
                    model1.getDataVector().add(m, val);
                    model1.fireTableDataChanged();
                    Next.setEnabled(false);
                    raidSize.setText("");
                }
            });
            // Next starts off; only checkAndSetRaidSize turns it on.
            Next.setEnabled(false);
        }

        void AddTitle(JPanel pane) {
            pane.setLayout(new GridLayout(2, 1));
            JLabel t1 = new JLabel(ObjectFactory.getString("CREATE_RAID10_MAINTITLE"));
            Font f1 = new Font("Arial", Font.BOLD, 14);
            t1.setFont(f1);
            t1.setBackground(Color.white);
            Font f2 = new Font("Arial", Font.PLAIN, 12);
            Subtitle.setFont(f2);
            Subtitle.setBackground(Color.white);
            pane.add(t1);
            pane.add(Subtitle);
        }

        // Shows the resulting size and enables Next once both mirrors hold two disks.
        private void checkAndSetRaidSize() {
            if (source.getRowCount() == 2 && target.getRowCount() == 2) {
                // Shows 2 * (minSize - 1) MB, minSize being the smallest capacity of the four
                // chosen disks; for example, minSize 500 gives 998MB.
                minSize = 0;
                Vector chosen = new Vector(sourcedisks);
                chosen.addAll(destdisks);
                for (int i = 0; i < chosen.size(); i++) {
                    String capacity = ((DeviceClass) chosen.elementAt(i)).GetCapacity();
                    int size = Integer.parseInt(capacity.substring(0, capacity.length() - 2).trim());
                    if (minSize == 0 || size < minSize)
                        minSize = size;
                }
                raidSize.setText(Integer.toString(2 * (minSize - 1)) + "MB");
                Next.setEnabled(true);
            } else {
                raidSize.setText("");
                Next.setEnabled(false);
            }
        }

        void doBack() {
            SIIWizardDialog.this.SetBack(this);
        }

        void doCancel() {
            SIIWizardDialog.this.dispose();
        }

        void doHelp() {
            // When LinuxOS is false, help goes through FirmwareHandler. Otherwise the JavaHelp set
            // NorvaTecMain.mainHB is used.
            if (!SystemSetting.LinuxOS)
                FirmwareHandler.ShowHelp();
            else {
                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB)
                    .actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
            }
        }

        void doNext() {
            // The two-per-half rule is checked again here, so Next cannot move on with an uneven
            // selection.
            if (sourcedisks.size() != 2 || destdisks.size() != 2)
                return;
            // The stripe size is kept as an index; a missing selection (-1) keeps the page open.
            stripesize = SizeList.getSelectedIndex();
            if (stripesize < 0)
                return;
            SIIWizardDialog.this.SetNext(this);

        }

        /**
         * Rebuilds the free list from c.GetDevices() with every set member sieved out, and empties
         * both halves. With no free disk, the subtitle turns red and the tables stay empty.
         */
        void resetParams() {
            alldisks.clear();
            sourcedisks.clear();
            destdisks.clear();
            model1.getDataVector().clear();
            model2.getDataVector().clear();
            model3.getDataVector().clear();
            CardClass c = selectController.card;
            // Devices come from the card directly here, while the RAID0 and RAID1 pages collect
            // them from the card's channels; spares are not filtered in this method.
            alldisks.addAll(c.GetDevices());
            ArrayList sets = c.GetRAIDSet();
            for (int j = 0; j < sets.size(); j++) {
                RAIDArraySet array = (RAIDArraySet) sets.get(j);
                RioArrayBlockClass block = array.getArrayBlock();
                if (block == null)
                    continue;
                for (int k = 0; k < block.members.length; k++) {
                    seiveRioMember(alldisks, block.members[k].DevIdx);
                }
            }
            // An empty free list stops before the stripe size is reset and before any rows are
            // added.
            if (alldisks.size() == 0) {
                Subtitle.setText(ObjectFactory.getString("CREATE_RAID10_ERROR1"));
                Subtitle.setForeground(Color.red);
                return;
            }
            Subtitle.setText(ObjectFactory.getString("CREATE_RAID10_SUBTITLE"));
            Subtitle.setForeground(Color.black);
            // One row per free disk in alldisks order, so a row index in the disks table is an
            // alldisks index.
            for (int k = 0; k < alldisks.size(); k++) {
                DeviceClass d = (DeviceClass) alldisks.elementAt(k);
                String capacity = d.GetCapacity();
                String[] val = {
                        d.GetLocation(),
                        d.GetDiskName(),
                        capacity };
                model1.addRow(val);
                int size = Integer.parseInt(capacity.substring(0, capacity.length() - 2)
                        .trim());
                if (minSize == 0)
                    minSize = size;
                else if (size < minSize)
                    minSize = size;
            }
            // Preselects index 3, "64K", on every reset.
            SizeList.setSelectedIndex(3);
        }

        /**
         * Focus starts in the free-disk table, where the first choice is made.
         */
        void setFocus() {
            disks.requestFocus();
        }
    }

	/**
	 * Lets the user pick two or more free disks for a striped set, together with a stripe size.
	 * The size shown is the disk count times the smallest chosen capacity less 1 MB.
	 */
	class CreateRaid0 extends SIIPanel
	{
		JLabel TableTitle = new JLabel();
		JLabel SubTitle;
		JTable Table = new TransferFocusTable();
		JLabel StripeSize = new JLabel();
		JComboBox SizeList = new JComboBox(new String[] { "8K", "16K", "32K",
				"64K", "128K" });
		JLabel Size = new JLabel();
		JLabel SetSize = new JLabel();
		JPanel InfoPanel = new JPanel();

		/**
		 * Candidate disks in the row order of Table.
		 */
		Vector members = new Vector();
		/**
		 * Disks picked at Next, in row order; run() sends this list with the stripe index.
		 */
		Vector selected = new Vector();
		/**
		 * The index chosen in SizeList, sent by run().
		 */
		int stripesize;

		/**
		 * Recomputes the shown size on every selection change and turns Next on only for two or
		 * more rows.
		 */
		ListSelectionListener selectListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				SetSize.setText("");
				int rows[] = Table.getSelectedRows();
				// Fewer than two rows leaves the size blank and Next off.
				if (rows == null || rows.length < 2)
				{
					Next.setEnabled(false);
					return;
				} else
					Next.setEnabled(true);

				// Starts the minimum at the first chosen disk and lowers it over the rest.
				DeviceClass d = (DeviceClass) members.elementAt(rows[0]);
				String capacity = d.GetCapacity();
				int minimum = Integer.parseInt(capacity.substring(0,
						capacity.length() - 2).trim());

				for (int i = 1; i < rows.length; i++)
				{
					d = (DeviceClass) members.elementAt(rows[i]);
					capacity = d.GetCapacity();
					int size = Integer.parseInt(capacity.substring(0,
							capacity.length() - 2).trim());
					if (size < minimum)
						minimum = size;
				}
				// Example: disks of 500, 600 and 700 give 3 * (500 - 1) = 1497MB.
				SetSize.setText(Integer.toString(rows.length * (minimum - 1)) + "MB");
			}

		};

		public CreateRaid0()
		{
			try
			{
				jbInit();
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		void AddTitle(JPanel pane)
		{
			pane.setLayout(new GridLayout(2, 1));
			JLabel t1 = new JLabel(ObjectFactory.getString("CREATE_RAID0_MAIN_TITLE"));
			Font f1 = new Font("Arial", Font.BOLD, 14);
			t1.setFont(f1);
			t1.setBackground(Color.white);
			SubTitle = new JLabel(ObjectFactory.getString("CREATE_RAID0_SUBTITLE"));
			Font f2 = new Font("Arial", Font.PLAIN, 12);
			SubTitle.setFont(f2);
			SubTitle.setBackground(Color.white);
			pane.add(t1);
			pane.add(SubTitle);
		}

		void AddDetail(JPanel panel)
		{
			TableTitle.setText(ObjectFactory.getString("CREATE_RAID0_TITLE1"));
			// The three columns are added to the table's own model here, when the page is built;
			// later resets only clear rows.
			DefaultTableModel model = (DefaultTableModel) Table.getModel();
			model.addColumn(ObjectFactory.getString("DEVICE_LOCATION"));
			model.addColumn(ObjectFactory.getString("DEVICE_MODEL"));
			model.addColumn(ObjectFactory.getString("DEVICE_CAPACITY"));
			Table.setShowHorizontalLines(true);
			Table.setShowVerticalLines(true);
			Table.setRowSelectionAllowed(true);
			Table.setBackground(Color.white);

			SIIWizardDialog.setSingleSelectionColor(Table);

			StripeSize.setText(ObjectFactory.getString("CREATE_RAID0_SIZE_TITLE1"));
			Size.setText(ObjectFactory.getString("CREATE_RAID0_SIZE_TITLE2"));

			JPanel p1 = new JPanel();
			p1.setLayout(new GridLayout(2, 1));
			p1.add(new JLabel(ObjectFactory.getString("CREATE_RAID0_LABEL1")));
			p1.add(new JLabel(ObjectFactory.getString("CREATE_RAID0_LABEL2")));

			InfoPanel.setLayout(new BorderLayout());
			InfoPanel.add(new JLabel(new ImageIcon(this.getClass().getResource(
					"/norvatec/image/info.jpg"))), BorderLayout.WEST);
			InfoPanel.add(p1, BorderLayout.CENTER);

			// Grid rows: the title at 0, the table from 1 spanning 7, the sizes at 8 spanning 2
			// and the info panel from 10 spanning 3. Only the table and the info panel get
			// vertical weight.
			panel.setLayout(new GridBagLayout());

			// Label
			addToGridBag(panel, TableTitle, 0, 0, 0, 1, 1, 0);

			Box hbox1 = new Box(BoxLayout.X_AXIS);
			hbox1.add(Box.createHorizontalStrut(10));
			JScrollPane scroll = new JScrollPane();
			scroll.getViewport().add(Table);
			hbox1.add(scroll);
			hbox1.add(Box.createHorizontalStrut(10));

			JPanel tmp = new JPanel();
			tmp.setLayout(new BorderLayout());
			tmp.add(Box.createVerticalStrut(10), BorderLayout.NORTH);
			tmp.add(hbox1, BorderLayout.CENTER);
			tmp.add(Box.createVerticalStrut(5), BorderLayout.SOUTH);

			// Table
			addToGridBag(panel, tmp, 0, 1, 0, 7, 1, 1);

			JPanel tmp2 = new JPanel();
			tmp2.setLayout(new GridLayout(3, 1));
			tmp2.add(Box.createVerticalStrut(1));
			Box vbox1 = new Box(BoxLayout.Y_AXIS);
			Box hbox2 = new Box(BoxLayout.X_AXIS);
			hbox2.add(StripeSize);
			hbox2.add(Box.createHorizontalStrut(10));
			hbox2.add(SizeList);
			hbox2.add(Box.createHorizontalStrut(180));
			tmp2.add(hbox2);
			Box hbox3 = new Box(BoxLayout.X_AXIS);
			hbox3.add(Size);
			hbox3.add(Box.createHorizontalStrut(10));
			hbox3.add(SetSize);
			hbox3.add(Box.createHorizontalStrut(180));
			tmp2.add(hbox3);

			addToGridBag(panel, tmp2, 0, 8, 0, 2, 1, 0);

			JPanel tmp5 = new JPanel();
			tmp5.setLayout(new BorderLayout());
			tmp5.add(InfoPanel, BorderLayout.CENTER);
			tmp5.add(Box.createVerticalStrut(10), BorderLayout.SOUTH);

			// infomation
			addToGridBag(panel, tmp5, 0, 10, 0, 3, 1, 1);
		}

		void doBack()
		{
			SetBack(this);
		}

		void doNext()
		{
			// Copies the highlighted disks into selected in row order; the listener turned Next on
			// only for two or more rows.
			int rows[] = Table.getSelectedRows();
			for (int i = 0; i < rows.length; i++)
			{
				selected.add(members.elementAt(rows[i]));
			}
			// A missing stripe choice (-1) keeps the page open.
			stripesize = SizeList.getSelectedIndex();
			if (stripesize < 0)
				return;
			SetNext(this);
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
			} else
			{
				new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB)
					.actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
			}
		}

		/**
		 * Rebuilds the candidate list: channel devices minus spares minus set members. With none,
		 * the subtitle turns red and the method returns before adding rows or reattaching the
		 * listener.
		 */
		void resetParams()
		{
			members.clear();
			selected.clear();
			DefaultTableModel model = (DefaultTableModel) Table.getModel();
			model.getDataVector().clear();
			// Detached while rows change, so rebuilding the table cannot recompute the size from
			// stale rows.
			Table.getSelectionModel().removeListSelectionListener(selectListener);

			CardClass c = selectController.card;
			ArrayList chan = c.GetChannels();

			//get all devices, without spare and Rid member;
			for (int i = 0; i < chan.size(); i++)
			{
				ChannelClass channel = (ChannelClass) chan.get(i);
				members.addAll(channel.GetDevices());
			}

			// The walk runs from the end so removals keep the unchecked devices in place.
			for (int i = members.size() - 1; i > -1; i--)
			{
				DeviceClass d = (DeviceClass) members.elementAt(i);
				if (isSpare(d.DeviceIndex, c))
				{
					members.remove(members.indexOf(d));
					continue;
				}
			}

			// seiveRioMember drops every device whose index is a member of any set with an array
			// block.
			ArrayList sets = c.GetRAIDSet();
			for (int j = 0; j < sets.size(); j++)
			{
				RAIDArraySet array = (RAIDArraySet) sets.get(j);
				RioArrayBlockClass ar = array.getArrayBlock();
				if (ar == null) continue;
				for (int k = 0; k < ar.members.length; k++)
				{
					seiveRioMember(members, ar.members[k].DevIdx);
				}
			}

			// An empty candidate list leaves the table empty and the listener detached until the
			// next reset.
			if (members.size() == 0)
			{
				SubTitle.setText(ObjectFactory.getString("CREATE_RAID0_ERROR1"));
				SubTitle.setForeground(Color.red);
				return;
			} else
			{
				SubTitle.setText(ObjectFactory.getString("CREATE_RAID0_SUBTITLE"));
				SubTitle.setForeground(Color.black);
			}

			for (int k = 0; k < members.size(); k++)
			{
				DeviceClass d = (DeviceClass) members.elementAt(k);
				String val[] = new String[] { d.GetLocation(), d.GetDiskName(),
						d.GetCapacity() };
				model.addRow(val);
			}
			SetSize.setText("");
			// The listener is reattached before clearSelection, so clearing goes through it, which
			// blanks the size and turns Next off.
			Table.getSelectionModel().addListSelectionListener(selectListener);
			SizeList.setSelectedIndex(3);
			// No disk starts selected; the user must pick at least two.
			Table.clearSelection();
			Next.setEnabled(false);
		}

		void setFocus()
		{
			Table.requestFocus();
		}

	}

	/**
	 * Lets the user pick a set to extend and a spare disk to add to it; run() sends the chosen set
	 * and disk.
	 */
	class AddNewMember extends SIIPanel
	{
		JTable Raid = new TransferFocusTable();
		JTable Member = new TransferFocusTable();
		JLabel Title1 = new JLabel(ObjectFactory.getString("ADD_NEW_MEMBER_TITLE1"));
		JLabel Title2 = new JLabel(ObjectFactory.getString("ADD_NEW_MEMBER_TITLE2"));
		DefaultTableModel model1 = new DefaultTableModel(new String[]
		{ ObjectFactory.getString("RAID_TYPE"), ObjectFactory.getString("RAID_MODEL"),
				ObjectFactory.getString("RAID_CAPACITY") }, 0);

		DefaultTableModel model2 = new DefaultTableModel(new String[]
		{ ObjectFactory.getString("DEVICE_LOCATION"), ObjectFactory.getString("DEVICE_MODEL"),
				ObjectFactory.getString("DEVICE_CAPACITY") }, 0);

		/**
		 * The sets listed in Raid row order.
		 */
		ArrayList sets = new ArrayList();
		Vector devices = new Vector();
		RAIDArraySet arrayset;
		DeviceClass device;

		/**
		 * Stores the picked set; this page changes no other state on a set click.
		 */
		ListSelectionListener raidSelectListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				int index = Raid.getSelectedRow();
				if (index < 0)
					return;
				// Raid row index equals the sets index because rows are added in sets order.
				arrayset = (RAIDArraySet) sets.get(index);
			}
		};

		/**
		 * Stores the picked disk; devices index equals Member row index.
		 */
		ListSelectionListener memberSelectListener = new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				int index = Member.getSelectedRow();
				if (index < 0)
					return;
				// devices holds only the card's spares not in any set, in Member row order.
				device = (DeviceClass) devices.elementAt(index);
			}
		};

		public AddNewMember()
		{
			try
			{
				jbInit();
			} catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}

		void AddTitle(JPanel pane)
		{
			pane.setLayout(new GridLayout(2, 1));
			JLabel t1 = new JLabel(ObjectFactory.getString("ADD_NEW_MEMBER_MAINTITLE"));
			Font f1 = new Font("Arial", Font.BOLD, 14);
			t1.setFont(f1);
			t1.setBackground(Color.white);
			JLabel t2 = new JLabel(ObjectFactory.getString("ADD_NEW_MEMBER_SUBTITLE"));
			Font f2 = new Font("Arial", Font.PLAIN, 12);
			t2.setFont(f2);
			t2.setBackground(Color.white);
			pane.add(t1);
			pane.add(t2);
		}

		void AddDetail(JPanel panel)
		{
			Title1.setAlignmentX(2.0F);
			Title2.setAlignmentX(2.0F);
			ContentPanel.remove(Cushion);
			panel.setLayout(new BorderLayout());
			Box vbox = new Box(BoxLayout.Y_AXIS);
			vbox.add(Box.createVerticalStrut(15));
			JPanel p1 = new JPanel();
			p1.setLayout(new BorderLayout());
			p1.add(Title1, BorderLayout.WEST);
			vbox.add(p1);
			Raid.setModel(model1);
			Member.setModel(model2);
			setSingleSelectionColor(Raid);
			setSingleSelectionColor(Member);
			JScrollPane s1 = new JScrollPane();
			s1.getViewport().add(Raid);
			vbox.add(s1);
			vbox.add(Box.createVerticalStrut(15));
			JPanel p2 = new JPanel();
			p2.setLayout(new BorderLayout());
			p2.add(Title2, BorderLayout.WEST);
			vbox.add(p2);
			JScrollPane s2 = new JScrollPane();
			s2.getViewport().add(Member);
			vbox.add(s2);
			vbox.add(Box.createVerticalStrut(20));
			panel.add(vbox, BorderLayout.CENTER);
			// Each table allows one row, so one set and one disk are chosen.
			Raid.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			Member.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		}

		void doBack()
		{
			SetBack(this);
		}

		void doNext()
		{
			// Both a set and a disk must be chosen before moving on.
			if (arrayset == null || device == null)
				return;
			SetNext(this);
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
			} else
			{
				new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB)
					.actionPerformed(new ActionEvent(Help, ActionEvent.ACTION_PERFORMED, null));
			}
		}

		/**
		 * Lists mirrored sets whose member count string is "1" and every mirrored striped set,
		 * then the card's devices that are in no set and are spares. If either list is empty it
		 * returns early with arrayset and device null, so doNext refuses to move. Otherwise the
		 * first row of each table is selected, which sets both through the listeners.
		 */
		void resetParams()
		{
			devices.clear();
			sets.clear();
			arrayset = null;
			device = null;
			model1.getDataVector().clear();
			model2.getDataVector().clear();
			Raid.getSelectionModel().removeListSelectionListener(raidSelectListener);
			Member.getSelectionModel().removeListSelectionListener(memberSelectListener);

			CardClass c = selectController.card;
			// tmp is used twice: first to pick the listed sets, then to sieve out every member of
			// every set.
			ArrayList tmp = c.GetRAIDSet();
			ListIterator it = tmp.listIterator();
			while (it.hasNext())
			{
				RAIDArraySet r = (RAIDArraySet) it.next();
				// A mirrored set is listed only when getMemberCount returns "1"; mirrored striped
				// sets are listed whatever their count.
				if ((r.getRaidType() == "Mirrored Set" && r.getMemberCount().equals("1"))
						|| r.getRaidType() == "Mirrored Striped Set")
					sets.add(r);
			}

			// No matching set leaves both tables empty and both listeners detached.
			if (sets.size() == 0)
				return;

			for (int j = 0; j < sets.size(); j++)
			{
				RAIDArraySet array = (RAIDArraySet) sets.get(j);
				String val1[] = new String[] { array.getRaidType(), array.GetMode(),
						array.getCapacity() };
				model1.addRow(val1);
			}

			// Starts from every device on the card, then drops set members and non-spares.
			devices.addAll(c.GetDevices());
			for (int j = 0; j < tmp.size(); j++)
			{
				RAIDArraySet array = (RAIDArraySet) tmp.get(j);
				RioArrayBlockClass a = array.getArrayBlock();
				if(a==null)    continue;
				for (int k = 0; k < a.members.length; k++)
				{
					seiveRioMember(devices, a.members[k].DevIdx);
				}
			}

			// Keeps only spares: every device that is not a spare is removed, walking from the end
			// so removals do not skip entries.
			for (int i = devices.size() - 1; i >= 0; i--)
			{
				DeviceClass d = (DeviceClass) devices.elementAt(i);
				if (!isSpare(d.DeviceIndex, c))
				{
					devices.remove(devices.indexOf(d));
				}
			}

			// No spare disk leaves the Member table empty and both listeners detached, even though
			// sets are listed.
			if (devices.size() == 0)
				return;

			for (int i = 0; i < devices.size(); i++)
			{
				DeviceClass d = (DeviceClass) devices.elementAt(i);
				String val[] = new String[] { d.GetLocation(), d.GetDiskName(),
						d.GetCapacity() };
				model2.addRow(val);
			}

			// Listeners are reattached only after both tables are filled, so the selections below
			// see full data.
			Raid.getSelectionModel().addListSelectionListener(raidSelectListener);
			Member.getSelectionModel().addListSelectionListener(memberSelectListener);
			// Selecting the first row of each table fires the listeners, so arrayset and device
			// are set and doNext can move on at once.
			Raid.setRowSelectionInterval(0, 0);
			Member.setRowSelectionInterval(0, 0);
		}

		void setFocus()
		{
			Raid.requestFocus();
		}
	}
}
