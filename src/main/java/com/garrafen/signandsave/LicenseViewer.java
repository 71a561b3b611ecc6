/*
 * Shows a read-only, non-resizable dialog that reports which license files were found, which
 * entitlements they grant and why any license evaluations failed. The constructor builds three
 * uneditable text panes, laid out top to bottom under localized labels. Each call to setVisible
 * then queries LicenseManager again and refills all three panes through loadLicenses. The OK
 * button only hides the dialog through that same setVisible override, so the text is rebuilt when
 * hiding as well as when showing. The three text-pane fields are the state shared between building
 * the layout and filling it.
 */
package com.garrafen.signandsave;

import com.garrafen.licenses.Entitlement;
import com.garrafen.licenses.LicenseEvaluation;
import com.garrafen.licenses.LicenseFile;
import com.garrafen.licenses.LicenseManager;
import com.garrafen.signandsave.resources.Resources;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class LicenseViewer extends JDialog {

    /**
     * Filled by loadLicenses: entitlementsFailed gets invalid evaluations with their reasons,
     * entitlementsGranted the entitlements deduplicated by type, and licensesFound each file's
     * load status followed by the search path.
     */
    private JTextPane entitlementsFailed;
    private JTextPane entitlementsGranted;
    private JTextPane licensesFound;

    // Constructor

    public LicenseViewer() {
        try {
            // Switches to the platform's native look and feel; if that fails, the exception is
            // ignored and Swing's default look stays in effect.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (ClassNotFoundException
                | InstantiationException
                | IllegalAccessException
                | UnsupportedLookAndFeelException ex) {
        }
        // The icon is read from icon.png, looked up on the classpath relative to the Resources
        // class.
        setIconImage(new ImageIcon(Resources.class.getResource("icon.png")).getImage());
        // initComponents ends with pack, so it must run before setLocationRelativeTo, which
        // centers the dialog on screen using the packed size.
        initComponents();
        setLocationRelativeTo(null);
    }

    // Methods

    private void loadLicenses() {

        // sb1 collects the license-file report, sb2 the granted entitlements and sb3 the failed
        // evaluations; each becomes the full text of one pane.
        StringBuilder sb1 = new StringBuilder();
        StringBuilder sb2 = new StringBuilder();
        StringBuilder sb3 = new StringBuilder();

        // Entitlements across every evaluation of every loaded file, kept in first-seen order with
        // at most one entry per type.
        List<Entitlement> allEnt = new ArrayList();

        for (LicenseFile lf : LicenseManager.getLicenses()) {
            sb1.append(lf.getPath()).append('\n');
            if (lf.isLoaded()) {
                sb1.append("----Loaded Successfully\n");
                for (LicenseEvaluation le : lf.getEvaluations()) {
                    for (Entitlement ent : le.getEntitlements()) {
                        // Linear scan comparing types with equals. If files grant types A, B and
                        // then A again with another value, the second A is dropped and the first
                        // A's value is the one shown.
                        boolean exists = false;
                        for (Entitlement ae : allEnt) {
                            if (ae.getType().equals(ent.getType())) {
                                exists = true;
                            }
                        }
                        if (!exists) {
                            allEnt.add(ent);
                        }
                    }
                    // Entitlements above are collected whether or not the evaluation is valid.
                    // Invalid ones are also listed here with every entitlement their assignment
                    // could grant, followed by each reason on its own indented line.
                    if (!le.isValid()) {
                        sb3.append("Possible Entitlements (assignment ").append(le.getAssignment().getId()).append("): ");
                        for (Entitlement ent : le.getAssignment().getEntitlements()) {
                            sb3.append(ent.getType()).append(" (").append(ent.getValue()).append(") ");
                        }
                        sb3.append("\n");
                        for (String reason : le.getReasons()) {
                            sb3.append("    --").append(reason).append("\n");
                        }
                    }
                }
            } else {
                // A file that failed to load contributes only its error text and no entitlements.
                sb1.append("----Failed to load: ").append(lf.getError()).append('\n');
            }
        }

        for (Entitlement ent : allEnt) {
            sb2.append("Entitlement: ").append(ent.getType()).append(" (").append(ent.getValue()).append(")").append("\n");
            sb2.append(ent.getTypeDescription());
            sb2.append("\n\n");
        }

        // The search path is appended after all files, so it always ends the licenses pane.
        sb1.append("\nLicense file search path:\n");
        for (File p : LicenseManager.getLicensePath()) {
            sb1.append("----").append(p.getAbsolutePath()).append("\n");
        }

        entitlementsGranted.setText(sb2.toString());
        entitlementsFailed.setText(sb3.toString());
        licensesFound.setText(sb1.toString());

        // Moves each caret back to the start so the panes open scrolled to the top of their new
        // text.
        entitlementsGranted.setCaretPosition(0);
        entitlementsFailed.setCaretPosition(0);
        licensesFound.setCaretPosition(0);

    }

    /**
     * Changes visibility first, then rebuilds all three panes on every call, whether showing or
     * hiding.
     */
    public void setVisible(boolean b) {
        super.setVisible(b);
        loadLicenses();
    }

    private void initComponents() {

        JLabel entitlementsGrantedLabel = new JLabel();
        JLabel entitlementsFailedLabel = new JLabel();
        JScrollPane jScrollPane1 = new JScrollPane();
        entitlementsFailed = new JTextPane();
        JLabel licensesFoundLabel = new JLabel();
        JScrollPane jScrollPane2 = new JScrollPane();
        licensesFound = new JTextPane();
        JButton okButton = new JButton();
        JScrollPane jScrollPane3 = new JScrollPane();
        entitlementsGranted = new JTextPane();

        // All visible strings come from this bundle for the default locale; a missing key makes
        // getString throw MissingResourceException while the dialog is being built.
        ResourceBundle internationalStrings = ResourceBundle.getBundle("com/garrafen/signandsave/intl/Strings");

        setTitle(internationalStrings.getString("LicenseViewer.title.text"));
        setResizable(false);

        entitlementsGrantedLabel.setText(internationalStrings.getString("LicenseViewer.entitlementsGrantedLabel.text"));

        entitlementsFailedLabel.setText(internationalStrings.getString("LicenseViewer.entitlementsFailedLabel.text"));

        entitlementsFailed.setEditable(false);
        jScrollPane1.setViewportView(entitlementsFailed);

        licensesFoundLabel.setText(internationalStrings.getString("LicenseViewer.licensesFoundLabel.text"));

        licensesFound.setEditable(false);
        jScrollPane2.setViewportView(licensesFound);

        okButton.setText(internationalStrings.getString("LicenseViewer.okButton.text"));
        // OK only hides the dialog without disposing it, so the same instance can be shown again
        // and refreshed.
        okButton.addActionListener((ActionEvent evt) -> {
            okButtonActionPerformed();
        });

        entitlementsGranted.setEditable(false);
        jScrollPane3.setViewportView(entitlementsGranted);

        // Horizontally the three scroll panes share one column that fills the width. The labels
        // sit in a row whose trailing gap of up to 275 pixels lets it stretch, and a flexible
        // leading gap pushes the 89-pixel OK button to the right edge.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                .addComponent(jScrollPane3)
                                .addComponent(jScrollPane2)
                                .addComponent(jScrollPane1)
                                .addGroup(Alignment.LEADING, layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(Alignment.LEADING)
                                                .addComponent(entitlementsGrantedLabel)
                                                .addComponent(entitlementsFailedLabel)
                                                .addComponent(licensesFoundLabel))
                                        .addGap(0, 275, Short.MAX_VALUE))
                                .addGroup(layout.createSequentialGroup()
                                        .addGap(0, 0, Short.MAX_VALUE)
                                        .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)))
                        .addContainerGap())
        );
        // Vertically the panes are fixed at 96, 109 and 81 pixels, in granted, failed and found
        // order, each below its label, with the button last and any extra height left below it.
        layout.setVerticalGroup(
                layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(entitlementsGrantedLabel)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jScrollPane3, GroupLayout.PREFERRED_SIZE, 96, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(entitlementsFailedLabel)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 109, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(licensesFoundLabel)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 81, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup()
                                .addComponent(okButton))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog from these preferred sizes; because it is not resizable, this packed
        // size is final.
        pack();
    }

    private void okButtonActionPerformed() {
        this.setVisible(false);
    }

}
