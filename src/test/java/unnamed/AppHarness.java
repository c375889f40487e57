package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import musicservice.MusicService;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.DisplayRepaintListener;
import org.microemu.device.DeviceFactory;

/**
 * Starts the program from its MIDlet in MicroEmulator (headless, in this JVM) on the 240x320 screen
 * its layout is made for, and drives it with keys as a user would. Surefire gives each test class a
 * JVM of its own, so each class starts the program once.
 */
public abstract class AppHarness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** The stand-in's port: music.jad's, or the music.port property, so that runs can go side by side. */
    protected static final int PORT = Integer.getInteger("music.port", 18090).intValue();

    /** The JAD the program starts with: music.jad pointed at the stand-in. */
    private static final String JAD = System.getProperty("music.jad", "target/music.jad");

    /** Where MicroEmulator keeps the phone's card roots (c/, e/). */
    protected static final String FILESYSTEM = System.getProperty("user.home") + "/.microemulator/filesystem/";

    /** Starts the stand-in music service (once per JVM, on an empty state), then the program with music.jad pointed at it. */
    protected static void startProgram() {
        startProgram("");
    }

    /** As startProgram(), with JAD lines ("Key: value", one a line) that replace or add to music.jad's. */
    protected static void startProgram(String extraJadLines) {
        startProgram(extraJadLines, "memory");
    }

    /** As startProgram(lines), the phone's record store in memory or in files ("file": under user.home, for a start again). */
    protected static void startProgram(String extraJadLines, String rms) {
        try {
            String text = new String(Files.readAllBytes(Paths.get("music.jad")), "UTF-8");
            for (String line : extraJadLines.split("\n")) {
                if (line.indexOf(':') > 0) {
                    text = text.replaceAll("(?m)^" + line.substring(0, line.indexOf(':')) + ":.*\n?", "") + line + "\n";
                }
            }
            Files.write(Paths.get(JAD), text.replaceAll("Music-Host: .*", "Music-Host: 127.0.0.1:" + PORT).getBytes("UTF-8"));
            new File(System.getProperty("music.state")).delete();
            MusicService.startOnce(PORT);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        launch(rms);
    }

    /** Starts the program from its MIDlet, again after an exit too. */
    protected static void launch(String rms) {
        Headless.main(new String[] { "--rms", rms, "--appclassloader", "system", "--resizableDevice", "240", "320",
                "--propertiesjad", JAD, "unnamed.MusicMidlet" });
        waitUntil("the screens exist", new Condition() {
            public boolean holds() {
                return AppConfig.screens != null;
            }
        }, 20000);
    }

    protected static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * How many pixels near the colour (0xRRGGBB; no channel 64 off, as text is drawn smoothed) the
     * next whole frame leaves in the screen's rectangle.
     */
    protected static int pixelsOf(int color, int x, int y, int width, int height) {
        final int[][] shot = new int[1][];
        DisplayComponent component = ((EmulatorContext) field(DeviceFactory.getDevice().getDeviceDisplay(), "context")).getDisplayComponent();
        DisplayRepaintListener listener = image -> {
            int[] rgb = new int[width * height];
            image.getRGB(rgb, 0, width, x, y, width, height);
            shot[0] = shot[0] == null ? rgb : shot[0];
        };
        component.addDisplayRepaintListener(listener);
        waitUntil("a frame drawn", () -> shot[0] != null, 2000);
        component.removeDisplayRepaintListener(listener);
        int n = 0;
        for (int pixel : shot[0]) {
            int off = 0;
            for (int shift = 0; shift < 24; shift += 8) {
                off = Math.max(off, Math.abs((pixel >> shift & 255) - (color >> shift & 255)));
            }
            n += off < 64 ? 1 : 0;
        }
        return n;
    }

    /** Presses and releases a key on the phone. */
    protected static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        pause(150);
    }

    protected static BaseScreen activeScreen() {
        for (int i = 0; i < AppConfig.screens.length; i++) {
            if (AppConfig.screens[i].active) {
                return AppConfig.screens[i];
            }
        }
        return null;
    }

    protected static void waitForScreen(final BaseScreen screen, long millis) {
        waitUntil(screen.getClass().getName() + " is shown", new Condition() {
            public boolean holds() {
                return activeScreen() == screen;
            }
        }, millis);
    }

    protected interface Condition {
        boolean holds();
    }

    /**
     * Waits for a condition; the time given is what the program takes on an idle machine, and a
     * loaded machine gets three times as long before the wait fails.
     */
    protected static void waitUntil(String what, Condition condition, long millis) {
        long end = System.currentTimeMillis() + 3 * millis;
        while (!condition.holds()) {
            assertTrue("timed out waiting until " + what, System.currentTimeMillis() < end);
            pause(50);
        }
    }

    protected static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    protected static boolean midletRuns() {
        return MIDletBridge.getCurrentMIDlet() instanceof MusicMidlet;
    }

    /** Deletes the files of a card root ("c", "e") whose names match the pattern. */
    protected static void deleteFiles(String root, String namePattern) {
        File[] files = new File(FILESYSTEM + root).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().matches(namePattern)) {
                files[i].delete();
            }
        }
    }

    /** A field's value, private ones too: the owner is the object, or the class for a static field. */
    protected static Object field(Object owner, String name) {
        try {
            return declaredField(owner, name).get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Sets a field, private ones too: the owner is the object, or the class for a static field. */
    protected static void setField(Object owner, String name, Object value) {
        try {
            declaredField(owner, name).set(owner instanceof Class ? null : owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field declaredField(Object owner, String name) throws NoSuchFieldException {
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The text of the toast shown, its lines joined; "" while none is. */
    protected static String toast() {
        Vector v = (Vector) field(Toast.class, "messages");
        StringBuilder text = new StringBuilder();
        synchronized (v) {
            if (!v.isEmpty()) {
                for (String line : ((ToastEntry) v.elementAt(0)).lines) {
                    text.append(line);
                }
            }
        }
        return text.toString();
    }

    /** Waits until the toast shown contains the part. */
    protected static void waitToast(final String part, long millis) {
        waitUntil("the toast " + part, () -> toast().indexOf(part) >= 0, millis);
    }

    /** Waits until the toast shown reads exactly the text. */
    protected static void waitToastExactly(final String text, long millis) {
        waitUntil("the toast " + text, () -> toast().equals(text), millis);
    }

    /** The message box's text, its lines joined. */
    protected static String dialogText() {
        return String.join("", (String[]) field(AlertDialog.class, "lines"));
    }

    /** Waits for the question's message box and answers it with fire. */
    protected static void answerQuestion() {
        waitUntil("the question", () -> AlertDialog.visible, 3000);
        press(FIRE);
    }

    /** Waits until the busy overlay is gone. */
    protected static void waitNotBusy(long millis) {
        waitUntil("not busy", () -> !BaseScreen.busy, millis);
    }

    /** The form, text box or canvas on the phone's display. */
    protected static Displayable current() {
        return display().getCurrent();
    }

    /** Waits until a form or text box of the type is shown, and gives it. */
    protected static Displayable waitForCurrent(final Class<?> type, long millis) {
        waitUntil(type.getName() + " is shown", () -> type.isInstance(current()), millis);
        return current();
    }

    protected static void waitForCanvas(long millis) {
        waitUntil("back on the canvas", () -> current() == AppConfig.mainCanvas, millis);
    }

    /** Gives the form or text box its command of the type (Command.OK, Command.BACK), as the phone's key does. */
    protected static void fireCommand(Displayable screen, int type) {
        Vector commands;
        try {
            Method m = Displayable.class.getDeclaredMethod("getCommands");
            m.setAccessible(true);
            commands = (Vector) m.invoke(screen);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        for (int i = 0; i < commands.size(); i++) {
            Command c = (Command) commands.elementAt(i);
            if (c.getCommandType() == type) {
                display().commandAction(c, screen);
                return;
            }
        }
        throw new AssertionError("no command of type " + type);
    }

    /** Opens the active screen's grid menu (left soft key) and takes its cell at the index. */
    protected static void menuCell(int index) {
        press(LEFT_SOFT);
        for (int i = 0; i <= index; i++) {
            press(RIGHT);
        }
        press(FIRE);
    }

    /** The index of the menu item with this label, or -1. */
    protected static int indexOf(MenuItem[] items, String label) {
        for (int i = 0; i < items.length; i++) {
            if (items[i].label.equals(label)) {
                return i;
            }
        }
        return -1;
    }

    /** The menu items' labels joined with the separator; "" for no items. */
    protected static String labels(MenuItem[] items, String separator) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; items != null && i < items.length; i++) {
            b.append(i > 0 ? separator : "").append(items[i].label);
        }
        return b.toString();
    }

    protected static ListItemBase row(ScrollPanel panel, int index) {
        return (ListItemBase) panel.items.elementAt(index);
    }

    /** The list's row labels joined with the separator. */
    protected static String labels(ScrollPanel panel, String separator) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < panel.items.size(); i++) {
            b.append(i > 0 ? separator : "").append(row(panel, i).label);
        }
        return b.toString();
    }

    /** From the player, two tabs leftward (lyrics, library) to the library tab. */
    protected static void leftToLibrary() {
        press(LEFT);
        press(LEFT);
        waitForScreen(AppConfig.libraryScreen, 2000);
    }

    /** The register page's OK (right soft key), then the welcome message closed with fire. */
    protected static void confirmRegistration() {
        press(RIGHT_SOFT);
        waitUntil("the welcome", () -> AlertDialog.visible, 5000);
        press(FIRE);
    }

    /** Fire on the online list's selected song, then its menu's fourth item, 下载完整歌曲. */
    protected static void downloadSelectedSong() {
        press(FIRE);
        waitUntil("the song menu", () -> AppConfig.onlineScreen.popupMenu.visible, 5000);
        for (int k = 0; k < 3; k++) {
            press(DOWN);
        }
        press(FIRE);
    }

    /** Whether the download manager has a pending or finished task of this name. */
    protected static boolean hasDownloadTask(String name) {
        DownloadManager dm = AppConfig.downloadManager;
        DownloadTaskInfo[][] lists = { dm.pendingTasks, dm.finishedTasks };
        for (int l = 0; l < lists.length; l++) {
            for (int i = 0; lists[l] != null && i < lists[l].length; i++) {
                if (lists[l][i] != null && name.equals(lists[l][i].name)) {
                    return true;
                }
            }
        }
        return false;
    }
}
