/*
 * Drives the running program through its screens with key and pointer presses, reads private state
 * through field and setField, and checks what MusicService received. The methods run in name order
 * and share one started program, so each one depends on the screen and state the previous one left
 * behind. BrokenScreen supplies a failure for the error report.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import musicservice.MusicService;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The free edition: About, the help overlay, the reports sent to the service, an update reply without an address. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AboutJobsTest extends AboutSteps {
    /**
     * Removes the mp3 and tmp files left in c, then waits for the player screen and for a home
     * list of more than five items.
     */
    @BeforeClass
    public static void start() {
        deleteFiles("c", ".*\\.(mp3|tmp)");
        startWith("");
        waitForScreen(AppConfig.playerScreen, 20000);
        waitUntil("the home page", () -> AppConfig.onlineScreen.listPanel != null
                && AppConfig.onlineScreen.listPanel.items.size() > 5, 30000);
    }

    @Test
    public void a_aboutShowsTheTextScrollsAndGoesBack() {
        playerMenu("关于");
        waitForScreen(AppConfig.aboutScreen, 3000);
        String[] lines = (String[]) field(AppConfig.aboutScreen, "lines");
        assertEquals("音乐播放器 3.6.0", lines[0]);
        assertEquals(6, lines.length);
        press(DOWN);
        assertEquals("the 6 lines fit in the 12 shown", 0, field(AppConfig.aboutScreen, "scrollOffset"));
        // Thirteen lines leave one line below the view, so the second DOWN is clamped at offset 1.
        String[] longer = new String[13];
        java.util.Arrays.fill(longer, "歌");
        setField(AppConfig.aboutScreen, "lines", longer);
        press(DOWN);
        press(DOWN);
        assertEquals("one line below the 12 shown", 1, field(AppConfig.aboutScreen, "scrollOffset"));
        press(UP);
        assertEquals(0, field(AppConfig.aboutScreen, "scrollOffset"));
        // Dragging the pointer up by 40 pixels scrolls the text by one line.
        display().pointerPressed(120, 150);
        display().pointerDragged(120, 110);
        display().pointerReleased(120, 110);
        waitUntil("dragged up a line", () -> field(AppConfig.aboutScreen, "scrollOffset").equals(1), 2000);
        // The real text is put back before leaving, so the screen is unchanged for later use.
        setField(AppConfig.aboutScreen, "lines", lines);
        press(FIRE);
        press(LEFT_SOFT);
        assertSame("keys without a use leave it open", AppConfig.aboutScreen, activeScreen());
        press(RIGHT_SOFT);
        waitForScreen(AppConfig.playerScreen, 2000);
    }

    @Test
    public void b_helpOverlayOpensAndAKeyClosesIt() {
        playerMenu("帮助");
        waitUntil("the help overlay", () -> AppConfig.playerScreen.helpVisible, 2000);
        // The sample is taken before UP because that key closes the overlay; it counts white
        // pixels in a 160 by 20 box where the ninth line is expected.
        int ninthLine = pixelsOf(0xffffff, 40, (Assets.screenHeight - 210) / 2 + 220, 160, 20);
        int volume = AppConfig.volume;
        press(UP);
        assertTrue("the ninth line drawn", ninthLine > 0);
        assertFalse(AppConfig.playerScreen.helpVisible);
        assertEquals("the closing key does nothing else", volume, AppConfig.volume);
        assertSame(AppConfig.playerScreen, activeScreen());
    }

    /**
     * Its key handler throws, so that c can check the failure is reported as a SOFTWARE_ERROR.
     */
    static final class BrokenScreen extends BaseScreen {
        public void render() {
        }

        public void handleKey(int key) {
            throw new IllegalStateException("broken screen");
        }
    }

    @Test
    public void c_aFailureASongPlayedAndADownloadAreReported() {
        BaseScreen[] screens = AppConfig.screens;
        BaseScreen broken = new BrokenScreen();
        // The broken screen is added to a copy of AppConfig.screens only while FIRE is pressed;
        // the original array is put back afterwards.
        AppConfig.screens = new BaseScreen[screens.length + 1];
        System.arraycopy(screens, 0, AppConfig.screens, 0, screens.length);
        AppConfig.screens[screens.length] = broken;
        broken.show();
        press(FIRE);
        AppConfig.screens = screens;

        AppConfig.playerScreen.show();
        press(RIGHT);
        waitForScreen(AppConfig.onlineScreen, 2000);
        for (int i = 0; i < 5; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitUntil("the song menu", () -> AppConfig.onlineScreen.popupMenu.visible, 5000);
        press(FIRE);
        waitUntil("the song plays", () -> AppConfig.playerScreen.playing, 10000);
        // The song plays for over five seconds, so the reported play_time falls between 5 and 9.
        pause(5500);
        press(54);

        // paid is set only for the download of the chart's sixth item and is cleared once that
        // download finishes.
        MusicService.paid = true;
        press(RIGHT);
        waitForScreen(AppConfig.onlineScreen, 2000);
        press(RIGHT_SOFT);
        for (int i = 0; i < 5; i++) {
            press(UP);
        }
        press(FIRE);
        waitUntil("the chart", () -> AppConfig.onlineScreen.listPanel.items.size() > 5, 10000);
        for (int i = 0; i < 5; i++) {
            press(DOWN);
        }
        // The song id is read before downloading so it can be matched against the sid in the
        // SONG_DOWNLOAD report.
        String song = ((XmlNode[]) field(AppConfig.onlineScreen, "items"))[AppConfig.onlineScreen.listPanel.selected].child("id").text();
        downloadSelectedSong();
        waitUntil("the download", () -> AppConfig.downloadManager.finishedTasks.length == 1, 20000);
        MusicService.paid = false;
        press(RIGHT_SOFT);
        press(DOWN);
        press(FIRE);
        // The SONG_DOWNLOAD report is waited for before all three reports are checked.
        waitUntil("all three at the service", () -> reportLike("<SONG_DOWNLOAD>") != null, 10000);

        String uid = "|uid:" + AppConfig.userId + "|";
        assertTrue(reportLike("broken screen").matches("<SOFTWARE_ERROR>.*" + uid.replace("|", "\\|") + "error_desc:java.lang.IllegalStateException: broken screen"));
        String played = reportLike("<SONG_PLAY>");
        assertTrue(played, played.contains("|play_type:online" + uid + "sid:s03|"));
        assertTrue(played, played.matches(".*\\|play_time:[5-9]\\|song_time:198\\|.*"));
        assertTrue(reportLike("<SONG_DOWNLOAD>").contains(uid + "sid:" + song + "|"));
    }

    @Test
    public void d_aReportThatCannotBeSentWaitsForTheNextRequest() {
        String host = ServiceClient.serverHost;
        // Port 1 on the local host is expected to be unreachable, so flush cannot send and both
        // reports stay pending.
        ServiceClient.serverHost = "127.0.0.1:1";
        ErrorReporter.report("<SOFTWARE_ERROR>first");
        ErrorReporter.report("<SOFTWARE_ERROR>second");
        ErrorReporter.flush();
        assertEquals(2, ((Vector<?>) field(ErrorReporter.class, "pending")).size());
        ServiceClient.serverHost = host;
        // Restoring the host sends nothing by itself; only the next flush does, and the reports
        // keep their order.
        assertNull(reportLike("<SOFTWARE_ERROR>first"));
        ErrorReporter.flush();
        waitUntil("both sent", () -> MusicService.reports().contains("<SOFTWARE_ERROR>second"), 3000);
        int at = MusicService.reports().indexOf("<SOFTWARE_ERROR>first");
        assertEquals("<SOFTWARE_ERROR>second", MusicService.reports().get(at + 1));
    }

    @Test
    public void e_anUpdateWithoutAnAddressStillAsksAndTheRestOfTheReplyHolds() {
        int before = opened.size();
        // The reply carries an upd without an address plus an sms part; parseResponse must still
        // return true and apply both.
        assertTrue(ServiceClient.parseResponse(reply("<r><srsh><sc>OK</sc></srsh><upd><fce>0</fce>"
                + "<des>有新版本</des></upd><sms><sd>10660000,1</sd></sms></r>")));
        waitDialog("有新版本|升级|以后再说");
        // Only the number before the comma in sd becomes smsTarget.
        assertEquals("10660000", AppConfig.smsTarget);
        // Accepting the update opens an empty address, and the program must keep running
        // afterwards.
        press(LEFT_SOFT);
        waitUntil("the phone asked", () -> opened.size() > before, 3000);
        assertEquals("", opened.lastElement());
        pause(300);
        assertTrue("the program goes on", midletRuns());
    }
}
