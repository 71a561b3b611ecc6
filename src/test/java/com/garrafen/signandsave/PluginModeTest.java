/*
 * Runs plugin mode in a child process, with the pad input pointed at a sample pen file that ends
 * with OK. The first run writes a PNG file and must exit with status 0. The second writes a BMP to
 * standard output at 144 dpi and aspect ratio 0.5, and the output file given alongside must stay
 * empty.
 */
package com.garrafen.signandsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Plugin mode as a calling program uses it: sign on the pad (the stand-in's sample pen file, which ends with OK), the
 * signature goes to the file or to standard output, and the program exits.
 */
public class PluginModeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The sample file's path is resolved against the working directory the tests run in.
     */
    private final Map<String, String> pen = ProgramRun.environment("GARRAFEN_PAD_INPUT",
            new File("stubs/native/signature.pen").getAbsolutePath());

    @Test
    public void okWritesTheFileAndExits() throws Exception {
        File output = new File(folder.getRoot(), "signature.png");
        Process process = ProgramRun.start(folder.getRoot(), pen, SignAndSaveManager.class,
                "-p", "-o", output.getPath(), "-e", "PNGExporter", "--no-gui", "--skip-preferences");
        // Each run must exit on its own within 60 s.
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
        BufferedImage image = ImageIO.read(output);
        assertTrue(ProgramRun.count(image, Color.BLACK) > 200);
    }

    @Test
    public void okWritesToStandardOutputWithDpiAndAspectRatio() throws Exception {
        Process process = ProgramRun.start(folder.getRoot(), pen, SignAndSaveManager.class,
                "--plugin", "--output-file", new File(folder.getRoot(), "unused.bmp").getPath(),
                "--exporter", "BitmapExporter", "--stdout", "--dpi", "144", "--aspect-ratio", "0.5", "--no-gui",
                "--skip-preferences");
        // Standard output is read to its end before waiting, so the child cannot block on a full
        // output pipe.
        byte[] written = process.getInputStream().readAllBytes();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        assertEquals(0, process.exitValue());
        // A BMP stream starts with the letters BM.
        assertEquals('B', written[0]);
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(written));
        // letterboxed to height / width = 0.5, then doubled from 72 to 144 dpi
        assertEquals(image.getWidth(), 2 * image.getHeight());
        // 144 / 72 = 2, so the width is at least twice the pad's 240 pixels.
        assertTrue(image.getWidth() >= 2 * 240);
        assertTrue(ProgramRun.count(image, Color.BLACK) > 200);
        // File.length is also 0 for a missing file, so the file may be absent or empty, but
        // nothing was written to it.
        assertEquals(0, new File(folder.getRoot(), "unused.bmp").length());
    }
}
