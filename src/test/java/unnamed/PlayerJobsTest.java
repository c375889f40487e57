/*
 * Writes three 20-second silent songs to card root c, starts the program, and drives the player
 * tab by keys, menus and taps. The tests run in name order on one running player, and each starts
 * from the song, mode and screen the one before left.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The player tab's jobs on local songs, from the program's start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayerJobsTest extends PlayerHarness {
    @BeforeClass
    public static void start() throws Exception {
        // 20 s at 16000 bytes a second is 800 frames of 400 bytes per file.
        songsOnCard("c", new String[] { "Morning Tide.mp3", "Paper Moon Road.mp3", "雨巷.mp3" }, 20);
        startProgram();
        waitForScreen(AppConfig.playerScreen, 20000);
    }

    @Test
    public void a_scanThenPlayLocalSongFromTheLibrary() {
        scan(3);
        playFromLibrary(1);
        assertEquals(Player.STARTED, MusicPlayerScreen.player.getState());
        // songDuration counts 10 ms units, so 20 s is 2000.
        assertEquals(2000, player().songDuration);
        assertSame(CacheManager.allMusic, MusicPlayerScreen.playlist);
    }

    @Test
    public void b_playPauseWithKey5() {
        press(53);
        waitUntil("paused", new Condition() {
            public boolean holds() {
                // Pausing leaves the JSR-135 player PREFETCHED, and its media time must not move
                // over 300 ms.
                return !player().playing && MusicPlayerScreen.player.getState() == Player.PREFETCHED;
            }
        }, 3000);
        final long at = MusicPlayerScreen.player.getMediaTime();
        pause(300);
        assertEquals(at, MusicPlayerScreen.player.getMediaTime());
        press(53);
        waitPlaying(CacheManager.allMusic.tracks[1].title);
        assertTrue(MusicPlayerScreen.player.getMediaTime() >= at);
    }

    @Test
    public void c_nextAndPreviousWithKeys6And4() {
        // Mode 2 plays the list in order, so next goes from track 1 to track 2 and previous goes
        // back.
        MusicPlayerScreen.playMode = 2;
        press(54);
        waitPlaying(CacheManager.allMusic.tracks[2].title);
        press(52);
        waitPlaying(CacheManager.allMusic.tracks[1].title);
    }

    @Test
    public void d_holdKey6SeeksForwardAndTapOnTheBarSeeksAndPlaysOn() {
        final long before = MusicPlayerScreen.player.getMediaTime();
        // keyPressed without a release holds key 6. position counts 10 ms units, so position *
        // 10000 is in microseconds, and the shown time must run 5 s ahead.
        display().keyPressed(54);
        waitUntil("the shown time runs ahead", new Condition() {
            public boolean holds() {
                return player().position * 10000L > before + 5000000L;
            }
        }, 3000);
        display().keyReleased(54);
        pause(200);
        long after = MusicPlayerScreen.player.getMediaTime();
        assertEquals(CacheManager.allMusic.tracks[1].title, player().currentSong.title);
        assertTrue("held seek moved " + (after - before), after - before > 3000000L);
        // The bar starts 36 px into the control strip and is 165 px wide. A tap 33 px in is 33/165
        // = 0.2 of 20 s, so the seek lands at 4 s.
        tapControl(36 + 33, 15);
        long seek = MusicPlayerScreen.player.getMediaTime();
        assertTrue("tap at 33/165 of the bar: " + seek, seek >= 4000000L && seek < 5000000L);
        waitUntil("the song plays on from the tap", () -> player().playing
                && MusicPlayerScreen.player.getMediaTime() > seek + 1000000L && player().position * 10000L > seek + 1000000L, 3000);
    }

    @Test
    public void e_playModesFromKey0AndMenuAreSaved() {
        // From mode 2, key 0 gives mode 3. Menu cell 1 opens the play-mode sub-menu, whose cells 0
        // and 3 set modes 1 and 4.
        MusicPlayerScreen.playMode = 2;
        press(48);
        assertEquals(3, MusicPlayerScreen.playMode);
        waitToast("列表循环", 8000);
        menu(new int[] { 1, 0 });
        assertEquals(1, MusicPlayerScreen.playMode);
        waitToast("单曲循环", 8000);
        // The chosen mode is saved as the mode attribute of the config record.
        RecordStorage rs = new RecordStorage(AppConfig.storeName);
        XmlNode config = XmlCodec.decode(rs.read("config"));
        rs.close();
        assertEquals("1", config.getAttr("mode", ""));
        menu(new int[] { 1, 3 });
        assertEquals(4, MusicPlayerScreen.playMode);
    }

    @Test
    public void f_volumeKeys() {
        AppConfig.volume = 50;
        // UP adds 10 to both the setting and the volume control. Key 8 pressed twice takes 60 down
        // to 40.
        press(UP);
        assertEquals(60, AppConfig.volume);
        assertEquals(60, MusicPlayerScreen.volumeControl.getLevel());
        press(56);
        press(56);
        assertEquals(40, MusicPlayerScreen.volumeControl.getLevel());
    }

    @Test
    public void g_helpOverlayOpensFromTheMenuAndAnyKeyClosesIt() {
        menu(new int[] { 5 });
        waitUntil("the help overlay", new Condition() {
            public boolean holds() {
                return player().helpVisible;
            }
        }, 2000);
        // Here key 5 only closes the overlay, and the song keeps playing.
        press(53);
        assertFalse(player().helpVisible);
        assertTrue(player().playing);
    }

    @Test
    public void h_songOptions() {
        final TrackInfo song = player().currentSong;
        waitUntil("the cover", new Condition() {
            public boolean holds() {
                return song.cover != null;
            }
        }, 5000);
        menu(new int[] { 2, 0 });
        assertFalse(AppConfig.albumArtOn);
        menu(new int[] { 2, 0 });
        assertTrue(AppConfig.albumArtOn);
        // Turning the lyric off in song options cell 1 turns the picture download off too.
        menu(new int[] { 2, 1 });
        assertFalse(AppConfig.lyricOn);
        assertFalse(AppConfig.downloadArtOn);
        // The waits below need the lyric and cover to become non-null again after this release.
        song.release();
        menu(new int[] { 2, 1 });
        assertTrue(AppConfig.lyricOn);
        waitUntil("the lyric fetched again", new Condition() {
            public boolean holds() {
                return song.lyric != null;
            }
        }, 5000);
        menu(new int[] { 2, 2 });
        assertFalse(AppConfig.downloadArtOn);
        menu(new int[] { 2, 2 });
        assertTrue(AppConfig.downloadArtOn);
        waitUntil("the cover fetched again", new Condition() {
            public boolean holds() {
                return song.cover != null;
            }
        }, 5000);
        menu(new int[] { 2, 3 });
        assertTrue(AppConfig.saveAsOn);
        waitToast("边听边存已开启", 8000);
        menu(new int[] { 2, 3 });
        assertFalse(AppConfig.saveAsOn);
    }

    @Test
    public void i_addThePlayingSongToFavourites() {
        TrackInfo song = player().currentSong;
        // The favourite button sits 20 px into the strip and 50 px above the bar. favorite must
        // then hold this same TrackInfo.
        tapControl(20, 50);
        assertEquals(1, CacheManager.favorite.tracks.length);
        assertSame(song, CacheManager.favorite.tracks[0]);
    }

    @Test
    public void j_shufflePlayFromTheListTitleRow() {
        leftToLibrary();
        // Row 0 of the song panel is the list's title row, and FIRE there plays in mode 4.
        MusicBrowser.showPlaylist(CacheManager.allMusic);
        while (MusicBrowser.songPanel.selected > 0) {
            press(UP);
        }
        TrackInfo was = player().currentSong;
        press(FIRE);
        waitForScreen(AppConfig.playerScreen, 3000);
        assertEquals(4, MusicPlayerScreen.playMode);
        waitUntil("another song", new Condition() {
            public boolean holds() {
                return player().playing && player().currentSong != null;
            }
        }, 5000);
        assertNotSame(was, player().currentSong);
    }

    /**
     * Presses key 0 until the mode is m, stepping 1→2→3→4→1.
     */
    static void mode(int m) {
        while (MusicPlayerScreen.playMode != m) {
            press(48);
        }
    }

    @Test
    public void k_playModeOrderOfTheNextAndPreviousKeys() {
        TrackInfo[] t = CacheManager.allMusic.tracks;
        // Starts from the last of the three tracks. In mode 3 next wraps to track 0, in mode 1
        // next still moves on to track 1, and in mode 2 previous goes back to 0.
        playFromLibrary(2);
        mode(3);
        press(54);
        waitPlaying(t[0].title);
        mode(1);
        press(54);
        waitPlaying(t[1].title);
        mode(2);
        press(52);
        waitPlaying(t[0].title);
        // Previous at track 0 in mode 2 has nowhere to go, so after 800 ms the same song must
        // still be playing.
        press(52);
        pause(800);
        waitPlaying(t[0].title);
        mode(4);
        press(54);
        waitUntil("another song at random", new Condition() {
            public boolean holds() {
                return player().playing && !player().switchingSong && player().currentSong != CacheManager.allMusic.tracks[0];
            }
        }, 5000);
        // From the last track, next in mode 2 ends playback and drops the player.
        playFromLibrary(2);
        mode(2);
        press(54);
        waitUntil("the end of the list", new Condition() {
            public boolean holds() {
                return !player().playing && MusicPlayerScreen.player == null;
            }
        }, 5000);
    }
}
