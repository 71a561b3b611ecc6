/*
 * Opens a standalone window holding a color chooser seeded with the given color. Callers follow
 * the picks through change listeners on the chooser's selection model.
 */
package com.garrafen.signandsave;

import com.garrafen.signandsave.resources.Resources;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.JColorChooser;
import javax.swing.JFrame;
import javax.swing.event.ChangeListener;

public class ColorChooser extends JFrame {
    private final JColorChooser chooser;

    ColorChooser(Color selected, String title) {
        chooser = new JColorChooser(selected);

        setTitle(title);

        ImageIcon icon = new ImageIcon(Resources.class.getResource("icon.png"));

        setIconImage(icon.getImage());

        add(chooser);

        // The window appears during construction; packing, centering and the resize lock follow.
        setVisible(true);
        pack();

        setLocationRelativeTo(null);

        setResizable(false);
    }

    public Color getColor() {
        return chooser.getColor();
    }

    void addChangeListener(ChangeListener listener) {
        // Listeners run on each change of the chosen color, not when the window closes.
        chooser.getSelectionModel().addChangeListener(listener);
    }
}
