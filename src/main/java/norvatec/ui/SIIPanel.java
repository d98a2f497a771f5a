package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;

import norvatec.entity.ObjectFactory;

/**
 * One page of the RAID wizard: a white title pane, the page's detail panel beside the Cushion
 * column, and the page's own Back, Next, Cancel and Help buttons, which call doBack, doNext,
 * doCancel and doHelp.
 */
abstract class SIIPanel extends JPanel
{
    JButton Next = new JButton(ObjectFactory.getString("NEXT_BUTTON"));
    JButton Back = new JButton(ObjectFactory.getString("BACK_BUTTON"));
    JButton Cancel = new JButton(ObjectFactory.getString("CANCEL_BUTTON"));
    JButton Help = new JButton(ObjectFactory.getString("HELP_BUTTON"));
    JPanel ContentPanel = new JPanel(new BorderLayout());
    JPanel Cushion = new JPanel(new BorderLayout());

    abstract void AddTitle(JPanel pane);

    abstract void AddDetail(JPanel panel);

    abstract void doNext();

    abstract void doBack();

    abstract void doCancel();

    abstract void doHelp();

    void resetParams()
    {
    }

    void setFocus()
    {
        Next.requestFocus();
    }

    /**
     * Builds the page; the title and the detail are added last, so that they find Cushion in
     * ContentPanel and may change the buttons.
     */
    void jbInit() throws Exception
    {
        JPanel titlePane = new JPanel();
        JPanel detailPanel = new JPanel();
        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));

        setLayout(new BorderLayout());
        titlePane.setBackground(Color.white);
        titlePane.setBorder(BorderFactory.createEmptyBorder(8, 10, 8, 10));
        Cushion.add(Box.createHorizontalStrut(20), BorderLayout.CENTER);
        ContentPanel.add(detailPanel, BorderLayout.CENTER);
        ContentPanel.add(Cushion, BorderLayout.EAST);
        ContentPanel.add(Box.createHorizontalStrut(20), BorderLayout.WEST);
        buttonPane.add(Back);
        buttonPane.add(Next);
        buttonPane.add(Cancel);
        buttonPane.add(Help);
        add(titlePane, BorderLayout.NORTH);
        add(ContentPanel, BorderLayout.CENTER);
        add(buttonPane, BorderLayout.SOUTH);

        Next.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doNext();
            }
        });
        Back.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doBack();
            }
        });
        Cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doCancel();
            }
        });
        Help.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                doHelp();
            }
        });

        AddTitle(titlePane);
        AddDetail(detailPanel);
    }
}
