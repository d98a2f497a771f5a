package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.help.CSH;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

import norvatec.NorvaTecMain;
import norvatec.cp.FirmwareHandler;
import norvatec.cp.SystemSetting;
import norvatec.entity.ObjectFactory;

public class SIIWizardDialog extends JDialog implements Runnable {

	SIIPanel CRaid0[];
	SIIPanel CRaid10[];
	SIIPanel CRaid1Dup[];
	SIIPanel CRaid1NoDup[];
	SIIPanel DRaid0[];
	SIIPanel DRaid1[];
	SIIPanel DRaid10[];
	SIIPanel NewMember[];
	SIIPanel Rebuild[];
	SIIPanel oldCurrent[];

	/**
	 * Current is the page sequence the wizard is running now. The choosers replace it with one of
	 * the arrays above and restore oldCurrent when going back.
	 */
	SIIPanel Operation[][];
	SIIPanel Current[];

	int option;

    /**
     * One flag per option row, in row order. 0 greys the row out and blocks it, 1 enables it. A
     * row past the end of the array is treated as disabled when selected.
     */
    int enableCreate[];
    int enableDelete[];
    int enableModify[];

	/**
	 * Create operation chooser
	 *
	 */
	class CreateChooser extends SIIPanel {

		String header = ObjectFactory.getString("CREATE_OPERAION_MENU");

		DefaultTableModel model;

		int selindex = -1;
		int[] options = {0, 1, 2, 3};

		int rioType = 0;

        String[][] optiontable = new String[][] {{ObjectFactory.getString("CREATE_OPT_0")},
                                                 {ObjectFactory.getString("CREATE_OPT_1")},
                                                 {ObjectFactory.getString("CREATE_OPT_2")},
                                                 {ObjectFactory.getString("CREATE_OPT_3")}
                                                };

