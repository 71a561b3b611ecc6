package com.garrafen.errorreporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.garrafen.testsupport.StandInServerProcess;
import com.garrafen.testsupport.SwingSupport;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 26: the error reporter sends the log and the customer's fields to the receiver
 * (the stand-in server), and its command line exits with the codes it names.
 */
public class ErrorReporterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static final ResourceBundle MSGS = ResourceBundle.getBundle("com.garrafen.errorreporter.intl.Strings");

    @After
    public void closeWindows() throws Exception {
        SwingUtilities.invokeAndWait(() -> { });
        SwingSupport.disposeAll();
    }

    @Test
    public void sendsTheLogAndTheCustomerFieldsToTheReceiver() throws Exception {
        File reports = tmp.newFolder("reports");
        File log = tmp.newFile("garrafen-sign-and-save.log");
        String logText = "<?xml version=\"1.0\"?>\n<log><record><message>Pad lost</message></record></log>\n";
        Files.writeString(log.toPath(), logText);
        try (StandInServerProcess server = new StandInServerProcess(reports)) {
            System.setProperty("reporter.posturl", server.getBaseUrl() + "/reports");
            SwingUtilities.invokeAndWait(() -> {
                ErrorReporter reporter = new ErrorReporter(log);
                reporter.setVisible(true);
                ((JRadioButton) field(reporter, "contactInfoYes")).doClick();
                ((JTextField) field(reporter, "customerName")).setText("Ann Example");
                ((JTextField) field(reporter, "customerEmail")).setText("ann@example.org");
                ((JTextField) field(reporter, "customerPhone")).setText("555 0100");
                ((JRadioButton) field(reporter, "customerContactYes")).setSelected(true);
                ((JTextArea) field(reporter, "errorText")).setText("It stopped when I unplugged the pad.");
                ((JButton) field(reporter, "submit")).doClick();
            });
            // After the receiver's 200 the reporter says the report was sent
            String sentTitle = MSGS.getString("errorreporter.gui.uploadsuccesstitle");
            JDialog sent = SwingSupport.waitForWindow(JDialog.class, d -> sentTitle.equals(d.getTitle()));
            SwingUtilities.invokeAndWait(sent::dispose);
        }
        Path report = reports.toPath().resolve("report-1");
        assertEquals(logText, read(report, "error-report"));
        assertEquals("Ann Example", read(report, "customer-name"));
        assertEquals("ann@example.org", read(report, "customer-email"));
        assertEquals("555 0100", read(report, "customer-phone"));
        assertEquals("true", read(report, "customer-contact"));
        assertEquals("It stopped when I unplugged the pad.", read(report, "customer-report"));
        assertEquals(System.getProperty("os.name"), read(report, "computer-os-name"));
        // An empty field is not sent
        assertFalse(Files.exists(report.resolve("customer-company")));
    }

    @Test
    public void commandLineExitsWithTheCodesItNames() throws Exception {
        Process noFile = reporter();
        String usage = new String(noFile.getErrorStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(noFile.waitFor(30, TimeUnit.SECONDS));
        assertEquals(2, noFile.exitValue());
        assertTrue(usage.contains(MSGS.getString("errorreporter.error.filerequired")));
        assertTrue(usage.contains(MSGS.getString("errorreporter.cli.usage")));

        Process missingFile = reporter("--file", new File(tmp.getRoot(), "absent.log").getPath());
        missingFile.getErrorStream().readAllBytes();
        assertTrue(missingFile.waitFor(30, TimeUnit.SECONDS));
        assertEquals(4, missingFile.exitValue());
    }

    private static Process reporter(String... args) throws Exception {
        String java = Path.of(System.getProperty("java.home"), "bin", "java").toString();
        String[] command = new String[5 + args.length];
        command[0] = java;
        command[1] = "-Djava.awt.headless=true";
        command[2] = "-cp";
        command[3] = System.getProperty("java.class.path");
        command[4] = ErrorReporter.class.getName();
        System.arraycopy(args, 0, command, 5, args.length);
        return new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    }

    private static String read(Path report, String part) throws Exception {
        return Files.readString(report.resolve(part));
    }

    private static Object field(ErrorReporter reporter, String name) {
        try {
            Field field = ErrorReporter.class.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(reporter);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
