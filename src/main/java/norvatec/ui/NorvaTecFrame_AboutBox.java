package norvatec.ui;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import norvatec.entity.ObjectFactory;

/**
 *
 * NorvaTecFrame_AboutBox class.
 */

public class NorvaTecFrame_AboutBox extends JDialog {
    /**
     * Text for the labels and button is looked up in ObjectFactory by key when the object is
     * created, so it is fixed for the life of the dialog; only the version is a literal.
     */
    String product = ObjectFactory.getString("PRODUCT_NAME");
    String version = "1.22";
    String copyright = ObjectFactory.getString("COPYRIGHT");
    String comments = ObjectFactory.getString("COMMENT");
    JLabel ProductLabel = new JLabel(product);
    JLabel VerLabel = new JLabel(version);
    JLabel CopyLabel = new JLabel(copyright);
    JLabel CommentLabel = new JLabel(comments);
    /**
     * The logo is loaded from the classpath, so the image must be packaged at this path.
     */
    ImageIcon icon =  new ImageIcon(this.getClass().getResource("/norvatec/image/logo.gif"));
    JButton OKButton  = new JButton(ObjectFactory.getString("OKBUTTON"));
    JSplitPane jSplitPane1 = new JSplitPane();
    TradeMarkPanel TradePane = new TradeMarkPanel();

    /**
     * NorvaTecFrame_AboutBox constructor
     * @param parent
     */
    public NorvaTecFrame_AboutBox(Frame parent) {
        super(parent);
        // to process WindowEvent
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        // A failure in jbInit is only printed, and pack still runs, so the dialog may show partly
        // built.
        try {  //initialize UI
            jbInit();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        // pack sizes the dialog from the preferred sizes of the components that jbInit added, so
        // it must come after jbInit.
        pack();
    }


    /**
     * handle event about OK Button
     * @param e
     */
    void OKButton_actionPerformed(ActionEvent e) {
        exit();

    }

    /**
     * the method for closing the dialog
     */
    void exit(){
        // dispose releases the dialog's native resources; showing it again needs a new instance.
        dispose();
    }

    /**
     * initialize UI components
     * @throws Exception
     */
    private void jbInit() throws Exception {
        JPanel LeftPane = new JPanel();
        JPanel RightPane = new JPanel();
        JPanel p;
        JPanel contentPane = (JPanel) this.getContentPane();
        setTitle(ObjectFactory.getString("TITLE"));  //initialize title

        // Resizing recomputes the divider position, so the two-thirds split also holds when pack
        // first sets the size.
        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                this_componentResized(e);
            }
        });

        setResizable(false);
        contentPane.setBackground(Color.white);
        OKButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                OKButton_actionPerformed(e);
            }
        });
        contentPane.setLayout(new BorderLayout());


        //the logo image is drawn by a label at the top
        contentPane.add(new JLabel(icon),BorderLayout.NORTH);
        contentPane.add(jSplitPane1, BorderLayout.CENTER);
        jSplitPane1.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        // A divider size of zero hides the bar, so the two panes look like one surface.
        jSplitPane1.setDividerSize(0);
        jSplitPane1.add(LeftPane, "left");
        jSplitPane1.add(RightPane, "right");
        LeftPane.setLayout(new BorderLayout());
        LeftPane.add(TradePane,BorderLayout.CENTER);

        // The trademark panel is started only after it is placed in the left pane.
        TradePane.start();

        Color bgcolor = new Color(205,205,205);
        // Five rows, one per panel added below; adding or removing a row means changing this
        // count.
        RightPane.setLayout(new GridLayout(5,1));
        ProductLabel.setFont(new Font("Arial",Font.BOLD,30));


        //add components
        RightPane.add(p = new JPanel());
        p.setBackground(bgcolor);
        p.add(ProductLabel,BorderLayout.CENTER);
        RightPane.add(p = new JPanel());
        p.setBackground(bgcolor);
        p.add(VerLabel,BorderLayout.CENTER);
        RightPane.add(p = new JPanel());
        p.setBackground(bgcolor);
        p.add(CopyLabel,BorderLayout.CENTER);
        RightPane.add(p = new JPanel());
        p.setBackground(bgcolor);
        p.add(CommentLabel,BorderLayout.CENTER);
        RightPane.add(p = new JPanel());
        p.setBackground(bgcolor);
        p.add(OKButton,BorderLayout.CENTER);
        OKButton.setCursor(new Cursor(Cursor.HAND_CURSOR));
        OKButton.setBackground(bgcolor);
   }

    /**
     * keep the divider at two thirds of the dialog width
     * @param e
     */
    void this_componentResized(ComponentEvent e) {
        // The position is recomputed from the current width, for example 600 pixels gives a
        // divider at 400; integer division drops any fraction.
        jSplitPane1.setDividerLocation(getWidth() * 2 / 3);
    }
}
