/*
 * Starts the program with Music-Ring: 1, opens the new chart, and checks that the song popup
 * offers the three ring entries. The helpers and the online field come from OnlineListJobsTest.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static unnamed.OnlineListJobsTest.*;

import musicservice.MusicService;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The ring client's song menu (Music-Ring: 1): the ringtone download (O12) and the 30-second trial (O13). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineRingJobsTest extends AppHarness {
    static final String RING_MENU = "下载完整歌曲,下载完整铃音,试听歌曲30秒";

    @BeforeClass
    public static void start() {
        startProgram("Music-Ring: 1");
        OnlineListJobsTest.online = AppConfig.onlineScreen;
        waitForScreen(AppConfig.playerScreen, 30000);
        waitRows(HOME);
        press(RIGHT);
        waitForScreen(online, 2000);
        press(FIRE);
        waitRows(NEW);
    }

    @Test
    public void o12_ringtoneDownloadAsksTheRingChargeServer() {
        songPopup(2, RING_MENU);
        // The second entry, the ringtone download, sets pay mode 1. For 夜航 the answer is a toast
        // starting with 此歌曲无铃音.
        keys(new int[] { DOWN, FIRE });
        waitUntil("the payment dialog", () -> PaymentDialog.visible, 5000);
        assertEquals("1", DownloadState.payMode);
        MusicService.paid = true;
        try {
            waitUntil("the answer for a song without a ringtone", () -> toast().startsWith("此歌曲无铃音"), 15000);
        } finally {
            MusicService.paid = false;
        }
        waitUntil("the dialog closed", () -> !PaymentDialog.visible && !BaseScreen.busy, 5000);
    }

    @Test
    public void o13_trialPlaysTheSong() {
        songPopup(2, RING_MENU);
        // UP wraps to the last entry, the 30-second trial, which plays the song from the play
        // queue.
        keys(new int[] { UP, FIRE });
        waitForScreen(AppConfig.playerScreen, 3000);
        assertEquals("夜航", AppConfig.playerScreen.currentSong.title);
        assertSame(CacheManager.playQueue, MusicPlayerScreen.playlist);
    }
}
