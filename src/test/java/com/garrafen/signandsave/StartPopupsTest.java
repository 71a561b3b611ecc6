package com.garrafen.signandsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garrafen.testsupport.ChildJvm;
import com.garrafen.testsupport.SwingSupport;

import java.awt.Window;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The pop-ups at the start: the TouchSign advert (no pad, no licence) and its "do not show this again" kept in the
 * preferences; the licence-expiry nag, which needs a licence with days left and so never shows with the stand-in
 * licence library, and its text for the days left.
 */
public class StartPopupsTest {
    private static final ResourceBundle STRINGS = ResourceBundle.getBundle("com/garrafen/signandsave/intl/Strings");

    @Test
    public void advertShowsWithoutPadUntilTheUserSaysNotAgain() throws Exception {
        String home = Files.createTempDirectory("popups-home").toString();
        assertEquals("advert true, nag false", start(home, "dismiss"));
        assertTrue(Files.readString(Path.of(home, ".garrafen", "signandsave.properties"))
                .contains("garrafen.signandsave.touchsignad=false"));
        assertEquals("advert false, nag false", start(home, "look"));
    }

    @Test
    public void nagTextFollowsTheDaysLeft() {
        assertEquals(STRINGS.getString("LicenseNag.touchSigningTrialExpiringLessThanADay"),
                new Nag(Nag.TOUCH_SIGNING, 0).getNagText());
        assertEquals(String.format(STRINGS.getString("LicenseNag.touchSigningTrialExpiring.text"), 3),
                new Nag(Nag.TOUCH_SIGNING, 3).getNagText());
        // no "less than a day" for mSign
        assertEquals(String.format(STRINGS.getString("LicenseNag.mSignTrialExpiring.text"), 0),
                new Nag(Nag.MSIGN, 0).getNagText());
        assertEquals(String.format(STRINGS.getString("LicenseNag.mSignTrialExpiring.text"), Nag.DAYS_OF_NAGGING),
                new Nag(Nag.MSIGN).getNagText());
    }

    private static String start(String home, String action) throws Exception {
        Process child = ChildJvm.start(Collections.singletonMap("GARRAFEN_PAD_COUNT", "0"),
                Arrays.asList("-Duser.home=" + home, "-Dupdates.url=http://127.0.0.1:9/"), NoPadStart.class, action);
        assertTrue(child.waitFor(60, TimeUnit.SECONDS));
        return new String(child.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
    }

    /**
     * Child JVM: the start without a pad; prints whether the advert and the nag show. With "dismiss" it then ticks
     * "do not show this again", closes the advert and leaves by File, Exit (which saves the preferences).
     */
    public static final class NoPadStart {
        public static void main(String[] args) throws Exception {
            // main sends System.out to the log, so write to the process's own output
            PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true);
            SignAndSaveManager.main(new String[0]);
            SignAndSave window = SwingSupport.waitForWindow(SignAndSave.class, w -> true);
            boolean[] showing = new boolean[2];
            SwingUtilities.invokeAndWait(() -> {
                for (Window popup : Window.getWindows()) {
                    showing[0] |= popup instanceof TouchSignAd && popup.isShowing();
                    showing[1] |= popup instanceof LicenseExpiringNagDialog && popup.isShowing();
                }
            });
            out.println("advert " + showing[0] + ", nag " + showing[1]);
            if ("dismiss".equals(args[0]) && showing[0]) {
                TouchSignAd advert = SwingSupport.waitForWindow(TouchSignAd.class, w -> true);
                SwingUtilities.invokeAndWait(() -> SwingSupport.find(advert, JCheckBox.class, box -> true).get(0).doClick());
                SwingSupport.clickLater(advert, STRINGS.getString("TouchSign.okButton.text"));
                SwingSupport.waitUntil("the advert to close", () -> !advert.isShowing());
                SwingSupport.chooseMenuItem(window, STRINGS.getString("signandsave.gui.exit"));
                Thread.sleep(30000);
            }
            System.exit(0);
        }
    }
}
