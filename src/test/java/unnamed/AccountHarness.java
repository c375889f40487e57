package unnamed;

import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/** Key and form helpers for the account tests: text boxes and forms are filled and confirmed with OK. */
abstract class AccountHarness extends AppHarness {
    /** Fires the OK command of the shown text box or form, as the user's OK key does. */
    static void ok(Displayable d) {
        fireCommand(d, Command.OK);
        pause(150);
    }

    /** Fire opens the field's text box; the text is typed and confirmed. */
    static void typeInField(String text) {
        press(FIRE);
        TextBox box = (TextBox) waitForCurrent(TextBox.class, 3000);
        box.setString(text);
        ok(box);
        waitForCanvas(3000);
    }

    /** On the register page: e-mail, password and nickname typed, then the registration confirmed. */
    static void register(String email, String password, String nick) {
        typeInField(email);
        press(DOWN);
        typeInField(password);
        press(DOWN);
        typeInField(nick);
        confirmRegistration();
    }

    /** Opens the active screen's menu and takes the item at each index in turn (submenus). */
    static void menu(int... path) {
        for (int tries = 0; !menuOpen(); tries++) {
            assertTrue("the menu opens", tries < 5);
            waitNotBusy(10000);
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
    static void registerFromPlayer(String email, String password, String nick) {
        menu(4);
        loginPage();
        menu(1);
        register(email, password, nick);
        waitForScreen(AppConfig.playerScreen, 5000);
    }

    /** From the player: the account information, once its profile thread has ended. */
    static void accountInfo() {
        menu(4);
        waitForScreen(AppConfig.accountScreen, 5000);
        waitUntil("the profile fetched", () -> !BaseScreen.busy && !Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t instanceof AccountSyncThread && t.isAlive()), 10000);
    }

    /** The login screen on its login page (mode 0), which its openers set after showing it. */
    static void loginPage() {
        waitForScreen(AppConfig.loginScreen, 5000);
        waitUntil("the login page", () -> AppConfig.loginScreen.page == 0, 3000);
        waitNotBusy(10000);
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
}
