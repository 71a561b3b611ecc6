/*
 * Lets the user edit the annotation text, its color, whether the annotation is used (always, ask
 * each time, or never) and a timestamp flag, all held in RuntimeOptions. The constructor builds
 * the widgets, then initialize lays them out and wires the color combo, and loadPreferences fills
 * them from RuntimeOptions. Only after both does the constructor set initialized, so the custom
 * color window cannot open during setup. The color is stored as soon as it is picked; Save stores
 * the rest and asks the main frame to refresh its annotations. While this window is shown, the
 * main frame stays disabled.
 */
package com.garrafen.signandsave;

import com.garrafen.signandsave.resources.Resources;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AnnotationsFrame extends JFrame {

    /**
     * False until the constructor ends. The color combo listener checks it so that selecting the
     * custom entry while preferences load does not open a ColorChooser.
     */
    private boolean initialized;

    private final JPanel wrapper;
    private final JLabel textColor;
    private final JLabel annotationToAdd;
    private final JButton saveButton;
    private final JButton cancelButton;
    /**
     * Transient keeps the main frame out of this frame's Java serialization. It is assigned after
     * initialize and loadPreferences, so nothing those two run may use it.
     */
    private final transient SignAndSave mainFrame;
    private final JComboBox<ColorWrapper> colorPicker;
    private final JPanel colorPreview;

    private JTextField annotation;
    private final JRadioButton alwaysUse;
    private final JRadioButton alwaysAsk;
    private final JRadioButton neverUse;
    private final JCheckBox timestamp;

    AnnotationsFrame(SignAndSave mainFrame) {

        setTitle(SignAndSaveManager.getMsgs().getString("signandsave.annotations.title"));

        ImageIcon icon = new ImageIcon(Resources.class.getResource("icon.png"));

        setIconImage(icon.getImage());

        setFocusable(true);

        wrapper = new JPanel();
        wrapper.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        textColor = new JLabel(SignAndSaveManager.getMsgs().getString("signandsave.annotations.color"), SwingConstants.RIGHT);
        annotationToAdd = new JLabel(SignAndSaveManager.getMsgs().getString("signandsave.annotations.toadd"), SwingConstants.RIGHT);

        saveButton = new JButton(SignAndSaveManager.getMsgs().getString("signandsave.annotations.save"));
        cancelButton = new JButton(SignAndSaveManager.getMsgs().getString("signandsave.annotations.cancel"));

        annotation = new JTextField();
        colorPicker = new JComboBox<>();
        colorPreview = new JPanel();
        alwaysUse = new JRadioButton(SignAndSaveManager.getMsgs().getString("signandsave.annotations.alwaysuse"));
        alwaysAsk = new JRadioButton(SignAndSaveManager.getMsgs().getString("signandsave.annotations.alwaysask"));
        neverUse = new JRadioButton(SignAndSaveManager.getMsgs().getString("signandsave.annotations.neveruse"));
        timestamp = new JCheckBox(SignAndSaveManager.getMsgs().getString("signandsave.annotations.addtime"));

        // Order matters: initialize adds the combo entries and the listener that loadPreferences
        // then selects and fires.
        initialize();
        loadPreferences();

        this.mainFrame = mainFrame;

        getContentPane().add(wrapper);

        setResizable(false);

        pack();

        setLocationRelativeTo(null);

        AnnotationsFrame frame = this;

        // enable/disable the editor box for the annotation

        neverUse.addChangeListener(e -> {
            // Choosing never empties the text, and that empty text is what makes loadPreferences
            // pick never again next time. Leaving never re-enables the editor, and the combo too
            // unless colors are locked. This listener is added after loadPreferences, so the
            // initial selection made there does not run it.
            if (neverUse.isSelected()) {
                annotation.setText("");
                annotation.setEnabled(false);
                colorPicker.setEnabled(false);
            } else {
                annotation.setEnabled(true);
                colorPicker.setEnabled(!RuntimeOptions.isLockColors());
            }
        });

        // The color is not stored here because the combo listener already stored it. Always use
        // has no flag of its own: with ask off, a non-empty text reads back as always use and an
        // empty one as never use.
        saveButton.addActionListener(e -> {
            RuntimeOptions.setTimestamp(timestamp.isSelected());
            RuntimeOptions.setAskUse(alwaysAsk.isSelected());
            RuntimeOptions.setAnnotation(annotation.getText());

            // Must stay after the three setters so the main frame refreshes from the new values.
            mainFrame.updateAnnotations();

            // Closes through the frame's close operation, the same path as the title bar button.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });

        cancelButton.addActionListener(e -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));

        initialized = true;
    }

    // when shown, center over the main frame and disable it until this window is hidden
    @Override
    public void setVisible(boolean visible) {
        // Re-enabled on every call, so hiding always releases the main frame; showing disables it
        // again below.
        mainFrame.setEnabled(true);

        if (visible) {
            // Centers over the main frame. For example, with the main frame at x 100 and 800 wide
            // and this window 400 wide, x is 100 + 400 - 200 = 300; y is worked out the same way.
            setLocation(mainFrame.getX() + mainFrame.getWidth() / 2 - this.getWidth() / 2,
                    mainFrame.getY() + mainFrame.getHeight() / 2 - this.getHeight() / 2);

            mainFrame.setEnabled(false);
        }

        super.setVisible(visible);
    }

    void setSetAlwaysOnTop(boolean onTop) {
        this.setAlwaysOnTop(onTop);
    }

    private void initialize() {
        // The group makes the three annotation choices mutually exclusive.
        ButtonGroup group = new ButtonGroup();

        group.add(alwaysUse);
        group.add(alwaysAsk);
        group.add(neverUse);

        colorPreview.setBorder(BorderFactory.createLineBorder(Color.BLACK));

        // init the color palette

        for (ColorWrapper w : ColorWrapper.getPredefinedColors()) {
            colorPicker.addItem(w);

            // The entry named black, ignoring case, starts selected with a black preview.
            if ("black".equalsIgnoreCase(w.getName())) {
                colorPicker.setSelectedItem(w);
                colorPreview.setBackground(Color.BLACK);
            }
        }

        // The last entry has a localized name and starts black; it holds a freely picked color.
        colorPicker.addItem(new ColorWrapper(SignAndSaveManager.getMsgs().getString("signandsave.gui.customcolor"),
                Color.BLACK));

        // create the event chain for the color palette

        // 1) update the preview panel
        // 2) update the currently selected color in RuntimeOptions
        // 3) if the selected color is 'custom', we need to open a color picker

        colorPicker.addActionListener(e -> {
            // update preview panel

            ColorWrapper selectedItem = (ColorWrapper) colorPicker.getSelectedItem();

            assert selectedItem != null;

            // Runs on every selection and also from triggerAction, keeping the preview and
            // RuntimeOptions on the selected entry.
            colorPreview.setBackground(selectedItem.getColor());

            RuntimeOptions.setTextColor(selectedItem);

            // if we are in custom mode, we need to open a color picker

            if ("custom".equalsIgnoreCase(selectedItem.getName()) && initialized) {
                // Opens only for an entry named custom, ignoring case, and only after
                // construction; the chooser starts from the entry's current color.
                ColorChooser colorChooser = new ColorChooser(selectedItem.getColor(),
                        SignAndSaveManager.getMsgs().getString("signandsave.gui.fgcolortitle"));

                colorChooser.addChangeListener(e1 -> {
                    // Each pick overwrites the entry's own color, so the entry keeps the last
                    // pick, and the entry is then stored again.
                    selectedItem.setColor(colorChooser.getColor());

                    colorPreview.setBackground(colorChooser.getColor());

                    RuntimeOptions.setTextColor(selectedItem);
                });
            }
        });

        // Rows from top to bottom: the text, the color with a fixed 20 by 20 preview, the three
        // choices, then Save, timestamp and Cancel.
        GroupLayout layout = new GroupLayout(wrapper);

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        wrapper.setLayout(layout);

        layout.setVerticalGroup(layout.createSequentialGroup().
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(annotationToAdd).addComponent(annotation)).addGap(5).
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).addComponent(textColor).
                        addComponent(colorPicker).addComponent(colorPreview, 20, 20, 20)).addGap(5).
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).
                        addComponent(alwaysUse).addComponent(alwaysAsk).addComponent(neverUse)).addGap(5).
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).
                        addComponent(saveButton).addComponent(timestamp).addComponent(cancelButton))
        );

        // Horizontally the same rows share one centered column. The text field is 100 to 300
        // pixels wide and prefers 200.
        layout.setHorizontalGroup(layout.createSequentialGroup().
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER).
                        addGroup(layout.createSequentialGroup().addComponent(annotationToAdd).addGap(5).
                                addComponent(annotation, 100, 200, 300)).
                        addGroup(layout.createSequentialGroup().addComponent(textColor).addGap(5).
                                addComponent(colorPicker).addGap(5).addComponent(colorPreview, 20, 20, 20)).
                        addGroup(layout.createSequentialGroup().addComponent(alwaysUse).addGap(5).
                                addComponent(alwaysAsk).addGap(5).addComponent(neverUse)).
                        addGroup(layout.createSequentialGroup().addComponent(saveButton).addGap(15).
                                addComponent(timestamp).addGap(15).addComponent(cancelButton)))
        );

        // When colors are locked, the combo stays disabled; the neverUse listener respects this as
        // well.
        if (RuntimeOptions.isLockColors()) {
            colorPicker.setEnabled(false);
        }

        // A hidden timestamp box is also disabled, so it keeps the value loadPreferences gives it.
        if (RuntimeOptions.isTimestampHidden()) {
            timestamp.setVisible(false);
            timestamp.setEnabled(false);
        }
    }

    // trigger all the listeners attached to the combo box for the color picker

    private void triggerAction(JComboBox box) {
        // A synthetic event, with this frame as source and no command, runs every action listener
        // on the box whether or not the selection changed.
        ActionEvent actionEvent = new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null);
        ActionListener[] listeners = box.getActionListeners();

        for (ActionListener listener : listeners) {
            listener.actionPerformed(actionEvent);
        }
    }

    private void loadPreferences() {
        ColorWrapper w = RuntimeOptions.getTextColor();

        // Matches the stored color by name, ignoring case. It copies the stored color into the
        // matching entry, so a custom pick is restored, and selects that entry. If several entries
        // match, the last one wins; if none matches, black stays selected.
        for (int i = 0; i < colorPicker.getItemCount(); i++) {
            ColorWrapper item = colorPicker.getItemAt(i);

            if (item.getName().equalsIgnoreCase(w.getName())) {
                item.setColor(w.getColor());

                colorPicker.setSelectedIndex(i);
            }
        }

        // Keeps the preview and RuntimeOptions in line with the selection. Because initialized is
        // still false, no chooser opens, even for custom.
        triggerAction(colorPicker);

        annotation.setText(RuntimeOptions.getAnnotation());

        // what to do for the annotation preference radio button

        if (RuntimeOptions.isAskUse()) {
            alwaysAsk.setSelected(true);
        } else if (RuntimeOptions.getAnnotation() != null && !RuntimeOptions.getAnnotation().isEmpty()) {
            alwaysUse.setSelected(true);
        } else {
            neverUse.setSelected(true);

            // Disabled by hand because the neverUse listener is attached later in the constructor.
            annotation.setEnabled(false);
            colorPicker.setEnabled(false);
        }

        // A false option leaves the box in its initial unselected state.
        if (RuntimeOptions.isTimestamp()) {
            timestamp.setSelected(true);
        }
    }

    /**
     * The preview follows the selected entry and any custom pick.
     */
    Color getTextColor() {
        return colorPreview.getBackground();
    }

    /**
     * Reflects the box, which may differ from RuntimeOptions until Save is pressed.
     */
    public boolean getTimestamp() {
        return timestamp.isSelected();
    }
}
