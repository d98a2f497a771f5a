package norvatec.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

import norvatec.entity.ObjectFactory;

/**
 * About box pane on which the product name and the copyright scroll upwards once start is called.
 */
public class TradeMarkPanel extends JPanel
{
    String[] Lines = { ObjectFactory.getString("PRODUCT_NAME"), ObjectFactory.getString("COPYRIGHT") };
    int Offset = 0;
    Timer timer = new Timer(50, new ActionListener()
    {
        public void actionPerformed(ActionEvent e)
        {
            // One pixel a tick; the text starts again from the bottom once it has left the top.
            Offset = (Offset + 1) % (getHeight() + Lines.length * 20 + 1);
            repaint();
        }
    });

    public TradeMarkPanel()
    {
        setBackground(Color.white);
        setFont(new Font("Arial", Font.BOLD, 12));
    }

    public void start()
    {
        timer.start();
    }

    public void removeNotify()
    {
        timer.stop();
        super.removeNotify();
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
        g.setColor(Color.darkGray);
        for (int i = 0; i < Lines.length; i++)
            g.drawString(Lines[i], 10, getHeight() - Offset + 20 * (i + 1));
    }
}
