/*
 * Gives a text field placeholder behaviour: the hint text shows in gray while the field is empty
 * and unfocused, is cleared on focus, and is optionally echoed into a caption label while the
 * field has focus.
 */
package com.garrafen.signandsave;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

public final class JTextFieldHelper {

    public static void SetupFocusListener(final JTextField field, final String defaultText) {
        // Same behaviour, with no caption label to update.
        SetupFocusListener(field, null, defaultText);
    }

    public static void SetupFocusListener(final JTextField field, final JLabel label, final String defaultText) {
        field.addFocusListener(new FocusAdapter() {
            // Example with hint "Email": a gray field showing "Email" becomes empty and black on
            // focus, and the label reads "Email"; leaving it empty restores the gray hint and
            // blanks the label.
            public void focusGained(FocusEvent event) {
                String currentText = getCurrentText(field);

                if (currentText.equals(defaultText)) {
                    field.setText("");
                }
                field.setForeground(Color.BLACK);                
                
                if (label != null) {
                    label.setText(defaultText);
                }
            }

            public void focusLost(FocusEvent event) {
                String currentText = getCurrentText(field);

                if (currentText.isEmpty() || currentText.equals(defaultText)) {
                    field.setText(defaultText);
                    field.setForeground(Color.GRAY);
                }

                if (label != null) {
                    label.setText("");
                }
            }
        });       
    }
    
    /**
     * Password fields are read through getPassword, so this returns the typed characters as a
     * String for both field kinds.
     */
    public static String getCurrentText(final JTextField field) {
        return (field instanceof JPasswordField) 
                ? new String(((JPasswordField) field).getPassword()) 
                : field.getText();
    }

}
