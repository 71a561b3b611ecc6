/*
 * Shows a window offering a newer version. The constructor builds the Swing components, fills the
 * placeholder markers in the labels, and stacks one HTML panel per release in a scroll pane. Each
 * of the three buttons hands off to the AutoUpdater. Skip records the version. Remind later opens
 * a RemindMeLaterDialog. Install downloads the package through a DownloadDialog, runs the
 * installer command it gets back and exits the JVM. The url, updater and newVersion fields are
 * kept from construction only for these button handlers.
 */
package com.garrafen.autoupdater;

import com.garrafen.autoupdater.dto.Release;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.html.HTMLEditorKit;

/**
 * A dialog informing the user that there's a software update available.
 */
public final class UpdateAvailableDialog extends JFrame {

    /**
     * Download location handed to the DownloadDialog when the user chooses to install.
     */
    private final String url;
    /**
     * Receives the skip request and supplies the restart command for the installer; also passed to
     * the reminder dialog.
     */
    private final AutoUpdater updater;
    /**
     * Version recorded with the updater when the user skips it.
     */
    private final Version newVersion;

    /**
     * Creates new form UpdateAvailable
     * 
     * @param updater 
     * @param url
     * @param projectName
     * @param currentVersion
     * @param currentVersionDate
     * @param newVersion
     * @param newVersionDate 
     * @param releases
     */
    public UpdateAvailableDialog(AutoUpdater updater,
            String url, String projectName,
            Version currentVersion, Date currentVersionDate, 
            Version newVersion, Date newVersionDate, List<Release> releases) {
        super();
        // Must run first: it creates the labels and scroll pane that the following lines read, and
        // calling getText on a label before then would throw a NullPointerException.
        initComponents();
        this.updater = updater;
        this.url = url;
        this.newVersion = newVersion;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        // A null current date leaves just the version text. Otherwise the date follows in
        // parentheses in year-month-day form.
        String cVersion = currentVersionDate != null ? currentVersion + " (" + sdf.format(currentVersionDate) + ")" : currentVersion.toString();
        // Replaces the HTML comment marker set in initComponents; the rest of the label text stays
        // as is.
        updateHeader.setText(updateHeader.getText().replace("<!--PROJECTNAME-->", projectName));
        versionLabel.setText(versionLabel.getText().replace("<!--CURRENTVERSION-->", cVersion));
        // Works on the text already changed by the previous line, so both markers end up filled in
        // the same label.
        versionLabel.setText(versionLabel.getText().replace("<!--NEWVERSION-->", newVersion + " (" + sdf.format(newVersionDate) + ")"));
        // Scrolls 16 pixels per arrow or wheel step instead of the much smaller default.
        releaseNotes.getVerticalScrollBar().setUnitIncrement(16);
        // Load the icon image
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource(
                "icon.png")).getScaledInstance(32, 32, Image.SCALE_SMOOTH));
        // Centers the frame on screen. This runs after initComponents has packed it, so the real
        // size is used.
        setLocationRelativeTo(null);
        // Build the release notes panel
        createReleaseNotes(releases);
    }

    /**
     * Installs a vertical box as the scroll pane's view and adds one release panel per list entry,
     * in list order. An empty list leaves an empty box.
     */
    private void createReleaseNotes(List<Release> releases) {
        ScrollablePanel panel = new ScrollablePanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        releaseNotes.setViewportView(panel);
        for (int i = 0; i < releases.size(); i++) {
            JPanel releasePanel = createReleasePanel(releases.get(i));
            // BoxLayout lines children up by alignmentX, so every panel gets the same left
            // alignment to keep their edges flush.
            releasePanel.setAlignmentX(Component.LEFT_ALIGNMENT);
            panel.add(releasePanel);
        }
    }

    /**
     * Maps an urgency name to a CSS color string, ignoring case. For example, the caller's "HIGH"
     * becomes "high" and returns "#987800". Any unknown name falls back to "#000000".
     */
    private String getUrgencyColor(String urgency) {
        String u = urgency.toLowerCase();
        if ("low".equals(u)) {
            return "#32d200";
        } else if ("medium".equals(u)) {
            return "#65a500";
        } else if ("high".equals(u)) {
            return "#987800";
        } else if ("emergency".equals(u)) {
            return "#cb4b00";
        } else if ("critical".equals(u)) {
            return "#fe1e00";
        } else {
            return "#000000";
        }
    }

    /**
     * Builds one HTML string for a release: a version and date line, a priority line, and a bullet
     * list of notes. It then renders the string in a read-only JEditorPane on a white panel.
     */
    private JPanel createReleasePanel(Release release) {
        JPanel panel = new JPanel();
        panel.setBackground(Color.WHITE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        panel.setLayout(new BorderLayout());
        StringBuilder label = new StringBuilder("<html>");
        // The version text comes from a Version built from the release's major, minor and release
        // numbers.
        label.append("<span>Version ").append(new Version(release.getVersionMajor(), release.getVersionMinor(), release.getVersionRelease())).append(" (").append(sdf.format(release.getDate())).append("):</span><br />");

        // A missing urgency is shown as LOW. Otherwise it is upper-cased for display, and
        // getUrgencyColor lower-cases it again for the lookup.
        String urgency = release.getUrgency() != null
                ? release.getUrgency().toUpperCase() : "LOW";
        String urgencyColor = getUrgencyColor(urgency);
        label.append("<span class=\"urgency\">Upgrade Priority: <span class=\"urgency_type\" style=\"color: ").append(urgencyColor).append("\">").append(urgency).append("</span>");
        // The urgency comment is added in parentheses only when it has text other than whitespace.
        if (release.getUrgencyComment() != null && !release.getUrgencyComment().trim().isEmpty()) {
            label.append(" (").append(release.getUrgencyComment()).append(")");
        }
        label.append("</span>");

        // Add the release notes
        label.append("<ul>");
        BufferedReader reader = null;
        try {
            // Splits the notes into lines. Each line is trimmed and has its angle brackets escaped
            // so it shows as text, not markup. For example, "  Fix <b> tag " becomes "Fix
            // &lt;b&gt; tag". Blank lines produce no bullet.
            reader = new BufferedReader(new StringReader(release.getNotes()));
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                line = line.replace("<", "&lt;");
                line = line.replace(">", "&gt;");
                if (!line.isEmpty()) {
                    label.append("<li>").append(line).append("</li>");
                }
            }
        } catch (IOException ioe) {
            // Can't happen
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // Can't happen
                }
            }
        }
        label.append("</ul></html>");
        JEditorPane editorPane = new JEditorPane();
        // The content type must be set before setText so the string is parsed as HTML. It also
        // makes the editor kit an HTMLEditorKit, which the casts below depend on.
        editorPane.setContentType("text/html");
        editorPane.setText(label.toString());
        ((HTMLEditorKit) editorPane.getEditorKit()).getStyleSheet().addRule("ul{list-style-type: disc; margin: 0; margin-left: 15px; padding: 0;font-family: Tahoma}");
        ((HTMLEditorKit) editorPane.getEditorKit()).getStyleSheet().addRule("span{font-family: Tahoma}");
        ((HTMLEditorKit) editorPane.getEditorKit()).getStyleSheet().addRule(".urgency{font-size: 11pt;}");
        ((HTMLEditorKit) editorPane.getEditorKit()).getStyleSheet().addRule(".urgency_type{font-size: 11pt;font-weight: bold}");
        // Being transparent lets the white panel background show through the text.
        editorPane.setOpaque(false);
        editorPane.setEditable(false);
        editorPane.setFocusable(false);
        panel.add(editorPane, BorderLayout.CENTER);
        // Adds 5 pixels of empty space on each side between releases.
        panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        return panel;
    }

    /**
     * Creates the components, connects each button and the shown event to its handler method,
     * arranges everything with a GroupLayout and packs the frame.
     */
    private void initComponents() {

        updateHeader = new javax.swing.JLabel();
        versionLabel = new javax.swing.JLabel();
        updatePrompt = new javax.swing.JLabel();
        releaseNotes = new javax.swing.JScrollPane();
        skipVersion = new javax.swing.JButton();
        installUpdate = new javax.swing.JButton();
        remindLater = new javax.swing.JButton();

        // Disposing on close makes the WINDOW_CLOSING events that the handlers dispatch release
        // the frame.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Software Update Available");
        // Every time the frame is shown, the release list is scrolled back to the top.
        addComponentListener(new java.awt.event.ComponentAdapter() {
            public void componentShown(java.awt.event.ComponentEvent evt) {
                formComponentShown(evt);
            }
        });

        // Style value 1 is bold.
        updateHeader.setFont(new java.awt.Font("Tahoma", 1, 14));
        updateHeader.setForeground(new java.awt.Color(0, 102, 153));
        // The marker in this text is replaced in the constructor, once the project name is known.
        updateHeader.setText("A new version of <!--PROJECTNAME--> is available!");

        versionLabel.setText("You're currently using <!--CURRENTVERSION--> and the newest version is <!--NEWVERSION-->.");

        updatePrompt.setText("Here's a list of changes since your version:");

        releaseNotes.setBackground(new java.awt.Color(255, 255, 255));
        // No horizontal scrolling; the release panels are laid out within the viewport width.
        releaseNotes.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        skipVersion.setText("Skip this version");
        skipVersion.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                skipVersionActionPerformed(evt);
            }
        });

        installUpdate.setText("Install update");
        installUpdate.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                installUpdateActionPerformed(evt);
            }
        });

        remindLater.setText("Remind me later");
        remindLater.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                remindLaterActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The skip button sits at the left. A stretchable gap pushes remind later and install to
        // the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(releaseNotes)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(versionLabel, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 483, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(updateHeader)
                                    .addComponent(updatePrompt))
                                .addGap(0, 0, Short.MAX_VALUE)))
                        .addGap(0, 25, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(skipVersion)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(remindLater)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(installUpdate)))
                .addContainerGap())
        );
        // The release notes pane is the only row with an unbounded maximum height, so it takes any
        // extra vertical space. Its preferred height is 226.
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(updateHeader)
                .addGap(18, 18, 18)
                .addComponent(versionLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(updatePrompt)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(releaseNotes, javax.swing.GroupLayout.DEFAULT_SIZE, 226, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(installUpdate)
                    .addComponent(remindLater)
                    .addComponent(skipVersion))
                .addContainerGap())
        );

        // Sizes the frame to its preferred layout. The constructor's later centering call depends
        // on this size.
        pack();
    }

    /**
     * Opens the reminder dialog first, then hides this frame and closes it through a
     * WINDOW_CLOSING event so that window listeners are notified.
     */
    private void remindLaterActionPerformed(ActionEvent evt) {
        (new RemindMeLaterDialog(this, true, updater)).setVisible(true);
        setVisible(false);
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    private void installUpdateActionPerformed(ActionEvent evt) {
        // The result is checked directly after setVisible returns, so the download must be
        // finished by then.
        DownloadDialog downloadDialog = new DownloadDialog(this, true, url);
        downloadDialog.setVisible(true);
        if (downloadDialog.isSuccess()) {
            PackageInstallerMaker piMaker = new PackageInstallerMaker(
                    downloadDialog.getInstallFile(), updater.getRestartCommand());
            try {
                // Runs the installer command built from the downloaded file and the restart
                // command, then ends this JVM. If the command cannot be started, an error is shown
                // and the frame stays open.
                Runtime.getRuntime().exec(piMaker.createInstaller());
                System.exit(0);
            } catch (IOException ioe) {
                JOptionPane.showMessageDialog(this, "There was a problem processing the update package: " + ioe.getMessage(),
                    	"Problem Installing Update", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            // On a failed download the message comes from the error the dialog recorded, and the
            // frame stays open for another try.
            JOptionPane.showMessageDialog(this, "There was a problem downloading the update package: " + downloadDialog.getError().getMessage(),
                    "Problem Downloading Update", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Records the skipped version with the updater, then closes the same way as remind later.
     */
    private void skipVersionActionPerformed(ActionEvent evt) {
        updater.skipVersion(newVersion);
        setVisible(false);
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    private void formComponentShown(ComponentEvent evt) {
        // Resets the viewport to its top-left corner so the first release is visible.
        releaseNotes.getViewport().setViewPosition(new Point(0, 0));
    }
    /**
     * Created and wired in initComponents, which the constructor calls before anything else.
     */
    private javax.swing.JButton installUpdate;
    private javax.swing.JScrollPane releaseNotes;
    private javax.swing.JButton remindLater;
    private javax.swing.JButton skipVersion;
    private javax.swing.JLabel updateHeader;
    private javax.swing.JLabel updatePrompt;
    private javax.swing.JLabel versionLabel;

}
