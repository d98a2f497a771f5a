/*
 * Settings window that moves the properties from SystemSetting into Swing fields and back out to
 * the messenger as one table of strings. SetParams is the only path in: it runs while jbInit
 * builds the window and again on every show. OKButton_actionPerformed is the only path out. Both
 * use the same keys and the same encoding: a level is its combo box index as decimal text, the log
 * flag is "1" or "0", and the interval is the spinner number. OK and Cancel both dispose the
 * window, so unsaved edits are lost and refilled from the file on the next show.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Hashtable;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import norvatec.cp.SystemSetting;
import norvatec.entity.ObjectFactory;
import norvatec.mp.EventCommand;
import norvatec.mp.Messenger;

/**
 * Window for the notification levels, the event log, the sounds, the polling interval and the
 * mail settings. It shows the current settings each time it is shown; OK saves them through the
 * messenger, which applies them at once.
 */
public class NorvaTecFrame_Configuration extends JFrame {
  /**
   * Levels are saved and read back as an index into this array, so the four boxes, all filled from
   * it, hold only 0 to 3, and reordering it changes what every stored level means.
   */
  String[] Levels = { ObjectFactory.getString("CONFIG_LEVEL0"), ObjectFactory.getString("CONFIG_LEVEL1"),
                      ObjectFactory.getString("CONFIG_LEVEL2"), ObjectFactory.getString("CONFIG_LEVEL3") };
  JComboBox TableLevel = new JComboBox(Levels);
  JComboBox PopupLevel = new JComboBox(Levels);
  JComboBox NotifyLevel = new JComboBox(Levels);
  JComboBox TrayLevel = new JComboBox(Levels);
  JCheckBox LogEnable = new JCheckBox(ObjectFactory.getString("CONFIG_LOG_ENABLE_LABEL"));
  JTextField LogFile = new JTextField();
  JTextField InfoAudio = new JTextField();
  JTextField WarningAudio = new JTextField();
  JTextField ErrorAudio = new JTextField();
  /**
   * Starts at 5 within 1 to 3600 in steps of 1; SetParams falls back to the same 5 when the file
   * has no interval.
   */
  JSpinner Interval = new JSpinner(new SpinnerNumberModel(5, 1, 3600, 1));
  JTextField SmtpServer = new JTextField();
  JTextField EmailAddress = new JTextField();
  JTextField NotifyAddrList = new JTextField();
  JTextField NotifySubject = new JTextField();
  JTextField EmailSubject = new JTextField();
  JButton OKButton = new JButton(ObjectFactory.getString("CONFIG_OK_BUTTON"));
  JButton CancelButton = new JButton(ObjectFactory.getString("CONFIG_CANCEL_BUTTON"));

