package com.garrafen.signandsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrafen.testsupport.SwingSupport;

import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.JLabel;

import org.junit.Test;

/**
 * Letterboxing: --aspect-ratio (height / width) sets the pad's regions and screen, the preview and
 * the saved image to that aspect; Edit > Disable Aspect Ratio gives the whole pad back.
 */
public class LetterboxTest {

    @Test
    public void aspectRatioLetterboxesThePadAndThePreviewUntilDisabled() throws Exception {
        SignAndSave frame = ProgramUnderTest.start(ProgramUnderTest.newHome(), "--aspect-ratio", "0.5");
        // the pen range of the ink region between the two black bars (pad 240 x 64 pixels, pen 0..2399 x 0..639);
        // SignAndSaveManager keeps it only when the stand-in took every region, the screen and its activation
        assertRange(559, 1839, 0, 639);
        // 320 x 160 gives height / width = 0.5.
        assertEquals("320x160", dimensions(frame).getText());

        ProgramUnderTest.click(ProgramUnderTest.menuItem(frame, "signandsave.gui.disableaspect"));
        assertRange(0, 2399, 0, 639);
        // With the aspect ratio disabled, the preview gets back the pad's full width of 600. The
        // height is not fixed here.
        assertTrue(dimensions(frame).getText().startsWith("600x"));
    }

    @Test
    public void savedImageHasTheAspectOnBothSidesOfThePadsOwn() throws Exception {
        BufferedImage tall = ProgramUnderTest.signInPluginMode(ProgramUnderTest.newHome(), "--aspect-ratio", "0.5");
        // The pad's own ratio is 64 / 240, about 0.27. At 0.5 the image is taller than that, at
        // 0.1 it is wider.
        assertEquals(Arrays.asList(320, 160), Arrays.asList(tall.getWidth(), tall.getHeight()));
        BufferedImage wide = ProgramUnderTest.signInPluginMode(ProgramUnderTest.newHome(), "--aspect-ratio", "0.1");
        assertEquals(Arrays.asList(600, 60), Arrays.asList(wide.getWidth(), wide.getHeight()));
    }

    private static void assertRange(int xMin, int xMax, int yMin, int yMax) {
        // The range is static, so it reflects the program last started in this JVM.
        SignAndSaveCoordinateRange range = SignAndSaveManager.getDeviceRange();
        assertEquals(Arrays.asList(xMin, xMax, yMin, yMax),
                Arrays.asList(range.getXMin(), range.getXMax(), range.getYMin(), range.getYMax()));
    }

    private static JLabel dimensions(SignAndSave frame) {
        return SwingSupport.find(frame.getContentPane(), JLabel.class, label -> label.getText().matches("\\d+x\\d+")).get(0);
    }
}
