/*
 * Drives the library tab through the emulated screen from one running program. The tests run in
 * name order because each leaves lists, songs and the open panel for the next: c_ removes its own
 * list, d_ creates 散步 at overview row 5, which h_ and j_ rely on, and i_ and j_ keep adding lists.
 * A fake card under CARD holds a tagged song, an untagged one, one under sub/cache and a text
 * file, so the quick and full scans give different counts. Key presses, long presses and pointer
 * events reach the canvas through the harness. The helpers below wait on panel state, popup menus,
 * dialogs and text boxes before each next step.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.cldc.file.FileSystem;
import org.microemu.microedition.ImplFactory;

/** The library tab from the program's start: overview, scans, lists, songs in lists, song info, card notice. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LibraryJobsTest extends AppHarness {
    static final File CARD = new File(FILESYSTEM + "c");

    @BeforeClass
    public static void start() throws Exception {
        // Clears any card left by an earlier run, so the scan counts asserted in b_ come from
        // these four files only.
        deleteAll(CARD);
        new File(CARD, "sub/cache").mkdirs();
        // Only Alpha.mp3 carries an ID3 tag: b_ expects its tag title 晴天 in the list, while Beta
        // has no tag and shows by its file name.
        write("Alpha.mp3", tagged("晴天", "周杰伦", "叶惠美"));
        write("sub/Beta.mp3", silent());
        write("sub/cache/Gamma.mp3", silent());
        write("notes.txt", new byte[10]);
        // MicroEmulator's JSR-75 extension, which holds each file connection until it is closed, as a phone does.
        new FileSystem().registerImplementation(new HashMap());
        // The file-system implementation is registered before the program starts, so openFiles can
        // count the connections the program opens through it.
        startProgram();
        waitForScreen(AppConfig.playerScreen, 20000);
        leftToLibrary();
    }

    @Test
    public void a_overviewOpenAndBack() {
        // Five built-in rows; user lists are added after them, from row index 5 on.
        assertEquals("[播放队列, 我的音乐库, 我的最爱, 我的下载(0个下载任务), 我的铃声]", labels(MusicBrowser.playlists));
        press(DOWN);
        press(FIRE);
        // Before any scan 我的音乐库 holds no songs, so the song panel shows only its header row with
        // the list name.
        eventually("[我的音乐库]", () -> MusicBrowser.currentPanel == MusicBrowser.songPanel ? labels(MusicBrowser.songPanel) : "");
        press(RIGHT_SOFT);
        eventually("overview", () -> MusicBrowser.currentPanel == MusicBrowser.playlists ? "overview" : "songs");
        // A second RIGHT_SOFT from the overview leaves the library for the player, so
        // leftToLibrary brings the next test back.
        press(RIGHT_SOFT);
        waitForScreen(AppConfig.playerScreen, 2000);
        leftToLibrary();
    }

    @Test
    public void b_quickThenFullScanKeptAcrossRestart() {
        // Baseline count of open connections, compared after both scans to check that they leave
        // none open.
        int open = openFiles();
        // After the quick scan row 1 reads 1首, and the list holds only 晴天, Alpha's tag title.
        scan(0, "1首");
        assertEquals("[我的音乐库, 晴天]", labels(MusicBrowser.songPanel));
        assertEquals("周杰伦", MusicBrowser.currentPlaylist.tracks[0].artist);
        assertEquals("叶惠美", MusicBrowser.currentPlaylist.tracks[0].album);
        // Back to the overview, where the scan menu is.
        press(RIGHT_SOFT);
        // The full scan adds Beta from sub but neither Gamma from sub/cache nor notes.txt: two
        // songs plus the header row make 3 items.
        scan(1, "2首");
        assertEquals(3, MusicBrowser.songPanel.items.size());
        assertTrue(labels(MusicBrowser.songPanel).contains("Beta"));
        assertEquals("file connections left open by the scans", open, openFiles());
        // Closing the list file and emptying songs and allMusic imitates a restart, so loadSongs
        // has to rebuild the count and the songs from the saved list data.
        CacheManager.closeListFile();
        CacheManager.songs = new Vector();
        CacheManager.allMusic.tracks = new TrackInfo[0];
        CacheManager.loadSongs();
        assertEquals("2首", row(MusicBrowser.playlists, 1).subtitle);
        assertTrue(CacheManager.allMusic.indexOf(song("Beta")) >= 0);
        // Leaves the song panel that scan opened.
        press(RIGHT_SOFT);
    }

    /** Runs the overview menu's 扫描歌曲 → 快速扫描 (0) or 完整扫描 (1) and opens 我的音乐库. */
    private void scan(int which, final String count) {
        // Third cell of the overview menu; RIGHT moves from the quick entry to the full one before
        // FIRE.
        menuCell(2);
        if (which == 1) {
            press(RIGHT);
        }
        press(FIRE);
        // The scan is finished when library row 1's subtitle equals the expected count, for
        // example 2首 after the full scan; a count that never changes times out after 5 s.
        waitUntil("the scan has run", new Condition() {
            public boolean holds() {
                return row(MusicBrowser.playlists, 1).subtitle.equals(count);
            }
        }, 5000);
        openRow(1);
    }

    @Test
    public void c_createRenameDeleteListWithNameMistakes() throws Exception {
        menuCell(0);
        // A name of a single space counts as empty: the toast appears and no row is added.
        typeInTextBox(" ");
        waitToast("列表名不能为空", 3000);
        assertEquals(5, MusicBrowser.playlists.items.size());
        menuCell(0);
        typeInTextBox("跑步");
        // The new list becomes row index 5, right after the five built-in rows, and holds no
        // songs.
        waitUntil("the new list's row", rows(6), 2000);
        assertEquals("跑步", row(MusicBrowser.playlists, 5).label);
        assertEquals("0首", row(MusicBrowser.playlists, 5).subtitle);
        // A second list with the same name is refused, and the row count stays 6.
        menuCell(0);
        typeInTextBox("跑步");
        waitToast("自定义列表已存在", 3000);
        assertEquals(6, MusicBrowser.playlists.items.size());

        selectRow(5);
        // The long-press menu acts on the selected row 5.
        longPress(MusicBrowser.playlists);
        eventually("[新建列表, 清空列表, 删除列表, 重命名]", () -> menuLabels());
        // UP from the first entry wraps to the last one, 重命名, which opens a text box holding the
        // current name.
        press(UP);
        press(FIRE);
        TextBox box = (TextBox) waitForTextBox();
        assertEquals("跑步", box.getString());
        box.setString("晨跑");
        command(box, Command.OK);
        waitUntil("the renamed row", new Condition() {
            public boolean holds() {
                return row(MusicBrowser.playlists, 5).label.equals("晨跑");
            }
        }, 2000);
        // Two DOWNs from the first entry reach 删除列表, whose question is then confirmed with FIRE.
        longPress(MusicBrowser.playlists);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitUntil("the delete question", dialog(), 2000);
        press(FIRE);
        waitUntil("the row gone", rows(5), 2000);
        waitToast("列表:晨跑 已删除", 3000);
        // With its only user list deleted, the cache has no user lists left.
        assertEquals(0, CacheManager.userLists.length);
    }

    @Test
    public void d_addToListFavouriteAndRemove() throws Exception {
        // A fresh user list, 散步, takes row 5 again; the later tests rely on it.
        menuCell(0);
        typeInTextBox("散步");
        waitUntil("the new list's row", rows(6), 2000);
        openRow(1);
        selectSong("晴天");
        // In the song panel menu cell 0 opens the add-to menu, which lists the queue first and
        // then each user list.
        menuCell(0);
        eventually("[播放队列, 散步]", () -> menuLabels());
        press(DOWN);
        press(FIRE);
        waitToast("已添加到散步", 3000);
        // Cell 0 again with FIRE on the first entry adds the song to the queue; cell 1 then adds
        // it to 我的最爱 directly, with no menu.
        menuCell(0);
        press(FIRE);
        waitToast("已添加到播放队列", 3000);
        menuCell(1);
        waitToast("已添加到我的最爱", 3000);
        // The queue, 我的最爱 and 散步 (rows 0, 2 and 5) now hold one song each.
        eventually("1首 1首 1首", () -> row(MusicBrowser.playlists, 0).subtitle + " " + row(MusicBrowser.playlists, 2).subtitle
                + " " + row(MusicBrowser.playlists, 5).subtitle);
        press(RIGHT_SOFT);
        openRow(5);
        assertEquals("[散步, 晴天]", labels(MusicBrowser.songPanel));
        selectSong("晴天");
        // In a user list's panel cell 2 removes the selected song from that list only.
        menuCell(2);
        waitToast("已移出散步", 3000);
        eventually("[散步] 0首", () -> labels(MusicBrowser.songPanel) + " " + row(MusicBrowser.playlists, 5).subtitle);
        // Removing the song from 散步 leaves both library songs in allMusic.
        assertEquals(2, CacheManager.allMusic.tracks.length);
        press(RIGHT_SOFT);
    }

    @Test
    public void e_clearFromOverviewAndFromSongList() {
        // Row 2 is 我的最爱; DOWN from the first long-press entry reaches 清空列表.
        selectRow(2);
        longPress(MusicBrowser.playlists);
        press(DOWN);
        press(FIRE);
        waitUntil("the clear question", dialog(), 2000);
        press(FIRE);
        waitToast("我的最爱 已清空", 3000);
        // Clearing 我的最爱 leaves the library count at 2首.
        eventually("2首 0首", () -> row(MusicBrowser.playlists, 1).subtitle + " " + row(MusicBrowser.playlists, 2).subtitle);

        openRow(0);
        // In the queue's panel cell 2 clears the list after a question.
        menuCell(2);
        waitUntil("the clear question", dialog(), 2000);
        press(FIRE);
        waitToast("播放队列 已清空", 3000);
        eventually("[播放队列]", () -> labels(MusicBrowser.songPanel));
        // On the now empty queue the same cell only shows the 列表已清空 toast, with no question, and
        // the library is not touched.
        menuCell(2);
        waitToast("列表已清空", 3000);
        assertEquals("2首", row(MusicBrowser.playlists, 1).subtitle);
        press(RIGHT_SOFT);
    }

    @Test
    public void f_editSongInfo() throws Exception {
        openRow(1);
        selectSong("Beta");
        // Cell 3 opens the song-info form for the selected song, prefilled with its title.
        menuCell(3);
        SongInfoForm form = (SongInfoForm) waitForCurrent(SongInfoForm.class, 2000);
        assertEquals("Beta", form.songNameField.getString());
        form.songNameField.setString("Beta Blues");
        form.artistField.setString("Ann");
        form.albumField.setString("Sea");
        command(form, Command.OK);
        // The selected row shows the new title as its label and the new artist as its subtitle.
        eventually("Beta Blues/Ann", () -> row(MusicBrowser.songPanel, MusicBrowser.songPanel.selected).label + "/"
                + row(MusicBrowser.songPanel, MusicBrowser.songPanel.selected).subtitle);
        assertEquals("Sea", song("Beta Blues").album);
        // The edit is also written to music.list on the card, read back here as UTF-8.
        assertTrue(new String(Files.readAllBytes(new File(CARD, "music.list").toPath()), "UTF-8").contains("Beta Blues"));
        press(RIGHT_SOFT);
    }

    @Test
    public void g_cardGoesAndComes() {
        // The dispatcher answers rootChanged with 1 with the removal toast and with 0 with the
        // insertion toast; after insertion the card's URL is scan path 0.
        AppConfig.dispatcher.rootChanged(1, "c/");
        waitToast("储存卡已被移出", 3000);
        AppConfig.dispatcher.rootChanged(0, "c/");
        waitToast("储存卡插入", 3000);
        assertEquals("file:///c/", AppConfig.scanPaths[0]);
    }

    @Test
    public void h_aRefusedRenameAnswersOnTheCanvas() {
        // Row 5 is 散步 from d_; UP from the first long-press entry reaches 重命名.
        selectRow(5);
        longPress(MusicBrowser.playlists);
        press(UP);
        press(FIRE);
        TextBox box = (TextBox) waitForTextBox();
        box.setString("播放队列");
        command(box, Command.OK);
        waitToast("不能使用默认列表名", 3000);
        // The refused name leaves the row's label unchanged.
        assertEquals("散步", row(MusicBrowser.playlists, 5).label);
    }

    @Test
    public void i_aTapJustBelowTheMenusLastRowLeavesItsEntries() {
        longPress(MusicBrowser.playlists);
        eventually("[新建列表, 清空列表, 删除列表, 重命名]", () -> menuLabels());
        // Worked example: with a screenHeight of 320, below = (320 + 120) / 2 = 220.
        int below = (Assets.screenHeight + 4 * 30) / 2;
        display().pointerPressed(120, below);
        display().pointerReleased(120, below);
        pause(150);
        // FIRE still reaches the menu's first entry, 新建列表, which shows that the tap neither closed
        // the menu nor chose an entry; its text box names 表1, and the rows grow to 7.
        press(FIRE);
        typeInTextBox("表1");
        waitUntil("the new list's row", rows(7), 2000);
    }

    @Test
    public void j_aDragScrollsTheAddToMenuWithTheFinger() {
        // Lists 表2 to 表10 bring the overview to 16 rows: rows(6 + n) waits for 8 after 表2 and for
        // 16 after 表10.
        for (int n = 2; n <= 10; n++) {
            menuCell(0);
            typeInTextBox("表" + n);
            waitUntil("the new list's row", rows(6 + n), 2000);
        }
        openRow(1);
        selectSong("晴天");
        menuCell(0);
        // Twelve entries: the queue, 散步 and 表1 to 表10.
        waitUntil("the 12 lists", () -> AppConfig.libraryScreen.popupMenu.visible
                && AppConfig.libraryScreen.popupMenu.items.length == 12, 2000);
        // The finger presses 表3's row and moves up two rows in six moves, each arriving on its own.
        int y = 25 + 4 * 30 + 15;
        display().pointerPressed(120, y);
        for (int k = 1; k <= 6; k++) {
            pause(100);
            display().pointerDragged(120, y - 10 * k);
        }
        pause(100);
        display().pointerReleased(120, y - 60);
        // The toast names 表3, the entry under the press, so the menu moved with the finger and the
        // drag did not pick a different entry.
        waitToast("已添加到表3", 3000);
        press(RIGHT_SOFT);
    }

    // ---- helpers ----

    /** How many file connections the phone holds open. */
    private static int openFiles() {
        // Reads, by reflection, the openConnection list of the implementation registered in start;
        // its size is the number of connections it still holds.
        return ((List) field(ImplFactory.getCGFImplementation("file:///c/"), "openConnection")).size();
    }

    private static void selectRow(int index) {
        select(MusicBrowser.playlists, () -> MusicBrowser.playlists.selected == index);
    }

    /** Presses down, one row at a time, until the selection is where it should be. */
    private static void select(ScrollPanel panel, Condition there) {
        // At most 12 DOWN presses; if the condition still fails, the method simply returns and the
        // caller's next check reports it.
        for (int i = 0; i < 12 && !there.holds(); i++) {
            int before = panel.selected;
            press(DOWN);
            // Each press waits for the selection index to change, so no press is sent before the
            // panel has taken the previous one.
            waitUntil("the selection moves", () -> panel.selected != before, 2000);
        }
    }

    private static void openRow(int index) {
        selectRow(index);
        press(FIRE);
        waitUntil("the song list", () -> MusicBrowser.currentPanel == MusicBrowser.songPanel, 2000);
    }

    static void eventually(String expected, java.util.function.Supplier<String> actual) {
        // Polls every 50 ms for up to 3 s; the final assertEquals runs even after a timeout, so a
        // failure shows the last actual value.
        for (long end = System.currentTimeMillis() + 3000; !expected.equals(actual.get())
                && System.currentTimeMillis() < end;) {
            pause(50);
        }
        assertEquals(expected, actual.get());
    }

    static TrackInfo song(String title) {
        for (int i = 0; i < CacheManager.songs.size(); i++) {
            if (((TrackInfo) CacheManager.songs.elementAt(i)).title.equals(title)) {
                return (TrackInfo) CacheManager.songs.elementAt(i);
            }
        }
        // null when no song in CacheManager.songs has the title; when titles repeat, the first
        // match wins.
        return null;
    }

    /** Moves the song panel's selection down to the song's row. */
    private static void selectSong(String title) {
        select(MusicBrowser.songPanel, () -> row(MusicBrowser.songPanel, MusicBrowser.songPanel.selected).label.equals(title));
    }

    private static void longPress(ScrollPanel panel) {
        // The press lands 12 px above the selected row's bottom edge, moved down by ttImage's
        // height plus 3.
        int y = Assets.ttImage.getHeight() + 3 + panel.getSelectedBottom() - 12;
        display().pointerPressed(20, y);
        // The finger stays down until the popup shows, so the press lasts long enough to count as
        // a long press; 150 ms after the release let it be handled.
        waitUntil("the long-press menu", new Condition() {
            public boolean holds() {
                return AppConfig.libraryScreen.popupMenu.visible;
            }
        }, 5000);
        display().pointerReleased(20, y);
        pause(150);
    }

    private static String menuLabels() {
        return "[" + labels(AppConfig.libraryScreen.popupMenu.items, ", ") + "]";
    }

    static String labels(ScrollPanel panel) {
        return "[" + labels(panel, ", ") + "]";
    }

    static Condition rows(final int count) {
        return new Condition() {
            public boolean holds() {
                return MusicBrowser.playlists.items.size() == count;
            }
        };
    }

    static Condition dialog() {
        return new Condition() {
            public boolean holds() {
                return AlertDialog.visible;
            }
        };
    }

    static Displayable waitForTextBox() {
        return waitForCurrent(TextBox.class, 2000);
    }

    /** Waits for the text box, types the text into it and gives it OK. */
    static void typeInTextBox(String text) {
        TextBox box = (TextBox) waitForTextBox();
        box.setString(text);
        command(box, Command.OK);
    }

    /** Gives the shown form or text box the command of the type (Command.OK, Command.BACK). */
    static void command(Displayable screen, int type) {
        // The canvas has to come back within 2 s after the command, and the extra 150 ms let it
        // act before the next key press.
        fireCommand(screen, type);
        waitForCanvas(2000);
        pause(150);
    }

    static void write(String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(CARD, name));
        out.write(data);
        out.close();
    }

    static void deleteAll(File f) {
        // listFiles gives null for a plain file or a missing path, which ends the recursion;
        // children go first because File.delete fails on a non-empty folder.
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteAll(files[i]);
        }
        f.delete();
    }

    static byte[] silent() {
        // 38 blocks of 418 bytes, each starting with the same three header bytes and zero
        // everywhere else.
        byte[] frames = new byte[418 * 38];
        for (int i = 0; i < frames.length; i += 418) {
            frames[i] = (byte) 0xFF;
            frames[i + 1] = (byte) 0xFB;
            frames[i + 2] = (byte) 0x92;
        }
        return frames;
    }

    /** An ID3v2.3 tag with UTF-16 title, artist and album frames, then a second of silent MP3. */
    static byte[] tagged(String title, String artist, String album) throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        String[] ids = { "TIT2", "TPE1", "TALB" };
        String[] texts = { title, artist, album };
        for (int i = 0; i < 3; i++) {
            // Java's UTF-16 encoder writes a two-byte byte order mark before big-endian text, so
            // 晴天 gives 2 + 4 = 6 bytes.
            byte[] text = texts[i].getBytes("UTF-16");
            frames.write(ids[i].getBytes("ISO-8859-1"));
            // The frame size counts the text plus the encoding byte 1 that follows the two flag
            // bytes, which is 7 for 晴天; only the low two of the four size bytes are filled, so the
            // text must stay below 65535 bytes.
            int size = text.length + 1;
            frames.write(new byte[] { 0, 0, (byte) (size >> 8), (byte) size, 0, 0, 1 });
            frames.write(text);
        }
        // Twenty zero bytes of padding after the three frames.
        frames.write(new byte[20]);
        int n = frames.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ID3 tag sizes are syncsafe, seven bits per byte, and only the last two size bytes are
        // written, so n must stay below 16384. For 晴天, 周杰伦 and 叶惠美 the frames take 17 + 19 + 19
        // bytes, plus 20 of padding: n = 75, written as 0 and 75.
        out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (n >> 7), (byte) (n & 0x7F) });
        frames.writeTo(out);
        out.write(silent());
        return out.toByteArray();
    }
}
