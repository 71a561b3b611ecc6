/*
 * Shows an undecorated dialog warning about licenses that expire within ten days, with buttons
 * that open a purchase page or a contact page in the default browser. The constructor first asks
 * LicenseUtility for each product's days left and builds one Nag per license in range. Only if
 * that list is non-empty does it load the localized strings, assemble the panels and wire the
 * buttons. The layout stacks a top row holding the close button over a body of heading, one label
 * per nag and the button row, all on one background. Close disposes the dialog, as do the other
 * two buttons once the browser opens, and setVisible refuses to show it when there is nothing to
 * warn about.
 */
package com.garrafen.signandsave;

import com.garrafen.signandsave.resources.Resources;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class LicenseExpiringNagDialog extends JDialog {
    private RoundedButton buyButton;
    private RoundedButton contactButton;
    private javax.swing.JButton closeButton;
    private ResourceBundle resource;
    private ArrayList<Nag> nags;
    /**
     * Background shared by every panel and label in the dialog.
     */
    private static Color mainColor = new Color(198,229,206);

    public LicenseExpiringNagDialog(Frame owner) {
        super(owner);

        // populateNags must run first: the UI, the string bundle and the button listeners are set
        // up only when at least one nag exists, so with none every button field stays null and
        // setVisible(true) does nothing.
        populateNags();

        if (!nags.isEmpty()) {
            // Loaded before makeDialog because makeHeading and makeButtons read their texts from
            // it.
            resource = ResourceBundle.getBundle("com/garrafen/signandsave/intl/Strings");
            getContentPane().add(makeDialog(nags));

            // Swing allows setUndecorated only while the window is not yet displayable, so it must
            // come before pack().
            setUndecorated(true);
            pack();
            setDefaultCloseOperation(HIDE_ON_CLOSE);
            setResizable(false);

            // Listeners are attached after makeDialog because makeButtons is what creates
            // buyButton and contactButton.
            buyButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        URI uri = new URI("https://vendor.example/product/touch-signing-license-full-version/?ref=onboarding");
                        // If building the URI or opening the browser throws, the error is printed
                        // and dispose() is skipped, so the dialog stays open.
                        Desktop.getDesktop().browse(uri);
                        dispose();                    
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                 }
            });

            contactButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    try {
                        URI uri = new URI("https://vendor.example/contact-us/");
                        Desktop.getDesktop().browse(uri);
                        dispose();                    
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            closeButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    dispose();                    
                }
            });

        }
    }

    @Override
    public void setVisible(boolean visible) {
        // Hiding always goes through; a request to show is ignored when there are no nags, and
        // otherwise the dialog is packed again before it appears.
        if (!visible) {
            super.setVisible(false);
        } else {
            if (!nags.isEmpty()) {
                pack();
                super.setVisible(true);
            }
        }
    }

    /**
     * Returns the list field itself, so callers can check whether the dialog has anything to show.
     */
    public ArrayList<Nag> getNags() {
        return nags;
    }

    private void populateNags() {
        nags = new ArrayList<Nag>();

        // Touch Signing
        int daysLeft;
        // A license is nagged about only when its days left fall within 0 to 10 inclusive: 3 days
        // is added, while an expired trial (negative), a full license (Integer.MAX_VALUE) and no
        // license found (Integer.MIN_VALUE) are all left out.
        int touchThreshold = 10; 
        daysLeft = LicenseUtility.getInstance().getLicenseDaysRemaining(LicenseUtility.ENTITLEMENT_TOUCH_SIGNING);
        if ((0 <= daysLeft) && (daysLeft <= touchThreshold)) {
            Nag nag = new Nag(LicenseUtility.ENTITLEMENT_TOUCH_SIGNING, daysLeft);
            nags.add(nag);
        }

        // mSign
        int msignThreshold = 10; 
        // The first getLicenseDaysRemaining call computes both counts, so this second call reads
        // the cached value.
        daysLeft = LicenseUtility.getInstance().getLicenseDaysRemaining(LicenseUtility.ENTITLEMENT_MSIGN);
        if ((0 <= daysLeft) && (daysLeft <= msignThreshold)) {
            Nag nag = new Nag(LicenseUtility.ENTITLEMENT_MSIGN, daysLeft);
            nags.add(nag);
        }
    }

    private JPanel makeDialog(ArrayList<Nag> nags) {
        // With two nags the plural heading is chosen; with one, the singular.
        boolean multiple = (nags.size() > 1);

        ImageIcon icon = new ImageIcon(Resources.class.getResource("close.png"));

        // Declare and assemble
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        JPanel topPanel = new JPanel(new GridBagLayout());
        JPanel bottomPanel = new JPanel();

        closeButton = new javax.swing.JButton(icon);       
        closeButton = new javax.swing.JButton();
        closeButton.setAlignmentX(JButton.LEFT_ALIGNMENT);
        closeButton.setBorderPainted(false);
        closeButton.setContentAreaFilled(false);
        closeButton.setFocusPainted(false);
        closeButton.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        closeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/com/garrafen/signandsave/resources/close.png"))); // NOI18N
        closeButton.setOpaque(false);
        closeButton.setText("");

        topPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, -5));
        topPanel.setLayout(new GridBagLayout());        
        topPanel.setBackground(mainColor);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        // Full weights let the single grid cell take the whole panel, and the EAST anchor then
        // places the close button at its right edge.
        c.weightx = 1.0f;
        c.weighty = 1.0f;
        c.anchor = GridBagConstraints.EAST;
        topPanel.add(closeButton, c);

        // 40-pixel side margins; the content is stacked top to bottom as heading, one label per
        // nag, then the button row.
        bottomPanel.setBorder(BorderFactory.createEmptyBorder(0, 40, 0, 40));
        bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.PAGE_AXIS));
        bottomPanel.setBackground(mainColor);
        bottomPanel.add(makeHeading(multiple));
        addNagLabels(bottomPanel, nags);        
        bottomPanel.add(makeButtons());
        
        panel.setBackground(mainColor);
        panel.add(topPanel);
        panel.add(bottomPanel);

        return panel;
    }

    private Component makeHeading(boolean multiple) {
        JLabel heading;

        if (multiple) {
            heading = new JLabel(resource.getString("LicenseNag.dialogTitlePlural.text"));
        } else {
            heading = new JLabel(resource.getString("LicenseNag.dialogTitle.text"));
        }

        heading.setAlignmentX(Component.CENTER_ALIGNMENT);
        heading.setFont(new Font("Tahoma", 0, 16));
        
        heading.setBorder(BorderFactory.createEmptyBorder(0, 0, 8, 0));
        return heading;
    }

    private void addNagLabels(JPanel panel, ArrayList<Nag> nags) {
        JLabel label;

        for(Nag nag : nags) {
            // One centered label per nag, in list order, so the touch signing entry comes before
            // the msign entry when both are present.
            label = new JLabel(nag.getNagText());
            label.setAlignmentX(Component.CENTER_ALIGNMENT);
            label.setFont(new Font("Tahoma", 0, 14));            
            label.setBackground(new Color(198,229,206));
            label.setBorder(BorderFactory.createEmptyBorder(0, 0, 15, 0));
            panel.add(label);
        }
    }

    private Container makeButtons() {
        JPanel panel = new JPanel();
        panel.setBackground(mainColor);

        Color blue = new Color(32, 108, 166);

        // BUY BUTTON
        buyButton = new RoundedButton(resource.getString("LicenseNag.button.buy.text"), 11);
        buyButton.setFont(new Font("Tahoma", 0, 16));
        buyButton.setBorderColor(blue);
        buyButton.setBackground(blue);
        buyButton.setForeground(Color.white);

        // CONTACT BUTTON        
        Color grey = new Color(235, 235, 235);
        contactButton = new RoundedButton(resource.getString("LicenseNag.button.contact.text"), 11);
        contactButton.setFont(new Font("Tahoma", 0, 16));
        contactButton.setBorderColor(Color.lightGray);
        contactButton.setBackground(grey);
        contactButton.setFocusPainted(false);

        // The taller of the two heights becomes the minimum height of both buttons, so they line
        // up at the same height.
        int height = (contactButton.getHeight() > buyButton.getHeight()) 
                   ? contactButton.getHeight() : buyButton.getHeight();

        buyButton.setMinimumSize(new Dimension(buyButton.getWidth(), height));
        contactButton.setMinimumSize(new Dimension(contactButton.getWidth(), height));

        panel.add(buyButton);
        panel.add(contactButton);
        panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 25, 0));
        return panel;
    }
}
