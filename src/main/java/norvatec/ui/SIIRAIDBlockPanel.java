/*
 * Shows one RAID array, looked up by the inherited tag through ObjectFactory.QueryEntity, as a set
 * of tabs: a summary grid, a member table, a SMART and spare panel and, in debug runs, a hex grid
 * of identify data. The outer constructor builds the member and SMART panels, calls UpdateUI to
 * fill everything from the array, then calls jbInit to lay out the summary and add the tabs.
 * UpdateUI can run again later to re-read the array and push new values into each panel. Removing
 * a member, applying the spare setting and applying a rebuild rate all go through
 * Messenger.SetupHardware with a FirmwareHandler command code. The member tab starts the shared
 * MemberMonitor while it is visible and stops it when hidden.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import norvatec.cp.FirmwareHandler;
import norvatec.cp.SystemSetting;
import norvatec.entity.MemberMonitor;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.RioArrayBlockClass;
import norvatec.entity.RioArrayMemberClass;
import norvatec.mp.Messenger;

/**
 * Entity panel for one RAIDArraySet; every nested panel finds the same array again through the
 * outer tag on each read instead of keeping a reference to it.
 */
public class SIIRAIDBlockPanel extends SIIEntityPanel {

/**
 * Member tab: a table with one row per array member and a Remove button, with row selection
 * allowed only where removing a member leaves the set usable. Its rows stay empty until refresh
 * runs, which the outer UpdateUI does.
 */
class SIIRaidMemberPanel extends JPanel {
      /**
       * Snapshot of one member taken when refresh rebuilds the list; GetValue turns it into table
       * cells by column title.
       */
      class MemberInfo {
         int MemberIdx;
         String State;
         String RaidType;
         int    DevIdx;     // device location index
         int    RebuildPercent;
         /**
          * Copies the member's fields at construction, so later changes in the member object show
          * only after refresh builds new MemberInfo objects.
          */
         MemberInfo(RioArrayMemberClass m, String raidType) {
                MemberIdx = m.memIdx;
                DevIdx    = m.DevIdx;
                State     = m.GetMbrState();
                RebuildPercent = m.Percent;
                RaidType = raidType;
          }
          MemberInfo() {
          }

          /**
           * Localized channel prefix followed by the device index, for example the prefix then "3"
           * for DevIdx 3.
           */
          String GetDevIdx() {
          	return ObjectFactory.getString("RAID_SET_CHANNEL_NAME") +
          		Integer.toString(DevIdx);
          }

          /**
           * Case-insensitive search of the outer panel's header titles; -1 when no title matches.
           */
          private int GetIndex(String name) {
          	for (int i = 0; i < header.length; i++) {
          		if (header[i].equalsIgnoreCase(name))
          			return i;
          	}
          	return -1;
          }

          /**
           * Label depends on the RAID type: a stripe or mirror name plus the index, and for a
           * mirrored striped set the pair then the position in it, so MemberIdx 3 gives mirror
           * name, "1", stripe name, "1", and MemberIdx 2 gives mirror name, "1", stripe name, "0".
           * Any other type yields an empty string.
           */
          String GetMbrIdx() {
          	String mbrIdx = "";
          	if(RaidType.equals("Striped Set")) {
          		mbrIdx = ObjectFactory.getString("RAID_SET_STRIPE_NAME")+
          			Integer.toString(MemberIdx);
          	} else if(RaidType.equals("Mirrored Set")) {
          		mbrIdx = ObjectFactory.getString("RAID_SET_MIRROR_NAME")+
      				Integer.toString(MemberIdx);
          	} else if(RaidType.equals("Mirrored Striped Set")) {
          		mbrIdx = ObjectFactory.getString("RAID_SET_MIRROR_NAME")+
      				Integer.toString(MemberIdx/2)+
      				ObjectFactory.getString("RAID_SET_STRIPE_NAME")+
      				Integer.toString(MemberIdx%2);
          	}
          	return mbrIdx;
          }

          String GetState() {
          	return State;
          }

          /**
           * Builds a new bar component on every call; the table draws the returned object directly
           * through the ProgressPane renderer.
           */
          ProgressPane GetRate() {
          	ProgressPane bar = new ProgressPane();
          	bar.setValue(RebuildPercent);
          	return bar;
          }

          /**
           * The header's order fixes the mapping: title 0 is the member label, 1 the device, 2 the
           * state, 3 the rebuild bar. An unknown title returns null.
           */
          Object GetValue(String col) {
	          	int index = GetIndex(col);
	          	if (index < 0) {
	          		return null;
	          	}
	          	switch(index) {
		          	case 0 : return GetMbrIdx();
		          	case 1 : return GetDevIdx();
		          	case 2 : return GetState();
		          	case 3 : return GetRate();
	          	}
	          	return null;
          }
      } // end MemberInfo

