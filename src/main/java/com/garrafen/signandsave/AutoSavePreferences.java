/*
 * Edits the auto-save settings held in RuntimeOptions: the target folder, the file-name pattern
 * and the exporter. The exporter list is read from ExporterLoader once, when the window is built.
 * Each time the window is shown, setVisible reloads the fields from RuntimeOptions, so edits left
 * by Cancel or by closing the window are discarded. Save writes the fields back and closes the
 * window.
 */
package com.garrafen.signandsave;

import com.garrafen.signandsave.exporters.Exporter;
import com.garrafen.signandsave.resources.Resources;

import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public class AutoSavePreferences extends JFrame {
    private final JTextField folder;
    private final JTextField fileName;
    /**
     * Protected, unlike the other fields, so a subclass can reach the hint row below the file
     * name.
     */
    protected final JLabel instructions;
    private final JComboBox<Exporter> fileType;

    AutoSavePreferences() {
        setTitle(SignAndSaveManager.getMsgs().getString("signandsave.autosave.title"));

        JPanel wrapper = new JPanel();
        wrapper.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        JLabel folderLabel = new JLabel(SignAndSaveManager.getMsgs().getString("signandsave.autosave.savefolder"), SwingConstants.RIGHT);
        JLabel fileNameLabel = new JLabel(SignAndSaveManager.getMsgs().getString("signandsave.autosave.filename"), SwingConstants.RIGHT);
        JLabel fileTypeLabel = new JLabel(SignAndSaveManager.getMsgs().getString("signandsave.autosave.filetype"), SwingConstants.RIGHT);

        folder = new JTextField();
        fileName = new JTextField();

        JButton saveButton = new JButton(SignAndSaveManager.getMsgs().getString("signandsave.autosave.save"));
        JButton cancelButton = new JButton(SignAndSaveManager.getMsgs().getString("signandsave.autosave.cancel"));
        JButton folderBrowser = new JButton(SignAndSaveManager.getMsgs().getString("signandsave.autosave.browse"));
        JButton restoreDefaults = new JButton(SignAndSaveManager.getMsgs().getString("signandsave.autosave.restoredefault"));

        instructions = new JLabel(SignAndSaveManager.getMsgs().getString("signandsave.autosave.instructions"));

        fileType = new JComboBox<>();

        // Filled only here, so the combo lists the exporters present at construction.
        for (Exporter r : ExporterLoader.getExporters()) {
            fileType.addItem(r);
        }

        GroupLayout layout = new GroupLayout(wrapper);

        layout.setAutoCreateGaps(true);
        layout.setAutoCreateContainerGaps(true);

        wrapper.setLayout(layout);

        layout.setVerticalGroup(layout.createSequentialGroup().
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(folderLabel).addComponent(folder).addComponent(folderBrowser)).addGap(5).
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(fileTypeLabel).addComponent(fileType)).addGap(5).
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(fileNameLabel).addComponent(fileName)).addGap(5).
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(instructions)).addGap(5).
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(restoreDefaults)).addGap(5).
                addGroup(layout.createParallelGroup(GroupLayout.Alignment.CENTER)
                        .addComponent(saveButton).addComponent(cancelButton))
        );

        // Two columns. The first holds right-aligned labels, 60 to 400 wide, with Save beneath
        // them. The second holds the fields and Cancel, aligned right. The folder field shares its
        // row with a browse button fixed at 100 wide.
        layout.setHorizontalGroup(layout.createSequentialGroup().
                addGroup(layout.createParallelGroup()
                        .addComponent(folderLabel, GroupLayout.Alignment.TRAILING, 60, 100, 400)
                        .addComponent(fileTypeLabel, GroupLayout.Alignment.TRAILING, 60, 100, 400)
                        .addComponent(fileNameLabel, GroupLayout.Alignment.TRAILING, 60, 100, 400)
                        .addComponent(saveButton)).addGap(5).
                addGroup(layout.createParallelGroup()
                        .addGroup(layout.createSequentialGroup().addComponent(folder, 100, 200, 300)
                                .addComponent(folderBrowser, 100, 100, 100))
                        .addComponent(fileType)
                        .addComponent(fileName, 200, 300, 400)
                        .addComponent(instructions, 200, 300, 400)
                        .addComponent(restoreDefaults, 200, 300, 400)
                        .addComponent(cancelButton, GroupLayout.Alignment.TRAILING))
        );

        ImageIcon icon = new ImageIcon(Resources.class.getResource("icon.png"));

        setIconImage(icon.getImage());

        getContentPane().add(wrapper);

        setResizable(false);

        pack();

        setLocationRelativeTo(null);

        AutoSavePreferences frame = this;

        saveButton.addActionListener(e -> {
            // The folder text becomes a File exactly as typed. The exporter is the selected entry,
            // or null if the combo is empty.
            RuntimeOptions.setAutoSavePath(new File(folder.getText()));
            RuntimeOptions.setAutoSavePattern(fileName.getText());
            RuntimeOptions.setAutoSaveExporter((Exporter) fileType.getSelectedItem());

            // Closes through the frame's close operation, the same path as the title bar button.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });

        // Stores nothing; the next setVisible(true) reloads the stored values.
        cancelButton.addActionListener(e -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));

        folderBrowser.addActionListener(e -> {
            JFileChooser jFileChooser = new JFileChooser();

            // Browsing starts from the typed folder, and only directories can be chosen.
            jFileChooser.setCurrentDirectory(new File(folder.getText()));

            jFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            // On approve, the field receives the chosen absolute path; otherwise it is left
            // unchanged.
            int i = jFileChooser.showSaveDialog(frame);

            if (i == JFileChooser.APPROVE_OPTION) {
                folder.setText(jFileChooser.getSelectedFile().getAbsolutePath());
            }
        });

        // Resets only the pattern field; the folder and type keep their values, and nothing is
        // stored until Save.
        restoreDefaults.addActionListener(e -> fileName.setText("signature-${seq}-${date}-${time}"));
    }

    @Override
    public void setVisible(boolean visible) {
        // The window is shown first and then filled, so every show replaces unsaved edits.
        super.setVisible(visible);

        if (visible) {
            folder.setText(RuntimeOptions.getAutoSavePath().getAbsolutePath());
            fileName.setText(RuntimeOptions.getAutoSavePattern());

            for (Exporter r : ExporterLoader.getExporters()) {
                // Matched by class rather than instance, so the stored exporter selects the loaded
                // one of the same type. With no match the selection is unchanged; with several,
                // the last one wins.
                if (r.getClass().equals(RuntimeOptions.getAutoSaveExporter().getClass())) {
                    fileType.setSelectedItem(r);
                }
            }
        }
    }
}
