package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/** Key and form helpers for the account tests: text boxes and forms are filled and confirmed with OK. */
abstract class AccountHarness extends AppHarness {
    static Displayable current() {
        return Display.getDisplay(AppConfig.mainCanvas.midlet).getCurrent();
    }

    /** Fires the OK command of the shown text box or form, as the user's OK key does. */
    static void ok(Displayable d) throws Exception {
        Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        listener.setAccessible(true);
        commands.setAccessible(true);
        Vector all = (Vector) commands.invoke(d);
        for (int i = 0; i < all.size(); i++) {
            Command c = (Command) all.elementAt(i);
            if (c.getCommandType() == Command.OK) {
                ((CommandListener) listener.invoke(d)).commandAction(c, d);
                pause(150);
                return;
            }
        }
        throw new AssertionError("no OK command");
    }

    /** Fire opens the field's text box; the text is typed and confirmed. */
    static void typeInField(String text) throws Exception {
        press(FIRE);
        waitUntil("a text box", () -> current() instanceof TextBox, 3000);
        TextBox box = (TextBox) current();
        box.setString(text);
        ok(box);
        waitUntil("the canvas again", () -> current() == AppConfig.mainCanvas, 3000);
    }

    /** Opens the active screen's menu and takes the item at each index in turn (submenus). */
    static void menu(int... path) {
        for (int tries = 0; !menuOpen(); tries++) {
            assertTrue("the menu opens", tries < 5);
            waitIdle();
            press(LEFT_SOFT);
            long end = System.currentTimeMillis() + 1000;
            while (!menuOpen() && System.currentTimeMillis() < end) {
                pause(50);
            }
        }
        for (int k = 0; k < path.length; k++) {
            for (int i = k == 0 ? -1 : 0; i < path[k]; i++) {
                press(RIGHT);
            }
            press(FIRE);
        }
    }

    /** From the player: account info, whose login screen opens while nobody is logged in; then register. */
    static void registerFromPlayer(String email, String password, String nick) throws Exception {
        menu(4);
        loginPage();
        menu(1);
        typeInField(email);
        press(DOWN);
        typeInField(password);
        press(DOWN);
        typeInField(nick);
        press(RIGHT_SOFT);
        waitUntil("the welcome", () -> AlertDialog.visible, 5000);
        press(FIRE);
        waitForScreen(AppConfig.playerScreen, 5000);
    }

    /** From the player: the account information, once its profile thread has ended. */
    static void accountInfo() {
        menu(4);
        waitForScreen(AppConfig.accountScreen, 5000);
        waitUntil("the profile fetched", () -> !Flags.busy && !Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t instanceof AccountSyncThread && t.isAlive()), 10000);
    }

    /** The login screen on its login page (mode 0), which its openers set after showing it. */
    static void loginPage() {
        waitForScreen(AppConfig.loginScreen, 5000);
        waitUntil("the login page", () -> AppConfig.loginScreen.screen == 0, 3000);
        waitIdle();
    }

    static boolean menuOpen() {
        try {
            Field[] fields = activeScreen().getClass().getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                if (fields[i].getType() == PopupMenu.class) {
                    fields[i].setAccessible(true);
                    PopupMenu m = (PopupMenu) fields[i].get(activeScreen());
                    if (m != null && m.visible) {
                        return true;
                    }
                }
            }
            return false;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitIdle() {
        waitUntil("not busy", () -> !Flags.busy, 10000);
    }

    static String toast() {
        try {
            Field f = Toast.class.getDeclaredField("messages");
            f.setAccessible(true);
            Vector v = (Vector) f.get(null);
            if (v.isEmpty()) {
                return "";
            }
            StringBuffer sb = new StringBuffer();
            String[] lines = ((ToastEntry) v.elementAt(0)).lines;
            for (int i = 0; i < lines.length; i++) {
                sb.append(lines[i]);
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static void waitToast(String text) {
        waitUntil("the toast " + text, () -> toast().equals(text), 8000);
    }
}