      /**
       * Panel around a 0 to 100 progress bar that paints its percentage text; used as a cell
       * value, not as a child of any container here.
       */
      class ProgressPane extends JPanel {
      	  JProgressBar bar;

          ProgressPane() {
          	bar = new JProgressBar(0, 100);
          	this.setLayout(new BorderLayout());
          	bar.setStringPainted(true);
          	this.add(bar);
          }

          public void setValue(int val) {
          	bar.setValue(val);
          }
      }

      /**
       * Ordered member list; row i of the table is the i-th member added since the last clearAll.
       */
      class Members {
          private Vector data = new Vector();

          public void AddMbr(MemberInfo obj) {
              data.add(obj);
          }
          /**
           * Returns null past the end; a negative index is not checked here, and Vector.elementAt
           * throws for it.
           */
          public MemberInfo GetMbr(int i) {
          	  if (i >= data.size())
          	  	return null;
              return (MemberInfo)data.elementAt(i);
          }
          /**
           * Matches by the member's MemberIdx field, not by list position, removes the first match
           * and returns it, or null if none matches.
           */
          public MemberInfo RemoveMbr(int MbrIdx) {
              for (int i = 0; i < data.size(); i++) {
              	MemberInfo info = (MemberInfo)data.elementAt(i);
              	if (info.MemberIdx == MbrIdx) {
              		data.removeElement(info);
              		return info;
              	}
              }
              return null;
          }

          public void clearAll() {
              data.clear();
          }

          public int size() {
              return data.size();
          }
      }
      /**
       * Top half of the tab, holding the explanatory text above the table.
       */
      JPanel InfoPane = new JPanel(new BorderLayout());
      /**
       * Builds the model, selection listener, table and renderers first, then the layout, then the
       * visibility listeners; the Remove button's action is wired after the table exists because
       * doRemove reads its selection.
       */
      public SIIRaidMemberPanel() {
      	MbrInfo = new Members();
      	// Model reads MbrInfo live on every call, so refreshing MbrInfo changes what the table
      	// shows without building a new model.
      	tblModel = new AbstractTableModel() {
    		public boolean CellEditable(int row, int col) {
    			return false;
    		}
    		public int getColumnCount() {
      			return header.length;
      		}
      		public String getColumnName(int col) {
      			return header[col];
      		}
      		public int getRowCount() {
    			return MbrInfo.size();
    		}
    		// Uses the view column's title to pick the value, so the cell stays right even after
    		// the rebuild column is removed from the view for striped sets.
    		public Object getValueAt(int row, int col) {
    			MemberInfo info = MbrInfo.GetMbr(row);
    			if(info == null) {
    				return null;
    			}
    			return info.GetValue(MemberTable.getColumnName(col));
    		}
        };

        // A selected row enables Remove, and no selection disables it. The button is disabled
        // again after each removal attempt.
        selListener = new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				RemoveButton.setEnabled(MemberTable.getSelectedRow() >= 0);
			}
		};

		InfoPane.add(new JLabel(ObjectFactory.getString("RAIDMBR_COMMENT_TEXT")),
                        BorderLayout.CENTER);
        // When a column has no renderer of its own, the renderer is chosen by the runtime class of
        // the cell value rather than the column class, so a ProgressPane cell reaches the renderer
        // registered for ProgressPane below.
        MemberTable = new JTable(tblModel) {
		    public TableCellRenderer getCellRenderer(int row, int column) {
		          TableColumn tableColumn = getColumnModel().getColumn(column);
		          TableCellRenderer renderer = tableColumn.getCellRenderer();

		          if(renderer == null) {
		          	// The model keeps AbstractTableModel's column class, Object, which is used
		          	// only when the cell value is null.
		          	Class c = getColumnClass(column);
		          	Object o = getValueAt(row,column);
		          	if(o != null) {
		          		c = this.getValueAt(row, column).getClass();
		          	}
		          	renderer = this.getDefaultRenderer(c);

		          }
		          return renderer;
		      }
        };
        // Returns the cell value itself as the painted component; this relies on every
        // ProgressPane cell holding a ProgressPane built by GetRate.
        MemberTable.setDefaultRenderer(ProgressPane.class, new TableCellRenderer() {
				  public Component getTableCellRendererComponent(JTable table,
				      Object value, boolean isSelected, boolean hasFocus, int row, int column) {
				      return (ProgressPane)value;
				  }
				});

        MemberTable.setRowHeight(25);
        MemberTable.getColumnModel().getColumn(0).setPreferredWidth(80);
        MemberTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        MemberTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        TableCellRenderer render = new DefaultTableCellRenderer() {
	        /*
	         * Renders cells without the focus border.
	         */
	        public Component getTableCellRendererComponent(JTable table,
	        		Object value,
	        		boolean isSelected,
	        		boolean hasFocus,
	        		int row,
	        		int col) {
	            return super.getTableCellRendererComponent(table, value, isSelected, false, row, col);
	        }
	    };

