/*
 * Buys songs through the song menu of the online chart and through the download manager.
 * MusicService.paid steers the service's answers, and the tests check the SMS sent, the stored
 * orders, the payment dialog's step statuses and the reports the service received. Setup deletes
 * earlier Morning Tide files, records the text of each message the emulator shows, and waits for
 * the online home page. The tests run in name order and depend on each other: b leaves one
 * finished task, c logs in through it, d opens the buy screen that e uses, and f leaves an
 * unconfirmed order that g confirms.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

import musicservice.MusicService;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.cldc.sms.Connection;

/** Buying a song from the online list and the download manager, against the stand-in that answers unpaid. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseJobsTest extends AccountHarness {
    /**
     * Collects every message text shown; e reads the last one as the payment page's address.
     */
    static final Vector<String> pages = new Vector<String>();

    @BeforeClass
    public static void start() throws Exception {
        // Deletes every file under FILESYSTEM whose name starts with Morning Tide, so files from
        // an earlier run are not left there; a missing tree is ignored.
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(java.nio.file.Paths.get(FILESYSTEM))) {
            files.filter(p -> p.getFileName().toString().startsWith("Morning Tide")).forEach(p -> p.toFile().delete());
        } catch (java.io.IOException absent) {
        }
        Message.addListener((level, title, text, e) -> pages.add(text));
        startProgram();
        waitForScreen(AppConfig.playerScreen, 20000);
        waitUntil("home", () -> AppConfig.onlineScreen.listPanel != null && AppConfig.onlineScreen.listPanel.items.size() > 0, 30000);
    }


    static void toOnlineList() {
        // At most six LEFT presses, stopping as soon as the online list is showing.
        for (int i = 0; i < 6 && activeScreen() != AppConfig.onlineScreen; i++) {
            press(LEFT);
        }
        waitForScreen(AppConfig.onlineScreen, 2000);
    }

    static String label(int row) {
        return row(AppConfig.onlineScreen.listPanel, row).label;
    }

    /** The online list's first chart, a song row, its menu, "下载完整歌曲". */
    static String downloadFullSong(int row) {
        toOnlineList();
        // When the home page is showing, its first row opens the chart, and the chart counts as
        // loaded once row 5 shows 晨光铃; otherwise the chart is already open.
        if (label(0).equals("新歌榜")) {
            while (AppConfig.onlineScreen.listPanel.selected > 0) {
                press(UP);
            }
            press(FIRE);
            waitUntil("the chart", () -> label(5).equals("晨光铃"), 10000);
        }
        // At most 12 steps toward the row, then an assert that it was reached; the returned id is
        // the online screen's song id after the download entry was chosen.
        for (int i = 0; i < 12 && AppConfig.onlineScreen.listPanel.selected != row; i++) {
            press(AppConfig.onlineScreen.listPanel.selected < row ? DOWN : UP);
        }
        assertEquals(row, AppConfig.onlineScreen.listPanel.selected);
        downloadSelectedSong();
        return AppConfig.onlineScreen.selectedSongId;
    }

    /** From the online list: the download manager, the pending task, "开始下载" (or the finished one, "重新下载"). */
    static void startTaskInManager(boolean finished) {
        // menu(3) opens the manager and the selection goes to the top; one DOWN reaches the
        // pending task, two reach the finished one. For the finished task, two more DOWN presses
        // choose its third menu entry, and the question that follows is answered.
        toOnlineList();
        menu(3);
        waitForScreen(AppConfig.downloadManager, 3000);
        while (AppConfig.downloadManager.list.selected > 0) {
            press(UP);
        }
        press(DOWN);
        if (finished) {
            press(DOWN);
        }
        press(FIRE);
        if (finished) {
            press(DOWN);
            press(DOWN);
        }
        press(FIRE);
        if (finished) {
            answerQuestion();
        }
    }

    static String report(String roads) {
        // Searches the reports newest first for a payment road report whose road_ids field is
        // exactly the given list between bars; returns null if there is none.
        List<String> all = MusicService.reports();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).contains("<PAYMENT_ROAD>") && all.get(i).contains("|road_ids:" + roads + "|")) {
                return all.get(i);
            }
        }
        return null;
    }

    @Test
    public void a_unpaidSongDownloadSendsTheSmsStepByStepAndKeepsTheOrder() {
        String song = downloadFullSong(2);
        waitUntil("the payment steps", () -> PaymentDialog.visible, 5000);
        waitUntil("the unpaid toast", () -> toast().equals("付费已成功，请返回重新下载"), 20000);
        // The three statuses are the order, the SMS and the confirmation: 1, 1 and 0.
        assertEquals("order, SMS done, confirmation failed", "1 1 0",
                PaymentDialog.statuses[0] + " " + PaymentDialog.statuses[1] + " " + PaymentDialog.statuses[2]);
        // The SMS joins the service number with DM, the strategy id and the user id; the order is
        // kept under the song id with the ORD prefix.
        assertTrue(Connection.sent().contains("10669588|DM song-" + song + " " + AppConfig.userId));
        assertTrue(OrderStore.findOrder(song).startsWith("ORD"));
        waitUntil("the dialog closes", () -> !PaymentDialog.visible, 5000);
        // Unpaid, so no task was created, neither pending nor finished.
        assertEquals(0, AppConfig.downloadManager.pendingTasks.length + AppConfig.downloadManager.finishedTasks.length);
    }

    @Test
    public void b_paidSongDownloadRuns() {
        // Paid only for this test; it is reset so that later tests are answered as unpaid.
        MusicService.paid = true;
        downloadFullSong(4);
        waitUntil("the download", () -> AppConfig.downloadManager.finishedTasks.length == 1, 20000);
        MusicService.paid = false;
    }

    @Test
    public void c_guestPurchaseAsksForLogin() throws Exception {
        // Restarting the finished task as a guest fails authentication, which opens the first page
        // of the login screen; menu(1) leads to registration.
        startTaskInManager(true);
        waitForScreen(AppConfig.loginScreen, 5000);
        assertEquals(0, AppConfig.loginScreen.page);
        assertEquals("认证失败,请重试", toast());
        menu(1);
        register("ann@mail.example", "abc123", "Ann");
        waitUntil("logged in", () -> AppConfig.loggedIn, 5000);
    }

    @Test
    public void d_buyScreenOffersThePaymentsOfTheAuthReply() {
        startTaskInManager(false);
        waitForScreen(AppConfig.buyScreen, 5000);
        BuyScreen buy = AppConfig.buyScreen;
        // The auth reply offers two payments, SMS first and web second, and the ctp id is the song
        // id with the song- prefix.
        assertEquals(2, buy.orderList.items.size());
        assertEquals("短信支付2元", ((ListItemBase) buy.orderList.items.elementAt(0)).label);
        assertEquals("网页支付2元", ((ListItemBase) buy.orderList.items.elementAt(1)).label);
        assertEquals("song-" + buy.songId, BuyScreen.ctpId);
        buy.render();
    }

    @Test
    public void e_webPaymentOpensThePageAndStaysUnpaid() {
        String song = AppConfig.buyScreen.songId;
        // DOWN then FIRE takes the web payment; the page's address arrives through the message
        // listener.
        press(DOWN);
        press(FIRE);
        waitUntil("the page notice", () -> AlertDialog.visible, 5000);
        waitUntil("the page request", () -> pages.size() > 0, 3000);
        String url = pages.lastElement();
        assertTrue(url, url.endsWith("/pay?item=song-" + song + "&sessionid=" + AppConfig.sessionId + "&ctid=" + BuyScreen.ctId
                + "&songid=" + song + "&ctpid=song-" + song + "&v=DM3.6.0.00_J2ME_000X000&channel=0000"));
        // FIRE closes the notice; the service still answers unpaid, so the failure toast shows and
        // the online list returns.
        press(FIRE);
        waitToastExactly("支付失败,如果您已正确完成支付,请稍后再重试", 8000);
        waitForScreen(AppConfig.onlineScreen, 3000);
    }

    @Test
    public void f_smsPaymentSendsTheMessageAndKeepsTheUnconfirmedOrder() {
        startTaskInManager(false);
        waitForScreen(AppConfig.buyScreen, 5000);
        String song = AppConfig.buyScreen.songId;
        // FIRE takes the first offer, the SMS payment.
        press(FIRE);
        waitToastExactly("付费已成功，请返回重新下载", 8000);
        waitForScreen(AppConfig.onlineScreen, 3000);
        // The payment road report for this road list must carry the user id, the song id and the
        // song- strategy id.
        String web = report("1.11.112.11");
        assertTrue(String.valueOf(MusicService.reports()), web != null && web.contains("|uid:" + AppConfig.userId + "|sid:" + song
                + "|strategy_id:song-" + song + "|"));
        assertTrue(Connection.sent().contains("10669588|DM song-" + song + " " + AppConfig.userId));
        // The unconfirmed order stays stored under the song and matches BuyScreen.orderId.
        assertEquals(BuyScreen.orderId, OrderStore.findOrder(song));
    }

    @Test
    public void g_paidOrderIsConfirmedAndTheDownloadRuns() {
        MusicService.paid = true;
        // The pending task is the song from f; once paid, its order is confirmed and removed from
        // OrderStore.
        String song = AppConfig.downloadManager.pendingTasks[0].id;
        startTaskInManager(false);
        waitUntil("the download", () -> AppConfig.downloadManager.finishedTasks.length == 1, 20000);
        assertNull(OrderStore.findOrder(song));
        MusicService.paid = false;
    }

    @Test
    public void h_authBranchesAndOrderRetries() {
        // An unknown song makes purchase return 0 with an error toast; DownloadState.query returns
        // -2 for an unknown id and -1 for a null one.
        assertEquals(0, AppConfig.buyScreen.purchase("nosuch", "x"));
        assertEquals("ERR:歌曲不存在", toast());
        assertEquals("-2", DownloadState.query("nosuch", "0"));
        assertEquals("-1", DownloadState.query(null, "0"));
        assertTrue(DownloadState.primary != null && DownloadState.secondary == null);
        // The saved order differs from BuyScreen.orderId; an unpaid purchase returns 2 and keeps
        // it saved.
        OrderStore.saveOrder("s02", "ORD-A");
        BuyScreen.orderId = "ORD-OTHER";
        assertEquals(2, AppConfig.buyScreen.purchase("s02", "x"));
        assertEquals("a saved order stays saved while unconfirmed", "ORD-A", OrderStore.findOrder("s02"));
        // A paid purchase of another song returns 1 and also retries the order saved for s02,
        // which is now confirmed and removed.
        MusicService.paid = true;
        assertEquals(1, AppConfig.buyScreen.purchase("s04", "x"));
        assertNull("the retry at the next purchase confirms it", OrderStore.findOrder("s02"));
        assertEquals("128K 纸飞机", BuyScreen.orderResult.child("u").child("n").child("desc").text());
        MusicService.paid = false;
    }
}
