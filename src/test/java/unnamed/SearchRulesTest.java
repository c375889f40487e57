/*
 * Checks SearchScreen's paging, row building, hot-word wrapping and failure handling by putting
 * hand-built answers into ServiceClient's private responseCache, keyed the way the search looks
 * them up. Most tests use a new SearchScreen and call search and buildResults directly. One test
 * drives the program's own search screen by keys through SearchJobsTest's helpers.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules the search jobs rest on: result pages and their rows, paging, hot words, errors. */
public class SearchRulesTest extends AppHarness {
    @BeforeClass
    public static void start() {
        startProgram();
        waitForScreen(AppConfig.playerScreen, 20000);
    }

    /** A page of the service's answer, kept in the program's reply cache under the search's key. */
    static void page(String kw, int start, int sp, int count, int total, String[] hot) {
        // sp is the first row's offset and tn the total; each song gets the id x and the name kw
        // followed by its offset. setAttr's return value is used as the new child node.
        XmlNode r = new XmlNode("r");
        r.setAttr("sp", "" + sp);
        r.setAttr("tn", "" + total);
        for (int i = 0; i < count; i++) {
            XmlNode nd = r.setAttr("nd", "");
            nd.setAttr("id", "x" + (sp + i));
            nd.setAttr("nm", kw + (sp + i));
            nd.setAttr("snm", "歌手");
            nd.setAttr("src", "歌名");
            nd.setAttr("dv", "热度 | 85");
        }
        for (int i = 0; hot != null && i < hot.length; i++) {
            XmlNode hk = r.setAttr("hk", "");
            // The first two characters of a hot word give tp and the rest gives ks: for example,
            // sk晴川 gives sk and 晴川.
            hk.setAttr("tp", hot[i].substring(0, 2));
            hk.setAttr("ks", hot[i].substring(2));
        }
        CacheEntry e = new CacheEntry();
        // The key must match the search's own form, for example search-p-start-10.
        e.key = "search-" + kw + "-start-" + start;
        e.value = r;
        ((Vector) field(ServiceClient.class, "responseCache")).addElement(e);
    }

    static String rows(SearchScreen s) {
        return labels(s.results, ",");
    }

    @Test
    public void pagesRowsAndPaging() {
        SearchScreen s = new SearchScreen();
        // Three of three rows fit on one page, so there are no paging rows.
        page("k", 0, 0, 3, 3, null);
        s.search("k", "s", 0, 10);
        s.buildResults();
        assertEquals("k0,k1,k2", rows(s));
        SongItem song = (SongItem) s.results.items.elementAt(0);
        assertEquals("歌手|歌名|热度|85", song.singer + "|" + song.source + "|" + song.detailLabel + "|" + song.detailValue);

        // 35 results at 10 a page make 4 pages. Pages 1, 2 and 4 are cached, so loadNextPage from
        // offset 0 reaches offset 10, whose page has both paging rows.
        page("p", 0, 0, 10, 35, null);
        page("p", 10, 10, 10, 35, null);
        page("p", 30, 30, 5, 35, null);
        s.search("p", "s", 0, 10);
        s.buildResults();
        assertTrue(rows(s), rows(s).endsWith("p9,下一页(9),[第1页/共4页]"));
        s.loadNextPage();
        assertEquals(10, s.offset);
        assertTrue(rows(s), rows(s).endsWith("p19,上一页(3),下一页(9),[第2页/共4页]"));
        // The page label row is not focusable.
        assertFalse(((ListItemBase) s.results.items.lastElement()).focusable);
        s.search("p", "s", 30, 10);
        s.buildResults();
        assertEquals("p30,p31,p32,p33,p34,上一页(3),[第4页/共4页]", rows(s));
        ScrollPanel last = s.results;
        // On the last page there is no next page, so the panel is not replaced.
        s.loadNextPage();
        assertSame(last, s.results);

        page("q", 4, 4, 3, 7, null);
        page("q", 0, 0, 4, 7, null);
        s.search("q", "s", 4, 10);
        s.buildResults();
        // From offset 4, the previous page starts at 0.
        s.loadPrevPage();
        assertEquals(0, s.offset);
        assertEquals("q0,q1,q2,q3,下一页(9),[第1页/共1页]", rows(s));
    }

