package com.garrafen.signandsave;

import com.garrafen.testsupport.ChildJvm;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Starts Sign and Save (or {@link SignAndSaveProbe}) in a child JVM as the capture and save tests need it: its own
 * home and temp folder, the update check on a closed loopback port, the pad stand-in's environment.
 */
final class ProgramRun {

    private ProgramRun() {
    }

    static Process start(File home, Map<String, String> environment, Class<?> mainClass, String... args)
            throws IOException {
        // The temp folder is the home too, so each child's files stay in its own folder. The
        // update check goes to a closed loopback port.
        List<String> options = Arrays.asList("-Duser.home=" + home, "-Djava.io.tmpdir=" + home,
                "-Dupdates.url=http://127.0.0.1:9/");
        return ChildJvm.start(environment, options, mainClass, args);
    }

    /** Runs the probe to its end and returns its "key=value" report lines. */
    static Map<String, String> probe(File folder, Map<String, String> environment, String job, String... args)
            throws Exception {
        // The probe takes the job, then the folder, then the remaining arguments.
        String[] all = new String[args.length + 2];
        all[0] = job;
        all[1] = folder.getAbsolutePath();
        System.arraycopy(args, 0, all, 2, args.length);
        Process process = start(folder, environment, SignAndSaveProbe.class, all);
        // All output is read before waiting, so the child never blocks on a full pipe. This
        // returns once the child closes its output.
        byte[] output = process.getInputStream().readAllBytes();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
        }
        Map<String, String> report = new HashMap<>();
        for (String line : new String(output, StandardCharsets.UTF_8).split("\n")) {
            int equals = line.indexOf('=');
            // Lines without '=', or with an empty key, are skipped. trim also drops a trailing
            // '\r'.
            if (equals > 0) {
                report.put(line.substring(0, equals), line.substring(equals + 1).trim());
            }
        }
        return report;
    }

    /** Pen file lines for the pad stand-in: a wave from x 300 to 2100 around y, then the pen lifts. */
    static String wave(int y) {
        StringBuilder lines = new StringBuilder();
        for (int x = 300; x <= 2100; x += 60) {
            // There are 31 points, from x 300 to 2100 in steps of 60. At x 300, sin(1.2) ≈ 0.93
            // gives y + 111.
            lines.append(x).append(' ').append(y + (int) (120 * Math.sin(x / 250.0))).append('\n');
        }
        // The blank line lifts the pen.
        return lines.append('\n').toString();
    }

    /** Pixels whose colour is near this one (and not transparent). */
    static int count(BufferedImage image, java.awt.Color colour) {
        int found = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                java.awt.Color pixel = new java.awt.Color(image.getRGB(x, y), true);
                // A pixel counts when its alpha is above 200 and each channel is within 59 of the
                // colour.
                if (pixel.getAlpha() > 200 && Math.abs(pixel.getRed() - colour.getRed()) < 60
                        && Math.abs(pixel.getGreen() - colour.getGreen()) < 60
                        && Math.abs(pixel.getBlue() - colour.getBlue()) < 60) {
                    found++;
                }
            }
        }
        return found;
    }

    /** Writes a pen file into the folder and returns the environment that plays it on the pad stand-in. */
    static Map<String, String> pen(File folder, String lines) throws IOException {
        File pen = new File(folder, "pen.txt");
        Files.write(pen.toPath(), lines.getBytes(StandardCharsets.US_ASCII));
        return environment("GARRAFEN_PAD_INPUT", pen.getPath());
    }

    static Map<String, String> environment(String... keysAndValues) {
        Map<String, String> environment = new HashMap<>();
        // Keys and values come in pairs. An odd count throws ArrayIndexOutOfBoundsException, and a
        // repeated key keeps its last value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            environment.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return environment;
    }
}
