package unnamed;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Paths and views shared by the About/help, update-notice and report tests. */
abstract class AboutSteps extends AppHarness {
    /** The addresses the program asked the phone to open (platformRequest), in order. */
    static final Vector<String> opened = new Vector<String>();

    static void startWith(String jadLines) {
        Message.addListener((level, title, text, e) -> {
            if (text != null && text.startsWith("MIDlet requests that the device handle the following URL: ")) {
                opened.add(text.substring(58));
            }
        });
        startProgram(jadLines);
    }

    static Object field(Object owner, String name) {
        try {
            Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner instanceof Class ? null : owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the player's grid menu and takes the cells with these labels (a submenu's after its parent). */
    static void playerMenu(String... labels) {
        press(LEFT_SOFT);
        Object menu = field(AppConfig.playerScreen, "menu");
        for (String label : labels) {
            MenuItem[] items = (MenuItem[]) field(menu, "items");
            int at = 0;
            while (!items[at].label.equals(label)) {
                at++;
            }
            for (int i = 0; i < 8 && ((Integer) field(menu, "focused")).intValue() < at; i++) {
                press(RIGHT);
            }
            press(FIRE);
        }
    }

    /** The open message box: its text, then its two soft-key labels. */
    static String dialog() {
        StringBuilder text = new StringBuilder();
        for (String line : (String[]) field(AlertDialog.class, "lines")) {
            text.append(line);
        }
        return text + "|" + field(AlertDialog.class, "leftText") + "|" + field(AlertDialog.class, "rightText");
    }

    static void waitDialog(final String shown) {
        waitUntil("the message " + shown, () -> AlertDialog.visible && dialog().equals(shown), 10000);
    }

    static boolean midletRuns() {
        return MIDletBridge.getCurrentMIDlet() instanceof MusicMidlet;
    }

    static String reportLike(String part) {
        List<String> all = musicservice.MusicService.reports();
        for (String r : all) {
            if (r.indexOf(part) >= 0) {
                return r;
            }
        }
        return null;
    }

    static XmlNode reply(String xml) {
        return XmlCodec.decode(xml.getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }
}
