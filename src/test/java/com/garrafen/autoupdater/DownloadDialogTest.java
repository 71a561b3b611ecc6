package com.garrafen.autoupdater;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrafen.testsupport.StandInServerProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Job 25, "Install update": the update package is downloaded from the update server (the
 * stand-in) and the install script names it; the script is not run.
 */
public class DownloadDialogTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static StandInServerProcess server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new StandInServerProcess(tmp.newFolder("reports"));
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void downloadsTheInstallerThatTheInstallScriptNames() throws Exception {
        DownloadDialog dialog = download("/updates/scriptouch-signandsave/scriptouch-signandsave-debian.deb");
        assertTrue(dialog.isSuccess());
        File installer = dialog.getInstallFile();
        try {
            assertEquals("scriptouch-signandsave-debian.deb", installer.getName());
            assertArrayEquals(Files.readAllBytes(Path.of("stubs/servers/update-installer.bin")),
                    Files.readAllBytes(installer.toPath()));

            String[] command = new PackageInstallerMaker(installer, "/usr/bin/scriptouch-signandsave").createInstaller();
            assertEquals("/bin/sh", command[0]);
            String script = Files.readString(Path.of(command[1]));
            assertTrue(script, script.contains("dpkg -i \"" + installer.getAbsolutePath() + "\""));
        } finally {
            for (File file : installer.getParentFile().listFiles()) {
                file.delete();
            }
            installer.getParentFile().delete();
        }
    }

    @Test
    public void aFailedDownloadGivesItsError() throws Exception {
        DownloadDialog dialog = download("/no/such/package.deb");
        assertFalse(dialog.isSuccess());
        assertNotNull(dialog.getError());
        assertNull(dialog.getInstallFile());
    }

    /** Shows the modal dialog as the update dialog does; it returns when the download is over. */
    private static DownloadDialog download(String path) throws Exception {
        DownloadDialog[] dialog = new DownloadDialog[1];
        SwingUtilities.invokeAndWait(() -> {
            dialog[0] = new DownloadDialog(null, true, server.getBaseUrl() + path);
            dialog[0].setVisible(true);
        });
        return dialog[0];
    }
}
