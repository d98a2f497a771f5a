/*
 * Opens a fixed-size window of tabs. Going through the cards of the computer, it adds a tab for
 * each card followed by a tab for each of that card's RAID sets. Each tab is an SIISystemViewPanel
 * that places EntityImage labels on a null-layout panel, joins them with lines in paint, and
 * tracks one selected image through mouse clicks. The Detail button opens a new frame with a card
 * or device panel for the selected image, and Close disposes the whole window. Tabs are built
 * once, in jbInit, so later changes in the entities are not shown.
 */
package norvatec.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.BevelBorder;

import norvatec.entity.CardClass;
import norvatec.entity.ChannelClass;
import norvatec.entity.Computer;
import norvatec.entity.DeviceClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;
import norvatec.entity.RioArrayAssociateDevice;
import norvatec.entity.SiIEntity;

/**
 * SIISystemViewFrame class
 *
 */

public class SIISystemViewFrame extends JFrame {

    /**
     * Shared by every tab page; its pages are created in CreateView.
     */
    JTabbedPane tab = new JTabbedPane();
/**
 * the constructor of SIISystemViewFrame
 */
public SIISystemViewFrame() {
        // A failure while building is only printed, so the window may open with some tabs missing.
        try {
            jbInit(); //initialize  UI
        } 
        catch(Exception e) {
            e.printStackTrace();
        }               
}

/**
 * the routine for creating a tab page for each card and each raid set
 */
private void CreateView() {
        // Tab order follows the card list: for example, card A with two sets, then card B, gives
        // tabs A, A-set1, A-set2, B.
        Computer computer = ObjectFactory.QueryComputer();
        ArrayList cards = computer.GetCards();
        for (int i=0; i < cards.size(); i++) {
             CardClass card = (CardClass) cards.get(i);
             ArrayList raidsets = card.GetRAIDSet();
             SIISystemViewPanel cardPage = new SIISystemViewPanel(card);
             // The tab title comes from the entity's own name.
             tab.add(cardPage,cardPage.GetRSetName());
             for (int k = 0; k< raidsets.size();k++) {
                  RAIDArraySet raid = (RAIDArraySet) raidsets.get(k);
                  SIISystemViewPanel page = new SIISystemViewPanel(raid);
                  tab.add(page,page.GetRSetName());
             }
        }
}

private void jbInit() throws Exception {
        this.setTitle(ObjectFactory.getString("SYSTEM_VIEW_TITLE"));  //initialize title
        this.setIconImage(new ImageIcon(this.getClass().getResource("/norvatec/image/NorvaTec.gif")).getImage());
        this.setResizable(false);
        this.setSize(new Dimension(400, 350));
        // set the window layout
        JPanel ContentPane =(JPanel) this.getContentPane();
        ContentPane.setLayout(new BorderLayout());
        // The tabs must exist before the tabbed pane is added, because nothing rebuilds the view
        // afterwards.
        CreateView(); // create the tab pages
        ContentPane.add(tab,"Center");
}

/**
 * SIISystemViewPane class inherited from JPanel, it used as each tab panel for switch
 * card and each raid set.
 * 
 */
private class SIISystemViewPanel extends JPanel {
   /**
    * Holds the entity images and uses a null layout, so each image is placed only by its setBounds
    * call.
    */
   JPanel ViewPanel = new JPanel();
   JPanel ContentPanel = new JPanel();
   JPanel ContentTopPanel = new JPanel() {
        // The background image is drawn first, and the panel is then marked non-opaque so that
        // super.paint does not fill its background over the image.
        public void paint(Graphics G) {
            G.drawImage(bground.getImage(),0,0,this);
            this.setOpaque(false);
            super.paint(G);
        }
    };

    JPanel ContentBottomPanel = new JPanel() {
        public void paint(Graphics G) {
            G.drawImage(bground.getImage(),0,0,this);
            this.setOpaque(false);
            super.paint(G);
        }
    };

