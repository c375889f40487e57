/*
 * Walks the login screen's jobs in name order on one running program. These are the guest account
 * pre-registered at first start, leaving the login screen, registering, logging in, the
 * suggestions for a taken name, switching accounts, finding a password, auto-login from saved
 * settings, and the exit question. Each test reaches the login screen by menu indexes from the
 * player or the account screen and then waits in loginPage. firstUid, taken at registration, ties
 * the later logins to the same user. The last test calls the registration field callbacks directly
 * and checks each field's hint and touched flag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The login screen's jobs from the program's start: pre-registration, register, log in, switch, find password. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountLoginJobsTest extends AccountHarness {
    static String firstUid;

    @BeforeClass
    public static void start() {
        startProgram();
    }

    @Test
    public void a_preRegistrationAtFirstStartDrawsTheLoginScreen() {
        waitForScreen(AppConfig.playerScreen, 20000);
        // Pre-registration gives the guest a user id and a session before anyone registers.
        assertTrue(AppConfig.userId.length() > 0 && AppConfig.sessionId.length() > 0);
        assertNull(SplashScreen.logo);
        // Rendering the login screen directly checks that it draws in this guest state.
        AppConfig.loginScreen.render();
    }

    @Test
    public void ab_aGuestLeavesTheLoginScreenWithBack() {
        menu(4);
        loginPage();
        menu(0);
        waitForScreen(AppConfig.playerScreen, 3000);
    }

    @Test
    public void b_registerWithAMalformedEmailFirst() throws Exception {
        menu(4);
        loginPage();
        // Login-menu item 1 switches to the register page, which is page 1.
        menu(1);
        assertEquals(1, AppConfig.loginScreen.page);
        // The malformed address sets the e-mail hint as soon as its text box closes; register then
        // retypes the same field, because the focus has not moved.
        typeInField("tom@mail");
        assertEquals("邮箱格式不正确", AppConfig.loginScreen.emailHint);
        register("tom@mail.example", "abc123", "Tom");
        waitForScreen(AppConfig.playerScreen, 5000);
        assertTrue(AppConfig.loggedIn);
        assertEquals("tom@mail.example", AppConfig.account);
        firstUid = AppConfig.userId;
    }

    @Test
    public void c_logInAfterAShortName() throws Exception {
        accountInfo();
        menu(1);
        loginPage();
        typeInField("tom");
        // The right soft key tries the login; an account shorter than 4 characters is refused with
        // a toast before any request is made.
        press(RIGHT_SOFT);
        waitToastExactly("帐号不能少于4位", 8000);
        typeInField("tom@mail.example");
        // The session id is saved so that a new login shows as a changed session with an unchanged
        // user id.
        String sid = AppConfig.sessionId;
        press(RIGHT_SOFT);
        waitForScreen(AppConfig.playerScreen, 5000);
        assertNotEquals(sid, AppConfig.sessionId);
        assertEquals(firstUid, AppConfig.userId);
    }

    @Test
    public void d_aTakenNameOffersSuggestions() throws Exception {
        accountInfo();
        menu(1);
        loginPage();
        menu(1);
        // The register page opens holding the logged-in account's e-mail, which the service
        // already has.
        assertEquals("tom@mail.example", LoginScreen.registerEmail);
        press(RIGHT_SOFT);
        waitUntil("the suggestions", () -> SelectDialog.visible, 5000);
        assertEquals("帐号已存在", toast());
        // The tap point is the screen height less 10 pixels less the bar image's height, meant to
        // land below the last suggestion so that no pick is made.
        int below = Assets.screenHeight - 10 - Assets.barImage.getHeight();
        display().pointerPressed(120, below);
        display().pointerReleased(120, below);
        pause(300);
        assertTrue("a tap below the last suggestion picks none", SelectDialog.visible);
        press(DOWN);
        press(FIRE);
        waitUntil("the pick", () -> LoginScreen.registerEmail.equals("tom2@mail.example"), 3000);
        waitNotBusy(10000);
        confirmRegistration();
        waitForScreen(AppConfig.playerScreen, 5000);
        assertEquals("tom2@mail.example", AppConfig.account);
        assertNotEquals(firstUid, AppConfig.userId);
    }

    @Test
    public void e_switchBackToTheFirstAccountAfterAWrongPassword() throws Exception {
        accountInfo();
        menu(1);
        loginPage();
        assertEquals("tom2@mail.example", LoginScreen.account);
        typeInField("tom@mail.example");
        press(DOWN);
        // The wrong password comes first; the correct one is then typed into the same field, which
        // still has the focus.
        typeInField("wrong1");
        press(RIGHT_SOFT);
        waitToastExactly("密码错误", 8000);
        typeInField("abc123");
        press(RIGHT_SOFT);
        waitForScreen(AppConfig.playerScreen, 5000);
        assertEquals(firstUid, AppConfig.userId);
        assertEquals("tom@mail.example", AppConfig.account);
    }

    @Test
    public void f_findPasswordByEmailThenByPhoneThenBack() throws Exception {
        accountInfo();
        menu(1);
        loginPage();
        // Item 2 opens a submenu; its item 1 finds the password by e-mail and item 0 by phone, and
        // both lead to page 4.
        menu(2, 1);
        waitUntil("the find-password page", () -> AppConfig.loginScreen.page == 4, 3000);
        typeInField("tom");
        press(LEFT_SOFT);
        waitToastExactly("非邮箱帐号，不能找回密码。", 8000);
        typeInField("tom@mail.example");
        press(LEFT_SOFT);
        waitToastExactly("新密码已发送到邮箱 tom@mail.example", 8000);
        assertEquals(0, AppConfig.loginScreen.page);
        menu(2, 0);
        waitUntil("the find-password page", () -> AppConfig.loginScreen.page == 4, 3000);
        press(LEFT_SOFT);
        waitToastExactly("帐号未绑定手机", 8000);
        waitNotBusy(10000);
        // Item 0 goes back, and because the login screen was opened from the account screen, it
        // returns there.
        menu(0);
        waitForScreen(AppConfig.accountScreen, 5000);
    }

    @Test
    public void g_autoLoginAtALaterStart() {
        waitNotBusy(10000);
        String sid = AppConfig.sessionId;
        // The in-memory account is cleared so that loadConfig has to bring it back from the stored
        // settings.
        AppConfig.userId = AppConfig.account = AppConfig.userPassword = "";
        AppConfig.autoLogin = AppConfig.loggedIn = false;
        AppConfig.loadConfig(AppConfig.mainCanvas.midlet);
        assertEquals(firstUid, AppConfig.userId);
        assertTrue(AppConfig.autoLogin);
        // Runs the startup thread synchronously; it logs in again, which shows as the account name
        // and a new session id.
        new AccountStartupThread().run();
        assertEquals("tom@mail.example", LoginScreen.account);
        assertNotEquals(sid, AppConfig.sessionId);
    }

    @Test
    public void h_theLoginMenusExitAsksFirst() {
        waitForScreen(AppConfig.accountScreen, 5000);
        menu(1);
        loginPage();
        // Login-menu item 3 asks before exiting; the right soft key declines, and the login screen
        // stays active.
        menu(3);
        waitUntil("the exit question", () -> AlertDialog.visible, 3000);
        press(RIGHT_SOFT);
        assertFalse(AlertDialog.visible);
        assertEquals(AppConfig.loginScreen, activeScreen());
    }

    @Test
    public void i_registrationFieldChecks() throws Exception {
        LoginScreen screen = AppConfig.loginScreen;
        // Sets the register page directly instead of reaching it with keys.
        screen.page = 1;
        // Each case gives the focus index (0 for e-mail, 1 for password, 5 for nickname), the
        // typed text and the expected hint, where an empty hint means the text was accepted.
        String[][] cases = { { "0", "", "请输入您的常用邮箱" }, { "0", "abc", "帐号不能小于4位" },
                { "0", "abcdefghij@abcdefghij.abcdefghijabcdefghij", "帐号不能大于40位" }, { "0", "ann@mail.example", "" },
                { "1", "abc12", "密码不能少于6位" }, { "1", "abc12!", "密码必须是6-20位字母或数字" }, { "1", "abc123", "" },
                { "5", " A ", "昵称长度不能少于2个字符" }, { "5", "一二三四五六七八九十一", "昵称最长不超过10个汉字" }, { "5", "安妮", "" } };
        for (int i = 0; i < cases.length; i++) {
            screen.focusIndex = Integer.parseInt(cases[i][0]);
            // Each case gets a fresh input box; the e-mail field uses AccountInputCallback and the
            // other fields use FieldInputCallback.
            screen.inputBox = new InputBox(screen.focusIndex == 0 ? (javax.microedition.lcdui.CommandListener)
                    new AccountInputCallback(screen) : new FieldInputCallback(screen));
            screen.inputBox.textBox.setString(cases[i][1]);
            ok(screen.inputBox.textBox);
            String hint = screen.focusIndex == 0 ? screen.emailHint : screen.focusIndex == 1 ? screen.passwordHint : screen.nicknameHint;
            boolean touched = screen.focusIndex == 0 ? screen.emailTouched : screen.focusIndex == 1 ? screen.passwordTouched : screen.nicknameTouched;
            assertEquals(cases[i][1], cases[i][2], hint);
            // A field counts as touched exactly when it shows a hint.
            assertEquals(cases[i][1], hint.length() > 0, touched);
        }
    }
}