    @Test
    public void entriesOfOtherTypesKeepEachRowOnItsEntry() {
        SearchScreen s = new SearchScreen();
        page("t", 0, 0, 2, 3, null);
        XmlNode artist = new XmlNode("nd");
        artist.setAttr("tp", "a");
        artist.setAttr("nm", "林夏");
        ((CacheEntry) ((Vector) field(ServiceClient.class, "responseCache")).lastElement()).value.children.insertElementAt(artist, 0);
        s.search("t", "s", 0, 10);
        s.buildResults();
        assertEquals("林夏,t0,t1", rows(s));
        assertTrue(s.results.items.elementAt(2) instanceof SongItem);
    }

    @Test
    public void hotWordsAreStoredAndWrappedToTheScreen() {
        SearchScreen s = new SearchScreen();
        String[] hot = { "sk晴川", "ak林夏", "sk一首名字很长很长很长很长很长很长的歌", "skMorning Tide", "ak何远", "sk雨巷", "ak苏禾" };
        page("h", 0, 0, 1, 1, hot);
        s.search("h", "s", 0, 10);
        String all = "";
        for (int r = 0; r < s.hotWords.length; r++) {
            int width = 0;
            for (int c = 0; c < s.hotWords[r].length; c++) {
                // Each word costs its width plus 15; a row must stay under the screen width less
                // 20 unless it holds a single word, as the long title may overflow alone.
                width += GfxUtil.measureWidth(s.hotWords[r][c]) + 15;
                all += s.hotWords[r][c] + ",";
            }
            assertTrue("row " + r, s.hotWords[r].length == 1 || width < Assets.screenWidth - 20);
        }
        // Order is kept, and each word keeps only the first letter of its tp, for example s晴川.
        assertEquals("s晴川,a林夏,s一首名字很长很长很长很长很长很长的歌,sMorning Tide,a何远,s雨巷,a苏禾,", all);
        SearchScreen fresh = new SearchScreen();
        // A fresh screen loads the same number of rows from storage.
        fresh.loadHotWords();
        assertEquals(s.hotWords.length, fresh.hotWords.length);
    }

    @Test
    public void aTapAfterScrollingTakesTheHotWordDrawnThere() {
        String[] hot = new String[12];
        for (int i = 0; i < hot.length; i++) {
            hot[i] = "sk很长很长很长的第" + i + "首歌";
        }
        page("长", 0, 0, 1, 1, hot);
        // The program's own screen is put into SearchJobsTest.s so that its helpers act on it.
        SearchScreen s = SearchJobsTest.s = AppConfig.searchScreen;
        SearchJobsTest.toSearch();
        SearchJobsTest.type("长");
        press(RIGHT_SOFT);
        assertEquals(12, s.hotWords.length);
        // With 12 rows, ten DOWN presses scroll the top drawn row to 1.
        for (int i = 0; i < 10; i++) {
            press(DOWN);
        }
        assertEquals(1, field(s, "hotTopRow"));
        // 44 plus 12 pixels below the title image lies in the first drawn row, so the tap must
        // search word 1, not word 0.
        int y = Assets.ttImage.getHeight() + 44 + 12;
        display().pointerPressed(20, y);
        display().pointerReleased(20, y);
        waitUntil("the word of the first row drawn searched", () -> "很长很长很长的第1首歌".equals(s.keyword), 3000);
    }

    @Test
    public void keywordEncodingAndFailedSearch() {
        // UTF-8 percent encoding, with a space as %20 and & as %26.
        assertEquals("%E6%99%B4%E5%B7%9D%20Tide%261", UrlEncoder.encode("晴川 Tide&1"));
        SearchScreen s = new SearchScreen();
        // The keyword in mixed case still answers with the row Morning Tide.
        s.search("morning TIDE", "s", 0, 10);
        s.buildResults();
        assertEquals("Morning Tide", rows(s));
        AppConfig.online = false;
        try {
            s.search("晴川", "s", 0, 10);
        } finally {
            AppConfig.online = true;
        }
        // Offline, the search gives the no-results toast and leaves the earlier results in place.
        assertEquals("无搜索结果", toast());
        s.buildResults();
        assertEquals("Morning Tide", rows(s));
    }
}
