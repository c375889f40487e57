/*
 * Tests the lyric tab and the lyric line on the player tab from one started program, in name
 * order, each test starting where the previous one left off, mostly on the lyric screen. Two songs
 * are put on card c and scanned; the service supplies a lyric for 雨巷 and, after a manual search,
 * one for Unknown Song. Checks read the shown line through each screen's private index field once
 * fresh frames have been drawn, and follow the cached .lrc files on the card.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;

import javax.microedition.lcdui.Command;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The lyrics tab's jobs, from the program's start: 雨巷 has a lyric at the service, Unknown Song none. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LyricJobsTest extends PlayerHarness {
    static int rain, unknown;

    @BeforeClass
    public static void start() throws Exception {
        songsOnCard("c", new String[] { "雨巷.mp3", "Unknown Song.mp3" }, 40);
        startProgram();
        waitForScreen(AppConfig.playerScreen, 20000);
        scan(2);
        // The scan order isn't fixed, so the library index of 雨巷 is read from allMusic, and the
        // other song takes the remaining index.
        rain = CacheManager.allMusic.tracks[0].title.equals("雨巷") ? 0 : 1;
        unknown = 1 - rain;
    }

    static String shownLine(Object screen, String indexField) {
        // Waits until frameCount has passed frame + 1, so at least one whole frame is drawn after
        // the call begins and the index field matches the current playing time.
        final int frame = EventDispatcher.frameCount;
        waitUntil("a frame", new Condition() {
            public boolean holds() {
                return EventDispatcher.frameCount > frame + 1;
            }
        }, 2000);
        // The screen's index field, read by reflection, picks the line from the current song's
        // lyric.
        return player().currentSong.lyric.lines[((Integer) field(screen, indexField)).intValue()];
    }

    static void waitLyric(final boolean loaded) {
        waitUntil("the lyric " + loaded, new Condition() {
            public boolean holds() {
                // Also waits for BaseScreen.busy to clear, so "no lyric" is judged only after any
                // loading work has ended.
                return (player().currentSong.lyric != null) == loaded && !BaseScreen.busy;
            }
        }, 5000);
    }

    @Test
    public void a_lyricFromTheServiceIsCachedAndShownInTimeOnBothTabs() {
        playFromLibrary(rain);
        waitLyric(true);
        // The song takes the service's id s11, and its lyric is cached on the card as s11.lrc.
        assertEquals("s11", player().currentSong.songId);
        assertTrue(new File(card("c"), "s11.lrc").exists());
        tapControl(36 + 70, 15);
        press(53);
        press(LEFT);
        // LEFT from the player opens the lyric screen, and RIGHT goes back.
        waitForScreen(AppConfig.lyricScreen, 2000);
        assertEquals("撑着伞走过长长的雨巷", shownLine(AppConfig.lyricScreen, "lastLine"));
        press(RIGHT);
        waitForScreen(AppConfig.playerScreen, 2000);
        // Both screens show the same line, each through its own index field.
        assertEquals("撑着伞走过长长的雨巷", shownLine(AppConfig.playerScreen, "lastLyricIndex"));
        // Leaves the lyric screen shown for the next test.
        press(LEFT);
    }

    @Test
    public void ab_theSungPartOfTheLineIsOrangeOnThePlayer() {
        press(RIGHT);
        waitForScreen(AppConfig.playerScreen, 2000);
        // The strip starts 98 px plus barImage's height above the screen's bottom, is 32 px tall
        // and spans the full width.
        int top = Assets.screenHeight - (98 + Assets.barImage.getHeight());
        int sung = pixelsOf(0xff8a00, 0, top, Assets.screenWidth, 32);
        // The lyric screen comes back before the assertion, so a failure doesn't leave the next
        // test on the player.
        press(LEFT);
        assertTrue("orange pixels on the lyric line", sung > 0);
    }

    @Test
    public void b_lyricOffsetByKeysAndMenuAndReset() {
        // Three DOWN presses on the lyric screen add 50 each, reaching 150, which is enough to
        // show the next line.
        press(DOWN);
        press(DOWN);
        press(DOWN);
        assertEquals(150, player().lyricOffset);
        assertEquals("青石板上有细碎的光", shownLine(AppConfig.lyricScreen, "lastLine"));
        // Menu path 2 then 2 resets the offset to 0; 2 then 1 gives −50.
        menu(new int[] { 2, 2 });
        assertEquals(0, player().lyricOffset);
        assertEquals("撑着伞走过长长的雨巷", shownLine(AppConfig.lyricScreen, "lastLine"));
        menu(new int[] { 2, 1 });
        assertEquals(-50, player().lyricOffset);
        menu(new int[] { 2, 0 });
        // After menu entry 2,0 an UP press leaves the offset at −50.
        press(UP);
        assertEquals(-50, player().lyricOffset);
    }

    @Test
    public void c_downloadTheLyricAgain() {
        File cached = new File(card("c"), "s11.lrc");
        // The cached file is removed first, so its return proves the download.
        assertTrue(cached.delete());
        menu(new int[] { 0 });
        waitToast("歌词已下载", 8000);
        assertTrue(cached.exists());
        assertNotNull(player().currentSong.lyric);
    }

    @Test
    public void d_deleteTheLyric() {
        menu(new int[] { 3 });
        waitUntil("the question", new Condition() {
            public boolean holds() {
                return AlertDialog.visible;
            }
        }, 2000);
        // LEFT_SOFT confirms the deletion question.
        press(LEFT_SOFT);
        waitToast("歌词已删除", 8000);
        // Deleting clears the song's lyric and removes its cached file.
        assertNull(player().currentSong.lyric);
        assertFalse(new File(card("c"), "s11.lrc").exists());
    }

    @Test
    public void e_searchALyricPickedFromTheChoicesAndFindItAgainInTheCache() throws Exception {
        playFromLibrary(unknown);
        final TrackInfo song = player().currentSong;
        // lyricSearched is a private flag, read by reflection, that turns true once the automatic
        // search has run.
        waitUntil("the lyric search", new Condition() {
            public boolean holds() {
                return (Boolean) field(song, "lyricSearched");
            }
        }, 5000);
        press(LEFT);
        press(DOWN);
        assertEquals(0, player().lyricOffset);
        menu(new int[] { 1 });
        // The search form belongs to the lyric canvas and has to be the current display.
        LyricSearchForm form = ((LyricCanvas) AppConfig.lyricScreen).searchForm;
        assertSame(form, display().getCurrent());
        // The title "o" with no artist gives at least two choices; DOWN then FIRE picks the second
        // one.
        form.songNameField.setString("o");
        form.artistField.setString("");
        fireCommand(form, Command.OK);
        waitUntil("the choices", new Condition() {
            public boolean holds() {
                return SelectDialog.visible;
            }
        }, 5000);
        press(DOWN);
        press(FIRE);
        waitToast("歌词已搜索", 8000);
        // Picking a choice gives the song that choice's id and title and caches its lyric as
        // s06.lrc.
        assertEquals("s06", song.songId);
        assertEquals("Paper Moon Road", song.title);
        assertTrue(new File(card("c"), "s06.lrc").exists());
        press(RIGHT);
        // On the player, menu path 2,1 turns lyrics off.
        menu(new int[] { 2, 1 });
        assertFalse(AppConfig.lyricOn);
        // Switching to 雨巷 and back reloads Unknown Song, which keeps s06, so its lyric loads again
        // even though lyricOn is false.
        playFromLibrary(rain);
        playFromLibrary(unknown);
        waitLyric(true);
        assertEquals("Paper Moon Road - Ivy Lane", player().currentSong.lyric.lines[0]);
    }

    @Test
    public void f_aLyricTimedInThousandthsShowsEachLineFromItsTime() {
        // the service gives this lyric's times with three digits after the point: [00:19.500]
        tapControl(36 + 84, 15);
        // shownLine reads the player's own index, so this check covers the player tab's timing.
        assertEquals("Silver fences on either side", shownLine(AppConfig.playerScreen, "lastLyricIndex"));
    }
}
