package unnamed;

import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest extends AppHarness {
    @BeforeClass
    public static void start() {
        startProgram();
    }

    @Test
    public void splashThenPlayer() {
        assertSame(AppConfig.splash, AppConfig.widgets[0]);
        waitForScreen(AppConfig.playerScreen, 20000);
    }
}
