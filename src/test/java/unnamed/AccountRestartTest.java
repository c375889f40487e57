/*
 * Checks auto-login across a restart of both the program and the music service. The stored MIDlet
 * suites under the user's .microemulator folder are emptied first, so no earlier settings remain.
 * An account registered in the first run must then log in on its own at the next start, which
 * shows as a session id that differs from the one held before exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;

import musicservice.MusicService;

import org.junit.BeforeClass;
import org.junit.Test;

/** Auto-login: the program and the music service both start again on their files, and the saved account logs in. */
public class AccountRestartTest extends AccountHarness {
    @BeforeClass
    public static void start() {
        File[] suites = new File(System.getProperty("user.home"), ".microemulator").listFiles((d, n) -> n.startsWith("suite-"));
        // listFiles returns null when the folder is missing, which the loop guards against.
        for (int i = 0; suites != null && i < suites.length; i++) {
            for (File f : suites[i].listFiles()) {
                f.delete();
            }
        }
        startProgram("", "file");
        waitForScreen(AppConfig.playerScreen, 20000);
    }

    @Test
    public void theSavedAccountLogsInAtTheNextStart() throws Exception {
        registerFromPlayer("hiker@mail.example", "abc123", "Hiker");
        final String session = AppConfig.sessionId;
        press(RIGHT_SOFT);
        waitUntil("the exit question", () -> AlertDialog.visible, 3000);
        // The left soft key accepts the exit question.
        press(LEFT_SOFT);
        waitUntil("the MIDlet has ended", () -> !midletRuns(), 5000);
        MusicService.stop();
        // The service is restarted on the same port before the program is launched again.
        MusicService.startOnce(PORT);
        launch("file");
        waitUntil("the login at the start", () -> !AppConfig.sessionId.equals(session), 10000);
        assertEquals("hiker@mail.example", AppConfig.account);
    }
}
