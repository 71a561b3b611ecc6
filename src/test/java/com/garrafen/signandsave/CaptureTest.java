package com.garrafen.signandsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Capture jobs, with Sign and Save started as a user starts it: the pad stand-in's pen, an EasyScript pad's key
 * stream, and the mouse without a licence.
 */
public class CaptureTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void padStrokesAppearClearClearsAndOkSaves() throws Exception {
        Map<String, String> report = ProgramRun.probe(folder.getRoot(), ProgramRun.pen(folder.getRoot(),
                ProgramRun.wave(250) + "button 4\n" + ProgramRun.wave(400) + "button 3\n"), "pad", "--skip-preferences");
        // Clear took the first wave away; OK opened the save dialog over the second one
        assertEquals("1", report.get("strokes"));
        assertEquals("pad.png", report.get("saved"));
        BufferedImage image = ImageIO.read(new File(folder.getRoot(), "pad.png"));
        // More than 200 black pixels show the stroke was drawn, not an empty image.
        assertTrue(ProgramRun.count(image, Color.BLACK) > 200);
    }

    @Test
    public void easyScriptSignatureIsTakenAndCardSwipeIsNot() throws Exception {
        Map<String, String> report = withoutPad("keys");
        // The card swipe left no strokes and opened no dialog.
        assertEquals("0 dialogs=0", report.get("afterCard"));
        // two strokes of two points and one dot, then Enter accepted them (save dialog); 0x20 of 0xFF is 0.125
        assertEquals("3 first=0.125,0.125", report.get("afterSignature"));
    }

    @Test
    public void unlicensedMouseDrawsNothingAndTellsSoAfterTheDrags() throws Exception {
        Map<String, String> report = withoutPad("mouse");
        // Nothing is drawn on either drag. The message appears only by the eleventh drag.
        assertEquals("0 message=false", report.get("drag1"));
        assertEquals("0 message=true", report.get("drag11"));
        assertTrue(report.get("buttons"), report.get("buttons").contains(
                ResourceBundle.getBundle("com.garrafen.signandsave.intl.Strings").getString("signandsave.gui.getmousesign")));
    }

    /** Runs the probe with no ProScript pad attached, as with an EasyScript pad or the mouse alone. */
    private Map<String, String> withoutPad(String job) throws Exception {
        return ProgramRun.probe(folder.getRoot(), ProgramRun.environment("GARRAFEN_PAD_COUNT", "0"), job,
                "--skip-preferences");
    }
}