   JButton Detail = new JButton(ObjectFactory.getString("SYSTEM_VIEW_DETAIL_BUTTON"));
   JButton Close = new JButton(ObjectFactory.getString("SYSTEM_VIEW_CLOSE_BUTTON"));
   ImageIcon bground = new ImageIcon(this.getClass().getResource("/norvatec/image/bground.gif"));
   /**
    * Holds the images in the order added. Index 0 is always the card, which paint treats as the
    * hub the lines run from.
    */
   Vector images = new Vector();
   SiIEntity theEntity = null;
   /**
    * The image hit by the last click, or null; showDetail reads it.
    */
   EntityImage Selected = null;

/**
 * SIISystemViewPanel constructor
 * @param e
 */
   public SIISystemViewPanel(SiIEntity e){
      super();
      // A null entity leaves an empty panel with no layout, listeners or entity.
      if (e == null) return;
      ViewPanel.setLayout(null);
      ViewPanel.setBackground(SystemColor.info);

      ViewPanel.addMouseListener(new MouseAdapter(){
                                     public void mouseClicked(MouseEvent e){      // clicked the image, then the border changes
                                            // Every image is told about the click, so images that
                                            // were not hit go back to their normal icon. If images
                                            // overlap, the last one hit becomes Selected.
                                            Enumeration enumeration = images.elements();
                                            Selected = null;
                                            while(enumeration.hasMoreElements()){
                                                EntityImage img = (EntityImage)enumeration.nextElement();
                                                if (img.OnMouseClicked(e.getX(),e.getY()))
                                                    Selected = img;
                                            }
                                            // Channel placeholders are built with null icons, so a
                                            // click on one selects it but keeps Detail disabled.
                                            if ((Selected == null) || (Selected.normal == null))
                                                Detail.setEnabled(false);
                                            else
                                                Detail.setEnabled(true);
                                     }

      });

      this.setLayout(new BorderLayout());
      Detail.setEnabled(false);
      Detail.addActionListener(new ActionListener(){
                                    public void actionPerformed(ActionEvent e){
                                           showDetail();
                                    }

      });

      Close.addActionListener(new ActionListener(){
                                   public void actionPerformed(ActionEvent e){
                                          // The panel has no dispose of its own, so this closes
                                          // the enclosing SIISystemViewFrame and all its tabs.
                                          dispose();
                                   }
      });

      ContentPanel.setLayout(new BorderLayout());
      ContentTopPanel.setLayout(new BorderLayout());
      ContentBottomPanel.setLayout(new BorderLayout());

      Box b = new Box(BoxLayout.Y_AXIS);
      b.add(Detail);
      b.add(Box.createVerticalStrut(15));
      b.add(Close);
      ContentBottomPanel.add(b,"Center");

      ContentTopPanel.setBorder(BorderFactory.createLoweredBevelBorder());
      ContentBottomPanel.setBorder(BorderFactory.createLoweredBevelBorder());
      ContentPanel.setBorder(BorderFactory.createLineBorder(Color.black));

      theEntity = e;

      if (theEntity instanceof RAIDArraySet){ // RAID array
          RAIDArraySet raid = (RAIDArraySet)theEntity;
          b = new Box(BoxLayout.Y_AXIS);
          b.add(Box.createVerticalStrut(10));
          b.add(new JLabel(ObjectFactory.getString("SYSTEM_VIEW_LABEL1")));
          b.add(new JLabel(raid.getRaidType()));
          ContentTopPanel.add(b,"North");

          // The RAID set's member devices come from the association singleton, and a null result
          // leaves only the label with no images.
          RioArrayAssociateDevice association = RioArrayAssociateDevice.getInstance();
          DeviceClass devs[] = association.QueryDevice(raid);
          int w = 300,h=296;


          if (devs != null){
              ImageIcon NormalCard = new ImageIcon(this.getClass().getResource("/norvatec/image/cardnormal.jpg"));
              ImageIcon FocusedCard = new ImageIcon(this.getClass().getResource("/norvatec/image/cardonfocus.jpg"));
              // The card drawn for the set is the one held by the first member device.
              CardClass card = devs[0].card;
              EntityImage image = new EntityImage(card,NormalCard,FocusedCard);
              images.add(image);
              ViewPanel.add(image,"Center");
              // The card sits at x = 300/6 = 50 and is centred on the height: with a 56-pixel
              // icon, y = 148 - 28 = 120.
              image.setBounds(w/6,h/2 - NormalCard.getIconHeight()/2,NormalCard.getIconWidth(),NormalCard.getIconHeight());

              for(int i=0;i < devs.length;i++){
                  ImageIcon NormalDevice = new ImageIcon(this.getClass().getResource("/norvatec/image/devicenormal.jpg"));
                  ImageIcon FocusedDevice = new ImageIcon(this.getClass().getResource("/norvatec/image/deviceonfocus.jpg"));
                  image = new EntityImage(devs[i],NormalDevice,FocusedDevice);
                  images.add(image);
                  ViewPanel.add(image);
                  // Devices go at x = 200, and their centres split the 296-pixel height evenly;
                  // with 3 devices, the centres are at 74, 148 and 222.
                  image.setBounds(w*2/3,(1+i)*h/(devs.length+1) - NormalDevice.getIconHeight()/2,NormalDevice.getIconWidth(),NormalDevice.getIconHeight());
              }
          }
      }

      else
      if (theEntity instanceof CardClass){ //Host card or RAID Controller
          CardClass Controller = (CardClass)theEntity;
          ArrayList channels = Controller.GetChannels();
          int w = 389, h=296;
          ImageIcon NormalCard = new ImageIcon(this.getClass().getResource("/norvatec/image/cardnormal.jpg"));
          ImageIcon FocusedCard = new ImageIcon(this.getClass().getResource("/norvatec/image/cardonfocus.jpg"));
          EntityImage image = new EntityImage(Controller,NormalCard,FocusedCard);
          images.add(image);
          ViewPanel.add(image,"Center");
          // The card goes at x = 389/6 = 64, y = 296/3 = 98, left at its icon's natural size.
          image.setBounds(w/6,h/3,NormalCard.getIconWidth(),NormalCard.getIconHeight());

          DeviceClass dev = null;
          ImageIcon NormalDevice = null;
          ImageIcon FocusedDevice = null;
          for(int i=0;i<channels.size();i++){
              // A channel with devices is shown by its first device only; an empty channel becomes
              // a placeholder with null icons that paint still connects.
              if (((ChannelClass)channels.get(i)).GetDevices().size() > 0){
                 NormalDevice = new ImageIcon(this.getClass().getResource("/norvatec/image/devicenormal.jpg"));
                 FocusedDevice = new ImageIcon(this.getClass().getResource("/norvatec/image/deviceonfocus.jpg"));
                 dev = (DeviceClass)((ChannelClass)channels.get(i)).GetDevices().get(0);
                 image = new EntityImage(dev,NormalDevice,FocusedDevice);
              }
              else {
                 image = new EntityImage(((ChannelClass)channels.get(i)),null,null);
              }
              images.add(image);
              ViewPanel.add(image);
              // Slots are fixed at 27 by 14 pixels, at x = 259 and at the odd steps of h/(n+4);
              // with 2 channels, y = 49 and 148.
              image.setBounds(w*2/3,(1+2*i)*h/(channels.size()+4),27,14);
          }
      }
      ContentPanel.add(ContentTopPanel,"Center");
      ContentPanel.add(ContentBottomPanel,"South");
      // Only Center and East are used, so ViewPanel starts at this panel's top-left corner, and
      // paint can reuse the image locations inside ViewPanel as its own coordinates.
      add(ViewPanel,"Center");
      add(ContentPanel,"East");
   }

/**
 * the method for getting tab name
 * @return
 */
   public String GetRSetName() {
     // This becomes the tab title in CreateView.
     return theEntity.GetName();
   }

/**
 * the Method for drawing lines among cards and devices
 * @param g
 */
public void paint(Graphics g) {
           // The lines are drawn after the children are painted, so they appear on top of them.
           super.paint(g);
           if (images.size() > 1){
              Point firstPoint = ((EntityImage)images.elementAt(0)).GetPoint();
              EntityImage secondImage = (EntityImage)images.elementAt(1);
              EntityImage lastImage = (EntityImage)images.lastElement();
              // The junction x is halfway between the card's right edge and the left edge of the
              // first device; for example, points at 114 and 200 give x = 157.
              int x = (int)(secondImage.GetPoint().getX() + firstPoint.getX()) / 2;

              g.drawLine((int)firstPoint.getX(),(int)firstPoint.getY(),x,(int)firstPoint.getY());
              // Each other image gets a horizontal line from the junction to itself, and a
              // vertical line from its height back to the card's height.
              for(int i=1;i<images.size();i++){
                EntityImage image = (EntityImage)images.elementAt(i);
                Point pnt = image.GetPoint();

                g.drawLine(x,(int)pnt.getY(),(int)pnt.getX(),(int)pnt.getY());
                g.drawLine(x,(int)pnt.getY(),x,(int)firstPoint.getY());
              }

              // With more than one connected image, a vertical line from the first to the last one
              // closes any gap the per-image lines leave.
              if (secondImage != lastImage){
                 Point pa = secondImage.GetPoint();
                 Point pb = lastImage.GetPoint();

                 g.drawLine(x,(int)pa.getY(),x,(int)pb.getY());
              }
           }
}

/**
 * The Method for showing up details of a selected image device
 */
public void showDetail() {
           if (Selected != null) {
            
                SIIEntityPanel panel=null;
                SiIEntity entity = Selected.GetEntity();
                // Only cards and devices get a detail view; any other entity, such as a channel,
                // opens nothing.
                if (entity instanceof CardClass) {
                        panel = new SIICardPanel(entity);
                }
                else 
                if (entity instanceof DeviceClass) {
                        panel = new SIIDevicePanel(entity);
                }
                if (panel != null) {
                        // A new, separate frame is created on each click, so repeated clicks open
                        // several windows.
                        JFrame frame=new JFrame();
                        frame.setSize(550,380);
                        JPanel ContentPane =(JPanel) frame.getContentPane();
                        ContentPane.setLayout(new BorderLayout());
                        ContentPane.add(panel,"Center");
                        frame.show();      
                }
           }
}

}

/**
 * the class for each image device
 * 
 */
private class EntityImage extends JLabel {
    ImageIcon normal;
    ImageIcon focused;
    ImageIcon current;
    SiIEntity entity;

/**
 * EntityImage constructor
 * @param ent
 * @param nml
 * @param fsd
 */
        public EntityImage(SiIEntity ent,ImageIcon nml, ImageIcon fsd){
               // The label starts with the normal icon, which may be null for channel
               // placeholders.
               super(nml);
               normal = nml; focused = fsd;
               current = normal;
               entity = ent;
        }

/**
 * the method for getting entity object of the image represented
 * @return
 */
    public SiIEntity GetEntity() {
       return entity;
    }

/**
 * the method for getting a point object which is the middle point of the given EntityImage
 * object
 * @return
 */
    public Point GetPoint() {
        // getLocation returns a copy in parent coordinates, so changing it does not move the
        // label.
        Point p = getLocation();
        p.y += this.getHeight() / 2;
        // A card's link point is the middle of its right edge, and anything else's is the middle
        // of its left edge: a card at (50,120) sized 64 by 56 gives (114,148).
        p.x += ((entity instanceof CardClass)?this.getWidth():0);
        return p;
    }

/**
 * the method for handling a mouse click on the image device
 * @param ex
 * @param ey
 * @return
 */
    public boolean OnMouseClicked(int ex, int ey){
                   boolean IsOnFocus = false;

                   Point pt = getLocation();
                   // The hit test uses the label's bounds in its parent, the same coordinate space
                   // as the click on ViewPanel.
                   Rectangle rect = new Rectangle(pt.x,pt.y,this.getWidth(),this.getHeight());
                   if (rect.contains(new Point(ex,ey))){
                       current = focused;
                       IsOnFocus = true;
                       // A placeholder (null normal icon) is reported as hit but gets no red
                       // border.
                       if (normal != null)
                           setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED,Color.red, Color.red));
                       setIcon(current);
                       repaint();
                   }
                   else
                        if (current != normal){
                            current =normal;
                            setIcon(current);
                            setBorder(null);
                            repaint();
                        }
                   return IsOnFocus;
    }
}

}
