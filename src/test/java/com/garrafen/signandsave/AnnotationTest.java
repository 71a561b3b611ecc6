/*
 * Checks that annotation text and colour reach both the preview and the saved image. The first
 * test sets the text and the blue entry in the Annotations window and checks the preview label's
 * colour. It then saves through File > Save and the file chooser and polls for the file. The
 * second test runs plugin mode with an annotation, first with the timestamp off and then on, and
 * the third sets the static colour lock by reflection and checks that the colour box stays
 * disabled. textLines turns the span of rows holding one exact colour into a count of text lines,
 * which every image check compares.
 */
package com.garrafen.signandsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrafen.testsupport.SwingSupport;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Annotations and timestamp: the Annotations window and -a / --timestamp put the text and the time
 * under the signature, in the preview and in the saved image.
 */
public class AnnotationTest {

    /**
     * Opaque ARGB values that are compared exactly with getRGB: pure blue for the window test, and
     * mid gray (0x80 in each channel) for the plugin-mode text.
     */
    private static final int BLUE = 0xff0000ff;
    private static final int GRAY = 0xff808080;

    @Test
    public void annotationsWindowSetsTheTextOfThePreviewAndTheSavedImage() throws Exception {
        File home = ProgramUnderTest.newHome();
        SignAndSave frame = ProgramUnderTest.start(home);
        ProgramUnderTest.click(ProgramUnderTest.menuItem(frame, "signandsave.gui.annotations"));
        AnnotationsFrame annotations = SwingSupport.waitForWindow(AnnotationsFrame.class, window -> true);
        SwingUtilities.invokeAndWait(() -> {
            SwingSupport.find(annotations.getContentPane(), JTextField.class, field -> true).get(0).setText("Checked by QA");
            JComboBox<?> colors = SwingSupport.find(annotations.getContentPane(), JComboBox.class, box -> true).get(0);
            // Matching on the bundle's localised name for blue keeps the selection working
            // whatever text the bundle gives that entry.
            for (int i = 0; i < colors.getItemCount(); i++) {
                if (colors.getItemAt(i).toString().equals(SignAndSaveManager.getMsgs().getString("signandsave.colors.blue"))) {
                    colors.setSelectedIndex(i);
                }
            }
        });
        SwingSupport.clickLater(annotations.getContentPane(), SignAndSaveManager.getMsgs().getString("signandsave.annotations.save"));
        // The empty task runs only after the events queued before it, so the save click's effect
        // on the preview is in place before the label is looked up.
        SwingUtilities.invokeAndWait(() -> { });
        JLabel preview = SwingSupport.find(frame.getContentPane(), JLabel.class,
                label -> label.getText().equals("Checked by QA")).get(0);
        assertEquals(new Color(BLUE), preview.getForeground());

        // File > Save, into the file chooser
        File saved = new File(home, "saved.png");
        // The click is queued rather than run here, so this thread stays free to look for the
        // dialog that holds a JFileChooser while the menu action runs.
        SwingUtilities.invokeLater(ProgramUnderTest.menuItem(frame, "signandsave.gui.save")::doClick);
        JDialog dialog = SwingSupport.waitForWindow(JDialog.class,
                window -> !SwingSupport.find(window.getContentPane(), JFileChooser.class, chooser -> true).isEmpty());
        SwingUtilities.invokeAndWait(() -> {
            JFileChooser chooser = SwingSupport.find(dialog.getContentPane(), JFileChooser.class, c -> true).get(0);
            chooser.setSelectedFile(saved);
            chooser.approveSelection();
        });
        BufferedImage image = null;
        // Polls every 100 ms for up to 20 s and reads only once the file has bytes. image stays
        // null, and the loop goes on, while ImageIO finds no readable image.
        for (long end = System.currentTimeMillis() + 20000; image == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(100);
            image = saved.length() > 0 ? ImageIO.read(saved) : null;
        }
        // Two means the blue rows span more than one line height but no more than two.
        assertEquals(2, textLines(image, BLUE));
    }

    @Test
    public void annotationOptionGivesOneLineAndTimestampOnASecond() throws Exception {
        // The same note runs twice in plugin mode. The count of gray lines goes from one to two
        // when the timestamp is switched on, so the timestamp takes a line of its own.
        BufferedImage image = ProgramUnderTest.signInPluginMode(ProgramUnderTest.newHome(), "-a", "Plugin note", "--timestamp=off");
        assertEquals(1, textLines(image, GRAY));
        image = ProgramUnderTest.signInPluginMode(ProgramUnderTest.newHome(), "-a", "Plugin note", "--timestamp=on");
        assertEquals(2, textLines(image, GRAY));
    }

    @Test
    public void lockedColoursStayLockedWhenAnAnnotationIsChosen() throws Exception {
        // The window is built here without starting the program, so the message bundle is put into
        // the static field by reflection when no earlier run in this JVM has set it.
        Field msgs = SignAndSaveManager.class.getDeclaredField("msgs");
        msgs.setAccessible(true);
        if (msgs.get(null) == null) {
            msgs.set(null, ResourceBundle.getBundle("com.garrafen.signandsave.intl.Strings"));
        }
        Field lockColors = RuntimeOptions.class.getDeclaredField("lockColors");
        lockColors.setAccessible(true);
        // The lock is forced on, and the finally block turns it off again so that later tests in
        // the same JVM see colours unlocked.
        lockColors.set(null, true);
        try {
            SwingUtilities.invokeAndWait(() -> {
                AnnotationsFrame annotations = new AnnotationsFrame(null);
                // Both options are chosen in turn, and the colour box must still be disabled after
                // the last one.
                for (String option : new String[] {"signandsave.annotations.neveruse", "signandsave.annotations.alwaysuse"}) {
                    String text = SignAndSaveManager.getMsgs().getString(option);
                    SwingSupport.find(annotations.getContentPane(), JRadioButton.class, button -> button.getText().equals(text))
                            .get(0).setSelected(true);
                }
                assertFalse(SwingSupport.find(annotations.getContentPane(), JComboBox.class, box -> true).get(0).isEnabled());
                annotations.dispose();
            });
        } finally {
            lockColors.set(null, false);
        }
    }

    /**
     * The number of lines of text of this colour: the rows from the first to the last that hold
     * some, in lines of the font that the exporters draw the text with.
     */
    private static int textLines(BufferedImage image, int argb) {
        // Finds the first and last rows, scanning top to bottom, that hold at least one pixel of
        // exactly this colour. Any other shade, such as an anti-aliased edge, is not counted.
        int first = -1;
        int last = -1;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                if (image.getRGB(x, y) == argb) {
                    first = first < 0 ? y : first;
                    last = y;
                }
            }
        }
        Graphics2D graphics = image.createGraphics();
        // The line height comes from the metrics of the plain 10-point Dialog font on this image's
        // graphics.
        int lineHeight = graphics.getFontMetrics(new Font(Font.DIALOG, Font.PLAIN, 10)).getHeight();
        graphics.dispose();
        // For example, rows 40 to 63 give a span of 24, and with a line height of 13 the count is
        // ceil(24 / 13) = 2.
        return (int) Math.ceil((last - first + 1) / (double) lineHeight);
    }
}
