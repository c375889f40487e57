/*
 * Drives the player by key presses through online playback, and reads CachingPlayer's private
 * fields by reflection. It checks that a song streams through two cache files on card c, moves
 * from one file to the other without restarting, and is finally saved as a library track. Setup
 * puts no songs on the card, starts the program and waits for the player screen. The tests run in
 * name order and share the program's state: a turns save-as on and then off again, and b expects
 * the queue to hold the song that a played plus its own.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Online songs: streamed by CachingPlayer into its two cache files, from the online tab and from a list. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerOnlineTest extends PlayerHarness {
    @BeforeClass
    public static void start() throws Exception {
        songsOnCard("c", new String[0], 0);
        startProgram();
        waitForScreen(AppConfig.playerScreen, 20000);
    }

    /**
     * Waits up to 10 s until the player is in online mode on this title and is playing, and its
     * CachingPlayer has moved past position 0, so a stream that has really started is required and
     * not just a selected row.
     */
    static void waitOnlinePlaying(final String title) {
        waitUntil(title + " streams", new Condition() {
            public boolean holds() {
                return player().onlineMode && player().currentSong.title.equals(title) && player().playing
                        && player().onlinePlayer != null && player().onlinePlayer.getPosition() > 0;
            }
        }, 10000);
    }

    @Test
    public void a_playNowFromTheOnlineTabStreamsThroughTheCacheFiles() {
        // Menu path 2, 3 toggles save-as; this test expects it on here and off again after the
        // same path at the end.
        menu(new int[] { 2, 3 });
        assertTrue(AppConfig.saveAsOn);
        press(RIGHT);
        final OnlineListScreen online = (OnlineListScreen) AppConfig.onlineScreen;
        waitForScreen(online, 2000);
        // The home page counts as loaded once it holds more than five rows and no background work
        // is running.
        waitUntil("the home page", new Condition() {
            public boolean holds() {
                return online.listPanel != null && online.listPanel.items.size() > 5 && !BaseScreen.busy;
            }
        }, 5000);
        // FIRE opens the first row, a chart of exactly six rows, so five DOWN presses land on its
        // last row.
        press(FIRE);
        waitUntil("the new songs", new Condition() {
            public boolean holds() {
                return !BaseScreen.busy && online.listPanel.items.size() == 6;
            }
        }, 5000);
        for (int i = 0; i < 5; i++) {
            press(DOWN);
        }
        // The first FIRE opens the row's menu and the second takes its play-now entry, which
        // switches to the player.
        press(FIRE);
        press(FIRE);
        waitForScreen(AppConfig.playerScreen, 3000);
        waitOnlinePlaying("晨光铃");
        // Online playback uses the shared play queue as the player's playlist.
        assertSame(CacheManager.playQueue, MusicPlayerScreen.playlist);
        assertTrue(new File(card("c"), "cache1.mp3").exists());
        assertTrue(new File(card("c"), "cache2.mp3").exists());
        final CachingPlayer cp = player().onlinePlayer;
        // currentIndex and players are private to CachingPlayer; the duration of the file playing
        // first is the length of one segment.
        final int first = ((Integer) field(cp, "currentIndex")).intValue();
        long segment = ((javax.microedition.media.Player[]) field(cp, "players"))[first].getDuration();
        waitUntil("a switch to the other cache file", new Condition() {
            public boolean holds() {
                return ((Integer) field(cp, "currentIndex")).intValue() != first;
            }
        }, 10000);
        // Player durations and positions are in microseconds, so after the switch the position
        // must be at least the segment length less 0.3 s; for example, a 5,000,000 segment needs a
        // position of 4,700,000 or more.
        assertTrue("goes on from " + segment + ": " + cp.getPosition(), cp.getPosition() >= segment - 300000L);
        waitUntil("the whole song cached and saved", new Condition() {
            public boolean holds() {
                return cp.downloadComplete && CacheManager.allMusic.tracks.length == 1;
            }
        }, 15000);
        // The saved name joins the title, 白桦 and Strings.texts[79] with hyphens, and the file is
        // on card c.
        assertEquals("file:///c/晨光铃-白桦-" + Strings.texts[79] + ".mp3", CacheManager.allMusic.tracks[0].filePath);
        assertTrue(new File(card("c"), "晨光铃-白桦-" + Strings.texts[79] + ".mp3").exists());
        menu(new int[] { 2, 3 });
        assertFalse(AppConfig.saveAsOn);
    }

    @Test
    public void b_playARemoteRowOfTheQueueThenPauseAndResume() {
        // Relies on the online tab still showing test a's chart, with its selection where a left
        // it.
        press(RIGHT);
        waitForScreen(AppConfig.onlineScreen, 2000);
        press(UP);
        press(FIRE);
        press(FIRE);
        waitForScreen(AppConfig.playerScreen, 3000);
        waitOnlinePlaying("Morning Tide");
        // Kept so that it can be shown that playing the row again from the library builds a new
        // CachingPlayer.
        CachingPlayer was = player().onlinePlayer;
        while (activeScreen() != AppConfig.libraryScreen) {
            press(LEFT);
        }
        // Moves to the first playlist, which must be the play queue.
        while (MusicBrowser.playlists.selected > 0) {
            press(UP);
        }
        press(FIRE);
        assertSame(CacheManager.playQueue, MusicBrowser.currentPlaylist);
        assertEquals(2, CacheManager.playQueue.tracks.length);
        // Song panel row 2 is queue position 1, as the currentIndex check below shows.
        while (MusicBrowser.songPanel.selected < 2) {
            press(DOWN);
        }
        press(FIRE);
        waitForScreen(AppConfig.playerScreen, 3000);
        waitOnlinePlaying("Morning Tide");
        assertNotSame(was, player().onlinePlayer);
        assertEquals(1, MusicPlayerScreen.currentIndex);
        // Key code 53 is the 5 key, which toggles pause; the second press resumes.
        press(53);
        waitUntil("paused", new Condition() {
            public boolean holds() {
                return !player().playing;
            }
        }, 3000);
        // While paused, the position must not move over 300 ms.
        long at = player().onlinePlayer.getPosition();
        pause(300);
        assertEquals(at, player().onlinePlayer.getPosition());
        press(53);
        waitOnlinePlaying("Morning Tide");
    }
}
