/*
 * Shows a small fixed-size window for sending mail, with three text fields for the SMTP server,
 * recipient and subject. The constructor seeds the fields from its arguments, and SetParams can
 * overwrite them later. The send button passes the three field values to the Messenger from
 * ObjectFactory and closes the window; cancel only closes it. The constructor builds the window
 * but does not show it, so the caller must make it visible.
 */
package norvatec.ui;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import norvatec.entity.ObjectFactory;
import norvatec.mp.EmailCommand;
import norvatec.mp.Messenger;

public class NorvaTecFrame_SendConfig extends JFrame {
  JLabel jLabel1 = new JLabel();
  JTextField jTextField1 = new JTextField();
  JLabel jLabel2 = new JLabel();
  JTextField jTextField2 = new JTextField();
  JLabel jLabel3 = new JLabel();
  JTextField jTextField3 = new JTextField();
  JButton jButton1 = new JButton();
  JButton jButton2 = new JButton();

  /**
   * Initial values copied into the three fields by jbInit; later edits change only the fields, not
   * these.
   */
  String smtp,to,subject;
/**
 * NorvaTecFrame_SendConfig constructor
 * @param smtp
 * @param to
 * @param subject
 */
  public NorvaTecFrame_SendConfig(String smtp,String to, String subject) {
    this.smtp = smtp;
    this.to = to;
    this.subject = subject;
    this.enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // A failure in jbInit is only printed, so the window may appear partly built.
    try {
      jbInit();
    }
    catch(Exception e) {
      e.printStackTrace();
    }

  }

  /**
 * the method for setting certain parameters to input fields
 * @param smtp
 * @param touser
 * @param topic
 */
  void SetParams(String smtp, String touser, String topic) {
    // The argument order matches the field order that jButton1_actionPerformed sends: server,
    // recipient, subject.
    jTextField1.setText(smtp);
    jTextField2.setText(touser);
    jTextField3.setText(topic);
  }

  /**
 * To Handle event based on clicking OK button
 * @param e
 */
  void jButton1_actionPerformed(ActionEvent e) {
    // The array order (server, recipient, subject) is the contract with Messenger.Email for the
    // UISENDMAIL command; the values are sent as typed, with no checks for empty fields.
    Messenger messenger=ObjectFactory.GetMessenger();

    messenger.Email(EmailCommand.UISENDMAIL,ObjectFactory.GetConfiguration(),
    new String[] {jTextField1.getText(),jTextField2.getText(),jTextField3.getText() });
    // The window closes right after the call returns, whatever the outcome of sending.
    this.dispose();
  }

  /**
 * To Handle event based on clicking cancel button
 * @param e
 */
  void jButton2_actionPerformed(ActionEvent e) {
    this.dispose();
  }
/**
 * initialize UI components
 * @throws Exception
 */
  
  private void jbInit() throws Exception {
    jLabel1.setToolTipText("");
    jLabel1.setText(ObjectFactory.getString("SEND_CONFIG_LABEL1"));
    jLabel1.setBounds(new Rectangle(32, 29, 49, 21));
    // With a null layout, each component is placed only by the bounds set here, so the labels,
    // fields and buttons must each get explicit bounds.
    this.getContentPane().setLayout(null);
    jTextField1.setBounds(new Rectangle(109, 21, 197, 29));
    jTextField1.setText(smtp);
    jLabel2.setText(ObjectFactory.getString("SEND_CONFIG_LABEL2"));
    jLabel2.setBounds(new Rectangle(31, 65, 60, 30));
    jTextField2.setBounds(new Rectangle(109, 63, 197, 28));
    jTextField2.setText(to);
    jLabel3.setText(ObjectFactory.getString("SEND_CONFIG_LABEL3"));
    jLabel3.setBounds(new Rectangle(30, 113, 54, 18));
    jTextField3.setBounds(new Rectangle(109, 109, 197, 25));
    jTextField3.setText(subject);
    jButton1.setText(ObjectFactory.getString("SEND_CONFIG_BUTTON1"));
    jButton1.setBounds(new Rectangle(96, 160, 74, 25));
    jButton1.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton1_actionPerformed(e);
      }
    });
    jButton2.setToolTipText("");
    jButton2.setText(ObjectFactory.getString("SEND_CONFIG_BUTTON2"));
    jButton2.setBounds(new Rectangle(180, 160, 73, 24));
    jButton2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        jButton2_actionPerformed(e);
      }
    });
    // initialize title
    this.setSize(new Dimension(345, 239));
    this.setTitle(ObjectFactory.getString("SEND_CONFIG_TITLE"));
    this.setIconImage(new ImageIcon(this.getClass().getResource("/norvatec/image/NorvaTec.gif")).getImage());
    this.setResizable(false);
    this.getContentPane().add(jLabel1, null);
    this.getContentPane().add(jTextField1, null);
    this.getContentPane().add(jTextField2, null);
    this.getContentPane().add(jTextField3, null);
    this.getContentPane().add(jLabel2, null);
    this.getContentPane().add(jLabel3, null);
    this.getContentPane().add(jButton2, null);
    this.getContentPane().add(jButton1, null);
  }
}
