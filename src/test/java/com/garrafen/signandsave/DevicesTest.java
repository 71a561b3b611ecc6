/*
 * Checks how the program handles pad connections. The first test works the Connect menu and the
 * Disconnect item in this JVM and reads the status label. The replug test runs the probe's replug
 * job with a pen script that unplugs and replugs the pad between two waves. The unplug tests start
 * this class's main in a child JVM with a pen file ending in unplug and compare the three lines it
 * prints. One of them first starts an X server without XTEST and points the child's display at it.
 */
package com.garrafen.signandsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrafen.testsupport.ChildJvm;
import com.garrafen.testsupport.SwingSupport;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;

/**
 * Devices: File > Connect and Disconnect act on the stand-in pad, a pad unplugged while signing shows the
 * lost-connection overlay (unless suppressed), and a pad plugged back in is connected again.
 */
public class DevicesTest {

    @Test
    public void connectAndDisconnectFromTheConnectMenu() throws Exception {
        SignAndSave frame = ProgramUnderTest.start(ProgramUnderTest.newHome());
        JMenu connect = (JMenu) ProgramUnderTest.menuItem(frame, "signandsave.gui.connect");
        JMenuItem disconnect = ProgramUnderTest.menuItem(frame, "signandsave.gui.disconnect");
        // One pad is listed and selected, and the status label names it.
        assertEquals(1, connect.getItemCount());
        assertEquals("1-ST1501 LCD Pad (stand-in)", connect.getItem(0).getText());
        assertTrue(connect.getItem(0).isSelected());
        assertTrue(hasStatus(frame, "Connected to ST1501 LCD Pad (stand-in)"));

        // Disconnecting clears the selection and disables Disconnect until a pad is chosen again.
        ProgramUnderTest.click(disconnect);
        assertTrue(hasStatus(frame, "Disconnected"));
        assertFalse(disconnect.isEnabled());
        assertFalse(connect.getItem(0).isSelected());

        ProgramUnderTest.click(connect.getItem(0));
        assertTrue(hasStatus(frame, "Connected to ST1501 LCD Pad (stand-in)"));
        assertTrue(disconnect.isEnabled());
    }

    @Test
    public void aPadPluggedBackInClosesTheOverlayReconnectsAndSigns() throws Exception {
        File folder = ProgramUnderTest.newHome();
        // The pen script signs a wave, unplugs and replugs the pad, signs a second wave, then
        // presses button 3 to accept.
        Map<String, String> report = ProgramRun.probe(folder, ProgramRun.pen(folder,
                ProgramRun.wave(250) + "unplug\nplug\n" + ProgramRun.wave(400) + "button 3\n"), "replug", "--skip-preferences");
        assertEquals("shown, then closed", report.get("overlay"));
        // the pad's OK after the plug opened the save dialog over the strokes signed before and after it
        assertEquals("2", report.get("strokes"));
        assertEquals("pad.png", report.get("saved"));
        assertTrue(ProgramRun.count(ImageIO.read(new File(folder, "pad.png")), Color.BLACK) > 200);
    }

    @Test
    public void unplugShowsTheLostConnectionOverlayUnlessSuppressed() throws Exception {
        // The two reports are identical except for the last line: --suppress-disconnect=on keeps
        // the overlay from showing.
        assertEquals(Arrays.asList("status Disconnected", "pads in the Connect menu 0", "overlay shown"), unplug());
        assertEquals(Arrays.asList("status Disconnected", "pads in the Connect menu 0", "no overlay"),
                unplug("--suppress-disconnect=on"));
    }

    @Test
    public void unplugShowsTheOverlayOnAScreenThatCannotBeCaptured() throws Exception {
        // an X server without the XTEST extension, where java.awt.Robot cannot capture the screen
        Process xvfb = new ProcessBuilder("Xvfb", "-displayfd", "1", "-extension", "XTEST")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        try {
            String display = new BufferedReader(new InputStreamReader(xvfb.getInputStream(), StandardCharsets.US_ASCII)).readLine();
            File home = ProgramUnderTest.newHome();
            File pen = new File(home, "unplug.pen");
            Files.write(pen.toPath(), Arrays.asList("1000 300", "1100 320", "", "unplug"));
            Map<String, String> environment = new HashMap<>();
            environment.put("GARRAFEN_PAD_INPUT", pen.getAbsolutePath());
            // The number read from the server's first line becomes the child's DISPLAY, so 5 gives
            // :5.
            environment.put("DISPLAY", ":" + display.trim());
            Process process = ChildJvm.start(environment, Collections.emptyList(), DevicesTest.class, home.getAbsolutePath());
            try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                assertEquals(Arrays.asList("status Disconnected", "pads in the Connect menu 0", "overlay shown"),
                        out.lines().collect(Collectors.toList()));
            }
        } finally {
            // The server is stopped in finally so that it does not outlive a failed assertion.
            xvfb.destroy();
        }
    }

    private static List<String> unplug(String... args) throws Exception {
        File home = ProgramUnderTest.newHome();
        File pen = new File(home, "unplug.pen");
        // The pad input holds two pen points, an empty line, then the unplug event.
        Files.write(pen.toPath(), Arrays.asList("1000 300", "1100 320", "", "unplug"));
        // The home comes first, then any extra program arguments, as main expects.
        List<String> command = new ArrayList<>(Collections.singletonList(home.getAbsolutePath()));
        command.addAll(Arrays.asList(args));
        // Each run gets its own child JVM, since main ends with System.exit.
        Process process = ChildJvm.start(Collections.singletonMap("GARRAFEN_PAD_INPUT", pen.getAbsolutePath()),
                Collections.emptyList(), DevicesTest.class, command.toArray(new String[0]));
        try (BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            // Collects the lines until the child closes its output, which happens when it exits.
            return out.lines().collect(Collectors.toList());
        }
    }

    /**
     * Child JVM: starts the program with the home in args[0] and the other arguments, and tells what
     * it shows once the pad is unplugged.
     */
    public static void main(String[] args) throws Exception {
        PrintStream out = System.out;
        SignAndSave frame = ProgramUnderTest.start(new File(args[0]), Arrays.copyOfRange(args, 1, args.length));
        // Polls every 50 ms for up to 30 s for the Disconnected status label.
        for (long end = System.currentTimeMillis() + 30000; !hasStatus(frame, "Disconnected") && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
        // Prints the state found rather than failing here, so the parent's list comparison shows
        // what the child saw.
        out.println("status " + (hasStatus(frame, "Disconnected") ? "Disconnected" : "still connected"));
        out.println("pads in the Connect menu " + ((JMenu) ProgramUnderTest.menuItem(frame, "signandsave.gui.connect")).getItemCount());
        // Gives the overlay 2 s to appear before asking the probe.
        Thread.sleep(2000);
        out.println(SignAndSaveProbe.overlay() ? "overlay shown" : "no overlay");
        out.flush();
        // Ends the child JVM even while Swing threads are still running.
        System.exit(0);
    }

    private static boolean hasStatus(SignAndSave frame, String text) {
        // True when any label in the content pane has exactly this text.
        return !SwingSupport.find(frame.getContentPane(), JLabel.class, label -> text.equals(label.getText())).isEmpty();
    }
}
