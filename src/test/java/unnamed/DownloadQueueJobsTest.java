/*
 * Tests run in name order on one program and one queue, each going on from the state the last one
 * left. The newest pending task sits at pendingTasks[0] and row 1, above older ones: Morning Tide,
 * queued second, is index 0, and 夜航 is index 1 at row 2. Tests that switch off MusicService.paid
 * or AppConfig.directConnection put them back in finally blocks, so a failure does not carry over
 * to later tests.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;

import musicservice.MusicService;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The pending queue: stop, start, pause, the saved queue, delete, re-download, and the player's download menu. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DownloadQueueJobsTest extends DownloadSteps {
    @BeforeClass
    public static void start() {
        startOnFreshCard();
        // The logged-in flag is set once for the whole class.
        AppConfig.loggedIn = true;
    }

    static void waitIdle() {
        // Both the downloading flag and the transfer's own state must be off before part files or
        // counters are read, since a running transfer still changes them.
        waitUntil("the transfer has stopped", () -> !dm().downloading && !DownloadManager.isTransferActive(dm()), 5000);
    }

    @Test
    public void a_stopAllKeepsThePartInItsTmpFile() {
        queueFromChart("夜航");
        waitUntil("夜航 is running", () -> dm().downloading && dm().pendingTasks[0].downloaded > 0, 10000);
        queueFromChart("Morning Tide");
        waitToast("添加下载任务:Morning Tide", 5000);
        openDm(AppConfig.onlineScreen, "commandMenu");
        assertEquals("未完成的下载:2", rowLabel(0));
        assertEquals("Morning Tide", rowLabel(1));
        assertEquals("夜航", rowLabel(2));
        // The running task's row, 夜航 at row 2, carries idownImage.
        assertSame(Assets.idownImage, ((DownloadTaskItem) dm().list.items.elementAt(2)).icon);
        pickFromGrid(dm(), "menu", "停止下载");
        waitIdle();
        // After stopping everything, 夜航 keeps a part between 0 and its total, the .tmp file holds
        // exactly that many bytes, and the task that never ran holds 0.
        DownloadTaskInfo task = dm().pendingTasks[1];
        assertTrue(task.downloaded > 0 && task.downloaded < task.total);
        assertEquals(task.downloaded, card("夜航-林夏.mp3.tmp").length());
        assertEquals(0, dm().pendingTasks[0].downloaded);
    }

    @Test
    public void b_theQueueIsReadBackAtTheNextStart() {
        // A new manager reads the saved queue; all fields, including downloaded/total, are joined
        // into one string per task, so any mismatch shows in full and saved progress is proved to
        // survive.
        DownloadManager next = new DownloadManager();
        next.loadTasks();
        assertEquals(2, next.pendingTasks.length);
        for (int i = 0; i < 2; i++) {
            DownloadTaskInfo was = dm().pendingTasks[i], now = next.pendingTasks[i];
            assertEquals(was.name + was.artist + was.url + was.path + was.id + was.typeName + was.roadIds + was.index
                    + was.downloaded + "/" + was.total, now.name + now.artist + now.url + now.path + now.id + now.typeName
                    + now.roadIds + now.index + now.downloaded + "/" + now.total);
        }
    }

    @Test
    public void c_startPauseAndStartAnotherOne() {
        final DownloadTaskInfo night = dm().pendingTasks[1], tide = dm().pendingTasks[0];
        final long part = night.downloaded;
        rowPopup(2, "开始下载");
        // 夜航 must go on past its saved part, not start again at 0.
        waitUntil("夜航 goes on from its part", () -> dm().downloading && night.downloaded > part, 10000);
        press(FIRE);
        pickFromList(dmPopup(), "暂停下载");
        waitIdle();
        // After the pause, the part file again matches the counter.
        assertEquals(night.downloaded, card("夜航-林夏.mp3.tmp").length());
        press(FIRE);
        pickFromList(dmPopup(), "开始下载");
        waitUntil("夜航 runs", () -> dm().downloading && DownloadManager.getCurrentTask(dm()) == night, 10000);
        // Starting row 1 while 夜航 runs moves the transfer to Morning Tide, and 夜航 stays
        // unfinished.
        rowPopup(1, "开始下载");
        waitUntil("Morning Tide runs instead", () -> dm().downloading && tide.downloaded > 0, 10000);
        assertTrue(night.downloaded < night.total);
    }

    @Test
    public void d_unpaidResumeOpensTheBuyScreenAndFetchesNothing() {
        pickFromGrid(dm(), "menu", "停止下载");
        waitIdle();
        // With the service refusing payment, resuming opens the buy screen and the part's counter
        // does not move.
        MusicService.paid = false;
        long before = dm().pendingTasks[1].downloaded;
        rowPopup(2, "开始下载");
        try {
            waitForScreen(AppConfig.buyScreen, 5000);
            waitIdle();
            assertEquals(before, dm().pendingTasks[1].downloaded);
        } finally {
            MusicService.paid = true;
        }
        // Leaves the buy screen and reopens the download manager for the next test.
        press(RIGHT_SOFT);
        openDm(AppConfig.onlineScreen, "commandMenu");
    }

    @Test
    public void e_startAllFinishesEveryTaskWithWholeFiles() throws Exception {
        pickFromGrid(dm(), "menu", "开始下载");
        waitUntil("all finished", () -> dm().pendingTasks.length == 0 && dm().finishedTasks.length == 2, 40000);
        // Both tasks were resumed from their parts, so whole files equal to the served bytes show
        // the ranges were joined without gaps or repeats.
        assertArrayEquals(served("s02"), Files.readAllBytes(card("夜航-林夏.mp3").toPath()));
        assertArrayEquals(served("s05"), Files.readAllBytes(card("Morning Tide-Ivy Lane.mp3").toPath()));
        assertFalse(card("夜航-林夏.mp3.tmp").exists());
    }

    @Test
    public void f_deletingPendingTasks() {
        press(RIGHT_SOFT);
        queueFromChart("老唱片");
        waitUntil("老唱片 is running", () -> dm().downloading && dm().pendingTasks[0].downloaded > 0, 10000);
        // Queuing the same song again gives the already-exists toast and adds no second task, so
        // two are pending: 老唱片 and 晨光铃.
        queueFromChart("老唱片");
        waitToast("下载任务已存在", 5000);
        queueFromChart("晨光铃");
        openDm(AppConfig.onlineScreen, "commandMenu");
        assertEquals("未完成的下载:2", rowLabel(0));
        for (int i = 0; i < 2; i++) {
            // After each deletion the other task moves up to row 1, so row 1 is deleted twice.
            rowPopup(1, "删除任务");
            answerQuestion();
            waitToast("任务已删除", 5000);
            toast();
        }
        waitUntil("both gone", () -> dm().pendingTasks.length == 0, 5000);
        waitIdle();
        // Deleting the running task removes its part file and leaves no finished file.
        assertFalse(card("老唱片-何远.mp3.tmp").exists());
        assertFalse(card("老唱片-何远.mp3").exists());
    }

    @Test
    public void g_redownloadingAPendingTaskStartsItFromZero() throws Exception {
        press(RIGHT_SOFT);
        queueFromChart("老唱片");
        waitUntil("老唱片 is running", () -> dm().downloading && dm().pendingTasks[0].downloaded > 0, 10000);
        openDm(AppConfig.onlineScreen, "commandMenu");
        pickFromGrid(dm(), "menu", "停止下载");
        waitIdle();
        rowPopup(1, "重新下载");
        answerQuestion();
        waitToast("重新下载", 10000);
        // Three finished tasks means e's two plus this one; the file equals s10 in full, so the
        // earlier part was thrown away.
        waitUntil("finished", () -> dm().pendingTasks.length == 0 && dm().finishedTasks.length == 3, 20000);
        assertArrayEquals(served("s10"), Files.readAllBytes(card("老唱片-何远.mp3").toPath()));
    }

    @Test
    public void h_thePlayersDownloadMenuQueuesTheRingtone() {
        press(RIGHT_SOFT);
        queueFromChart("晨光铃");
        openDm(AppConfig.onlineScreen, "commandMenu");
        // Four finished tasks: e's two, g's one and this ringtone song. With nothing pending, rows
        // 2 to 5 are the finished tasks, and row 5 is the last of them.
        waitUntil("晨光铃 finished", () -> dm().finishedTasks.length == 4, 10000);
        rowPopup(5, "播放");
        waitForScreen(AppConfig.playerScreen, 3000);
        AppConfig.paidVersion = true;
        // 49 is the MIDP key code of the 1 key.
        press(49);
        pickFromList((ListMenu) field(AppConfig.playerScreen, "downloadMenu"), "下载歌曲");
        // The song is already on the card, so only the ringtone is queued, and both its task name
        // and its file name carry the [铃声] prefix.
        waitToast("歌曲已存在", 5000);
        press(49);
        pickFromList((ListMenu) field(AppConfig.playerScreen, "downloadMenu"), "下载铃声");
        waitToast("添加下载任务:[铃声]晨光铃", 5000);
        waitUntil("the ringtone is on the card", () -> card("[铃声]晨光铃-白桦.mp3").exists() && dm().finishedTasks.length == 5, 10000);
    }

    @Test
    public void i_rulesOfTheQueue() {
        // A /media/ path the service has no file for, so every fetch of it fails.
        String bad = "http://127.0.0.1:" + PORT + "/media/none.mp3";
        DownloadManager.skipAuth = true;
        waitIdle();
        dm().addTask(bad, "无声", "", "苏禾", "s07", "", "P", "s", 0);
        waitToast("下载出错,请重试", 5000);
        waitIdle();
        // A failed task stays pending and leaves no finished file; startDownloadAt(0) retries it
        // and fails the same way.
        assertEquals(1, dm().pendingTasks.length);
        assertFalse(card("无声-苏禾.mp3").exists());
        Toast.show("", 1);
        dm().startDownloadAt(0);
        waitToast("下载出错,请重试", 5000);
        waitIdle();
        dm().addTask(bad, "无声", "", "苏禾", "s07", "", "P", "s", 0);
        waitToast("下载任务已存在", 3000);
        // Once the failing task is removed, adding 夜航 again is refused as a task that exists,
        // though it is only in the finished list.
        dm().removeTask(0);
        dm().addTask("http://127.0.0.1:" + PORT + "/media/s02.mp3", "夜航", "", "林夏", "s02", "", "P", "s", 0);
        waitToast("下载任务已存在", 3000);
        // With a different URL and last argument 1, the answer is 歌曲已存在 instead, and neither call
        // queues anything.
        dm().addTask(bad + "?hq", "夜航", "", "林夏", "s02", "", "P", "s", 1);
        waitToast("歌曲已存在", 3000);
        assertEquals(0, dm().pendingTasks.length);
    }

    @Test
    public void j_aStoppedTaskWhosePartHoldsTheWholeSongFinishesThroughTheGateway() throws Exception {
        queueFromChart("远方的信");
        waitUntil("远方的信 is running", () -> dm().downloading && dm().pendingTasks[0].downloaded > 0, 10000);
        press(RIGHT_SOFT);
        openDm(AppConfig.onlineScreen, "commandMenu");
        pickFromGrid(dm(), "menu", "停止下载");
        waitIdle();
        // The last bytes came in before the stop, so the next range starts at the song's end and its reply is empty.
        Files.write(card("远方的信-何远.mp3.tmp").toPath(), served("s09"));
        boolean direct = AppConfig.directConnection;
        // Forcing the gateway path for this start only; it is restored in finally.
        AppConfig.directConnection = false;
        try {
            rowPopup(1, "开始下载");
            // Six finished tasks: h's five plus this one.
            waitUntil("远方的信 finished", () -> dm().pendingTasks.length == 0 && dm().finishedTasks.length == 6, 10000);
        } finally {
            AppConfig.directConnection = direct;
        }
        // The finished file must be the song exactly, with no bytes added after the whole part.
        assertArrayEquals(served("s09"), Files.readAllBytes(card("远方的信-何远.mp3").toPath()));
    }
}
