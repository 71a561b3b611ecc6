/*
 * Runs the program as separate processes with a scripted pen to check automatic saving. The first
 * test accepts two signatures and expects files numbered from the given start. The second runs the
 * probe's prefs job and reads back the SVG it saved. The third gives autosave only a path and
 * expects exit status 1 with the missing-options message in the log.
 */
package com.garrafen.signandsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * AutoSave: from the command line, from its preferences window, and the error when its options are missing.
 */
public class AutoSaveTest {

    /**
     * A new temporary folder for each test is passed to every run and is where the saved files and
     * the log are looked for.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void eachAcceptedSignatureGoesToTheNextFileName() throws Exception {
        File saves = folder.newFolder("saves");
        // Each button 3 ends a signature with OK, so the two waves give two accepted signatures.
        Process process = ProgramRun.start(folder.getRoot(), ProgramRun.pen(folder.getRoot(),
                ProgramRun.wave(250) + "button 3\n" + ProgramRun.wave(400) + "button 3\n"), SignAndSaveManager.class,
                "--autosave=on", "--autosave-pattern", "sig-${seq}-${date}",
                "--autosave-path", saves.getPath(), "--autosave-exporter", "GIFExporter", "--autosave-seq-num", "5",
                "--skip-preferences");
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The sequence starts at 5, so the first accepted signature is sig-5-<date>.gif and the
        // second is sig-6-<date>.gif.
        File fifth = new File(saves, "sig-5-" + date + ".gif");
        File sixth = new File(saves, "sig-6-" + date + ".gif");
        try {
            long end = System.currentTimeMillis() + 30000;
            // Waits up to 30 s for the second file to have bytes, then waits 500 ms more so its
            // writing can finish before the process is destroyed.
            while (!(sixth.length() > 0) && System.currentTimeMillis() < end) {
                Thread.sleep(100);
            }
            Thread.sleep(500);
        } finally {
            process.destroy();
        }
        assertTrue(ProgramRun.count(ImageIO.read(fifth), Color.BLACK) > 100);
        assertTrue(ProgramRun.count(ImageIO.read(sixth), Color.BLACK) > 100);
        // Exactly two files means no other file was written for the two signatures.
        assertEquals(2, saves.list().length);
    }

    @Test
    public void preferencesWindowSetsFolderPatternAndFileType() throws Exception {
        Map<String, String> report = ProgramRun.probe(folder.getRoot(), ProgramRun.pen(folder.getRoot(),
                ProgramRun.wave(320)), "prefs", "--skip-preferences");
        assertEquals("prefs-1.svg dialogs=0", report.get("saved"));
        String svg = new String(Files.readAllBytes(new File(folder.getRoot(), "prefs-1.svg").toPath()),
                StandardCharsets.UTF_8);
        // Splitting on "<line " yields one more piece than there are line elements, so more than
        // 20 pieces means at least 20 lines were drawn.
        assertTrue(svg.split("<line ").length > 20);
    }

    @Test
    public void autoSaveOnWithoutItsOptionsIsRefused() throws Exception {
        Process process = ProgramRun.start(folder.getRoot(), ProgramRun.environment(), SignAndSaveManager.class,
                "--autosave=on", "--autosave-path", folder.getRoot().getPath(), "--skip-preferences");
        // The run must end on its own within 60 s, with status 1.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(1, process.exitValue());
        File[] logs = folder.getRoot().listFiles((dir, name) -> name.startsWith("garrafen-sign-and-save"));
        assertEquals(1, logs.length);
        String log = new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8);
        // The expected log text is IllegalArgumentException followed by the missing-arguments
        // message taken from the bundle.
        assertTrue(log.contains("IllegalArgumentException: " + ResourceBundle.getBundle(
                "com.garrafen.signandsave.intl.Strings").getString("signandsave.errors.autosavemissingargs")));
    }
}
