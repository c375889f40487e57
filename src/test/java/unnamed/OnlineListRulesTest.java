/*
 * Checks loadList and buildListPanel against replies put straight into the response cache, checks
 * paging against the chart-hot reply, and checks a failed load. reply() writes entries under the
 * key loadList reads, so those ids never reach the service. rows() points the shared
 * OnlineListJobsTest.online at the screen under test before reading it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the online lists rest on: reply to rows, paging, and the failed reply. */
public class OnlineListRulesTest extends AppHarness {
    @BeforeClass
    public static void start() {
        startProgram();
        OnlineListJobsTest.online = AppConfig.onlineScreen;
        OnlineListJobsTest.waitRows(OnlineListJobsTest.HOME);
    }

    static String rows(OnlineListScreen screen) {
        OnlineListJobsTest.online = screen;
        return OnlineListJobsTest.rows();
    }

    /** Puts a reply of the service into the page cache under the key loadList asks for. */
    static void reply(String id, int sp, int tn, String nodes) throws Exception {
        CacheEntry entry = new CacheEntry();
        // The key has the form ollist-<id>-start-<sp>, the same form o06 finds in the cache. sp is
        // the offset and tn is the total.
        entry.key = "ollist-" + id + "-start-" + sp;
        entry.value = XmlCodec.decode(("<r><id>" + id + "</id><ps>" + id + "</ps><sp>" + sp + "</sp><tn>" + tn + "</tn>" + nodes + "</r>").getBytes("UTF-8"));
        ((Vector) field(ServiceClient.class, "responseCache")).addElement(entry);
    }

    static String folders(int from, int n) {
        StringBuffer b = new StringBuffer();
        for (int i = from; i < from + n; i++) {
            // Folder node i has type f, id f<i> and name F<i>.
            b.append("<nd><tp>f</tp><id>f" + i + "</id><nm>F" + i + "</nm></nd>");
        }
        return b.toString();
    }

    @Test
    public void replyBecomesRowsWithPagingRows() throws Exception {
        OnlineListScreen screen = new OnlineListScreen();
        // Offset 10 of 35 with pages of 10 is page 2 of 4 (10/10 + 1 for the page, 35/10 rounded
        // up for the count). So both paging rows appear, followed by the page row, which is not
        // focusable.
        reply("t", 10, 35, folders(10, 10));
        screen.loadList("t", 10, 10);
        screen.buildListPanel();
        assertEquals("F10,F11,F12,F13,F14,F15,F16,F17,F18,F19,上一页(3),下一页(9),[第2页/共4页]", rows(screen));
        assertFalse(((ListItemBase) screen.listPanel.items.elementAt(12)).focusable);
        assertEquals("t", OnlineListScreen.playlistParam);

        // Offset 30 holds the last 5 items, 4 folders and a song, and on page 4 of 4 only the
        // previous-page row is added. The song's tps fields become the singer and description, and
        // dv is split at | into a label and a value.
        reply("t", 30, 35, folders(30, 4) + "<nd><tp>s</tp><id>x</id><nm>歌</nm><mt>m</mt><tps><snm>唱</snm><ds>专辑</ds><dv>热度|77</dv><lo>1:05</lo></tps></nd>");
        screen.loadList("t", 30, 10);
        screen.buildListPanel();
        assertEquals("F30,F31,F32,F33,歌,上一页(3),[第4页/共4页]", rows(screen));
        SongItem song = (SongItem) screen.listPanel.items.elementAt(4);
        assertEquals("唱|专辑|热度|77", song.singer + "|" + song.description + "|" + song.detailLabel + "|" + song.detailValue);

        // Two items fit on one page, so no paging rows appear. An empty reply gives no rows.
        reply("u", 0, 2, folders(0, 2));
        screen.loadList("u", 0, 10);
        screen.buildListPanel();
        assertEquals("F0,F1", rows(screen));

        reply("empty", 0, 0, "");
        screen.loadList("empty", 0, 10);
        screen.buildListPanel();
        assertEquals("", rows(screen));
    }

    @Test
    public void rowsOfOtherTypesKeepEachRowOnItsEntry() throws Exception {
        // Home row 2 opens cat-pop, cached here with an a row, an f row and a v row. Picking row 1
        // must open its own chart-new folder.
        reply("cat-pop", 0, 3, "<nd><tp>a</tp><id>a1</id><nm>林夏</nm></nd><nd><tp>f</tp><id>chart-new</id><nm>新歌榜</nm></nd>"
                + "<nd><tp>v</tp><id>v1</id><nm>视频</nm></nd>");
        OnlineListScreen online = OnlineListJobsTest.online = AppConfig.onlineScreen;
        waitForScreen(AppConfig.playerScreen, 20000);
        press(RIGHT);
        waitForScreen(online, 2000);
        for (int i = 0; i < 5 && online.listPanel.selected != 2; i++) {
            press(DOWN);
        }
        press(FIRE);
        OnlineListJobsTest.waitRows("林夏,新歌榜,视频");
        press(DOWN);
        press(FIRE);
        OnlineListJobsTest.waitRows(OnlineListJobsTest.NEW);
    }

    @Test
    public void pagingAsksNoMoreThanThereIs() {
        OnlineListScreen screen = new OnlineListScreen();
        // chart-hot holds 12 items, so 5 from offset 7 reach item 11. loadNextPage then has
        // nothing further, and the offset stays 7.
        screen.loadList("chart-hot", 7, 5);
        screen.buildListPanel();
        assertEquals("纸飞机,山歌,Morning Tide,Paper Moon Road,晨光铃,上一页(3),[第1页/共2页]", rows(screen));
        screen.loadNextPage();
        assertEquals(7, screen.offset);
        screen.loadPreviousPage();
        // The previous page holds the 7 items before offset 7, not a full page that overlaps this
        // one. Next then returns to items 7-11.
        assertEquals("城南旧事,雨巷,晴川,风吹麦浪,老唱片,夜航,远方的信,下一页(9),[第1页/共2页]", rows(screen));
        screen.loadNextPage();
        assertEquals("纸飞机,山歌,Morning Tide,Paper Moon Road,晨光铃,上一页(3),[第1页/共2页]", rows(screen));
    }

    @Test
    public void failedReplyShowsTheMessages() throws Exception {
        String musicUrl = (String) field(ServiceClient.class, "musicUrl");
        String storeName = AppConfig.storeName;
        OnlineListScreen screen = new OnlineListScreen();
        screen.loadList("chart-new", 0, 10);
        screen.buildListPanel();
        String shown = rows(screen);
        setField(ServiceClient.class, "musicUrl", "http://127.0.0.1:1/");
        // An unknown store name, an unreachable address and an empty cache leave the home page no
        // source.
        AppConfig.storeName = "online-rules-empty";
        ServiceClient.clearCache();
        try {
            // loadErrorMsg is static, so it is cleared before the check.
            OnlineListScreen.loadErrorMsg = "";
            OnlineListScreen first = new OnlineListScreen();
            first.loadHomepage();
            assertNull(first.listPanel);
            assertEquals("获取列表失败,请刷新", OnlineListScreen.loadErrorMsg);
            assertEquals("操作频繁,请重试", toast());
            // A failed load on a screen that already has rows keeps the rows it showed.
            screen.loadList("chart-hot", 0, 10);
            screen.buildListPanel();
            assertEquals(shown, rows(screen));
        } finally {
            setField(ServiceClient.class, "musicUrl", musicUrl);
            AppConfig.storeName = storeName;
        }
    }
}
