package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The library tab from the program's start: overview, scans, lists, songs in lists, song info, card notice. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LibraryJobsTest extends AppHarness {
    static final File CARD = new File(System.getProperty("user.home"), ".microemulator/filesystem/c");

    @BeforeClass
    public static void start() throws Exception {
        deleteAll(CARD);
        new File(CARD, "sub/cache").mkdirs();
        write("Alpha.mp3", tagged("晴天", "周杰伦", "叶惠美"));
        write("sub/Beta.mp3", silent());
        write("sub/cache/Gamma.mp3", silent());
        write("notes.txt", new byte[10]);
        startProgram();
        waitForScreen(AppConfig.playerScreen, 20000);
        press(LEFT);
        press(LEFT);
        waitForScreen(AppConfig.libraryScreen, 2000);
    }

    @Test
    public void a_overviewOpenAndBack() {
        assertEquals("[播放列表, 所有音乐, 我的最爱, 我的下载(0个下载任务), 我的铃声]", labels(MusicBrowser.playlists));
        press(DOWN);
        press(FIRE);
        eventually("[所有音乐]", () -> MusicBrowser.currentPanel == MusicBrowser.songPanel ? labels(MusicBrowser.songPanel) : "");
        press(RIGHT_SOFT);
        eventually("overview", () -> MusicBrowser.currentPanel == MusicBrowser.playlists ? "overview" : "songs");
        press(RIGHT_SOFT);
        waitForScreen(AppConfig.playerScreen, 2000);
        press(LEFT);
        press(LEFT);
        waitForScreen(AppConfig.libraryScreen, 2000);
    }

    @Test
    public void b_quickThenFullScanKeptAcrossRestart() {
        scan(0, "1首");
        assertEquals("[所有音乐, 晴天]", labels(MusicBrowser.songPanel));
        assertEquals("周杰伦", MusicBrowser.currentPlaylist.tracks[0].artist);
        assertEquals("叶惠美", MusicBrowser.currentPlaylist.tracks[0].album);
        press(RIGHT_SOFT);
        scan(1, "2首");
        assertEquals(3, MusicBrowser.songPanel.items.size());
        assertTrue(labels(MusicBrowser.songPanel).contains("Beta"));
        CacheManager.closeListFile();
        CacheManager.songs = new Vector();
        CacheManager.allMusic.tracks = new TrackInfo[0];
        CacheManager.loadSongs();
        assertEquals("2首", row(MusicBrowser.playlists, 1).subtitle);
        assertTrue(CacheManager.allMusic.indexOf(song("Beta")) >= 0);
        press(RIGHT_SOFT);
    }

    /** Runs the overview menu's 扫描歌曲 → 快速扫描 (0) or 完整扫描 (1) and opens 所有音乐. */
    private void scan(int which, final String count) {
        press(LEFT_SOFT);
        for (int i = 0; i < 3; i++) {
            press(RIGHT);
        }
        press(FIRE);
        if (which == 1) {
            press(RIGHT);
        }
        press(FIRE);
        waitUntil("the scan has run", new Condition() {
            public boolean holds() {
                return row(MusicBrowser.playlists, 1).subtitle.equals(count);
            }
        }, 5000);
        openRow(1);
    }

    @Test
    public void c_createRenameDeleteListWithNameMistakes() throws Exception {
        press(LEFT_SOFT);
        press(RIGHT);
        press(FIRE);
        TextBox box = (TextBox) waitForTextBox();
        box.setString(" ");
        command(box, Command.OK);
        waitToast("列表名不能为空");
        assertEquals(5, MusicBrowser.playlists.items.size());
        press(LEFT_SOFT);
        press(RIGHT);
        press(FIRE);
        box = (TextBox) waitForTextBox();
        box.setString("跑步");
        command(box, Command.OK);
        waitUntil("the new list's row", rows(6), 2000);
        assertEquals("跑步", row(MusicBrowser.playlists, 5).label);
        assertEquals("0首", row(MusicBrowser.playlists, 5).subtitle);
        press(LEFT_SOFT);
        press(RIGHT);
        press(FIRE);
        box = (TextBox) waitForTextBox();
        box.setString("跑步");
        command(box, Command.OK);
        waitToast("自定义列表已存在");
        assertEquals(6, MusicBrowser.playlists.items.size());

        selectRow(5);
        longPress(MusicBrowser.playlists);
        eventually("[新建列表, 清空列表, 删除列表, 重命名]", () -> menuLabels());
        press(UP);
        press(FIRE);
        box = (TextBox) waitForTextBox();
        assertEquals("跑步", box.getString());
        box.setString("晨跑");
        command(box, Command.OK);
        waitUntil("the renamed row", new Condition() {
            public boolean holds() {
                return row(MusicBrowser.playlists, 5).label.equals("晨跑");
            }
        }, 2000);
        longPress(MusicBrowser.playlists);
        press(DOWN);
        press(DOWN);
        press(FIRE);
        waitUntil("the delete question", dialog(), 2000);
        press(FIRE);
        waitUntil("the row gone", rows(5), 2000);
        waitToast("列表:晨跑 已删除");
        assertEquals(0, CacheManager.userLists.length);
    }

    @Test
    public void d_addToListFavouriteAndRemove() throws Exception {
        press(LEFT_SOFT);
        press(RIGHT);
        press(FIRE);
        TextBox box = (TextBox) waitForTextBox();
        box.setString("散步");
        command(box, Command.OK);
        waitUntil("the new list's row", rows(6), 2000);
        openRow(1);
        selectSong("晴天");
        songMenu(0);
        eventually("[播放列表, 散步]", () -> menuLabels());
        press(DOWN);
        press(FIRE);
        waitToast("已添加到散步");
        songMenu(0);
        press(FIRE);
        waitToast("已添加到播放列表");
        songMenu(1);
        waitToast("已添加到我的最爱");
        eventually("1首 1首 1首", () -> row(MusicBrowser.playlists, 0).subtitle + " " + row(MusicBrowser.playlists, 2).subtitle
                + " " + row(MusicBrowser.playlists, 5).subtitle);
        press(RIGHT_SOFT);
        openRow(5);
        assertEquals("[散步, 晴天]", labels(MusicBrowser.songPanel));
        selectSong("晴天");
        songMenu(2);
        waitToast("已移出散步");
        eventually("[散步] 0首", () -> labels(MusicBrowser.songPanel) + " " + row(MusicBrowser.playlists, 5).subtitle);
        assertEquals(2, CacheManager.allMusic.tracks.length);
        press(RIGHT_SOFT);
    }

    @Test
    public void e_clearFromOverviewAndFromSongList() {
        selectRow(2);
        longPress(MusicBrowser.playlists);
        press(DOWN);
        press(FIRE);
        waitUntil("the clear question", dialog(), 2000);
        press(FIRE);
        waitToast("我的最爱 已清空");
        eventually("2首 0首", () -> row(MusicBrowser.playlists, 1).subtitle + " " + row(MusicBrowser.playlists, 2).subtitle);

        openRow(0);
        songMenu(2);
        waitUntil("the clear question", dialog(), 2000);
        press(FIRE);
        waitToast("播放列表 已清空");
        eventually("[播放列表]", () -> labels(MusicBrowser.songPanel));
        songMenu(2);
        waitToast("列表已清空");
        assertEquals("2首", row(MusicBrowser.playlists, 1).subtitle);
        press(RIGHT_SOFT);
    }

    @Test
    public void f_editSongInfo() throws Exception {
        openRow(1);
        selectSong("Beta");
        songMenu(3);
        SongInfoForm form = (SongInfoForm) waitForCurrent(SongInfoForm.class);
        assertEquals("Beta", form.songNameField.getString());
        form.songNameField.setString("Beta Blues");
        form.artistField.setString("Ann");
        form.albumField.setString("Sea");
        command(form, Command.OK);
        eventually("Beta Blues/Ann", () -> row(MusicBrowser.songPanel, MusicBrowser.songPanel.selected).label + "/"
                + row(MusicBrowser.songPanel, MusicBrowser.songPanel.selected).subtitle);
        assertEquals("Sea", song("Beta Blues").album);
        assertTrue(new String(Files.readAllBytes(new File(CARD, "music.list").toPath()), "UTF-8").contains("Beta Blues"));
        press(RIGHT_SOFT);
    }

    @Test
    public void g_cardGoesAndComes() {
        AppConfig.dispatcher.rootChanged(1, "c/");
        waitToast("储存卡已被移出");
        AppConfig.dispatcher.rootChanged(0, "c/");
        waitToast("储存卡插入");
        assertEquals("file:///c/", AppConfig.scanPaths[0]);
    }

    // ---- helpers ----

    private static void selectRow(int index) {
        select(MusicBrowser.playlists, () -> MusicBrowser.playlists.selected == index);
    }

    /** Presses down, one row at a time, until the selection is where it should be. */
    private static void select(ScrollPanel panel, Condition there) {
        for (int i = 0; i < 12 && !there.holds(); i++) {
            int before = panel.selected;
            press(DOWN);
            waitUntil("the selection moves", () -> panel.selected != before, 2000);
        }
    }

    private static void openRow(int index) {
        selectRow(index);
        press(FIRE);
        waitUntil("the song list", () -> MusicBrowser.currentPanel == MusicBrowser.songPanel, 2000);
    }

    static void eventually(String expected, java.util.function.Supplier<String> actual) {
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
        return null;
    }

    /** Moves the song panel's selection down to the song's row. */
    private static void selectSong(String title) {
        select(MusicBrowser.songPanel, () -> row(MusicBrowser.songPanel, MusicBrowser.songPanel.selected).label.equals(title));
    }

    /** Opens the song panel's menu and runs its item at the index. */
    private static void songMenu(int index) {
        press(LEFT_SOFT);
        for (int i = 0; i <= index; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    private static void longPress(ScrollPanel panel) {
        int y = Images2.ttImage.getHeight() + 3 + panel.getSelectedBottom() - 12;
        display().pointerPressed(20, y);
        waitUntil("the long-press menu", new Condition() {
            public boolean holds() {
                return AppConfig.libraryScreen.popupMenu.visible;
            }
        }, 5000);
        display().pointerReleased(20, y);
        pause(150);
    }

    private static String menuLabels() {
        MenuItem[] items = AppConfig.libraryScreen.popupMenu.items;
        StringBuffer b = new StringBuffer("[");
        for (int i = 0; i < items.length; i++) {
            b.append(i > 0 ? ", " : "").append(items[i].label);
        }
        return b.append("]").toString();
    }

    static ListItem2 row(ScrollPanel panel, int index) {
        return (ListItem2) panel.items.elementAt(index);
    }

    static String labels(ScrollPanel panel) {
        StringBuffer b = new StringBuffer("[");
        for (int i = 0; i < panel.items.size(); i++) {
            b.append(i > 0 ? ", " : "").append(row(panel, i).label);
        }
        return b.append("]").toString();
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
        return waitForCurrent(TextBox.class);
    }

    static Displayable waitForCurrent(final Class type) {
        waitUntil(type.getName() + " is shown", new Condition() {
            public boolean holds() {
                return type.isInstance(display().getCurrent());
            }
        }, 2000);
        return display().getCurrent();
    }

    /** Gives the shown form or text box the command of the type (Command.OK, Command.BACK). */
    static void command(Displayable screen, int type) throws Exception {
        Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        Vector commands = (Vector) m.invoke(screen);
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getCommandType() == type) {
                display().commandAction(c, screen);
                waitUntil("back on the canvas", new Condition() {
                    public boolean holds() {
                        return display().getCurrent() == AppConfig.mainCanvas;
                    }
                }, 2000);
                pause(150);
                return;
            }
        }
        throw new AssertionError("no command of type " + type);
    }

    /** Waits until a toast shows a text that contains the part. */
    static void waitToast(final String part) {
        waitUntil("a toast with " + part, new Condition() {
            public boolean holds() {
                return toasts().indexOf(part) >= 0;
            }
        }, 3000);
    }

    static String toasts() {
        try {
            Field f = Toast.class.getDeclaredField("messages");
            f.setAccessible(true);
            Vector v = (Vector) f.get(null);
            StringBuffer b = new StringBuffer();
            for (int i = 0; i < v.size(); i++) {
                String[] lines = (String[]) v.elementAt(i).getClass().getField("lines").get(v.elementAt(i));
                for (int j = 0; j < lines.length; j++) {
                    b.append(lines[j]);
                }
                b.append('\n');
            }
            return b.toString();
        } catch (Exception e) {
            return "";
        }
    }

    static void write(String name, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(new File(CARD, name));
        out.write(data);
        out.close();
    }

    static void deleteAll(File f) {
        File[] files = f.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            deleteAll(files[i]);
        }
        f.delete();
    }

    static byte[] silent() {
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
            byte[] text = texts[i].getBytes("UTF-16");
            frames.write(ids[i].getBytes("ISO-8859-1"));
            int size = text.length + 1;
            frames.write(new byte[] { 0, 0, (byte) (size >> 8), (byte) size, 0, 0, 1 });
            frames.write(text);
        }
        frames.write(new byte[20]);
        int n = frames.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] { 'I', 'D', '3', 3, 0, 0, 0, 0, (byte) (n >> 7), (byte) (n & 0x7F) });
        frames.writeTo(out);
        out.write(silent());
        return out.toByteArray();
    }
}
