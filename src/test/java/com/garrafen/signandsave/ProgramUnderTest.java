package com.garrafen.signandsave;

import com.garrafen.testsupport.ChildJvm;
import com.garrafen.testsupport.SwingSupport;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Starts Sign and Save as its README start command does, on the pad stand-in, for the tests of the
 * settings, annotation, letterbox, device and About jobs: in this JVM (one start per test class, the
 * program keeps its state in static fields) or, for a start that ends in System.exit, in a child JVM.
 */
final class ProgramUnderTest {

    private ProgramUnderTest() {
    }

    /**
     * A fresh home folder (the preferences live in its .garrafen folder).
     */
    static File newHome() throws Exception {
        return Files.createTempDirectory("signandsave-home").toFile();
    }

    /**
     * Starts the program in this JVM with that home and no update server, and returns its main window.
     */
    static SignAndSave start(File home, String... args) throws Exception {
        // These are set before main, because the program reads them at start.
        System.setProperty("user.home", home.getAbsolutePath());
        System.setProperty("updates.url", "http://127.0.0.1:9/");
        SignAndSaveManager.main(args);
        // This waits for the main window rather than assuming main has already shown it.
        return SwingSupport.waitForWindow(SignAndSave.class, frame -> true);
    }

    /**
     * The menu item of the main window whose text is the message of this key.
     */
    static JMenuItem menuItem(SignAndSave frame, String key) {
        return SwingSupport.menuItem(frame, SignAndSaveManager.getMsgs().getString(key));
    }

    /**
     * Clicks the item on the event thread and waits for its action.
     */
    static void click(JMenuItem item) throws Exception {
        SwingUtilities.invokeAndWait(item::doClick);
    }

    /**
     * Closes the main window as File > Exit does, without the System.exit that ends it.
     */
    static void close(SignAndSave frame) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Every listener gets WINDOW_CLOSING directly. The preferences are saved, and the
            // frame is not disposed.
            for (WindowListener listener : frame.getWindowListeners()) {
                listener.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
        });
    }

    /**
     * Starts the program in plugin mode in a child JVM with that home, signs the stand-in pad with the
     * two strokes of stubs/native/signature.pen, presses Accept and returns the PNG image it saved
     * (null if the program ended without one).
     */
    static BufferedImage signInPluginMode(File home, String... args) throws Exception {
        File out = new File(home, "signature.png");
        File pen = new File(home, "signature.pen");
        List<String> lines = new ArrayList<>(Files.readAllLines(new File("stubs/native/signature.pen").toPath()));
        // Only the strokes are played on the pad. Accept is pressed by main once they are drawn.
        lines.remove("button 3");
        Files.write(pen.toPath(), lines);
        List<String> command = new ArrayList<>(Arrays.asList(home.getAbsolutePath(), "-p", "-o", out.getAbsolutePath(),
                "-e", "PNGExporter"));
        command.addAll(Arrays.asList(args));
        // The child is this class's main: home first, then plugin mode, the output file, the
        // exporter, then the test's own arguments.
        Process process = ChildJvm.start(Collections.singletonMap("GARRAFEN_PAD_INPUT", pen.getAbsolutePath()),
                Collections.emptyList(), ProgramUnderTest.class, command.toArray(new String[0]));
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("The program did not end after Accept");
        }
        // Null means the program ended without saving, as with a refused argument.
        return out.exists() ? ImageIO.read(out) : null;
    }

    /**
     * Child JVM of {@link #signInPluginMode}: starts the program with the home in args[0] and the
     * other arguments, waits until the strokes are drawn and presses Accept. The program draws the
     * strokes on its own thread, which it starts last, and saves on Accept what that thread has drawn
     * (OK on the pad, at once after the strokes, can meet it still drawing).
     */
    public static void main(String[] args) throws Exception {
        SignAndSave frame = start(new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
        SignatureDisplayPanel display = SwingSupport.find(frame.getContentPane(), SignatureDisplayPanel.class, panel -> true).get(0);
        // Starting at -1 forces at least two polls.
        int drawn = -1;
        int points = 0;
        // The loop stops only when the point count is positive and unchanged over half a second.
        // It has no timeout of its own, because the parent's 60-second limit ends the child.
        while (points <= 0 || points != drawn) {
            drawn = points;
            Thread.sleep(500);
            try {
                points = display.getStrokes().stream().mapToInt(List::size).sum();
            } catch (ConcurrentModificationException e) {
                // The drawing thread changed the strokes mid-count. -1 never matches the next
                // count, so the loop polls again.
                points = -1;
            }
        }
        // Accept is not waited for. The program saves and exits on its own.
        SwingSupport.clickLater(frame.getContentPane(), SignAndSaveManager.getMsgs().getString("signandsave.gui.accept"));
    }

    /**
     * How many pixels of the image have exactly this ARGB value.
     */
    static int count(BufferedImage image, int argb) {
        int count = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // This is an exact ARGB match, unlike ProgramRun.count.
                if (image.getRGB(x, y) == argb) {
                    count++;
                }
            }
        }
        return count;
    }
}
