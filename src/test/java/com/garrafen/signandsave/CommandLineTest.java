/*
 * Checks the command line. --help runs in a child JVM because it ends the process, and its output
 * must start with the usage text and list the options and exporters. Wrong options call main in
 * this JVM through failure, which expects a RuntimeException of a given type. failure returns that
 * exception so its message or root cause can be compared with the library's or the bundle's text.
 */
package com.garrafen.signandsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.garrafen.testsupport.ChildJvm;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import joptsimple.OptionException;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The command line of SignAndSaveManager.main and RuntimeOptions: the help and the errors for wrong options.
 */
public class CommandLineTest {

    private static final ResourceBundle MSGS = ResourceBundle.getBundle("com.garrafen.signandsave.intl.Strings");

    @BeforeClass
    public static void temporaryHome() throws Exception {
        // Set before any test, so home-relative files the program reads or writes during these
        // runs fall in a temporary folder.
        System.setProperty("user.home", Files.createTempDirectory("cli-home").toString());
    }

    @Test
    public void helpPrintsTheOptionsAndExits() throws Exception {
        Process child = ChildJvm.start(Collections.emptyMap(), Collections.emptyList(), SignAndSaveManager.class,
                "--help");
        // The output is read to its end before waiting, so the child cannot stall on a full output
        // pipe.
        String out = new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(child.waitFor(30, TimeUnit.SECONDS));
        assertEquals(1, child.exitValue());
        assertTrue(out, out.startsWith(MSGS.getString("signandsave.cli.usage")));
        assertTrue(out, out.contains("--suppress-disconnect=(on|off) " + MSGS.getString("signandsave.cli.suppressdisconnect")));
        assertTrue(out, out.contains("   PNGExporter -- "));
    }

    @Test
    public void wrongOptionsEndWithTheirErrors() {
        assertEquals("bogus is not a recognized option",
                failure(OptionException.class, "--bogus").getMessage());
        // Plugin mode with an output file but no exporter is refused, with a message naming the
        // e/exporter option.
        assertTrue(failure(OptionException.class, "-p", "-o", "out.png").getMessage()
                .contains("e/exporter"));
        assertEquals(MSGS.getString("signandsave.errors.autosavemissingargs"),
                failure(IllegalArgumentException.class, "--autosave=on", "--autosave-path", "/tmp").getMessage());
        // the value is converted when RuntimeOptions reads it; ColorWrapper's message is the cause
        Throwable cause = failure(OptionException.class, "--skip-preferences", "--fg-color", "bad");
        // Walks down to the innermost cause, which holds the message raised by the colour
        // conversion.
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        assertEquals(MSGS.getString("signandsave.errors.invalidcolorlength") + " bad", cause.getMessage());
    }

    /**
     * Any RuntimeException from main must be of the given type. If main returns normally the test
     * fails, and the return after fail only satisfies the compiler.
     */
    private static Throwable failure(Class<? extends Throwable> type, String... args) {
        try {
            SignAndSaveManager.main(args);
        } catch (RuntimeException e) {
            assertTrue(Arrays.toString(args) + ": " + e, type.isInstance(e));
            return e;
        }
        fail("no error for " + Arrays.toString(args));
        return null;
    }
}
