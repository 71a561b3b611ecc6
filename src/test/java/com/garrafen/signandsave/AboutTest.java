/*
 * Starts the program in a fresh home and opens Help > About. It checks that the window title and
 * the labels carry the version built from the properties resource, that the labels name the
 * libraries and the device wrapper version, and that the editor pane's text starts with the
 * licence heading. The last step presses Report a Problem and waits for the error reporter window
 * to appear.
 */
package com.garrafen.signandsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrafen.errorreporter.ErrorReporter;
import com.garrafen.proscript.DeviceManager;
import com.garrafen.signandsave.about.AboutFrame;
import com.garrafen.testsupport.SwingSupport;

import java.io.InputStream;
import java.util.List;
import java.util.Properties;
import java.util.stream.Collectors;

import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.text.Document;

import org.junit.Test;

/**
 * About: Help > About shows the program's version, its libraries and the licence text, and its
 * Report a Problem button opens the error reporter.
 */
public class AboutTest {

    @Test
    public void aboutShowsVersionsLibrariesAndLicenceAndOpensTheErrorReporter() throws Exception {
        Properties build = new Properties();
        // The expected version comes from the properties resource next to SignAndSaveManager, so
        // the assertions follow whatever version it holds rather than a fixed string.
        try (InputStream in = SignAndSaveManager.class.getResourceAsStream("signandsave.properties")) {
            build.load(in);
        }
        // The three parts are joined with dots: major 4, minor 1 and release 7 give 4.1.7.
        String version = build.getProperty("version.major") + "." + build.getProperty("version.minor") + "."
                + build.getProperty("version.release");
        SignAndSave frame = ProgramUnderTest.start(ProgramUnderTest.newHome());
        ProgramUnderTest.click(ProgramUnderTest.menuItem(frame, "signandsave.gui.about"));
        // The predicate accepts any window, so the first AboutFrame found is taken.
        AboutFrame about = SwingSupport.waitForWindow(AboutFrame.class, window -> true);

        assertEquals("About ScripTouch Sign and Save - Version " + version, about.getTitle());
        List<String> labels = SwingSupport.find(about.getContentPane(), JLabel.class, label -> true).stream()
                .map(JLabel::getText).collect(Collectors.toList());
        assertTrue(labels.contains(version));
        assertTrue(labels.contains("Garrafen ProScript Java Library"));
        assertTrue(labels.contains(DeviceManager.getWrapperVersion()));
        assertTrue(labels.contains("jopt-simple"));
        // The first JEditorPane in the window is taken as the licence, and its whole text is read
        // through its Document from offset 0.
        Document licence = SwingSupport.find(about.getContentPane(), JEditorPane.class, pane -> true).get(0).getDocument();
        assertTrue(licence.getText(0, licence.getLength()).startsWith("Sign and Save - Licence"));

        SwingSupport.clickLater(about.getContentPane(), "Report a Problem");
        SwingSupport.waitForWindow(ErrorReporter.class, window -> true);
    }
}
