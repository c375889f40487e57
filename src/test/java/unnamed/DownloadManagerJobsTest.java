/*
 * Tests run in name order against one program started once, so each one begins on the screen and
 * with the lists the one before it left behind. For example, b leaves one finished task that c, d
 * and e then reach at row 2. With nothing pending, row 0 is the pending header, row 1 the finished
 * header and row 2 the first finished task.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;


import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The download manager's screen: opening it, a paid song's transfer, and the finished list's jobs. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadManagerJobsTest extends DownloadSteps {
    @BeforeClass
    public static void start() {
        startOnFreshCard();
    }

    @Test
    public void a_opensFromEachMenuAndGoesBack() {
        // Each pair is a tab and the name of the field holding its grid menu: the online tab keeps
        // its menu in commandMenu, the others in menu.
        Object[][] from = { { AppConfig.playerScreen, "menu" }, { AppConfig.libraryScreen, "menu" },
                { AppConfig.searchScreen, "menu" }, { AppConfig.onlineScreen, "commandMenu" } };
        for (int i = 0; i < from.length; i++) {
            goTo((BaseScreen) from[i][0]);
            openDm(from[i][0], (String) from[i][1]);
            // Nothing has been queued yet, so the pending header counts 0.
            assertEquals("未完成的下载:0", rowLabel(0));
            press(RIGHT_SOFT);
            waitForScreen((BaseScreen) from[i][0], 3000);
            // In the library, the playlist row whose label starts with the downloads list's name
            // and "(" is looked up; the last match wins, and with none, row stays -1 and
            // selectIn's assertion fails.
            if (from[i][0] == AppConfig.libraryScreen) {
                int row = -1;
                for (int j = 0; j < MusicBrowser.playlists.items.size(); j++) {
                    row = ((ListItemBase) MusicBrowser.playlists.items.elementAt(j)).label.startsWith(
                            CacheManager.download.name + "(") ? j : row;
                }
                selectIn(MusicBrowser.playlists, row);
                press(FIRE);
                waitUntil("my downloads", () -> MusicBrowser.currentPanel == MusicBrowser.songPanel, 3000);
                press(FIRE);
                waitForScreen(dm(), 3000);
                press(RIGHT_SOFT);
                waitForScreen(AppConfig.libraryScreen, 3000);
            }
        }
    }

    @Test
    public void b_paidSongIsFetchedInRangesIntoMyDownloads() throws Exception {
        queueFromChart("夜航");
        waitToast("添加下载任务:夜航", 5000);
        assertEquals("夜航", dm().pendingTasks[0].name);
        // Waits while the one pending task has bytes in and a total above 524288 bytes (512 KiB).
        waitUntil("progress on the row", () -> dm().pendingTasks.length == 1 && dm().pendingTasks[0].downloaded > 0
                && dm().pendingTasks[0].total > 524288, 10000);
        waitToast("下载完成。已添加至:列表/我的下载/夜航", 20000);
        // The card file must equal, byte for byte, what the service serves for s02, and its .tmp
        // part must be gone.
        assertArrayEquals(served("s02"), Files.readAllBytes(card("夜航-林夏.mp3").toPath()));
        assertFalse(card("夜航-林夏.mp3.tmp").exists());
        openDm(AppConfig.onlineScreen, "commandMenu");
        // A finished row shows its progress equal to its total, and the downloads list's first
        // track points at the card file.
        assertEquals("已完成的下载:1", rowLabel(1));
        DownloadTaskItem row = (DownloadTaskItem) dm().list.items.elementAt(2);
        assertEquals("夜航", row.label);
        assertEquals(row.total, row.progress);
        assertEquals("file:///c/夜航-林夏.mp3", CacheManager.download.tracks[0].filePath);
        assertTrue(reportLines().toString().indexOf("<SONG_DOWNLOAD>") >= 0 && reportLines().toString().indexOf("|sid:s02|") > 0);
    }

    @Test
    public void c_finishedSongPlays() {
        // Opens the download manager again from the player, so the next test starts there.
        rowPopup(2, "播放");
        waitForScreen(AppConfig.playerScreen, 3000);
        assertEquals("夜航", AppConfig.playerScreen.currentSong.title);
        openDm(AppConfig.playerScreen, "menu");
    }

    @Test
    public void d_headerFoldsAndUnfoldsItsSection() {
        // Row 1 is the finished header: fire hides its task row, and a second fire shows it again.
        selectRow(1);
        press(FIRE);
        assertFalse(((ListItemBase) dm().list.items.elementAt(2)).visible);
        press(FIRE);
        assertTrue(((ListItemBase) dm().list.items.elementAt(2)).visible);
    }

    @Test
    public void e_finishedTaskDownloadsAgain() {
        AppConfig.loggedIn = true;
        rowPopup(2, "重新下载");
        answerQuestion();
        waitToast("重新下载", 5000);
        // The task first goes back to pending, then has up to 20 s (60 s on a loaded machine) to
        // finish again.
        waitUntil("the task is pending again", () -> dm().pendingTasks.length == 1, 5000);
        waitUntil("finished again", () -> dm().finishedTasks.length == 1 && dm().pendingTasks.length == 0, 20000);
        assertTrue(card("夜航-林夏.mp3").exists());
    }

    @Test
    public void f_deletingAFinishedTaskDeletesItsFile() {
        queueFromChartViaMenu("晨光铃");
        waitUntil("two finished", () -> dm().finishedTasks.length == 2, 10000);
        // Row 2 is still 夜航, the older finished task; after deleting it, only 晨光铃 remains and 夜航's
        // card file is removed.
        rowPopup(2, "删除任务");
        answerQuestion();
        waitToast("任务已删除", 5000);
        assertEquals(1, dm().finishedTasks.length);
        assertEquals("晨光铃", dm().finishedTasks[0].name);
        assertFalse(card("夜航-林夏.mp3").exists());
    }

    @Test
    public void g_clearingTheFinishedListKeepsTheFiles() {
        // Clearing empties the finished list but leaves the card files; afterwards the grid menu
        // no longer offers clearing as its first cell.
        pickFromGrid(dm(), "menu", "清除已完成任务");
        assertEquals(0, dm().finishedTasks.length);
        assertEquals("已完成的下载:0", rowLabel(1));
        assertTrue(card("晨光铃-白桦.mp3").exists());
        press(LEFT_SOFT);
        assertFalse(((MenuItem[]) field(field(dm(), "menu"), "items"))[0].label.equals("清除已完成任务"));
        press(RIGHT_SOFT);
    }

    /**
     * The right soft key leaves the download manager first, because queueFromChart walks the tabs
     * from the active screen.
     */
    private static void queueFromChartViaMenu(String song) {
        press(RIGHT_SOFT);
        queueFromChart(song);
        openDm(AppConfig.onlineScreen, "commandMenu");
    }
}
