/*
 * Starts the program once and checks the exit question from the player screen: RIGHT_SOFT asks,
 * RIGHT_SOFT again cancels and the MIDlet keeps running, and a second question answered with
 * LEFT_SOFT ends the MIDlet within five seconds.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The player's Exit asks first; cancelling stays, confirming ends the MIDlet. */
public class ExitTest extends AppHarness {
    @BeforeClass
    public static void start() {
        startProgram();
    }

    @Test
    public void exitAsksThenEndsTheMidlet() {
        waitForScreen(AppConfig.playerScreen, 20000);
        press(RIGHT_SOFT);
        waitUntil("the exit question", new Condition() {
            public boolean holds() {
                return AlertDialog.visible;
            }
        }, 3000);
        // Cancelling closes the dialog at once, so the two asserts after it need no wait.
        press(RIGHT_SOFT);
        assertFalse(AlertDialog.visible);
        assertTrue(midletRuns());
        press(RIGHT_SOFT);
        waitUntil("the exit question", new Condition() {
            public boolean holds() {
                return AlertDialog.visible;
            }
        }, 3000);
        press(LEFT_SOFT);
        waitUntil("the MIDlet has ended", new Condition() {
            public boolean holds() {
                return !midletRuns();
            }
        }, 5000);
    }
}
