/*
 * Shows a tab for one card's RAID sets: a group box with the card's RIO major and minor versions,
 * and one with its conflict status. The constructor passes the negated card tag to SIIEntityPanel,
 * fills the three value labels through UpdateUI, then lays them out in jbInit. UpdateUI can be
 * called again later to refresh the text from the entity that ObjectFactory returns for that tag.
 * AddDevice accepts only RAIDArraySet objects.
 */
package norvatec.ui;

import java.awt.GridLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import norvatec.entity.CardClass;
import norvatec.entity.ObjectFactory;
import norvatec.entity.RAIDArraySet;

public class SIIRAIDSetPanel extends SIIEntityPanel {
    private JPanel RIOPanel = new JPanel();
    private JPanel ArrayPanel = new JPanel();
    private TitledBorder titledBorder1;
    private TitledBorder titledBorder2;
    private JLabel MajorVerLabel;
    private JLabel MinorVerLabel;
    private JLabel ConflictLabel;

/**
 * SIIRAIDSetPanel constructor
 * @param card
 */
public SIIRAIDSetPanel(CardClass card) {
        // The card's tag is negated here; UpdateUI negates tag again to get back the key it
        // queries ObjectFactory with.
        super(ObjectFactory.getString("SETS_TAB_TITLE"), -card.GetTag());
        titledBorder1 = new TitledBorder(ObjectFactory.getString("SETS_RIO_GRPBOX_TITLE"));
        titledBorder2 = new TitledBorder(ObjectFactory.getString("SETS_CONFLICT_GRPBOX_TITLE"));
        MajorVerLabel = new JLabel();
        MinorVerLabel = new JLabel();
        // The labels must exist before UpdateUI runs on the next line, because it sets their text
        // before jbInit places them.
        ConflictLabel = new JLabel(); 
        UpdateUI();
        try {
            jbInit();
        } 
        catch(Exception e) {
            e.printStackTrace();
        }
}

/**
 * the method for adding a new device to panel
 * @param obj
 */
public void AddDevice(Object obj) {
         // Anything other than a RAIDArraySet is ignored without an error.
         if (!(obj instanceof RAIDArraySet)) return;
         CreateRAIDBlockPane((RAIDArraySet) obj);
}


/**
 * the method for removing a device
 */
public void RemoveDevice() {
}


public void UpdateUI() {
        // The entity is fetched anew on each call, so the labels show the card's current values,
        // and the cast assumes the key maps to a CardClass.
        CardClass card = (CardClass) ObjectFactory.QueryEntity(-tag);
        MajorVerLabel.setText(card.getRioMajorVersion());
        MinorVerLabel.setText(card.getRioMinorVersion());
        ConflictLabel.setText(card.getRioConflict());
}

private void jbInit() throws Exception {
        // Two equal rows: versions on top, conflict status below.
        ContentPanel.setLayout(new GridLayout(2,1));
        ContentPanel.add(RIOPanel);
        ContentPanel.add(ArrayPanel);
        RIOPanel.setBorder(titledBorder1);
        RIOPanel.setLayout(new GridLayout(2,1));
        Box b = new Box(BoxLayout.X_AXIS);
        b.add(new JLabel(ObjectFactory.getString("SETS_RIOMAJOR_LABEL_TITLE")));
        b.add(MajorVerLabel);
        RIOPanel.add(b);
        b = new Box(BoxLayout.X_AXIS);
        b.add(new JLabel(ObjectFactory.getString("SETS_RIOMINOR_LABEL_TITLE")));
        b.add(MinorVerLabel);
        RIOPanel.add(b);
        ArrayPanel.setBorder(titledBorder2);
        ArrayPanel.setLayout(new GridLayout(1,1));
        b = new Box(BoxLayout.X_AXIS);
        b.add(new JLabel(ObjectFactory.getString("SETS_CONFLICT_LABEL_TITLE")));
        b.add(ConflictLabel);
        ArrayPanel.add(b);
}

} // SIIRAIDSetPanel
