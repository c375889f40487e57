/*
 * Starts the paid edition with one song on card c, plays it from the library and waits until the
 * lyric search has given it the id s11. The tests then run in name order and open the menu of key
 * 1 (code 49), setting MusicService.paid to choose whether the service answers as paid.
 */
package unnamed;

import static org.junit.Assert.*;

import musicservice.MusicService;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The paid edition: key 1 on the player offers "download song" and "download ringtone" of the playing song. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerPaidTest extends PlayerHarness {
    @BeforeClass
    public static void start() throws Exception {
        songsOnCard("c", new String[] { "雨巷.mp3" }, 40);
        startProgram("Music-Paid: 1");
        waitForScreen(AppConfig.playerScreen, 20000);
        scan(1);
        playFromLibrary(0);
        waitUntil("the song's key from the lyric search", new Condition() {
            public boolean holds() {
                return player().currentSong.songId.equals("s11");
            }
        }, 5000);
    }

    @Test
    public void a_downloadSongPaidHandsOverToTheDownloadManager() {
        // Paid: the download entry hands a task named after the song to the download manager.
        MusicService.paid = true;
        press(49);
        press(FIRE);
        waitNotBusy(5000);
        waitUntil("a download task", new Condition() {
            public boolean holds() {
                return AppConfig.downloadManager.pendingTasks.length > 0;
            }
        }, 5000);
        assertEquals("雨巷", AppConfig.downloadManager.pendingTasks[0].name);
    }

    @Test
    public void b_downloadRingtoneOfASongWithoutOne() {
        // DOWN picks the ringtone entry; this song has no ringtone, so only a toast appears.
        press(49);
        press(DOWN);
        press(FIRE);
        waitToast("此歌曲无铃音", 8000);
    }

    @Test
    public void c_downloadSongUnpaidAsksToPay() {
        // Unpaid: the same entry opens the payment dialog instead of queuing a task.
        MusicService.paid = false;
        press(49);
        press(FIRE);
        waitUntil("the payment dialog", new Condition() {
            public boolean holds() {
                return PaymentDialog.visible;
            }
        }, 5000);
    }
}