        JTable tlist = new TransferFocusTable(){
            // The table is set non-opaque in AddDetail, so its whole area is filled white here
            // before the rows are painted on top.
            public void paint(Graphics g){
                OptionListCellRenderer renderer = (OptionListCellRenderer) getColumn(header).getCellRenderer();
                Dimension d = getSize();
                g.setColor(Color.white);
                g.fillRect(0,0,d.width, d.height);
                super.paint(g);
            }

           // Only the row this chooser holds as selected is painted opaque. The other rows stay
           // transparent, so the white fill drawn in paint shows behind them.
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

        public CreateChooser(){
            // Cells are never editable, so clicking or typing in the list never starts an editor.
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
            // The model must be set before getColumn(header). The column is looked up by its
            // identifier, which is the header string given to the model. Removing the header
            // component does not remove the column.
            tlist.setModel(model);
            tlist.setTableHeader(null);
            tlist.getColumn(header).setCellRenderer(new OptionListCellRenderer());
            tlist.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
                     public void valueChanged(ListSelectionEvent e) {
                        selectedrow = tlist.getSelectedRow();
                        // A disabled row or an out-of-range row is never left selected: its
                        // selection is cleared at once and Next is disabled. The event raised
                        // again by clearSelection reads row -1 and ends in this same branch, so it
                        // does not loop.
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

		void resetParams() {
            // Selects the first row whose flag is exactly 1, which fires the listener and enables
            // Next. If no flag is 1, no row is selected and the state of Next is left as it was.
            for (int i=0; i<enableCreate.length; i++){
                if (enableCreate[i] == 1){
                    tlist.setRowSelectionInterval(i,i);
                    break;
        }
    }
}

		void doNext() {
            int index = tlist.getSelectedRow();
            // The row is checked against Operation.length before enableCreate is indexed below.
            if (index < 0 || index >= Operation.length){
                return;
            }
            if (enableCreate[index]==0){
                return;
			}
			// options maps row to rioType one to one, so row 2 gives rioType 2, option 4 and the
			// CRaid1NoDup page set. option and Current are always set together. A rioType outside
			// 0..3 leaves both unchanged but still calls SetNext.
			rioType = options[index];
			switch (rioType) {
            case 0:
                option = 2;
				Current = CRaid0;
				break;
            case 1:
                option = 3;
				Current = CRaid1Dup;
				break;
            case 2:
                option = 4;
				Current = CRaid1NoDup;
				break;
            case 3:
                option = 9;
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
			// Current must be put back to oldCurrent before SetBack runs.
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

                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
            }
        }

        /**
         * Greys out the options that are not enabled.
         */
        class OptionListCellRenderer extends DefaultTableCellRenderer {

            public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column){
                    

                    // On DefaultTableCellRenderer, setForeground sets the colour used for
                    // unselected cells, and that colour carries over to later calls. A row outside
                    // enableCreate, or with a flag other than 0 or 1, keeps whatever colour was
                    // set last. Selected rows use the table's selection colour instead.
                    if (row < enableCreate.length && enableCreate[row]==0) {
                        setForeground(Color.lightGray);
                    } else if(row < enableCreate.length && enableCreate[row]==1){
                        setForeground(Color.black);
                    }

                    // hasFocus is passed as false so that no cell ever draws a focus border.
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
		int[] options = {0, 1, 2};
		int rioType = 0;


        String[][] optiontable = new String[][] {{ObjectFactory.getString("DELETE_OPT_0")},
                                                 {ObjectFactory.getString("DELETE_OPT_1")},
                                                 {ObjectFactory.getString("DELETE_OPT_2")}
                                                };

        JTable tlist = new TransferFocusTable(){
            public void paint(Graphics g){
                OptionListCellRenderer renderer = (OptionListCellRenderer) getColumn(header).getCellRenderer();
                Dimension d = getSize();
                g.setColor(Color.white);
                g.fillRect(0,0,d.width, d.height);
                super.paint(g);
            }

            public java.awt.Component prepareRenderer(TableCellRenderer renderer,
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
            tlist.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
                     public void valueChanged(ListSelectionEvent e) {
                        selectedrow = tlist.getSelectedRow();
                        // Same rule as the create chooser: a disabled row is deselected at once
                        // and Next stays disabled.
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
            if (index < 0 || index >= Operation.length){
                return;
            }
            if (enableDelete[index]==0){
                return;
			}
			// Rows 0..2 map to option 5, 6 and 10 with DRaid0, DRaid1 and DRaid10. A value outside
			// that range leaves option and Current unchanged before SetNext.
			rioType = options[index];
			switch (rioType) {
            case 0:
                option = 5;
				Current = DRaid0;
				break;
            case 1:
                option = 6;
				Current = DRaid1;
				break;
            case 2:
                option = 10;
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

                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
            }
        }

        /**
         * Greys out the options that are not enabled.
         */
        class OptionListCellRenderer extends DefaultTableCellRenderer {

            public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column){
                    

                    // The unselected colour carries over between calls, so rows without a 0 or 1
                    // flag keep the last colour set.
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
		int[] options = {0, 1};

		int rioMod = 0;


        String[][] optiontable = new String[][] {{ObjectFactory.getString("MODIFY_OPT_0")},
                                                 {ObjectFactory.getString("MODIFY_OPT_1")}
                                                };

        JTable tlist = new TransferFocusTable(){
           public void paint(Graphics g){
             OptionListCellRenderer renderer = (OptionListCellRenderer) getColumn(header).getCellRenderer();
             Dimension d = getSize();
             g.setColor(Color.white);
             g.fillRect(0,0,d.width, d.height);
             super.paint(g);
           }

           public java.awt.Component prepareRenderer(TableCellRenderer renderer,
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
            // Here Cushion is removed before the list is built. The other choosers remove it after
            // the layout is done.
            ContentPanel.remove(Cushion);
            tlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            tlist.setShowGrid(false);
            tlist.setOpaque(false);
            tlist.setModel(model);
            tlist.getColumn(header).setCellRenderer(new OptionListCellRenderer());
            tlist.setTableHeader(null);
            tlist.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
                     public void valueChanged(ListSelectionEvent e) {
                         selectedrow = tlist.getSelectedRow();
                         // A disabled row is deselected at once and Next is disabled.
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
            if (index < 0 || index >= Operation.length){
               return;
            }
            if (enableModify[index]==0){
                return;
			}
			// Row 0 gives option 8 with the NewMember pages, and row 1 gives option 7 with the
			// Rebuild pages. The order of these codes runs opposite to the row order.
			rioMod = options[index];
			switch (rioMod) {
            case 0:
                option = 8;
				Current = NewMember;
				break;
            case 1:
                option = 7;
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

                new CSH.DisplayHelpFromSource(NorvaTecMain.mainHB);
            }
        }

        /**
         * Greys out the options that are not enabled.
         */
        class OptionListCellRenderer extends DefaultTableCellRenderer {

            public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column){
                                        

                    // The unselected colour carries over between calls, so rows without a 0 or 1
                    // flag keep the last colour set.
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
     * A table used as a single-column option list, where Tab leaves the table instead of moving
     * between cells.
     */
    class TransferFocusTable extends JTable{

        public TransferFocusTable(){

            // Tab moves the focus out of the table instead of to the next cell
            addKeyListener(new KeyAdapter(){
                 public void keyPressed(KeyEvent e) {
                                switch (e.getKeyCode()) {
                                case KeyEvent.VK_TAB:
                                    // The event is consumed so that JTable's own Tab key binding
                                    // does not also run after this listener.
                                    e.consume();
                                    TransferFocusTable.this.transferFocus();
                                    break;
                                }
                    }
            });


        }
    }

}
