/*
 * Queries an enclosure processor through FirmwareHandler and shows its configuration, usage
 * counters and per-element status in a fixed-layout frame. The constructor builds the widgets in
 * jbInit and then fills them in SetParams. That order matters because SetParams casts the list's
 * model to the DefaultListModel that jbInit installs. SetParams reuses one 512-byte buffer for
 * every request: its first bytes carry the address and command, and the reply is read back from
 * the same array. The OK and Cancel buttons both just dispose the frame.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;

import norvatec.cp.FirmwareHandler;

public class SIIEnclosureFrame extends JFrame {
  /**
   * Root panel with a null layout, so every child placed on it needs explicit bounds from jbInit.
   */
  JPanel jPanel1 = new JPanel();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JLabel jLabel3 = new JLabel();
  JLabel jLabel4 = new JLabel();
  JLabel jLabel5 = new JLabel();
  JLabel jLabel6 = new JLabel();
  JLabel jLabel7 = new JLabel();
  /**
   * Value labels ending in V sit beside the caption label with the same number and are filled by
   * SetParams.
   */
  JLabel jLabel1V = new JLabel();
  JLabel jLabel2V = new JLabel();
  JLabel jLabel3V = new JLabel();
  JLabel jLabel4V = new JLabel();
  JLabel jLabel5V = new JLabel();
  JLabel jLabel6V = new JLabel();
  JLabel jLabel7V = new JLabel();
  /**
   * Nested null-layout panel framed by titledBorder1 that holds the two usage-statistics rows.
   */
  JPanel jPanel2 = new JPanel();
  TitledBorder titledBorder1;
  JLabel jLabel8 = new JLabel();
  JLabel jLabel8V = new JLabel();
  JLabel jLabel9 = new JLabel();
  JLabel jLabel9V = new JLabel();
  JLabel jLabel10 = new JLabel();
  JLabel jLabel10V = new JLabel();
  JLabel jLabel11 = new JLabel();
  /**
   * Enclosure status list; jbInit swaps in a DefaultListModel, which SetParams relies on when it
   * casts the model.
   */
  JList jList1 = new JList();
  JButton jButton1 = new JButton();
  JButton jButton2 = new JButton();

  /**
   * Wraps jList1 so long status lists scroll; jbInit adds the scroll pane, not the list, to
   * jPanel1.
   */
  JScrollPane     scrollPane = new JScrollPane(jList1);
  
  // SEP's SCSI address
  class SepAddress
  {
    /**
     * Passed as the port argument of SendPassThruCommand rather than inside the request buffer.
     */
    byte portId;
    /**
     * pathId, targetId and lunId are copied into bytes 0 to 2 of every request buffer.
     */
    byte pathId;
    byte targetId;
    byte lunId;
  }
  /**
   * Filled by SetParams from GetSEPAddress; it keeps zeros if that call returns 0.
   */
  SepAddress sepAddress;
  
  public SIIEnclosureFrame()
  {
    // Created before jbInit and SetParams so SetParams can store the address into it.
    sepAddress = new SepAddress();
    try
    {
      // Must precede SetParams, which casts jList1's model to the DefaultListModel set here.
      jbInit();
      SetParams();
    }
    catch(Exception e)
    {
      // Exceptions are only printed, so the frame is still constructed; if jbInit throws,
      // SetParams never runs and the value labels stay blank.
      e.printStackTrace();
    }
  }

  /**
   * Runs the queries as a chain. A failed step leaves its counts and counters at their zero
   * defaults, so the labels still show 0 and "No", and the list may hold only separators. Without
   * the enclosure status the list stays empty.
   */
  void SetParams()
  {
    // Receives the four address bytes in the order port, path, target, LUN.
    byte [] addrData=new byte[4];
    // Shared request/reply buffer; each step rewrites only bytes 0 to 4, so bytes past a reply's
    // end keep whatever an earlier step left there.
    byte [] ioData = new byte[512];
    // Unsigned copy of the status reply, so values 0x80 to 0xFF compare as positive numbers in the
    // switches below.
    char [] StatusData = new char[512];
    char [] StatisticsData = new char[8];
    
    int NumOfFans;
    int NumOfPwrSupplies;
    int NumOfDevSlots;
    int NumOfTempSensors;
    int NumOfVendorSpecificBytes;
    byte DoorLockInstalled, SpeakersInstalled;
    int i;
    
    //Initialize Variables
    NumOfFans                 = 0;
    NumOfPwrSupplies          = 0;
    NumOfDevSlots             = 0;
    NumOfTempSensors          = 0;
    NumOfVendorSpecificBytes  = 0;
    
    DoorLockInstalled         = 0;
    SpeakersInstalled = 0;
    
    int TotalPowerOnMins = 0;
    int TotalPowerOnCycles = 0;
    boolean StatusRead = false;
    String listItem;
   
    //1. Get the SEP's SCSI address
    if(FirmwareHandler.GetSEPAddress(0,addrData)!=0)
    {
      //1.a: Update SCSI address
      sepAddress.portId   = addrData[0];
      sepAddress.pathId   = addrData[1];
      sepAddress.targetId = addrData[2];
      sepAddress.lunId    = addrData[3];

      //2. Invoke Inquiry: to determine if this is a SCSI Processor..
      ioData[0] = sepAddress.pathId;
      ioData[1] = sepAddress.targetId;
      ioData[2] = sepAddress.lunId;
      ioData[3] = (byte)0x12;   //Inquiry CDB OpCode
      // The code reads the reply from ioData starting at index 0, so the next byte read is the
      // first byte of the inquiry data.
      if(FirmwareHandler.SendPassThruCommand(sepAddress.portId,512,ioData)!=0)
      {
        //2.a: If this is a SCSI Processor..
        int deviceType = (int)ioData[0];
        // The low five bits hold the peripheral device type; for example, a first byte of 0x23
        // masks to 3 and is accepted.
        deviceType = deviceType & 0x1f;
        if(deviceType==3)
        {
          //3. Invoke Configuration: to determine the number of supported statistical info
          ioData[0] = sepAddress.pathId;
          ioData[1] = sepAddress.targetId;
          ioData[2] = sepAddress.lunId;
          ioData[3] = (byte)0x3c;   //Read Buffer CDB OpCode
          ioData[4] = (byte)0;      //Configuration page
          // Requests 128 bytes; only bytes 0 to 5 and byte 63 are read back.
          if(FirmwareHandler.SendPassThruCommand(sepAddress.portId,128,ioData)!=0)
          {
            //3.a. Obtain the number of statistical info available
            //3.a.1 Enclosure Descriptor
            NumOfFans                = (int)ioData[0];
            NumOfPwrSupplies         = (int)ioData[1];
            NumOfDevSlots            = (int)ioData[2];
            DoorLockInstalled        = ioData[3];
            NumOfTempSensors         = (int)ioData[4];
            SpeakersInstalled        = ioData[5];
            NumOfVendorSpecificBytes = (int)ioData[63];
          }
          
          //4. Get the Enclosure Status
          ioData[0] = sepAddress.pathId;
          ioData[1] = sepAddress.targetId;
          ioData[2] = sepAddress.lunId;
          ioData[3] = (byte)0x3c;   //Read Buffer CDB OpCode
          ioData[4] = (byte)1;      //Enclosure Status 
          // Asks for one status byte per fan, supply, slot and sensor plus 5 more; 2 fans, 2
          // supplies, 4 slots and 3 sensors give 16 bytes. If the configuration step failed, all
          // counts are 0 and the length is 5.
          int StatusLength = NumOfFans + NumOfPwrSupplies 
                       + NumOfDevSlots + NumOfTempSensors + 5;
          if(FirmwareHandler.SendPassThruCommand(sepAddress.portId,StatusLength,ioData)!=0)
          {
            // The whole buffer is copied, not just StatusLength bytes; the display code reads only
            // as far as the counts reach.
            for(i=0;i<512;i++)  //Copy the ioData into the StatusData..
              StatusData[i] = (char)(ioData[i] & 0xff);
            StatusRead = true;
          }
          
          //5. Get the Usage statistics
          ioData[0] = sepAddress.pathId;
          ioData[1] = sepAddress.targetId;
          ioData[2] = sepAddress.lunId;
          ioData[3] = (byte)0x3c;   //Read Buffer CDB OpCode
          ioData[4] = (byte)2;      //Usage Statistics
          // Eight bytes: power-on minutes in bytes 0 to 3 and power-on cycles in bytes 4 to 7.
          if(FirmwareHandler.SendPassThruCommand(sepAddress.portId,8,ioData)!=0)
          {
            for(i=0;i<8;i++)  //Copy the ioData into the StatisticsData..
              StatisticsData[i] = (char)(ioData[i] & 0xff);
            
            // Assembled most significant byte first: bytes 00 00 01 2C give (1 << 8) + 0x2C = 300.
            // A leading byte of 0x80 or more makes the int negative.
            TotalPowerOnMins = (int)StatisticsData[0];
            TotalPowerOnMins = (TotalPowerOnMins << 8) + StatisticsData[1];
            TotalPowerOnMins = (TotalPowerOnMins << 8) + StatisticsData[2];
            TotalPowerOnMins = (TotalPowerOnMins << 8) + StatisticsData[3];
            
            TotalPowerOnCycles = (int)StatisticsData[4];
            TotalPowerOnCycles = (TotalPowerOnCycles << 8) + StatisticsData[5];
            TotalPowerOnCycles = (TotalPowerOnCycles << 8) + StatisticsData[6];
            TotalPowerOnCycles = (TotalPowerOnCycles << 8) + StatisticsData[7];
          }
        }
      }
    }
    else
    {
      // Runs only when GetSEPAddress returns 0; when a later step fails, nothing is printed.
      System.out.println("SIIEnclosureFrame -- No SCSI Processor!!\n");
    }
    
    //Now display the statistical information...
    jLabel1V.setText(Integer.toString(NumOfFans));
    jLabel2V.setText(Integer.toString(NumOfPwrSupplies));
    jLabel3V.setText(Integer.toString(NumOfDevSlots));
    jLabel4V.setText(Integer.toString(NumOfTempSensors));
    jLabel5V.setText(Integer.toString(NumOfVendorSpecificBytes));

    // Any nonzero byte counts as installed.
    if(DoorLockInstalled==0)
      jLabel6V.setText("No");
    else
      jLabel6V.setText("Yes");

    if(SpeakersInstalled==0)
      jLabel7V.setText("No");
    else
      jLabel7V.setText("Yes");

    jLabel8V.setText(Integer.toString(TotalPowerOnMins));
    jLabel9V.setText(Integer.toString(TotalPowerOnCycles));
    jLabel10V.setText("Test10");
    
    //******************************Display the Enclosure Status in the List Box....

    ((DefaultListModel)jList1.getModel()).clear();
    if (!StatusRead)
      return;
    // Walks StatusData in reply order: one byte per fan, then per power supply, then per device
    // slot, then door lock and ambient temperature, then one per temperature sensor.
    int idxStatus = 0;
  
    //Fans
    for (i=0;i<NumOfFans;i++)
    {
      listItem = "Fan #" + Integer.toString(i);
      // Codes outside 0x00 to 0x02 fall to the default label.
      switch (StatusData[idxStatus])
      {
        case 0x00: listItem = listItem + " Operational"; break;
        case 0x01: listItem = listItem + " Malfunction"; break;
        case 0x02: listItem = listItem + " Not Installed"; break;
        default:   listItem = listItem + " Unknown Status"; break;
      }
      ((DefaultListModel)jList1.getModel()).addElement(listItem);
      idxStatus++;
    }
    ((DefaultListModel)jList1.getModel()).addElement("======================");
      
    //Power Supplies
    for (i=0;i<NumOfPwrSupplies;i++)
    {
      listItem = "Power Supply #" + Integer.toString(i);
      // Only the six listed codes have labels; for example, 0x11 yields "Power Supply #0
      // Malfunction and Commanded Off", while 0x02 falls to Unknown Status.
      switch (StatusData[idxStatus])
      {
        case 0x00: listItem = listItem + " Operational and On"; break;
        case 0x01: listItem = listItem + " Operational and Off"; break;
        case 0x10: listItem = listItem + " Malfunction and Commanded On"; break;
        case 0x11: listItem = listItem + " Malfunction and Commanded Off"; break;
        case 0x20: listItem = listItem + " Not Present"; break;
        case 0x21: listItem = listItem + " Present"; break;
        default:   listItem = listItem + " Unknown Status"; break;
      }
      ((DefaultListModel)jList1.getModel()).addElement(listItem);
      idxStatus++;
    }
    ((DefaultListModel)jList1.getModel()).addElement("======================");
  
    //Device Slots
    int slotStatus;
    for (i=0;i<NumOfDevSlots;i++)
    {
      // The slot byte is shown as a number; for example, 5 in the first slot gives "Device Slot #0
      // SCSI ID: 5".
      slotStatus = (int)StatusData[idxStatus];
      listItem = "Device Slot #" + Integer.toString(i)
                +" SCSI ID: " + Integer.toString(slotStatus);
      ((DefaultListModel)jList1.getModel()).addElement(listItem);
      idxStatus++;
    }
    ((DefaultListModel)jList1.getModel()).addElement("======================");
    // These two bytes are skipped without display, so sensor bytes begin at index fans + supplies
    // + slots + 2.
    idxStatus++; //1 for the Door Lock status
    idxStatus++; //1 for Ambient temperature
    
    int temperature;
    //Temperature Sensors
    for (i=0;i<NumOfTempSensors;i++)
    {
      // The raw byte is offset by 10: a byte of 85 is shown as 75 degrees.
      temperature = (int)StatusData[idxStatus] - 10;
      listItem = "Temperature Sensor #" + Integer.toString(i) + ":  " +
                      Integer.toString(temperature)
                      + " degrees (Fahrenheit)";
      ((DefaultListModel)jList1.getModel()).addElement(listItem);
      idxStatus++;
    }
    // Scrolls back to the first entry once the list is refilled.
    jList1.ensureIndexIsVisible(0);
    jButton1.setSelected(false);
  }
  
  void jButton1_actionPerformed(ActionEvent e)
  {
    // Both buttons only close the frame; nothing is written back to the enclosure.
    this.dispose();
  }

  void jButton2_actionPerformed(ActionEvent e) {
    this.dispose();
  }

  /**
   * Builds a fixed 550 by 420, non-resizable window; every component is placed by absolute bounds
   * because jPanel1 and jPanel2 use null layouts.
   */
  private void jbInit() throws Exception
  {
    this.setTitle("Enclosure Configuration");
    this.setIconImage(new ImageIcon(this.getClass().getResource("/norvatec/image/NorvaTec.gif")).getImage());
    this.setResizable(false);
    this.setSize(new Dimension(550, 420));
    titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),"Usage Statistics");
    jPanel1.setLayout(null);
      jLabel1.setText("# of Fans:");
    jLabel1.setBounds(new Rectangle(16, 17, 155, 16));
    jLabel2.setBounds(new Rectangle(16, 43, 155, 16));
    jLabel2.setText("# of Power Supplies:");
    jLabel3.setBounds(new Rectangle(16, 69, 155, 16));
    jLabel3.setText("# of Device Slots:");
    jLabel4.setBounds(new Rectangle(16, 95, 155, 16));
    jLabel4.setText("# of Temperature Sensors:");
    jLabel5.setBounds(new Rectangle(16, 121, 155, 16));
    jLabel5.setText("# of Vendor Specific Bytes:");
    jLabel6.setBounds(new Rectangle(16, 147, 155, 16));
    jLabel6.setText("Door Lock Installed:");
    jLabel7.setBounds(new Rectangle(16, 173, 155, 16));
    jLabel7.setText("Speakers Installed:");
    jLabel1V.setBounds(new Rectangle(175, 11, 65, 22));
    jLabel2V.setBounds(new Rectangle(175, 39, 65, 22));
    jLabel3V.setBounds(new Rectangle(175, 67, 65, 22));
    jLabel4V.setBounds(new Rectangle(175, 96, 65, 22));
    jLabel5V.setBounds(new Rectangle(175, 123, 65, 22));
    jLabel6V.setBounds(new Rectangle(175, 149, 65, 22));
    jLabel7V.setBounds(new Rectangle(175, 176, 65, 22));
    jPanel2.setBorder(titledBorder1);
    jPanel2.setBounds(new Rectangle(260, 19, 188, 136));
    jPanel2.setLayout(null);
    jLabel8.setText("Total # of Power On Minutes:");
    jLabel8.setBounds(new Rectangle(20, 27, 156, 16));
    jLabel8V.setBackground(Color.lightGray);
    jLabel8V.setBorder(null);
    jLabel8V.setBounds(new Rectangle(68, 48, 59, 16));
    jLabel9.setText("Total # of Power On Cycles:");
    jLabel9.setBounds(new Rectangle(19, 86, 156, 16));
    jLabel9V.setBackground(Color.lightGray);
    jLabel9V.setBorder(null);
    jLabel9V.setBounds(new Rectangle(74, 101, 65, 22));
    jLabel10.setText("Temperature Status:");
    jLabel10.setBounds(new Rectangle(260, 172, 126, 16));
    jLabel10V.setBackground(Color.lightGray);
    jLabel10V.setBorder(null);
    jLabel10V.setBounds(new Rectangle(381, 169, 72, 22));
    jLabel11.setText("Enclosure Status:");
    jLabel11.setBounds(new Rectangle(15, 229, 113, 16));
    // Replaces the JList's default model so SetParams can cast it to DefaultListModel and add or
    // clear entries.
    jList1.setModel(new DefaultListModel());

    jList1.setBackground(Color.lightGray);
    jList1.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    jButton1.setBounds(new Rectangle(451, 37, 75, 25));
    jButton1.setSelected(false);
    jButton1.setText("OK");
    jButton1.addActionListener(new java.awt.event.ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        jButton1_actionPerformed(e);
      }
    });
    jButton2.setText("Cancel");
    jButton2.addActionListener(new java.awt.event.ActionListener() 
    {
      public void actionPerformed(ActionEvent e) 
      {
        jButton2_actionPerformed(e);
      }
    });
    jButton2.setBounds(new Rectangle(452, 68, 75, 25));
    // jPanel1 fills the content pane; all other widgets are added to jPanel1 or to the nested
    // jPanel2 below.
    this.getContentPane().add(jPanel1, BorderLayout.CENTER);
    
    scrollPane.setBorder(BorderFactory.createEtchedBorder());
    scrollPane.setBounds(new Rectangle(17, 249, 455, 141));
    // The list goes in through its scroll pane; adding jList1 directly would take it out of the
    // scroll pane's viewport, since a Swing component has only one parent.
    jPanel1.add(scrollPane);

    jPanel1.add(jLabel1, null);
    jPanel1.add(jLabel2, null);
    jPanel1.add(jLabel3, null);
    jPanel1.add(jLabel4, null);
    jPanel1.add(jLabel5, null);
    jPanel1.add(jLabel6, null);
    jPanel1.add(jLabel7, null);
    jPanel1.add(jLabel1V, null);
    jPanel1.add(jLabel2V, null);
    jPanel1.add(jLabel3V, null);
    jPanel1.add(jLabel4V, null);
    jPanel1.add(jLabel5V, null);
    jPanel1.add(jLabel6V, null);
    jPanel1.add(jLabel7V, null);
    // jPanel2's children use coordinates relative to jPanel2, inside its titled border.
    jPanel1.add(jPanel2, null);
    jPanel2.add(jLabel8, null);
    jPanel2.add(jLabel8V, null);
    jPanel2.add(jLabel9V, null);
    jPanel2.add(jLabel9, null);
    jPanel1.add(jLabel10, null);
    jPanel1.add(jLabel10V, null);
    jPanel1.add(jLabel11, null);
    jPanel1.add(jButton1, null);
    jPanel1.add(jButton2, null);
  }
}
