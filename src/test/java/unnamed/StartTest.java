package unnamed;

import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

/** The program starts from its MIDlet, the splash gives way to the player, and the tabs walk in a ring. */
public class StartTest extends AppHarness {
    @BeforeClass
    public static void start() {
        startProgram();
    }

    @Test
    public void splashThenPlayerThenTheFiveTabs() {
        assertSame(AppConfig.splash, AppConfig.screens[0]);
        waitForScreen(AppConfig.playerScreen, 20000);
        BaseScreen[] leftward = { AppConfig.lyricScreen, AppConfig.libraryScreen, AppConfig.searchScreen,
                AppConfig.onlineScreen, AppConfig.playerScreen };
        for (int i = 0; i < leftward.length; i++) {
            press(LEFT);
            waitForScreen(leftward[i], 2000);
        }
        press(RIGHT);
        waitForScreen(AppConfig.onlineScreen, 2000);
        press(RIGHT);
        waitForScreen(AppConfig.searchScreen, 2000);
        press(RIGHT);
        waitForScreen(AppConfig.libraryScreen, 2000);
    }
}
