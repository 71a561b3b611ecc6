/*
 * Checks, through whole runs of the program, that settings chosen in its window or passed on the
 * command line reach the display. It also checks that they are written to signandsave.properties
 * in the home's .garrafen folder and come back at the next start. Each test takes a fresh
 * temporary home, so no preferences carry over between tests. The first test drives a window
 * started in this JVM; the others use child JVMs through signInPluginMode or CloseAfterStart,
 * whose runs end in System.exit. Saved values are read back with load, and images are judged by
 * exact ARGB pixel counts.
 */
package com.garrafen.signandsave;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrafen.signandsave.renderers.InkWell;
import com.garrafen.testsupport.ChildJvm;
import com.garrafen.testsupport.SwingSupport;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Settings and preferences: the settings panel and the Edit toggles change the display, are saved to
 * ~/.garrafen/signandsave.properties on exit and shape the saved image at the next start;
 * --preferences-file and --skip-preferences.
 */
public class PreferencesTest {

    /**
     * Opaque ARGB values compared exactly with pixels and with Color(BLUE); the alpha byte ff is
     * part of the value, so a half-transparent blue pixel would not count.
     */
    private static final int BLUE = 0xff0000ff;
    private static final int YELLOW = 0xffffff00;

    @Test
    public void panelAndEditTogglesAreSavedOnExitAndShapeTheImageAtTheNextStart() throws Exception {
        File home = ProgramUnderTest.newHome();
        SignAndSave frame = ProgramUnderTest.start(home);
        SwingUtilities.invokeAndWait(() -> {
            // Colour choosers are told apart from other combo boxes by a ColorWrapper first item;
            // index 0 is used as the ink and index 1 as the background, as the assertions below
            // expect.
            List<JComboBox> colors = SwingSupport.find(frame.getContentPane(), JComboBox.class,
                    box -> box.getItemAt(0) instanceof ColorWrapper);
            select(colors.get(0), SignAndSaveManager.getMsgs().getString("signandsave.colors.blue"));
            // After this click the saved transparent flag is false, so the background is opaque
            // and yellow can show at pixel (0,0) of the next image.
            SwingSupport.find(frame.getContentPane(), JCheckBox.class, box -> true).get(0).doClick();
            select(colors.get(1), SignAndSaveManager.getMsgs().getString("signandsave.colors.yellow"));
            // The line-thickness slider is picked by its maximum of 20; the 9 set here is expected
            // both from getLineSize and as the saved linethickness.
            SwingSupport.find(frame.getContentPane(), JSlider.class, slider -> slider.getMaximum() == 20).get(0).setValue(9);
            // The style box is the combo whose third item is an InkWell, so index 2 selects that
            // renderer.
            JComboBox styles = SwingSupport.find(frame.getContentPane(), JComboBox.class,
                    box -> box.getItemAt(2) instanceof InkWell).get(0);
            styles.setSelectedIndex(2);
        });
        // Menu clicks stay outside the invokeAndWait block above, because click does its own
        // invokeAndWait, which throws when called from the event thread.
        ProgramUnderTest.click(ProgramUnderTest.menuItem(frame, "signandsave.gui.cropsignature"));
        ProgramUnderTest.click(ProgramUnderTest.menuItem(frame, "signandsave.gui.smoothsignature"));

        // Reading the display after both invokeAndWait calls sees every setting the event thread
        // has applied.
        SignatureDisplayPanel display = SwingSupport.find(frame.getContentPane(), SignatureDisplayPanel.class, p -> true).get(0);
        assertEquals(new Color(BLUE), display.getForegroundColor());
        assertEquals(9, display.getLineSize());
        assertTrue(display.getRenderer() instanceof InkWell);
        // the swatch beside the ink colour shows it
        assertFalse(SwingSupport.find(frame.getContentPane(), JPanel.class,
                p -> p.getBackground().getRGB() == BLUE).isEmpty());

        // Closing runs the window's closing listeners, which write the properties file; without it
        // the load below finds no file.
        ProgramUnderTest.close(frame);
        Properties saved = load(new File(home, ".garrafen/signandsave.properties"));
        // Colours are saved as a name, then # with red, green, blue and alpha in hex: 0xff0000ff
        // becomes #0000ffff.
        assertEquals("Blue,#0000ffff", saved.getProperty("garrafen.signandsave.foregroundcolor"));
        assertEquals("Yellow,#ffff00ff", saved.getProperty("garrafen.signandsave.backgroundcolor"));
        assertEquals("false", saved.getProperty("garrafen.signandsave.transparent"));
        assertEquals("9", saved.getProperty("garrafen.signandsave.linethickness"));
        assertEquals(InkWell.class.getName(), saved.getProperty("garrafen.signandsave.style"));
        assertEquals("true", saved.getProperty("garrafen.signandsave.cropsignature"));
        assertEquals("false", saved.getProperty("garrafen.signandsave.smoothsignature"));

        // the next start reads them: blue ink on opaque yellow, cropped to the strokes
        BufferedImage image = ProgramUnderTest.signInPluginMode(home);
        // Pixel (0,0) is background: opaque yellow there shows that the child JVM read both the
        // background and transparent=false.
        assertEquals(YELLOW, image.getRGB(0, 0));
        assertTrue(ProgramUnderTest.count(image, BLUE) > 0);
        // A width under 600 is taken as the sign that the saved crop setting was applied.
        assertTrue(image.getWidth() < 600);
    }

