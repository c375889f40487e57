/*
 * Drives the search screen by key presses from one program start, in method-name order, each test
 * starting where the previous one left the screen: on the results, with a menu open or on the hot
 * words. Helpers type into the keyword TextBox, read row and menu labels as comma-joined text, and
 * pick menu entries by their label; private fields are read by reflection. Flags set in AppConfig
 * and MusicService carry over to later tests until a test resets them.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import musicservice.MusicService;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The search tab's jobs (S1-S15), driven by keys from the program's start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SearchJobsTest extends AppHarness {
    /**
     * Set once at start to the program's search screen; SearchRulesTest also assigns it before
     * using these helpers.
     */
    static SearchScreen s;

    @BeforeClass
    public static void start() {
        deleteFiles("c", ".*\\.mp3");
        startProgram();
        waitForScreen(AppConfig.playerScreen, 20000);
        s = AppConfig.searchScreen;
        toSearch();
    }

    static void toSearch() {
        // Three LEFT presses from the player reach the search tab.
        for (int i = 0; i < 3; i++) press(LEFT);
        waitForScreen(s, 2000);
    }

    static boolean onHotWords() {
        // The private searchPage flag is true while the hot words are showing.
        return (Boolean) field(s, "searchPage");
    }

    /** Fire on the keyword box, type the text and press the box's OK. */
    static void type(String text) {
        // The old result panel is kept so that a new one can be detected.
        final ScrollPanel before = s.results;
        press(FIRE);
        TextBox box = (TextBox) waitForCurrent(TextBox.class, 3000);
        box.setString(text);
        fireCommand(box, Command.OK);
        waitForCanvas(3000);
        // An empty keyword or one containing '/' brings no new results (s13), so the wait is
        // skipped for these. Otherwise the wait ends when a new panel has replaced the old one,
        // the hot words are hidden, and the row count matches the private pageItems array.
        if (text.length() > 0 && text.indexOf('/') < 0)
            waitUntil("new results", () -> s.results != before && !onHotWords()
                    && s.results.items.size() == ((XmlNode[]) field(s, "pageItems")).length, 10000);
    }

    static String rows() {
        return labels(s.results, ",");
    }

    static String menu() {
        return labels(s.popupMenu.items, ",");
    }

    /** From the hot words: search the text and open the first result's menu. */
    static void openResultMenu(String text) {
        type(text);
        press(FIRE);
        waitUntil("the result menu", () -> s.popupMenu.visible, 3000);
    }

    static void pick(String label) {
        // The label's position in the menu; the test fails if the label is absent, and otherwise
        // DOWN is pressed until that entry is selected.
        int i = Arrays.asList(menu().split(",")).indexOf(label);
        assertTrue(label + " in " + menu(), i >= 0);
        while (s.popupMenu.selected != i) press(DOWN);
        press(FIRE);
    }

    @Test
    public void s01SearchTypedKeywordShowsRowsAndKeepsHotWords() {
        assertTrue(onHotWords());
        type("林夏");
        assertEquals("晴川,夜航", rows());
        assertEquals("林夏", s.keyword);
        // The keywords record holds the hot words, and each stored word starts with its one-letter
        // type, a or s, as the dump of hotWords shows.
        assertTrue(new String(new RecordStorage(AppConfig.storeName).read("keywords"), java.nio.charset.StandardCharsets.UTF_8).contains("Morning Tide"));
        String all = Arrays.deepToString(s.hotWords);
        assertTrue(all, all.startsWith("[[a林夏, s晴川") && all.contains("a何远"));
    }

    @Test
    public void s02BackShowsHotWordsThenAHotWordSearches() {
        press(RIGHT_SOFT);
        assertTrue(onHotWords());
        // The two-pixel band at 20 pixels below the title image must be entirely 0xf0f0f0 across
        // the screen, which is width times 2 pixels.
        assertEquals("the keyword box under the text", Assets.screenWidth * 2,
                pixelsOf(0xf0f0f0, 0, Assets.ttImage.getHeight() + 20, Assets.screenWidth, 2));
        // DOWN enters the first row of hot words and RIGHT moves to its second column.
        press(DOWN);
        press(RIGHT);
        assertEquals("s晴川", s.hotWords[s.focusIndex][s.focusColumn]);
        press(FIRE);
        waitUntil("the hot word's results", () -> !onHotWords(), 10000);
        assertEquals("晴川", s.keyword);
        assertEquals("晴川", rows());
        press(RIGHT_SOFT);
        // UP from the first row leaves the hot words, with focusIndex -1.
        press(UP);
        assertEquals(-1, s.focusIndex);
    }

    @Test
    public void s03NextAndPreviousPage() {
        // "-" gives a first page of 12 rows, including the next-page row (key 9) and the page
        // label, and 2 pages in all.
        type("-");
        assertEquals(12, s.results.items.size());
        assertTrue(rows(), rows().endsWith("下一页(9),[第1页/共2页]"));
        final ScrollPanel first = s.results;
        // Key code 57 is the 9 key; the next page starts at offset 10.
        press(57);
        waitUntil("page 2", () -> s.results != first, 10000);
        assertEquals(10, s.offset);
        assertTrue(rows(), rows().endsWith("上一页(3),[第2页/共2页]"));
        final ScrollPanel second = s.results;
        // Two DOWN presses then FIRE reach the previous-page row, which goes back to offset 0.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitUntil("page 1", () -> s.results != second, 10000);
        assertEquals(0, s.offset);
        press(RIGHT_SOFT);
    }

    @Test
    public void s03bANextPageWithoutAnAnswerLeavesThePagingWhereItWas() {
        type("-");
        // The cache is cleared so that page 2 has to be fetched. The search URL is replaced by
        // reflection and restored in finally even if a wait fails.
        ServiceClient.clearCache();
        String searchUrl = (String) field(ServiceClient.class, "searchUrl");
        setField(ServiceClient.class, "searchUrl", "http://127.0.0.1:1/");
        try {
            press(57);
            waitToast("无搜索结果", 5000);
            waitNotBusy(5000);
        } finally {
            setField(ServiceClient.class, "searchUrl", searchUrl);
        }
        // The failed fetch left the paging as it was, so the next press still reaches page 2.
        press(57);
        waitUntil("page 2", () -> rows().endsWith("上一页(3),[第2页/共2页]"), 10000);
        press(RIGHT_SOFT);
    }

    @Test
    public void s04PlayNow() {
        openResultMenu("夜航");
        assertEquals("立即播放,添加到列表,收藏歌曲,下载完整歌曲", menu());
        pick("立即播放");
        waitForScreen(AppConfig.playerScreen, 3000);
        waitUntil("夜航 plays", () -> AppConfig.playerScreen.currentSong != null && "夜航".equals(AppConfig.playerScreen.currentSong.title), 5000);
        // 夜航's song id is s02.
        assertEquals("s02", AppConfig.playerScreen.currentSong.songId);
        toSearch();
    }

    @Test
    public void s05AddToQueueAndUserList() {
        // Makes sure one user list exists. The add entry keeps the menu open, now listing the
        // queue and then the user lists.
        if (CacheManager.userLists.length == 0) CacheManager.addUserList("旅途");
        press(FIRE);
        waitUntil("the result menu", () -> s.popupMenu.visible, 3000);
        pick("添加到列表");
        assertTrue(s.popupMenu.visible);
        assertEquals(CacheManager.playQueue.name + "," + CacheManager.userLists[0].name, menu());
        pick(CacheManager.playQueue.name);
        waitUntil("in the queue", () -> titles(CacheManager.playQueue).contains("夜航"), 3000);
        press(FIRE);
        waitUntil("the result menu", () -> s.popupMenu.visible, 3000);
        pick("添加到列表");
        pick(CacheManager.userLists[0].name);
        waitUntil("in the user list", () -> titles(CacheManager.userLists[0]).contains("夜航"), 3000);
    }

    static boolean playing(String title) {
        MusicPlayerScreen p = AppConfig.playerScreen;
        // Counts only when no song switch or load is in progress.
        return p.playing && !p.switchingSong && !p.loadingSong && p.currentSong != null && title.equals(p.currentSong.title);
    }

    static String titles(Playlist p) {
        String r = "";
        for (int i = 0; i < p.tracks.length; i++) r += p.tracks[i].title + ",";
        return r;
    }

    @Test
    public void s06Favourite() {
        // s05 left the results of 夜航 showing, so FIRE opens its menu again.
        press(FIRE);
        waitUntil("the result menu", () -> s.popupMenu.visible, 3000);
        pick("收藏歌曲");
        waitUntil("a favourite", () -> titles(CacheManager.favorite).contains("夜航"), 3000);
    }

    @Test
    public void s07DownloadFullSongAsksToPayFirst() {
        press(FIRE);
        waitUntil("the result menu", () -> s.popupMenu.visible, 3000);
        pick("下载完整歌曲");
        // Unpaid: the payment dialog opens and closes, and no task is queued.
        waitUntil("the payment dialog", () -> PaymentDialog.visible, 5000);
        waitUntil("the payment over", () -> !PaymentDialog.visible, 20000);
        assertFalse(hasDownloadTask("夜航"));
    }

    @Test
    public void s08DownloadMenuAfterPurchase() {
        // Login and paid are set, then ReloadOwner reopens the menu with the purchased options;
        // paid stays set until s10.
        AppConfig.loggedIn = true;
        MusicService.paid = true;
        new ReloadOwner(s).execute();
        waitUntil("the purchased options", () -> s.popupMenu.visible, 15000);
        assertSame(s, activeScreen());
        assertEquals("128K 夜航", menu());
        press(FIRE);
        waitUntil("the download queued", () -> hasDownloadTask("夜航"), 10000);
    }

    @Test
    public void s09RingClientRingtoneAndTrial() {
        // Premium changes the menu of 晨光铃 to three entries; the ringtone task is named with the
        // [铃声] prefix.
        AppConfig.isPremium = true;
        press(RIGHT_SOFT);
        openResultMenu("晨光铃");
        assertEquals("下载完整歌曲,下载完整铃音,试听歌曲30秒", menu());
        pick("下载完整铃音");
        waitUntil("the ringtone queued", () -> hasDownloadTask("[铃声]晨光铃"), 10000);
        press(FIRE);
        waitUntil("the result menu", () -> s.popupMenu.visible, 3000);
        pick("试听歌曲30秒");
        waitForScreen(AppConfig.playerScreen, 3000);
        waitUntil("the trial plays", () -> AppConfig.playerScreen.currentSong != null && "晨光铃".equals(AppConfig.playerScreen.currentSong.title), 5000);
        AppConfig.isPremium = false;
        toSearch();
    }

    @Test
    public void s09bRingtoneOfASongWithoutOneSaysSoAndTheMenuOpensAgain() {
        // Premium is restored in finally; after the toast, the result menu must open again.
        AppConfig.isPremium = true;
        try {
            press(RIGHT_SOFT);
            openResultMenu("夜航");
            pick("下载完整铃音");
            waitToast("此歌曲无铃音", 10000);
            waitNotBusy(5000);
            press(FIRE);
            waitUntil("the result menu", () -> s.popupMenu.visible, 3000);
            press(RIGHT_SOFT);
        } finally {
            AppConfig.isPremium = false;
        }
    }

    @Test
    public void s10RolPageThenPaidDownload() {
        press(RIGHT_SOFT);
        // This result opens the WML browser instead of the menu; the first RIGHT_SOFT leaves it
        // without the menu, and the second closes the browser.
        openResultMenu("城南旧事");
        assertTrue(s.wmlBrowser.visible);
        waitUntil("the rol page", () -> ((Vector) field(s.wmlBrowser, "widgets")).size() > 0, 5000);
        press(RIGHT_SOFT);
        assertFalse(s.popupMenu.visible);
        press(RIGHT_SOFT);
        assertFalse(s.wmlBrowser.visible);
        press(FIRE);
        // paid is still set from s08, so the download is queued; it is reset afterwards.
        pick("下载完整歌曲");
        waitUntil("the download queued", () -> hasDownloadTask("城南旧事"), 10000);
        MusicService.paid = false;
        press(RIGHT_SOFT);
        assertFalse(s.wmlBrowser.visible);
    }

    @Test
    public void s11MenuDownloadManagerAndExit() {
        // LEFT_SOFT opens the screen's private menu; its second entry is the download manager.
        press(LEFT_SOFT);
        assertTrue(((PopupMenu) field(s, "menu")).visible);
        press(DOWN);
        press(FIRE);
        waitForScreen(AppConfig.downloadManager, 3000);
        press(RIGHT_SOFT);
        waitForScreen(s, 3000);
        // DOWN, RIGHT and FIRE reach the exit entry; RIGHT_SOFT declines the question and the
        // search screen stays.
        press(LEFT_SOFT);
        press(DOWN);
        press(RIGHT);
        press(FIRE);
        waitUntil("the exit question", () -> AlertDialog.visible, 3000);
        press(RIGHT_SOFT);
        assertFalse(AlertDialog.visible);
        assertSame(s, activeScreen());
    }

    @Test
    public void s12PlayerKeys() {
        // Key codes 52, 54 and 53 (keys 4, 6 and 5) play the previous song, play the next one and
        // pause, straight from the search screen.
        press(52);
        waitUntil("the song before plays", () -> playing("夜航"), 5000);
        press(54);
        waitUntil("the next song plays", () -> playing("晨光铃"), 5000);
        press(53);
        waitUntil("paused", () -> !AppConfig.playerScreen.playing, 5000);
        int mode = MusicPlayerScreen.playMode;
        // Key 0 cycles the play mode through 1 to 4 as mode % 4 + 1: for example, 4 becomes 1 and
        // 2 becomes 3.
        press(48);
        assertEquals(mode % 4 + 1, MusicPlayerScreen.playMode);
        assertTrue(toast(), toast().startsWith("切换到"));
    }

    @Test
    public void s13EmptyOrBadKeywordAndNoResults() {
        final ScrollPanel before = s.results;
        press(RIGHT_SOFT);
        // An empty keyword leaves the panel as it was; a keyword with '/' gets a format toast.
        type("");
        assertSame(before, s.results);
        type("a/b");
        assertTrue(toast(), toast().startsWith("字符格式不正确"));
        // A keyword without matches still hides the hot words, and shows no rows.
        type("zzzz");
        assertFalse(onHotWords());
        assertEquals(0, s.results.items.size());
    }
}
