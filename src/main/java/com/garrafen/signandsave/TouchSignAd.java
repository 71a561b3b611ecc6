/*
 * Builds a fixed-size promotion window with a header, an image, a link button, two centred
 * read-only text panes and a footer holding a checkbox and a close button, with all texts taken
 * from a resource bundle. The constructor builds it and centres it on screen. Both buttons hide
 * the window, and if the checkbox is ticked they call RuntimeOptions.doNotShowAd. The link button
 * first calls the parent's openOnlineSettings.
 */
package com.garrafen.signandsave;

import com.garrafen.signandsave.portalaccess.PrimaryButton;
import com.garrafen.signandsave.portalaccess.SecondaryButton;
import com.garrafen.signandsave.resources.Resources;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class TouchSignAd extends JFrame {
    /**
     * Creates new form TouchSignAd
     */
    public TouchSignAd(SignAndSave parent) {
        // Kept so the link button can reach openOnlineSettings.
        this.parent = parent;
        // The dark green content pane shows around and between the stacked components.
        this.getContentPane().setBackground(new Color(23, 74, 25));

        // The icon file is looked up relative to the Resources class.
        setIconImage(new ImageIcon(Resources.class.getResource("icon.png")).getImage());
        initComponents();
        // This runs after initComponents, because pack has set the size by then and centring needs
        // it.
        setLocationRelativeTo(null);
    }

    /**
     * This method is called from within the constructor to initialize the
     * form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        // Every visible text comes from this bundle by key; a missing key makes getString throw
        // MissingResourceException.
        ResourceBundle intl = ResourceBundle.getBundle("com/garrafen/signandsave/intl/Strings");

        JLabel header = new JLabel();

        header.setFont(new Font("Roboto", Font.BOLD, 18));
        header.setBackground(new Color(23, 74, 25));
        header.setForeground(Color.WHITE);

        JPanel body = new JPanel();
        body.setBackground(new Color(197, 236, 208));
        body.setLayout(new BoxLayout(body, BoxLayout.Y_AXIS));

        JTextPane bodyText = new JTextPane();
        bodyText.setFont(new Font("Roboto", Font.PLAIN, 16));
        bodyText.setBackground(new Color(197, 236, 208));
        bodyText.setForeground(new Color(68, 69, 70));

        StyledDocument bodyDoc = bodyText.getStyledDocument();
        SimpleAttributeSet bodyCenter = new SimpleAttributeSet();
        StyleConstants.setAlignment(bodyCenter, StyleConstants.ALIGN_CENTER);
        bodyDoc.setParagraphAttributes(0, bodyDoc.getLength(), bodyCenter, false);

        JTextPane body2Text = new JTextPane();
        body2Text.setFont(new Font("Roboto", Font.PLAIN, 16));
        body2Text.setBackground(new Color(197, 236, 208));
        body2Text.setForeground(new Color(68, 69, 70));

        StyledDocument body2Doc = body2Text.getStyledDocument();
        // Reuses the same centring attribute set as the first pane.
        body2Doc.setParagraphAttributes(0, body2Doc.getLength(), bodyCenter, false);


        // 20-pixel vertical struts space the two text panes inside the box layout.
        body.add(Box.createVerticalStrut(20));
        body.add(bodyText);
        body.add(Box.createVerticalStrut(20));
        body.add(body2Text);
        body.add(Box.createVerticalStrut(20));

        JButton promoLink = new PrimaryButton(intl.getString("TouchSign.promoLink.text"));
        promoLink.setFont(new Font("Roboto", Font.PLAIN, 16));
        promoLink.addActionListener(e -> promoLinkActionPerformed());

        Image img = new ImageIcon(Resources.class.getResource("Touch-Signing.png")).getImage();

        JLabel iconHolder = new JLabel();
        iconHolder.setIcon(new ImageIcon(img));

        JButton closeButton = new SecondaryButton(intl.getString("TouchSign.okButton.text"));

        // Kept as a field because both button handlers read it when clicked.
        suppressCheck = new JCheckBox();
        suppressCheck.setBackground(new Color(255, 255, 255));
        suppressCheck.setFont(new Font("Roboto", Font.PLAIN, 14));

        JPanel footer = new JPanel();
        footer.setBackground(new Color(255, 255, 255));

        JPanel closePanel = new JPanel();
        closePanel.setBackground(new Color(255, 255, 255));

        setTitle(intl.getString("TouchSign.title"));
        setResizable(false);

        header.setText(intl.getString("TouchSign.header"));

        bodyText.setText(intl.getString("TouchSign.body"));
        bodyText.setEditable(false);

        body2Text.setText(intl.getString("TouchSign.body2"));
        body2Text.setEditable(false);

        suppressCheck.setText(intl.getString("TouchSign.doNotShow"));

        closeButton.addActionListener(evt -> okButtonActionPerformed());

        footer.setLayout(new BoxLayout(footer, BoxLayout.X_AXIS));
        // Glue on both sides keeps closePanel horizontally centred in the footer.
        footer.add(Box.createHorizontalGlue());
        footer.add(closePanel);
        footer.add(Box.createHorizontalGlue());

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally, all five parts sit in one centre-aligned parallel group, so each is
        // centred on the widest one.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                                                .addComponent(header)
                                                .addComponent(iconHolder)
                                                .addComponent(promoLink)
                                                .addComponent(body)
                                                .addComponent(footer)))
                        ));
        // Vertically the parts are stacked. There is a container gap on top and a fixed 16-pixel
        // gap under the header, and the body is fixed at 166 pixels high whatever its text needs.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(header)
                                .addGap(16, 16, 16)

                                .addComponent(iconHolder)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(promoLink)

                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(body, 166, 166, 166)

                                .addComponent(footer))
        );

        GroupLayout closePanelLayout = new GroupLayout(closePanel);
        closePanel.setLayout(closePanelLayout);
        // The checkbox sits above the close button, both centred, with a container gap above and
        // below.
        closePanelLayout.setHorizontalGroup(
                closePanelLayout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(suppressCheck)
                        .addComponent(closeButton));
        closePanelLayout.setVerticalGroup(
                closePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(closePanelLayout.createSequentialGroup()
                                .addContainerGap()

                                .addComponent(suppressCheck)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(closeButton)

                                .addContainerGap()));


        // pack sizes the window to its preferred layout; since setResizable(false) was called,
        // that size stays.
        pack();
        // The focus request takes effect when the window is shown, so the close button starts
        // focused.
        closeButton.requestFocusInWindow();
    }

    private void okButtonActionPerformed() {
        if (suppressCheck.isSelected()) {
            RuntimeOptions.doNotShowAd();
        }

        // The window is hidden but not disposed, so this same frame can be shown again.
        setVisible(false);
    }

    private void promoLinkActionPerformed() {
        // The settings are opened before the window hides; the suppression choice is saved the
        // same way as for the close button.
        parent.openOnlineSettings();

        if (suppressCheck.isSelected()) {
            RuntimeOptions.doNotShowAd();
        }

        setVisible(false);
    }

    private SignAndSave parent;

    /**
     * Left package-private, unlike the other components, which stay local to initComponents.
     */
    JCheckBox suppressCheck;
}