        // The first three columns all report Object from the model, so this registers one renderer
        // for Object; String cells reach it because JTable falls back to the entry for a
        // superclass.
        for (int i = 0; i < 3; i++)
	        MemberTable.setDefaultRenderer(MemberTable.getColumnClass(i), render);

  	    RAIDArraySet array;
  	    array = (RAIDArraySet)ObjectFactory.QueryEntity(tag);
  	    // Striped sets carry no rebuild progress, so the fourth column is removed from the view
  	    // only; the model still reports four columns.
  	    if (array.getRaidType().equals("Striped Set")) {
		        MemberTable.removeColumn(
			          MemberTable.getColumnModel().getColumn(3));
	    }
        MemberPane.getViewport().add(MemberTable);

        // Two-row grid: the info text takes the top half and the table the bottom half.
        center.add(InfoPane);
        center.add(MemberPane);

        Box hbox = new Box(BoxLayout.X_AXIS);
        hbox.add(Box.createGlue());
        hbox.add(RemoveButton);

        south.add(hbox, BorderLayout.CENTER);

        RemoveButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doRemove();
            }
        });
        // Stays disabled until the selection listener sees a selected row.
        RemoveButton.setEnabled(false);

        setLayout(new BorderLayout());
        add(center, BorderLayout.CENTER);
        add(south, BorderLayout.SOUTH);

        // Starts the member monitor when this tab is shown and stops it when it is hidden.
        addComponentListener(new ComponentAdapter() {
			public void componentHidden(ComponentEvent e) {
				this_componentHidden(e);
			}

			public void componentShown(ComponentEvent e) {
				this_componentShown(e);
			}
		});
        // Any property change checks visibility again and starts or stops the monitor to match.
        addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				this_propertyChange(e);
			}
		});
      }

      /**
       * Reads row 0 for the RAID type; with no member loaded, rows cannot be selected. A mirrored
       * set with one member, or a mirrored striped set with two, cannot select rows and so cannot
       * reach Remove. Other types never allow selection.
       */
      private void checkEnableMemberTableSelection() {
      	MemberInfo info = MbrInfo.GetMbr(0);
      	int size = MbrInfo.size();
      	if (info == null) {
      		MemberTable.setRowSelectionAllowed(false);
      	} else if (info.RaidType.equals("Mirrored Set")) {
      		if(size == 1) {
          		MemberTable.setRowSelectionAllowed(false);
          		// Dropping the listener stops selection changes from enabling Remove.
          		MemberTable.getSelectionModel().removeListSelectionListener(selListener);
          	} else {
          		MemberTable.setRowSelectionAllowed(true);
          		// Removing before adding keeps a single registration of the listener however many
          		// times refresh runs.
          		MemberTable.getSelectionModel().removeListSelectionListener(selListener);
          		MemberTable.getSelectionModel().addListSelectionListener(selListener);
          	}
      	} else if (info.RaidType.equals("Mirrored Striped Set")) {
      		if(size == 2) {
          		MemberTable.setRowSelectionAllowed(false);
          		MemberTable.getSelectionModel().removeListSelectionListener(selListener);
          	} else {
          		MemberTable.setRowSelectionAllowed(true);
          		MemberTable.getSelectionModel().removeListSelectionListener(selListener);
          		MemberTable.getSelectionModel().addListSelectionListener(selListener);
          	}
      	} else {
      		MemberTable.setRowSelectionAllowed(false);
      	}
      }

      /**
       * Asks for confirmation, checks mirrored striped sets with validateRemove, drops the entry
       * from the local list, sends the remove command with the array tag as a Long and the member
       * index as a byte, then clears the selection and reloads.
       */
      private void doRemove() {
      	int opt = JOptionPane.showConfirmDialog(this,
                    ObjectFactory.getString("CONFIRM_REMOVE_DEVICE"),
                    ObjectFactory.getString("CONFIRM_MESSAGE_TITLE"),
                    JOptionPane.YES_NO_OPTION);
        if (opt != JOptionPane.YES_OPTION) {
            return;
        }
        // Remove is enabled only while a row is selected, so this row is expected to be zero or
        // more.
        int row = MemberTable.getSelectedRow();
        MemberInfo info = MbrInfo.GetMbr(row);

        //check if can remove disk
        if (info.RaidType.equals("Mirrored Striped Set")) {
        	if (!validateRemove(row)){
        		JOptionPane.showMessageDialog(this,
        				ObjectFactory.getString("RAIDMBR_REMOVE_ERROR_MESSAGE"),
        				ObjectFactory.getString("ERROR_MESSAGE_TITLE"),
        				JOptionPane.ERROR_MESSAGE);
        		// On a refused removal the selection is cleared and Remove disabled, leaving
        		// nothing sent to the hardware.
        		MemberTable.clearSelection();
        		RemoveButton.setEnabled(false);
        		return;
        	}
        }

        MbrInfo.RemoveMbr(row);
        Messenger messenger = ObjectFactory.GetMessenger();
        messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_REMOVE_MEMBER, new Object[] { new Long (tag),
            new Byte ((byte)info.MemberIdx)});
        MemberTable.clearSelection();
        RemoveButton.setEnabled(false);
        // Clears and reloads the members from the array, so the table shows what the array reports
        // after the command.
        refresh();
      }

      /**
       * Rebuilds the whole member list from the array block each time, remembering the old row
       * count to decide whether the table must be told of a change.
       */
      public void refresh() {
      	int rows = MbrInfo.size();
      	MbrInfo.clearAll();

      	RAIDArraySet array;
      	array = (RAIDArraySet)ObjectFactory.QueryEntity(tag);
      	RioArrayBlockClass block = array.getArrayBlock();
      	RioArrayMemberClass[] m = block.members;

      	// A block with no members array leaves the table empty, and the selection check below then
      	// allows no selection.
      	if(m != null)
	      	for(int i=0;i<m.length;i++) {
	      		MbrInfo.AddMbr(new MemberInfo(m[i], array.getRaidType()));
	      	}
      	// Selection rules depend on the reloaded type and count, so they are set again after every
      	// reload.
      	checkEnableMemberTableSelection();
      	// A change in the number of members is told to the table, so its rows and selection follow.
      	if (MbrInfo.size() != rows)
      		tblModel.fireTableDataChanged();
      	// With an unchanged count no model event fires, and a repaint alone shows new values
      	// because getValueAt reads MbrInfo each time; for example 2 members before and 2 after
      	// redraws only.
      	MemberTable.invalidate();
        MemberTable.repaint(0);
      }

      /**
       * Starts the shared monitor only if it is not already running, so repeated show events do
       * not start it twice.
       */
      private void startTimer() {
        if (!MemberMonitor.getInstance().isRunning())
 			    MemberMonitor.getInstance().start();
      }

      /**
       * Returns without touching the monitor when it is not initialized, and stops it only while
       * it is running.
       */
      private void stopTimer() {
      	if (!MemberMonitor.IsInitialized)
      		return;
      	if(MemberMonitor.getInstance().isRunning())
      		MemberMonitor.getInstance().stop();
      }

      private void this_componentHidden(ComponentEvent e) {
          stopTimer();
      }

      private void this_componentShown(ComponentEvent e) {
          startTimer();
      }

      private void this_propertyChange(PropertyChangeEvent e) {
          if (isVisible())
              startTimer();
          else
              stopTimer();
      }

      // Removal is allowed only if the remaining members still cover both stripe positions.
      private boolean validateRemove(int row) {
    	  // Example with members 0, 1, 2 and 3: removing row 1 leaves 0, 2 and 3; the first gives
    	  // position 0, 2 matches it and 3 differs, so the result is true. Leaving only 0 and 2
    	  // gives false.
    	  boolean result = false;
    	  int stripeIndex = -1;
    	  for(int i=0; i<MbrInfo.size(); i++) {
    		  // The row being removed is left out, so only the members that remain are checked.
    		  if (i == row)
    			  continue;
    		  if(stripeIndex == -1) {
    			  stripeIndex = (MbrInfo.GetMbr(i).MemberIdx)%2;
    		  } else if (stripeIndex != MbrInfo.GetMbr(i).MemberIdx%2){
    			  result = true;
    			  break;
    		  }
    	  }
    	  return result;
      }

      /**
       * Fields are initialized before the constructor body runs, so the constructor can add these
       * panels and the button straight away.
       */
      JPanel center = new JPanel(new GridLayout(2,1));
      Members MbrInfo;
      JTable MemberTable;
      JScrollPane MemberPane = new JScrollPane();
      JPanel south = new JPanel(new BorderLayout());
      JButton RemoveButton = new JButton(
              ObjectFactory.getString("RAIDMBR_REMOVE_BUTTON_TITLE"));

      ListSelectionListener selListener;
      /**
       * Localized column titles; GetIndex matches against these, so their order fixes which getter
       * GetValue calls for each column.
       */
      String[] header = new String[] {
              ObjectFactory.getString("RAIDMBR_MBRIDX_TITLE"),
              ObjectFactory.getString("RAIDMBR_DEVLOC_TITLE"),
              ObjectFactory.getString("RAIDMBR_STATE_TITLE"),
              ObjectFactory.getString("RAIDMBR_REBUILD_TITLE")
          };
      AbstractTableModel tblModel;
      }

    /**
     * SMART tab: shows support, enabled and status text for the array and a pair of radio buttons
     * for spare rebuild that are sent to the hardware when Apply is pressed.
     */
    class SmartPanel extends JPanel {
        public SmartPanel() {
            pane1 = new JPanel();
            pane3 = new JPanel();
            pane4 = new JPanel();
            SmartSupport = new JLabel();
            SmartEnabled = new JLabel();
            SmartStatus = new JLabel();
            ApplyButton = new JButton(
                    ObjectFactory.getString("RAIDSMART_APPLY_BUTTON_TITLE"));
            SpareEnabled = new JRadioButton(
                    ObjectFactory.getString("DEVICE_SMART_CACHE_ENABLE"));
            SpareDisabled = new JRadioButton(
                    ObjectFactory.getString("DEVICE_SMART_CACHE_DISABLE"));

            // Runs before layout, which works because every label and radio button is created just
            // above and the borders are field initializers.
            refresh();

            setLayout(new BorderLayout());
            Box mainbox = new Box(BoxLayout.Y_AXIS);

            pane1.setBorder(titled1);
            pane3.setBorder(titled3);

            Box hbox1 = new Box(BoxLayout.X_AXIS);
            JPanel temp1 = new JPanel();
            hbox1.add(temp1);
            hbox1.add(Box.createHorizontalStrut(50));
            temp1.setLayout(new GridLayout(3,2));

            temp1.add(new JLabel(ObjectFactory.getString(
                    "RAIDSMART_SMART_SUPPORT_LABEL_TITLE")));
            temp1.add(SmartSupport);

            temp1.add(new JLabel(ObjectFactory.getString(
                    "RAIDSMART_SMART_ENABLED_LABEL_TITLE")));
            temp1.add(SmartEnabled);

            temp1.add(new JLabel(ObjectFactory.getString(
                    "RAIDSMART_SMART_STATUS_LABEL_TITLE")));
            temp1.add(SmartStatus);
            pane1.setLayout(new BorderLayout());
            pane1.add(hbox1, BorderLayout.CENTER);
            
            pane3.setLayout(new BorderLayout());
            pane3.add(new JLabel(ObjectFactory.getString("RAIDSMART_SPARE_COMMENT_TEXT")),
                    BorderLayout.NORTH);
            ButtonGroup grp = new ButtonGroup();
            grp.add(SpareEnabled);
            grp.add(SpareDisabled);
            JPanel tmp3 = new JPanel();
            tmp3.setLayout(new GridLayout(2,1));
            tmp3.add(SpareEnabled);
            tmp3.add(SpareDisabled);

            pane3.add(tmp3, BorderLayout.CENTER);

            pane4.setLayout(new BorderLayout());
            Box hbox4 = new Box(BoxLayout.X_AXIS);
            hbox4.add(Box.createGlue());
            hbox4.add(ApplyButton);
            pane4.add(hbox4, BorderLayout.CENTER);

            mainbox.add(pane1);
            mainbox.add(pane3);
            mainbox.add(pane4);
            add(mainbox, BorderLayout.CENTER);

            // Clicking either radio button enables Apply, even when the clicked choice matches the
            // current setting.
            SpareDisabled.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ApplyButton.setEnabled(true);
                }
            });
            SpareEnabled.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    ApplyButton.setEnabled(true);
                }
            });
            ApplyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    doApply();
                }
            });
            ApplyButton.setEnabled(false);
        }

        /**
         * Sends the spare setting with the component tag as a Long and a byte of 1 for enabled or
         * 0 for disabled, then disables Apply until the next choice.
         */
        void doApply()  {
              Messenger messenger = ObjectFactory.GetMessenger();
              messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_MINIPORT_ENABLE_SPARE,
                       new Object[] {new Long (getComponentTag()),
                      new Byte ((byte) (SpareEnabled.isSelected() ? 1 : 0))});
              ApplyButton.setEnabled(false);
        }

        /**
         * Sets the radio buttons to the array's current value, replacing any choice not yet
         * applied; Apply keeps its enabled state.
         */
        void refresh() {
            RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);
            SmartSupport.setText(array.GetSmartSupport());
            SmartEnabled.setText(array.GetSmartEnable());
            SmartStatus.setText(array.GetSmartStatus());
            boolean enabled = array.getSpareEnable();
            SpareEnabled.setSelected(enabled);
            SpareDisabled.setSelected(!enabled);
        }

        JLabel SmartSupport;
        JLabel SmartEnabled;
        JLabel SmartStatus;
        JRadioButton SpareEnabled;
        JRadioButton SpareDisabled;
        JButton ApplyButton;
        private JPanel pane1, pane3, pane4;

        private TitledBorder titled1 =  new TitledBorder(ObjectFactory.getString("RAIDSMART_SMARTINFO_GRPBOX_TITLE"));
        private TitledBorder titled3 =  new TitledBorder(ObjectFactory.getString("RAIDSMART_SPARE_REBUILD_GRPBOX_TITLE"));

    }

    /**
     * Debug tab: a 16 by 16 grid of hex values from the identify data, with a fixed left column of
     * row offsets that stays in place while the grid scrolls sideways.
     */
    class IdentifyDataPanel extends JPanel {
        public IdentifyDataPanel () {
            // Fills id from IdentifyData, which UpdateUI has set before this panel is built.
            refresh();
            for (int i = 0; i < 16; i++) {
                // Row labels and column titles, for example i = 10 gives "[000A]" and "+A".
                base[i] = "[" + AlignHex(Integer.toHexString(i).toUpperCase()) + "]";
                header2[i] = "+" + Integer.toHexString(i).toUpperCase();
            }
            setLayout(new BorderLayout());
            AbstractTableModel fixedModel = new AbstractTableModel() {
                public boolean CellEditable(int row, int col)  {
                    return false;
                }
                public int getColumnCount() { return 1;}
                public int getRowCount() {return 16;}
                public Object getValueAt(int row, int col) {
                    // Offset of each row's first value, for example row 3 gives 48, shown as
                    // "0030".
                    return AlignHex(Integer.toHexString(row * 16).toUpperCase());
                }
                public String getColumnName(int col) {
                   return ObjectFactory.getString("IDENTIFY_DATA");
                }
            };
            AbstractTableModel model = new AbstractTableModel() {
                public boolean CellEditable(int row, int col)  {
                    return false;
                }
                public int getColumnCount() { return 16;}
                public int getRowCount() {return 16;}
                public Object getValueAt(int row, int col) {
                    return id[row][col];
                }
                public String getColumnName(int col) {
                    return header2[col];
                }
            };
            data = new JTable(model);
            data.setShowHorizontalLines(true);
            data.setShowVerticalLines(true);
            data.setRowSelectionAllowed(true);
            data.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            data.getTableHeader().setResizingAllowed(false);
            // Shared helper from the wizard dialog applies its single-selection colours to the
            // grid.
            SIIWizardDialog.setSingleSelectionColor(data);

            Font ft = data.getFont();
            FontMetrics m = data.getFontMetrics(ft);
            Enumeration header = data.getTableHeader().getColumnModel().getColumns();
            while (header.hasMoreElements()) {
                TableColumn col = (TableColumn)header.nextElement();
                col.setPreferredWidth(m.stringWidth("MMMM"));
            }

            Enumeration dcol = data.getColumnModel().getColumns();
            while (dcol.hasMoreElements()) {
                TableColumn d = (TableColumn)dcol.nextElement();
                d.sizeWidthToFit();
            }

            fixedTable = new JTable(fixedModel);
            fixedTable.setShowHorizontalLines(true);
            fixedTable.setShowVerticalLines(true);
            fixedTable.setEnabled(false);
            fixedTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
            fixedTable.getTableHeader().setResizingAllowed(false);
            ft = fixedTable.getFont();
            m = fixedTable.getFontMetrics(ft);
            fixedTable.getTableHeader().getColumnModel().getColumn(0).setPreferredWidth(m.stringWidth("MMMMM"));
            fixedTable.getColumnModel().getColumn(0).sizeWidthToFit();

            // The data grid scrolls; the offset table sits in the row header viewport and its
            // header in the upper-left corner, so both stay fixed.
            pane1 = new JScrollPane(data);
            pane1.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
            JViewport viewport = new JViewport();
            viewport.setView(fixedTable);
            viewport.setPreferredSize(fixedTable.getPreferredSize());
            pane1.setRowHeaderView(viewport);
            pane1.setCorner(JScrollPane.UPPER_LEFT_CORNER, fixedTable.getTableHeader());
            add(pane1, BorderLayout.CENTER);
        }

        /**
         * Reads the identify data 16 values at a time into one grid row each, for example j = 32
         * fills row 2; values become 4-digit hex, so 0x1F shows as "001F". The length must be a
         * multiple of 16 and at most 256 to stay inside the arrays, and null data leaves the grid
         * as it was.
         */
        void refresh() {
            if (IdentifyData == null)
                return;
            for (int j = 0; j < IdentifyData.length; j += 16) {
                for (int  k = 0; k < 16; k++)
                    id[j / 16][k] = AlignHex(Integer.toHexString(IdentifyData[j+k]).toUpperCase());
            }
        }
        private JTable data;
        private JTable fixedTable;
        private JScrollPane pane1;
        String id[][] =  new String[16][16];
        String[] base = new String[16];
        String[] header1 = new String[] {ObjectFactory.getString("DEVICE_IDENTIFY_TABLE_HEADER")};
        String[] header2 = new String[16];
    }
    /**
     * Rebuild-rate control: a 0 to 100 slider that snaps to steps of 5 and an Apply button that
     * sends the chosen rate.
     */
    class RebuildRatePanel extends JPanel {
		public RebuildRatePanel() {
             sliderRate.setOrientation(JSlider.HORIZONTAL);
             sliderRate.setPaintTicks(true);
             sliderRate.setMajorTickSpacing(10);
             sliderRate.setMinorTickSpacing(5);
             sliderRate.setPaintLabels(false);
             sliderRate.setSnapToTicks(true);
             // Apply becomes enabled once the slider differs from the array's stored rate and
             // stays enabled until pressed, even if the slider returns to the stored value.
             sliderRate.addChangeListener(new ChangeListener() {
                 public void stateChanged(ChangeEvent e) {
                     RAIDArraySet array;
                     array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);
                     if (sliderRate.getValue() != array.getRebuildRate())
                            btnApply.setEnabled(true);
                 }
             });
             // On Linux the slider is disabled, so the rate can only be shown.
             if (SystemSetting.LinuxOS)
                sliderRate.setEnabled(false);
             Box hbox = new Box(BoxLayout.X_AXIS);
             hbox.add(new JLabel(ObjectFactory.getString("SET_REBUILD_RATE_LOW_LABEL")));
             hbox.add(sliderRate);
             hbox.add(new JLabel(ObjectFactory.getString("SET_REBUILD_RATE_HIGH_LABEL")));

             btnApply = new JButton(ObjectFactory.getString("RAIDSET_APPLY_BUTTON_TITLE"));
             btnApply.setEnabled(false);
             btnApply.addActionListener(new ActionListener() {
                 public void actionPerformed(ActionEvent e) {
                     RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);
                     Messenger messenger = ObjectFactory.GetMessenger();
                 	 // Sends the rate as a byte, which holds 0 to 100, together with the array
                 	 // object.
                 	 messenger.SetupHardware(FirmwareHandler.IOCTL_CMD_RIO_REBUILD_RATE,
                              new Object[]{ new Byte ((byte) sliderRate.getValue()), array });
                     btnApply.setEnabled(false);
                 }
             });
             Box vbox = new Box(BoxLayout.Y_AXIS);
             vbox.add(hbox);
             vbox.add(btnApply);
             this.add(vbox);
		}
		/**
		 * Setting the array's own rate fires the change listener, but the values then match, so
		 * Apply is not enabled.
		 */
		public void setRate(int rate) {
			this.sliderRate.setValue(rate);
		}
		private JSlider sliderRate = new JSlider(0, 100);
		private JButton btnApply;
	}

    /**
     * The superclass receives the array's name and tag first, since the member and SMART panels
     * query the array by tag while being built. UpdateUI runs before jbInit, while pnlRate and
     * Identify are still null, so the first pass fills only the labels and these two panels.
     */
    public SIIRAIDBlockPanel(RAIDArraySet array) {
        super(array.GetName(), array.GetTag());
        StateLabel = new JLabel();
        MembersLabel = new JLabel();
        LocationLabel = new JLabel();
        MetaVerLabel = new JLabel();
        CapacityLabel = new JLabel();
        lblStripeSize = new JLabel();
        Members = new SIIRaidMemberPanel();
        Smart = new SmartPanel();
        UpdateUI();
        try {
            // A failure while building the layout is only printed, leaving the panel partly built.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Refreshes only when handed this same panel object; any other object is ignored.
     */
    public void AddDevice(Object obj) {
        if (obj != this)
            return;
        UpdateUI();
    }

    void AddOtherTabs() {
        Identify = new IdentifyDataPanel();
        add(Identify, ObjectFactory.getString("DEVICE_IDENTIFY_TAB_TITLE"));
    }

    /**
     * Left-pads to four hex digits, for example "1F" gives "001F"; a string of four or more digits
     * is returned unchanged.
     */
    private String AlignHex(String val) {
        String hex = "";
        for (int i = val.length(); i < 4; i++)
            hex += "0";
        return hex + val;
    }

    /**
     * Does nothing when the array can no longer be found by tag.
     */
    public void RemoveDevice() {
        RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);
        if (array != null)
            DeleteRAIDBlockPane(array);
    }

    /**
     * Re-reads the array and pushes its values to the summary labels, the rebuild slider if it
     * exists, the member table and the SMART panel. The identify grid is refreshed only when its
     * tab exists in a debug run.
     */
    public void UpdateUI() {
        RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);
        TypeLabel.setText(array.getRaidType());
        StateLabel.setText(array.getState());
        MembersLabel.setText(array.getMemberCount());
        LocationLabel.setText(array.getLocation());
        MetaVerLabel.setText(array.getMetaVer());
        CapacityLabel.setText(array.getCapacity());
        if (this.pnlRate != null) {
        	this.pnlRate.setRate(array.getRebuildRate());
        }
        // Stored here because the identify panel reads this field when it is built or refreshed.
        IdentifyData = array.getIdentify().IdentifyData;
        Members.refresh();
        Smart.refresh();
        if (Identify != null && SystemSetting.RunAsDebug)
            Identify.refresh();
    }

    /**
     * Builds the summary grid from the array block's type: types 1 and 3 get seven rows (six
     * common rows plus stripe size), type 2 gets six. Types 2 and 3 also get the rebuild-rate
     * panel beneath the grid.
     */
    private void jbInit () throws Exception {
        ContentPanel.setBorder(new TitledBorder(""));
        ContentPanel.setLayout(new BorderLayout());

        Box hbox = new Box(BoxLayout.X_AXIS);

        RAIDArraySet array = (RAIDArraySet) ObjectFactory.QueryEntity(tag);
        RioArrayBlockClass rb = array.getArrayBlock();
        JPanel tmp = null;

        switch(rb.arrayType){
        case 1:
        case 3:
        	tmp = new JPanel(new GridLayout(7,2));
            break;
        case 2:
        	tmp = new JPanel(new GridLayout(6,2));
            break;
        }
        tmp.add(new JLabel(ObjectFactory.getString("RAIDSET_TYPE_LABEL_TITLE")));
        tmp.add(TypeLabel);
        tmp.add(new JLabel(ObjectFactory.getString("RAIDSET_STATE_LABEL_TITLE")));
  		tmp.add(StateLabel);
        tmp.add(new JLabel(ObjectFactory.getString("RAIDSET_MBRS_LABEL_TITLE")));
  		tmp.add(MembersLabel);
        tmp.add(new JLabel(ObjectFactory.getString("RAIDSET_LOC_LABEL_TITLE")));
  		tmp.add(LocationLabel);
        tmp.add(new JLabel(ObjectFactory.getString("RAIDSET_METAVER_LABEL_TITLE")));
  		tmp.add(MetaVerLabel);
        tmp.add(new JLabel(ObjectFactory.getString("RAIDSET_CAPACITY_LABEL_TITLE")));
  		tmp.add(CapacityLabel);

  		JLabel titleStripeSize = new JLabel();
  		JLabel titleRebuildRate = new JLabel();

        // Type 3 adds the stripe size rows and then falls through to type 2's break, so it ends up
        // like type 1 here.
        switch(rb.arrayType){
        case 1:
        	titleStripeSize.setText(ObjectFactory.getString("RAIDSET_STRIPSIE_TITLE"));
        	lblStripeSize.setText(rb.stripeSize + " " +
        			ObjectFactory.getString("RAIDSET_STRIPSIE_UNITNAME"));
        	tmp.add(titleStripeSize);
        	tmp.add(lblStripeSize);
            break;
        case 3:
        	titleStripeSize.setText(ObjectFactory.getString("RAIDSET_STRIPSIE_TITLE"));
        	lblStripeSize.setText(rb.stripeSize + " " +
        			ObjectFactory.getString("RAIDSET_STRIPSIE_UNITNAME"));
        	tmp.add(titleStripeSize);
        	tmp.add(lblStripeSize);
        case 2:
            break;
        }
        hbox.add(tmp);
        // Fixed spacer to the right of the grid inside the summary box.
        hbox.add(Box.createHorizontalStrut(150));
        ContentPanel.add(hbox, BorderLayout.CENTER);

        // The rebuild panel starts at the array's current rate, which UpdateUI could not set
        // during construction because pnlRate did not exist yet.
        if (rb.arrayType == 2 || rb.arrayType == 3) {
        	pnlRate = new RebuildRatePanel();
	    	titleRebuildRate.setText(ObjectFactory.getString("RAIDSET_REBUILDRATE_TITLE"));
	        pnlRate.setRate(array.getRebuildRate());
	    	JPanel tmpRate = new JPanel(new BorderLayout());
	    	tmpRate.add(titleRebuildRate, BorderLayout.NORTH);
	    	tmpRate.add(pnlRate, BorderLayout.CENTER);
	    	ContentPanel.add(tmpRate, BorderLayout.SOUTH);
        }

        add(Members, ObjectFactory.getString("RAIDMBR_TAB_TITLE"));
        add(Smart, ObjectFactory.getString("DEVICE_SMART_TAB_TITLE"));

        // The identify tab exists only in debug runs, matching the check in UpdateUI.
        if (SystemSetting.RunAsDebug)
            AddOtherTabs();
    }

    /**
     * Raw identify values from the array, set by UpdateUI and read by the identify panel.
     */
    private int[] IdentifyData;
    IdentifyDataPanel Identify;
    SIIRaidMemberPanel Members;
    SmartPanel Smart;

    private JLabel TypeLabel = new JLabel();
    private JLabel StateLabel;
    private JLabel MembersLabel;
    private JLabel LocationLabel;

    private JLabel MetaVerLabel;
    private JLabel CapacityLabel;
    private JLabel lblStripeSize;

    /**
     * Stays null for array types without a rebuild rate, which UpdateUI checks before setting the
     * rate.
     */
    private RebuildRatePanel pnlRate;
}
