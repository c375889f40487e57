package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import musicservice.MusicService;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the program from its MIDlet in MicroEmulator (headless, in this JVM) and drives it with
 * keys as a user would. Surefire gives each test class a JVM of its own, so each class starts the
 * program once.
 */
public abstract class AppHarness {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** The stand-in's port: music.jad's, or the music.port property, so that runs can go side by side. */
    protected static final int PORT = Integer.getInteger("music.port", 18090).intValue();

    /** Starts the stand-in music service (once per JVM), then the program with music.jad pointed at it. */
    protected static void startProgram() {
        startProgram("");
    }

    /** As startProgram(), with JAD lines ("Key: value", one a line) that replace or add to music.jad's. */
    protected static void startProgram(String extraJadLines) {
        String jad = System.getProperty("music.jad", "target/music.jad");
        try {
            String text = new String(Files.readAllBytes(Paths.get("music.jad")), "UTF-8");
            for (String line : extraJadLines.split("\n")) {
                if (line.indexOf(':') > 0) {
                    text = text.replaceAll("(?m)^" + line.substring(0, line.indexOf(':')) + ":.*\n?", "") + line + "\n";
                }
            }
            Files.write(Paths.get(jad), text.replaceAll("Music-Host: .*", "Music-Host: 127.0.0.1:" + PORT).getBytes("UTF-8"));
            MusicService.startOnce(PORT);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "--propertiesjad", jad,
                "unnamed.MusicMidlet" });
        waitUntil("the screens exist", new Condition() {
            public boolean holds() {
                return AppConfig.widgets != null;
            }
        }, 20000);
    }

    protected static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** Presses and releases a key on the phone. */
    protected static void press(int key) {
        display().keyPressed(key);
        display().keyReleased(key);
        pause(150);
    }

    protected static Flags activeScreen() {
        for (int i = 0; i < AppConfig.widgets.length; i++) {
            if (AppConfig.widgets[i].active) {
                return AppConfig.widgets[i];
            }
        }
        return null;
    }

    protected static void waitForScreen(final Flags screen, long millis) {
        waitUntil(screen.getClass().getName() + " is shown", new Condition() {
            public boolean holds() {
                return activeScreen() == screen;
            }
        }, millis);
    }

    protected interface Condition {
        boolean holds();
    }

    protected static void waitUntil(String what, Condition condition, long millis) {
        long end = System.currentTimeMillis() + millis;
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
}
