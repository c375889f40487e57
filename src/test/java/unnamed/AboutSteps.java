package unnamed;

import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Vector;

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

    /** Opens the player's grid menu and takes the cells with these labels (a submenu's after its parent). */
    static void playerMenu(String... labels) {
        press(LEFT_SOFT);
        Object menu = field(AppConfig.playerScreen, "menu");
        for (String label : labels) {
            int at = indexOf((MenuItem[]) field(menu, "items"), label);
            assertTrue(label + " offered", at >= 0);
            for (int i = 0; i < 8 && ((Integer) field(menu, "focused")).intValue() < at; i++) {
                press(RIGHT);
            }
            press(FIRE);
        }
    }

    /** The open message box: its text, then its two soft-key labels. */
    static String dialog() {
        return dialogText() + "|" + field(AlertDialog.class, "leftText") + "|" + field(AlertDialog.class, "rightText");
    }

    static void waitDialog(final String shown) {
        waitUntil("the message " + shown, () -> AlertDialog.visible && dialog().equals(shown), 10000);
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