    @Test
    public void preferencesFileIsReadInsteadOfTheDefaultAndSkipReadsAndWritesNone() throws Exception {
        File home = ProgramUnderTest.newHome();
        File defaults = new File(home, ".garrafen/signandsave.properties");
        defaults.getParentFile().mkdirs();
        // The default file holds lime ink, so any pure green pixel would show it had been read
        // instead of other.properties.
        Files.write(defaults.toPath(), "garrafen.signandsave.foregroundcolor=Lime,#00ff00ff\n".getBytes(StandardCharsets.ISO_8859_1));
        File other = new File(home, "other.properties");
        Files.write(other.toPath(), "garrafen.signandsave.foregroundcolor=Blue,#0000ffff\n".getBytes(StandardCharsets.ISO_8859_1));

        BufferedImage image = ProgramUnderTest.signInPluginMode(home, "--preferences-file", other.getPath());
        assertTrue(ProgramUnderTest.count(image, BLUE) > 0);
        // 0xff00ff00 is opaque lime, the ink of the default file.
        assertEquals(0, ProgramUnderTest.count(image, 0xff00ff00));

        byte[] before = Files.readAllBytes(other.toPath());
        // With --skip-preferences neither file's colour applies, so the ink falls back to opaque
        // black; the byte comparison shows nothing was written to the file.
        image = ProgramUnderTest.signInPluginMode(home, "--preferences-file", other.getPath(), "--skip-preferences");
        assertTrue(ProgramUnderTest.count(image, 0xff000000) > 0);
        assertEquals(0, ProgramUnderTest.count(image, BLUE));
        assertArrayEquals(before, Files.readAllBytes(other.toPath()));
    }

    @Test
    public void colorsKeepTheirValueAndAlphaAndAColorWithoutHashIsRefused() throws Exception {
        File home = ProgramUnderTest.newHome();
        // -f passes an ink with no name and no alpha, and -b passes a named background with alpha
        // 0x80.
        BufferedImage image = ProgramUnderTest.signInPluginMode(home, "-f", "#112233", "-b", "Silver,#ffeedd80");
        // Shifting right by 24 with >>> keeps only the alpha byte of the top-left background
        // pixel, 0x80 from Silver,#ffeedd80.
        assertEquals(0x80, image.getRGB(0, 0) >>> 24);
        assertTrue(ProgramUnderTest.count(image, 0xff112233) > 0);
        Properties saved = load(new File(home, ".garrafen/signandsave.properties"));
        // An unnamed colour is saved as Custom, with alpha ff appended to its six hex digits.
        assertEquals("Custom,#112233ff", saved.getProperty("garrafen.signandsave.foregroundcolor"));
        assertEquals("Silver,#ffeedd80", saved.getProperty("garrafen.signandsave.backgroundcolor"));
        assertEquals("false", saved.getProperty("garrafen.signandsave.transparent"));

        // A value without # makes the run end with no image, which signInPluginMode returns as
        // null.
        assertNull(ProgramUnderTest.signInPluginMode(ProgramUnderTest.newHome(), "-f", "112233"));
    }

    @Test
    public void aBareOutputFileNameIsSavedWithItsFolder() throws Exception {
        File home = ProgramUnderTest.newHome();
        // The child gets the home as its first argument and the program arguments after it; start
        // sets user.home in the child from that argument.
        Process child = ChildJvm.start(Collections.emptyMap(), Collections.emptyList(), CloseAfterStart.class,
                home.getPath(), "-o", "signature.png");
        // Only that the child ends within 60 seconds is checked, not its exit code.
        assertTrue(child.waitFor(60, TimeUnit.SECONDS));
        Properties saved = load(new File(home, ".garrafen/signandsave.properties"));
        // The bare name is resolved against this JVM's working folder, so the expectation holds
        // when the child runs in the same folder.
        assertEquals(new File("signature.png").getAbsoluteFile().getParent(),
                saved.getProperty("garrafen.signandsave.lastsavefolder"));
    }

    @Test
    public void pluginModeWithANewPreferencesFileSavesAndExits() throws Exception {
        File home = ProgramUnderTest.newHome();
        File fresh = new File(home, "new.properties");
        // A preferences file that does not exist yet still lets the run save an image, and the
        // exit writes defaults into it, such as black ink.
        assertNotNull(ProgramUnderTest.signInPluginMode(home, "--preferences-file", fresh.getPath()));
        assertEquals("Black,#000000ff", load(fresh).getProperty("garrafen.signandsave.foregroundcolor"));
    }

    /**
     * Selects by displayed text; with no match the selection is left unchanged, and with duplicate
     * names the last match wins.
     */
    private static void select(JComboBox<?> box, String name) {
        for (int i = 0; i < box.getItemCount(); i++) {
            if (box.getItemAt(i).toString().equals(name)) {
                box.setSelectedIndex(i);
            }
        }
    }

    /**
     * Properties.load reads ISO-8859-1, the charset the tests use when they write property files.
     */
    private static Properties load(File file) throws Exception {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        }
        return properties;
    }

    /**
     * Child JVM: starts the program with the home in args[0] and the other arguments, then closes its window as
     * File > Exit does.
     */
    public static final class CloseAfterStart {
        /**
         * System.exit in the finally block ends the child even when start or close throws, since
         * Swing's event thread would otherwise keep the JVM alive; the exit code is 0 either way.
         */
        public static void main(String[] args) throws Exception {
            try {
                ProgramUnderTest.close(ProgramUnderTest.start(new File(args[0]), Arrays.copyOfRange(args, 1, args.length)));
            } finally {
                System.exit(0);
            }
        }
    }
}
