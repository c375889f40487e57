/*
 * Drives the paid edition through the update notice it shows at startup, the About and help
 * entries of the player's grid menu, and the handling of update replies. The stub service is given
 * an optional-update answer before the program starts, so the first test must dismiss that notice
 * before the player appears. The later tests rely on the player screen being active. The last test
 * feeds decoded XML replies straight into the response parser instead of going through the
 * network.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import musicservice.MusicService;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The paid edition, whose service info announces an optional update: About and help under "帮助", then a forced update. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AboutPaidTest extends AboutSteps {
    @BeforeClass
    public static void start() {
        // The update answer is set before the program starts, so it is in place when the program
        // first asks; its download address points at the local stub on PORT.
        MusicService.update = new String[] { "0", "新版本3.7.0:歌词更准,下载更快", "http://127.0.0.1:" + PORT + "/update/music.jad" };
        startWith("Music-Paid: 1");
    }

    @Test
    public void a_optionalUpdateAsksAtStartAndLaterGoesOn() {
        waitDialog("新版本3.7.0:歌词更准,下载更快|升级|以后再说");
        // dialog() lists the text, then the left label, then the right label, so the right soft
        // key answers "以后再说".
        press(RIGHT_SOFT);
        assertFalse(AlertDialog.visible);
        waitForScreen(AppConfig.playerScreen, 20000);
        assertTrue(AppConfig.paidVersion);
        // Declining the update must not ask the phone to open the download address.
        assertTrue(opened.isEmpty());
    }

    @Test
    public void b_aboutUnderHelp() {
        playerMenu("帮助", "关于");
        waitForScreen(AppConfig.aboutScreen, 3000);
        // The about screen's private lines are read by reflection; the first line carries version
        // 3.6.0, which is older than the offered 3.7.0.
        assertEquals("音乐播放器 3.6.0", ((String[]) field(AppConfig.aboutScreen, "lines"))[0]);
        display().pointerPressed(220, 310);
        display().pointerReleased(220, 310);
        waitForScreen(AppConfig.playerScreen, 2000);
    }

    @Test
    public void c_helpUnderHelpClosesOnATap() {
        playerMenu("帮助", "帮助");
        // Help is an overlay drawn over the player, not a separate screen, so the test waits on
        // its flag rather than on a screen change.
        waitUntil("the help overlay", () -> AppConfig.playerScreen.helpVisible, 2000);
        display().pointerPressed(120, 160);
        display().pointerReleased(120, 160);
        waitUntil("the overlay closes", () -> !AppConfig.playerScreen.helpVisible, 2000);
        assertEquals(AppConfig.playerScreen, activeScreen());
    }

    @Test
    public void d_aRefusedReplyStartsNoUpdateAForcedOneEndsTheProgramOnExit() {
        // With an ERR status, the parser returns false and marks the program offline, and no
        // update dialog appears even though fce is 1.
        assertFalse(ServiceClient.parseResponse(reply("<r><srsh><sc>ERR:1:停止服务</sc></srsh><upd><fce>1</fce>"
                + "<des>此版本已停用</des><url>http://x/</url></upd></r>")));
        assertFalse(AppConfig.online);
        pause(300);
        assertFalse(AlertDialog.visible);
        // The refused reply cleared online, so it is set back before the forced reply is sent.
        AppConfig.online = true;
        assertTrue(ServiceClient.parseResponse(reply("<r><srsh><sc>OK</sc></srsh><upd><fce>1</fce>"
                + "<des>此版本已停用</des><url>http://127.0.0.1:" + PORT + "/update/music.jad</url></upd></r>")));
        // For a forced update the right key reads "退出" instead of offering to wait.
        waitDialog("此版本已停用|升级|退出");
        press(RIGHT_SOFT);
        waitUntil("the MIDlet has ended", () -> !midletRuns(), 5000);
        assertTrue(opened.isEmpty());
    }
}