  /**
   * If jbInit throws, the trace is printed and the half-built window is still returned to the
   * caller.
   */
  public NorvaTecFrame_Configuration() {
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fills the fields from the settings file; a missing or empty level reads as off.
   */
  void SetParams() {
    Properties Prop = SystemSetting.GetSystemSetting();
    // A stored level outside -1 to 3 makes setSelectedIndex throw IllegalArgumentException; -1
    // leaves the box with no selection, which OK would then save back as "-1".
    TableLevel.setSelectedIndex(GetLevel(Prop, SystemSetting.EVENT_TABLE_LEVEL));
    PopupLevel.setSelectedIndex(GetLevel(Prop, SystemSetting.POPUP_EVENT_LEVEL));
    NotifyLevel.setSelectedIndex(GetLevel(Prop, SystemSetting.NOTIFY_EVENT_LEVEL));
    TrayLevel.setSelectedIndex(GetLevel(Prop, SystemSetting.TRAYICON_EVENT_LEVEL));
    // The log flag goes through the level parser, so any nonzero number checks the box: "1" or "2"
    // checks it, while "0" or an empty value clears it.
    LogEnable.setSelected(GetLevel(Prop, SystemSetting.EVENT_LOG_ENABLE) != 0);
    LogFile.setText(Prop.getProperty(SystemSetting.EVENT_LOG_FILE, ""));
    InfoAudio.setText(Prop.getProperty(SystemSetting.INFO_NOTIFY_AUDIO_FILE, ""));
    WarningAudio.setText(Prop.getProperty(SystemSetting.WARNING_NOTIFY_AUDIO_FILE, ""));
    ErrorAudio.setText(Prop.getProperty(SystemSetting.ERROR_NOTIFY_AUDIO_FILE, ""));
    String interval = Prop.getProperty(SystemSetting.EVENT_TIME_INTERVAL, "");
    // An empty value or "0" becomes 5, so the spinner never starts at 0; other text is parsed,
    // e.g. "30" shows 30, and non-numeric text throws NumberFormatException out of SetParams.
    Interval.setValue(new Integer(interval.length() == 0 || interval.equals("0") ? "5" : interval));
    SmtpServer.setText(Prop.getProperty(SystemSetting.SMTP_SERVER, ""));
    EmailAddress.setText(Prop.getProperty(SystemSetting.EMAIL_ADDRESS, ""));
    NotifyAddrList.setText(Prop.getProperty(SystemSetting.NOTIFY_ADDRLIST, ""));
    NotifySubject.setText(Prop.getProperty(SystemSetting.NOTIFY_SUBJECT, ""));
    EmailSubject.setText(Prop.getProperty(SystemSetting.EMAIL_SUBJECT, ""));
  }

  /**
   * A missing key yields the default "0", and a key with an empty value also yields 0; anything
   * else must be a decimal integer, or parseInt throws NumberFormatException.
   */
  int GetLevel(Properties Prop, String key) {
    String value = Prop.getProperty(key, "0");
    return value.length() == 0 ? 0 : Integer.parseInt(value);
  }

  /**
   * Saves every setting (PUTSETTING), then hands the polling interval to the event collector (SETDELAY).
   */
  void OKButton_actionPerformed(ActionEvent e) {
    Hashtable setting = new Hashtable();
    // Indexes are stored as decimal text, e.g. the third level as "2"; the interval below is
    // stored by toString, e.g. "30", which SetParams parses back.
    setting.put(SystemSetting.EVENT_TABLE_LEVEL, "" + TableLevel.getSelectedIndex());
    setting.put(SystemSetting.POPUP_EVENT_LEVEL, "" + PopupLevel.getSelectedIndex());
    setting.put(SystemSetting.NOTIFY_EVENT_LEVEL, "" + NotifyLevel.getSelectedIndex());
    setting.put(SystemSetting.TRAYICON_EVENT_LEVEL, "" + TrayLevel.getSelectedIndex());
    setting.put(SystemSetting.EVENT_LOG_ENABLE, LogEnable.isSelected() ? "1" : "0");
    setting.put(SystemSetting.EVENT_LOG_FILE, LogFile.getText());
    setting.put(SystemSetting.INFO_NOTIFY_AUDIO_FILE, InfoAudio.getText());
    setting.put(SystemSetting.WARNING_NOTIFY_AUDIO_FILE, WarningAudio.getText());
    setting.put(SystemSetting.ERROR_NOTIFY_AUDIO_FILE, ErrorAudio.getText());
    setting.put(SystemSetting.EVENT_TIME_INTERVAL, Interval.getValue().toString());
    setting.put(SystemSetting.SMTP_SERVER, SmtpServer.getText());
    setting.put(SystemSetting.EMAIL_ADDRESS, EmailAddress.getText());
    setting.put(SystemSetting.NOTIFY_ADDRLIST, NotifyAddrList.getText());
    setting.put(SystemSetting.NOTIFY_SUBJECT, NotifySubject.getText());
    setting.put(SystemSetting.EMAIL_SUBJECT, EmailSubject.getText());

    Messenger messenger = ObjectFactory.GetMessenger();
    // The whole table goes in one PUTSETTING call; then the interval is sent again on its own in
    // SETDELAY, as the spinner's Integer rather than as text.
    messenger.HandleEvent(EventCommand.PUTSETTING, setting);
    messenger.HandleEvent(EventCommand.SETDELAY, (Integer)Interval.getValue());
    // Reached only after both calls return, so an exception from the messenger leaves the window
    // open with the edited values.
    this.dispose();
  }

  void CancelButton_actionPerformed(ActionEvent e) {
    this.dispose();
  }

  /**
   * Adds one labelled row per component to a titled group.
   */
  void AddGroup(JPanel content, String title, String[] labels, Component[] fields) {
    // Two columns, label then component, with gaps of 8 pixels across and 4 down; labels needs at
    // least as many entries as fields, or the loop runs out of bounds.
    JPanel group = new JPanel(new GridLayout(fields.length, 2, 8, 4));
    group.setBorder(BorderFactory.createTitledBorder(ObjectFactory.getString(title)));
    for (int i = 0; i < fields.length; i++) {
      // A null key gives an empty label, so a component that carries its own text, like the log
      // check box, still sits in the second column.
      group.add(new JLabel(labels[i] == null ? "" : ObjectFactory.getString(labels[i])));
      group.add(fields[i]);
    }
    content.add(group);
  }

  private void jbInit() throws Exception {
    JPanel content = new JPanel();
    JPanel buttons = new JPanel();
    content.setLayout(new BoxLayout(content, BoxLayout.Y_AXIS));
    content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
    AddGroup(content, "CONFIG_LEVEL_GRPBOX_TITLE",
        new String[] {"CONFIG_TABLE_LEVEL_LABEL", "CONFIG_POPUP_LEVEL_LABEL", "CONFIG_NOTIFY_LEVEL_LABEL",
                      "CONFIG_TRAY_LEVEL_LABEL", "CONFIG_INTERVAL_LABEL"},
        new Component[] {TableLevel, PopupLevel, NotifyLevel, TrayLevel, Interval});
    AddGroup(content, "CONFIG_LOG_GRPBOX_TITLE",
        new String[] {null, "CONFIG_LOG_FILE_LABEL"},
        new Component[] {LogEnable, LogFile});
    AddGroup(content, "CONFIG_AUDIO_GRPBOX_TITLE",
        new String[] {"CONFIG_INFO_AUDIO_LABEL", "CONFIG_WARNING_AUDIO_LABEL", "CONFIG_ERROR_AUDIO_LABEL"},
        new Component[] {InfoAudio, WarningAudio, ErrorAudio});
    AddGroup(content, "CONFIG_MAIL_GRPBOX_TITLE",
        new String[] {"CONFIG_SMTP_LABEL", "CONFIG_FROM_LABEL", "CONFIG_ADDRLIST_LABEL",
                      "CONFIG_NOTIFY_SUBJECT_LABEL", "CONFIG_EMAIL_SUBJECT_LABEL"},
        new Component[] {SmtpServer, EmailAddress, NotifyAddrList, NotifySubject, EmailSubject});
    content.add(Box.createVerticalStrut(8));

    OKButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        OKButton_actionPerformed(e);
      }
    });
    CancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        CancelButton_actionPerformed(e);
      }
    });
    buttons.add(OKButton);
    buttons.add(CancelButton);

    // The same window is shown again and again, so the fields are refilled on every show.
    this.addComponentListener(new ComponentAdapter() {
      public void componentShown(ComponentEvent e) {
        SetParams();
      }
    });
    this.getContentPane().setLayout(new BorderLayout());
    this.getContentPane().add(content, BorderLayout.CENTER);
    this.getContentPane().add(buttons, BorderLayout.SOUTH);
    this.setTitle(ObjectFactory.getString("CONFIG_WINDOW_TITLE"));
    // The fields are filled before pack so that pack sizes the text fields by the texts they hold;
    // setResizable(false) then keeps that size.
    SetParams();
    this.pack();
    this.setResizable(false);
  }
}
