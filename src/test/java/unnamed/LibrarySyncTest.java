/*
 * Runs from one started program in name order, each test on the state the last one left. a_
 * registers an account when the first upload asks for a login, uploads a new list holding one
 * online song to the local music service, then restores it. b_ reloads the cache as a restart
 * would and finds the list and its song again. c_ makes the service drop the sync request and
 * checks the failure toast and the unchanged list.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Vector;

import musicservice.MusicService;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** Job 6: the lists go to the stand-in service and come back from it, after the login the sync asks for;
 * the account's songs and lists come back at the next start; a sync that the network cuts off says so. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LibrarySyncTest extends AppHarness {
    @BeforeClass
    public static void start() {
        startProgram();
        waitForScreen(AppConfig.playerScreen, 20000);
        leftToLibrary();
    }

    @Test
    public void a_uploadAsksForALoginThenRestoreBringsTheListsBack() throws Exception {
        sync(0);
        waitForScreen(AppConfig.loginScreen, 5000);
        // The sync opened the login screen with the library screen as its parent.
        assertSame(AppConfig.libraryScreen, AppConfig.loginScreen.parent);
        waitUntil("the login page", () -> AppConfig.loginScreen.page == 0 && !BaseScreen.busy, 5000);
        // Menu cell 1 of the login page leads to the registration fields; mail, password and name
        // are each typed into their own text box, with a DOWN between them.
        menuCell(1);
        type("runner@mail.example");
        press(DOWN);
        type("abc123");
        press(DOWN);
        type("Runner");
        confirmRegistration();
        // After registering the program shows the player, not the library, so leftToLibrary is
        // needed again.
        waitForScreen(AppConfig.playerScreen, 5000);
        leftToLibrary();
        menuCell(0);
        LibraryJobsTest.typeInTextBox("跑步");
        TrackInfo online = new TrackInfo();
        online.songId = "s01";
        online.title = "晴川";
        // The URL points at the local service on PORT, so the song counts as online.
        online.filePath = "http://127.0.0.1:" + PORT + "/media/s01.mp3";
        // addSong puts the song into the cache first, and the list gets the cached object,
        // skipping duplicates.
        CacheManager.userLists[0].addTrack(CacheManager.addSong(online), true, false);

        sync(0);
        waitUntil("the sync report", () -> AlertDialog.visible, 5000);
        // dialogText is also the failure message, so a failing check prints the whole report.
        assertTrue(dialogText(), dialogText().startsWith("同步列表成功!更新列表总量:1添加列表:1"));
        press(FIRE);
        assertEquals(6, MusicBrowser.playlists.items.size());

        // Restoring from the service reports one added song and brings back 跑步 with its one song.
        sync(1);
        waitUntil("the restore report", () -> AlertDialog.visible, 5000);
        assertTrue(dialogText(), dialogText().contains("添加歌曲:1"));
        press(FIRE);
        assertEquals("[播放队列, 我的音乐库, 我的最爱, 我的下载(0个下载任务), 我的铃声, 跑步]",
                LibraryJobsTest.labels(MusicBrowser.playlists));
        assertEquals("1首", row(MusicBrowser.playlists, 5).subtitle);
        // The artist was never set locally, so 林夏 comes from the service's copy of s01.
        assertEquals("林夏", CacheManager.userLists[0].tracks[0].artist);
    }

    @Test
    public void b_theAccountsSongsAndListsComeBackAtTheNextStart() {
        // Imitates a restart by closing the list file and emptying songs; loadSongs then has to
        // bring back the list and its song from the card.
        CacheManager.closeListFile();
        CacheManager.songs = new Vector();
        CacheManager.loadSongs();
        assertEquals("1首", row(MusicBrowser.playlists, 5).subtitle);
        assertEquals("晴川", CacheManager.userLists[0].tracks[0].title);
    }

    @Test
    public void c_aSyncCutOffByTheNetworkSaysSo() {
        // field reads the music service's private static running handler and then its server, so
        // the test can rebuild the root context.
        HttpHandler service = (HttpHandler) field(MusicService.class, "running");
        HttpServer server = (HttpServer) field(service, "server");
        server.removeContext("/");
        // The same handler is served again, now behind a filter.
        server.createContext("/", service).getFilters().add(new Filter() {
            public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
                // The whole body is read to look for the sync request's key; for that request the
                // exchange is closed with no reply, as a broken network would do.
                byte[] body = exchange.getRequestBody().readAllBytes();
                if (new String(body, "UTF-8").contains("<k>syncmusic</k>")) {
                    exchange.close();
                    return;
                }
                // The original body stream is already used up, so every other request, such as the
                // login the sync asks for first, gets a new stream over the bytes already read.
                exchange.setStreams(new ByteArrayInputStream(body), null);
                chain.doFilter(exchange);
            }

            public String description() {
                return "the connection drops on the sync request, after the login";
            }
        });
        try {
            sync(0);
            waitToast("同步列表失败", 5000);
            waitNotBusy(2000);
            // The failed sync leaves 跑步 with its one song.
            assertEquals("1首", row(MusicBrowser.playlists, 5).subtitle);
        } finally {
            // The plain context comes back even when an assertion fails, so the service answers
            // normally afterwards.
            server.removeContext("/");
            server.createContext("/", service);
        }
    }

    /** The overview menu's 同步列表 → 同步到云端 (0) or 从云端还原 (1), confirmed. */
    private static void sync(int which) {
        // Menu cell 1 of the overview; RIGHT moves from upload to restore; the first FIRE chooses
        // the entry and the second confirms the question.
        menuCell(1);
        if (which == 1) {
            press(RIGHT);
        }
        press(FIRE);
        waitUntil("the question", () -> AlertDialog.visible, 2000);
        press(FIRE);
    }

    private static void type(String text) {
        // FIRE on the focused field opens its text box.
        press(FIRE);
        LibraryJobsTest.typeInTextBox(text);
    }
}
