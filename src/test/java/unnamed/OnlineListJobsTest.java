/*
 * Drives the online tab by key presses and taps on one running program, and checks the list rows,
 * the popups, the queues and the payment dialog. The tests run in name order, and each starts from
 * the screen the one before left: o02 leaves the hot chart open for paging, and o06 leaves the
 * new-song chart that the song tests pick rows from. rows, popup and waitRows read the shared
 * online screen. setMusicUrl swaps the service address so a test can make the service fail, and
 * the test restores it in a finally.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Vector;

import musicservice.MusicService;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.sms.Connection;

import com.sun.net.httpserver.HttpServer;

/** The online tab's jobs (O1-O11, O14-O18), from the program's start, by keys. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class OnlineListJobsTest extends AppHarness {
    /**
     * Expected rows are the list labels joined by commas. 下一页(9) and 上一页(3) are the paging rows
     * bound to keys 9 and 3, and the last row of a paged list shows the page number.
     */
    static final String HOME = "新歌榜,热歌榜,流行,民谣,晴川,城南旧事";
    static final String NEW = "远方的信,Paper Moon Road,夜航,老唱片,Morning Tide,晨光铃";
    static final String HOT1 = "城南旧事,雨巷,晴川,风吹麦浪,老唱片,夜航,远方的信,纸飞机,山歌,Morning Tide,下一页(9),[第1页/共2页]";
    static final String HOT2 = "Paper Moon Road,晨光铃,上一页(3),[第2页/共2页]";
    /**
     * rows() and popup() read this screen; OnlineListRulesTest and OnlineRingJobsTest repoint it
     * as well.
     */
    static OnlineListScreen online;

    @BeforeClass
    public static void start() {
        // Removes earlier copies of the two songs that the download tests fetch, from both roots,
        // so the download tasks those tests wait for are new ones.
        for (String root : new String[] { "c", "e" }) {
            deleteFiles(root, "(夜航|远方的信).*");
        }
        startProgram();
        online = AppConfig.onlineScreen;
        waitForScreen(AppConfig.playerScreen, 30000);
        waitRows(HOME);
    }

    /**
     * Gives an empty string while listPanel is null, which is how a failed first load shows.
     */
    static String rows() {
        ScrollPanel menu = online.listPanel;
        StringBuffer b = new StringBuffer();
        for (int i = 0; menu != null && i < menu.items.size(); i++) {
            b.append(i > 0 ? "," : "").append(((ListItemBase) menu.items.elementAt(i)).label.trim());
        }
        return b.toString();
    }

    static String popup() {
        return online.popupMenu.visible ? labels(online.popupMenu.items, ",") : "";
    }

    static void waitRows(final String expected) {
        long end = System.currentTimeMillis() + 10000;
        // Also waits while the screen is busy, so a load still in flight cannot match early. After
        // 10 s it fails, with the current rows and the busy flag in the message.
        while (BaseScreen.busy || !rows().equals(expected)) {
            assertTrue("rows " + rows() + " busy " + BaseScreen.busy, System.currentTimeMillis() < end);
            pause(50);
        }
    }

    static void keys(int[] keys) {
        for (int i = 0; i < keys.length; i++) {
            press(keys[i]);
        }
    }

    /** Selects row i of the list and opens its popup. */
    static void songPopup(int row, String expected) {
        // Presses at most 12 times; the assert below then reports a row that could not be reached.
        for (int i = 0; i < 12 && online.listPanel.selected != row; i++) {
            press(online.listPanel.selected < row ? DOWN : UP);
        }
        assertEquals("selected row of " + rows(), row, online.listPanel.selected);
        press(FIRE);
        waitUntil("the popup " + expected, () -> popup().equals(expected), 5000);
    }

    static boolean queued(Playlist list, String title) {
        for (int i = 0; i < list.tracks.length; i++) {
            if (list.tracks[i].title.equals(title)) {
                return true;
            }
        }
        return false;
    }

    static String setMusicUrl(String url) {
        // musicUrl is a private static field of ServiceClient. The old value is returned so each
        // caller can put it back in a finally.
        String old = (String) field(ServiceClient.class, "musicUrl");
        setField(ServiceClient.class, "musicUrl", url);
        return old;
    }

    @Test
    public void o01_homePageIsKeptAndShownAgainAtTheNextStart() throws Exception {
        press(RIGHT);
        waitForScreen(online, 2000);
        assertEquals(HOME, rows());
        RecordStorage store = new RecordStorage(AppConfig.storeName);
        // The home page was stored under the key homepage as 6 nd nodes, one per row.
        assertEquals(6, XmlCodec.decode(store.read("homepage")).getChildren("nd").size());
        store.close();
        // With the service address unreachable, the new screen can only get its 6 rows from the
        // stored page.
        String musicUrl = setMusicUrl("http://127.0.0.1:1/");
        try {
            OnlineListScreen next = new OnlineListScreen();
            next.loadHomepage();
            assertEquals(6, next.listPanel.items.size());
            assertEquals("城南旧事", ((ListItemBase) next.listPanel.items.elementAt(5)).label);
        } finally {
            setMusicUrl(musicUrl);
        }
    }

    @Test
    public void o02_o05_openAFolderAndGoBack() {
        // The first home row opens the new-song chart, RIGHT_SOFT goes back, and the second row
        // opens the hot chart.
        press(FIRE);
        waitRows(NEW);
        press(RIGHT_SOFT);
        waitRows(HOME);
        press(DOWN);
        press(FIRE);
        waitRows(HOT1);
        // Folder pictures arrive after the rows, so this waits for the first row's icon.
        waitUntil("the folder pictures", () -> ((ListItemBase) online.listPanel.items.elementAt(0)).icon != null, 5000);
    }

    @Test
    public void o03_o04_nextAndPreviousPageByKeysRowsAndMenu() {
        // Key code 57 is the 9 key (next page). Pressed again on the last page it must leave the
        // rows alone; the half-second pause gives a wrong load time to show.
        press(57);
        waitRows(HOT2);
        press(57);
        pause(500);
        assertEquals(HOT2, rows());
        // Key code 51 is the 3 key (previous page). The key runs below reach the paging rows with
        // UP and DOWN, then use grid menu cells 2 (next page) and 1 (previous page).
        press(51);
        waitRows(HOT1);
        keys(new int[] { UP, UP, FIRE });
        waitRows(HOT2);
        keys(new int[] { DOWN, DOWN, FIRE });
        waitRows(HOT1);
        keys(new int[] { LEFT_SOFT, UP, RIGHT, RIGHT, FIRE });
        waitRows(HOT2);
        keys(new int[] { LEFT_SOFT, UP, RIGHT, FIRE });
        waitRows(HOT1);
    }

    @Test
    public void o04b_aPageTheServiceDoesNotAnswerLeavesThePagingWhereItWas() {
        // Clearing the cache makes the next page come from the service, which cannot answer here.
        ServiceClient.clearCache();
        String musicUrl = setMusicUrl("http://127.0.0.1:1/");
        try {
            press(57);
            waitToast("操作频繁,请重试", 5000);
            // The toast and the unchanged first page show the offset did not move. The later 9
            // press must still reach page 2.
            waitRows(HOT1);
        } finally {
            setMusicUrl(musicUrl);
        }
        press(57);
        waitRows(HOT2);
        press(51);
        waitRows(HOT1);
    }

    @Test
    public void o04c_aPageSentInPartsWithoutALengthShowsWhole() throws Exception {
        // A relay in front of the stand-in answers without Content-Length (chunked) and sends all but
        // the first 100 bytes of each reply a little later, as a slow network does.
        HttpServer relay = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
        // Forwards the method, path and body to PORT, then copies the status code of that reply.
        relay.createContext("/", exchange -> {
            HttpURLConnection service = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + exchange.getRequestURI()).openConnection();
            service.setRequestMethod(exchange.getRequestMethod());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (body.length > 0) {
                service.setDoOutput(true);
                service.getOutputStream().write(body);
            }
            byte[] reply = service.getInputStream().readAllBytes();
            exchange.sendResponseHeaders(service.getResponseCode(), 0);
            OutputStream out = exchange.getResponseBody();
            // Splitting at byte 100 requires each reply to be at least 100 bytes long.
            out.write(reply, 0, 100);
            out.flush();
            pause(500);
            out.write(reply, 100, reply.length - 100);
            out.close();
        });
        relay.start();
        ServiceClient.clearCache();
        // Keeps the service path and moves only the port to the relay's.
        String musicUrl = setMusicUrl(((String) field(ServiceClient.class, "musicUrl")).replace(":" + PORT + "/", ":" + relay.getAddress().getPort() + "/"));
        try {
            press(57);
            waitRows(HOT2);
        } finally {
            setMusicUrl(musicUrl);
            relay.stop(0);
        }
        press(51);
        waitRows(HOT1);
    }

    @Test
    public void o05_backFromTheHomePageGoesToThePlayer() {
        // The first RIGHT_SOFT goes from HOT1 back to home, and the second from home back to the
        // player. RIGHT then returns to the online tab.
        press(RIGHT_SOFT);
        waitRows(HOME);
        press(RIGHT_SOFT);
        waitForScreen(AppConfig.playerScreen, 2000);
        press(RIGHT);
        waitForScreen(online, 2000);
    }

    @Test
    public void o06_refreshFetchesPastTheCache() throws Exception {
        // Opens the new chart once so its reply sits in the cache under ollist-chart-new-start-0,
        // then goes home.
        press(FIRE);
        waitRows(NEW);
        press(RIGHT_SOFT);
        waitRows(HOME);
        Vector cache = (Vector) field(ServiceClient.class, "responseCache");
        XmlNode stale = null;
        // Renames the first node of the cached reply, so a load served from the cache shows 旧名
        // where the service sends 远方的信.
        for (int i = 0; i < cache.size(); i++) {
            if (((CacheEntry) cache.elementAt(i)).key.equals("ollist-chart-new-start-0")) {
                stale = ((CacheEntry) cache.elementAt(i)).value;
            }
        }
        ((XmlNode) stale.getChildren("nd").elementAt(0)).child("nm").text = "旧名";
        // Reopening the chart is served from the cache. Grid menu cell 0 (refresh) then asks the
        // service and brings the real name back.
        press(FIRE);
        waitRows(NEW.replace("远方的信", "旧名"));
        keys(new int[] { LEFT_SOFT, UP, FIRE });
        waitRows(NEW);
    }

    @Test
    public void o07_o08_songPopupThenPlayNow() {
        // Row 2 of the new chart is 夜航, and FIRE on the popup's first entry plays it at once.
        songPopup(2, "立即播放,添加到列表,收藏歌曲,下载完整歌曲");
        press(FIRE);
        waitForScreen(AppConfig.playerScreen, 3000);
        assertEquals("夜航", AppConfig.playerScreen.currentSong.title);
        assertSame(CacheManager.playQueue, MusicPlayerScreen.playlist);
        waitUntil("playing", () -> AppConfig.playerScreen.playing, 8000);
        press(RIGHT);
        waitForScreen(online, 2000);
    }

    @Test
    public void o09_addToThePlayQueueOrAUserList() {
        // Adds a user list so the list chooser offers two entries: the play queue and 路上听.
        CacheManager.addUserList("路上听");
        assertFalse(queued(CacheManager.playQueue, "老唱片"));
        songPopup(3, "立即播放,添加到列表,收藏歌曲,下载完整歌曲");
        // DOWN then FIRE picks the second popup entry, 添加到列表, which opens the chooser.
        keys(new int[] { DOWN, FIRE });
        waitUntil("the lists", () -> popup().equals(CacheManager.playQueue.name + ",路上听"), 3000);
        press(FIRE);
        waitUntil("老唱片 queued", () -> queued(CacheManager.playQueue, "老唱片"), 3000);
        songPopup(3, "立即播放,添加到列表,收藏歌曲,下载完整歌曲");
        // This time DOWN in the chooser picks 路上听, the user list added last. Adding must not leave
        // the online tab.
        keys(new int[] { DOWN, FIRE, DOWN, FIRE });
        waitUntil("老唱片 in 路上听", () -> queued(CacheManager.userLists[CacheManager.userLists.length - 1], "老唱片"), 3000);
        assertSame(online, activeScreen());
    }

    @Test
    public void o10_addToFavourites() {
        assertFalse(queued(CacheManager.favorite, "Morning Tide"));
        songPopup(4, "立即播放,添加到列表,收藏歌曲,下载完整歌曲");
        // Picks the third popup entry, 收藏歌曲, on row 4 (Morning Tide).
        keys(new int[] { DOWN, DOWN, FIRE });
        waitUntil("Morning Tide a favourite", () -> queued(CacheManager.favorite, "Morning Tide"), 3000);
    }

    @Test
    public void o11_o15_downloadFullSongIsPaidFirstThenQueued() {
        songPopup(2, "立即播放,添加到列表,收藏歌曲,下载完整歌曲");
        // UP from the first entry wraps to the last one, 下载完整歌曲.
        keys(new int[] { UP, FIRE });
        waitUntil("the payment dialog", () -> PaymentDialog.visible, 5000);
        assertFalse(hasDownloadTask("夜航"));
        // paid lets the payment through. It is reset in the finally so later tests start unpaid.
        MusicService.paid = true;
        try {
            waitUntil("the download of 夜航", () -> hasDownloadTask("夜航"), 15000);
        } finally {
            MusicService.paid = false;
        }
        waitUntil("the dialog closed", () -> !PaymentDialog.visible && !BaseScreen.busy, 5000);
    }

    @Test
    public void o14_rolPageWithPictureLinksAndDownload() throws Exception {
        songPopup(0, "立即播放,添加到列表,收藏歌曲,下载完整歌曲");
        // With row 0's popup open the WML browser is already visible. RIGHT_SOFT loads the rol
        // page of 远方的信, whose first widget must carry its picture.
        assertTrue(online.wmlBrowser.visible);
        press(RIGHT_SOFT);
        waitUntil("the rol page", () -> {
            Vector w = (Vector) field(online.wmlBrowser, "widgets");
            return "试听 远方的信".equals(field(online.wmlBrowser, "title")) && w.size() > 0
                    && ((IconItem) w.elementAt(0)).image != null;
        }, 5000);
        MusicService.paid = true;
        try {
            // FIRE on the page buys and downloads the song the page shows.
            press(FIRE);
            waitUntil("the download of 远方的信", () -> hasDownloadTask("远方的信"), 5000);
        } finally {
            MusicService.paid = false;
        }
        // DOWN then FIRE follows the page's link to the next rol page. Closing the browser returns
        // to the unchanged new chart.
        keys(new int[] { DOWN, FIRE });
        waitUntil("the next rol page", () -> "试听 晴川".equals(field(online.wmlBrowser, "title")) && !BaseScreen.busy, 5000);
        press(RIGHT_SOFT);
        assertFalse(online.wmlBrowser.visible);
        assertEquals(NEW, rows());
    }

    @Test
    public void o14b_eachRolPageBuysTheSongItShows() {
        songPopup(0, "立即播放,添加到列表,收藏歌曲,下载完整歌曲");
        press(RIGHT_SOFT);
        // Pairs each page title with the song id its purchase SMS must carry.
        String[][] pages = { { "试听 远方的信", "s09" }, { "试听 晴川", "s01" } };
        for (int i = 0; i < pages.length; i++) {
            String[] shown = pages[i];
            waitUntil(shown[0], () -> shown[0].equals(field(online.wmlBrowser, "title")) && !BaseScreen.busy, 5000);
            press(FIRE);
            // The sent SMS must name the song of the page on screen, first s09 and then s01,
            // followed by the user id.
            waitUntil("the SMS for " + shown[1], () -> Connection.sent().contains("10669588|DM song-" + shown[1] + " " + AppConfig.userId), 20000);
            waitUntil("the dialog closed", () -> !PaymentDialog.visible && !BaseScreen.busy, 20000);
            keys(new int[] { DOWN, FIRE });
        }
        press(RIGHT_SOFT);
        assertFalse(online.wmlBrowser.visible);
    }

    @Test
    public void o16_downloadManagerFromTheMenu() {
        keys(new int[] { LEFT_SOFT, UP, RIGHT, RIGHT, RIGHT, FIRE });
        waitForScreen(AppConfig.downloadManager, 2000);
        press(RIGHT_SOFT);
        waitForScreen(online, 2000);
    }

    @Test
    public void o17_playerKeysFromTheList() {
        // Key code 48 (the 0 key) steps the mode 1→2→3→4→1, and the toast names the new mode. So
        // names[mode % 4] names mode mode % 4 + 1; for example, mode 4 goes to 1 and shows
        // names[0].
        int mode = MusicPlayerScreen.playMode;
        press(48);
        assertEquals(mode % 4 + 1, MusicPlayerScreen.playMode);
        String[] names = { "单曲循环", "顺序播放", "列表循环", "随机播放" };
        assertEquals("切换到 " + names[mode % 4], toast());
        // In mode 3, key 6 (next) and then key 4 (previous) must lead back to the first song. Key
        // 5 then pauses and resumes.
        while (MusicPlayerScreen.playMode != 3) {
            press(48);
        }
        String first = AppConfig.playerScreen.currentSong.title;
        press(54);
        waitUntil("the next song", () -> !AppConfig.playerScreen.currentSong.title.equals(first), 3000);
        press(52);
        waitUntil("the song before", () -> AppConfig.playerScreen.currentSong.title.equals(first), 3000);
        waitUntil("playing", () -> AppConfig.playerScreen.playing && !AppConfig.playerScreen.switchingSong
                && !AppConfig.playerScreen.loadingSong, 8000);
        press(53);
        waitUntil("paused", () -> !AppConfig.playerScreen.playing, 3000);
        press(53);
        waitUntil("playing again", () -> AppConfig.playerScreen.playing, 3000);
        assertSame(online, activeScreen());
    }

    @Test
    public void o18_switchTabsByKeysAndTaps() {
        // From the online tab, LEFT goes to the player and RIGHT goes to search. The taps then hit
        // each of the five tab cells.
        press(LEFT);
        waitForScreen(AppConfig.playerScreen, 2000);
        press(RIGHT);
        waitForScreen(online, 2000);
        press(RIGHT);
        waitForScreen(AppConfig.searchScreen, 2000);
        press(LEFT);
        waitForScreen(online, 2000);
        BaseScreen[] slots = { AppConfig.libraryScreen, AppConfig.lyricScreen, AppConfig.playerScreen, online, AppConfig.searchScreen };
        for (int i = 0; i < slots.length; i++) {
            // Five cells 37 px wide start 183 px from the right edge, and +18 aims at the middle
            // of cell i. For example, i = 0 gives screenWidth - 165 and i = 4 gives screenWidth -
            // 17.
            int x = Assets.screenWidth - 183 + i * 37 + 18;
            display().pointerPressed(x, 10);
            display().pointerReleased(x, 10);
            waitForScreen(slots[i], 2000);
            // Goes back to the online tab so each tap starts from it.
            online.show();
        }
        assertNotNull(online.listPanel);
    }
}
