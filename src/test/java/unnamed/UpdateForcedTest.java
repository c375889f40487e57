package unnamed;

import static org.junit.Assert.assertEquals;

import musicservice.MusicService;

import org.junit.BeforeClass;
import org.junit.Test;

/** A forced update in the service info: the program asks, opens the address on "升级" and ends. */
public class UpdateForcedTest extends AboutSteps {
    @BeforeClass
    public static void start() {
        MusicService.update = new String[] { "1", "此版本已停用,请升级到3.7.0", "http://127.0.0.1:" + PORT + "/update/music.jad" };
        startWith("");
    }

    @Test
    public void forcedUpdateAtStartOpensTheAddressAndEnds() {
        waitDialog("此版本已停用,请升级到3.7.0|升级|退出");
        press(LEFT_SOFT);
        waitUntil("the MIDlet has ended", () -> !midletRuns(), 5000);
        assertEquals("[http://127.0.0.1:" + PORT + "/update/music.jad]", opened.toString());
    }
}
