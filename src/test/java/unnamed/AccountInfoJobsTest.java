/*
 * Registers one account through the player's menu before any test runs, then drives the
 * account-information screen's menu jobs against the local service. These jobs cover showing the
 * profile, binding and unbinding a phone, e-mail verification, changing the password, editing and
 * wrapping the profile, and clearing the busy overlay when requests fail. The tests run in name
 * order and share one program, so each relies on what earlier ones leave behind: the bound phone,
 * the new password, the edited region. Jobs are picked by menu index, and messages are dismissed
 * with closeAlert.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The account-information screen's jobs, for an account registered from the program's start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountInfoJobsTest extends AccountHarness {
    /**
     * The account screen captured right after registration; the failure test later checks that
     * this same object is still the active screen.
     */
    static AccountScreen info;

    @BeforeClass
    public static void start() throws Exception {
        startProgram();
        waitForScreen(AppConfig.playerScreen, 20000);
        registerFromPlayer("ann@mail.example", "abc123", "安妮");
        info = AppConfig.accountScreen;
    }

    /**
     * Dismisses the message with FIRE, then waits until no request holds the busy flag, so the
     * next menu() call can open the menu.
     */
    static void closeAlert() {
        waitUntil("a message", () -> AlertDialog.visible, 5000);
        press(FIRE);
        waitNotBusy(10000);
    }

    @Test
    public void a_showTheAccountInformation() {
        accountInfo();
        assertEquals("安妮", info.nickname);
        assertEquals("ann@mail.example", AppConfig.account);
        assertEquals("0", info.phoneBound);
        // The right soft key returns to the player, so every test that needs the info screen
        // reopens it through accountInfo.
        press(RIGHT_SOFT);
        waitForScreen(AppConfig.playerScreen, 3000);
    }

    @Test
    public void b_bindAPhoneAfterAShortNumberThenRefresh() throws Exception {
        accountInfo();
        menu(3);
        waitUntil("the phone form", () -> current() instanceof PhoneForm, 3000);
        ((PhoneForm) current()).numberField.setString("1380013800");
        ok(current());
        closeAlert();
        menu(3);
        waitUntil("the phone form", () -> current() instanceof PhoneForm, 3000);
        ((PhoneForm) current()).numberField.setString("13800138000");
        ok(current());
        closeAlert();
        assertEquals("13800138000", AppConfig.phone);
        // Item 0 refreshes the profile; phoneBound turns to "1" only once the service's reply
        // arrives.
        menu(0);
        waitUntil("the refreshed profile", () -> info.phoneBound.equals("1"), 5000);
    }

    @Test
    public void c_unbindThePhone() {
        // The same item 3 that bound the phone now unbinds it, after a question that
        // answerQuestion confirms.
        menu(3);
        answerQuestion();
        closeAlert();
        assertEquals("0", info.phoneBound);
        assertEquals("", AppConfig.phone);
    }

    @Test
    public void d_verifyTheEmailOnceAMinute() {
        // A second verification request within a minute gets a different toast from the first.
        menu(2);
        closeAlert();
        waitToastExactly("验证邮件发送成功", 8000);
        menu(2);
        closeAlert();
        waitToastExactly("请稍后再尝试验证帐号", 8000);
    }

    @Test
    public void e_changeThePasswordAfterAMismatch() throws Exception {
        // The first pass confirms with "xyz780", which does not match "xyz789" and so produces the
        // mismatch toast; the second pass matches, and the stored password changes.
        for (String confirm : new String[] { "xyz780", "xyz789" }) {
            menu(4);
            waitUntil("the password form", () -> current() instanceof PasswordForm, 3000);
            PasswordForm form = (PasswordForm) current();
            form.oldPasswordField.setString("abc123");
            form.passwordField.setString("xyz789");
            form.confirmField.setString(confirm);
            ok(form);
            waitToastExactly(confirm.equals("xyz789") ? "修改成功" : "两次输入的密码不一致", 8000);
        }
        waitNotBusy(10000);
        assertEquals("xyz789", AppConfig.userPassword);
    }

    @Test
    public void f_editTheProfileThenRefresh() throws Exception {
        menu(5);
        waitUntil("the profile form", () -> current() instanceof EditForm, 3000);
        EditForm form = (EditForm) current();
        form.genderGroup.setSelectedIndex(1, true);
        form.provinceGroup.setSelectedIndex(10, true);
        // setSelectedIndex does not notify the form's listener, so the province change is passed
        // on by hand to load that province's cities; province 10 with city 1 gives "江苏,苏州".
        form.itemStateChanged(form.provinceGroup);
        form.cityGroup.setSelectedIndex(1, true);
        form.nicknameField.setString("Annie");
        form.signatureField.setString("爱听歌");
        ok(form);
        waitToastExactly("修改成功", 8000);
        assertEquals("江苏,苏州", info.region);
        // Blanking both fields means the later wait can only succeed if the refresh reloaded them
        // from the service.
        info.region = info.nickname = "";
        menu(0);
        waitUntil("the refreshed profile", () -> info.nickname.equals("Annie"), 5000);
        assertEquals("江苏,苏州", info.region);
        assertEquals("1", info.gender);
        assertEquals("爱听歌", info.signature);
    }

    @Test
    public void g_failedBindAndFindRequestsClearTheBusyOverlay() throws Exception {
        waitNotBusy(10000);
        Object saved = field(ServiceClient.class, "userUrl");
        // Points user requests at port 1 on the local host so they fail; the threads are run
        // synchronously so busy can be checked right after each one.
        setField(ServiceClient.class, "userUrl", "http://127.0.0.1:1/appuser/action.do?uid=");
        try {
            new PrebindThread("13800138000").run();
            assertFalse(BaseScreen.busy);
            new FindPasswordThread().run();
            assertFalse(BaseScreen.busy);
            new UnbindTask(new UnbindPhoneAction(info)).start();
            answerQuestion();
            waitNotBusy(10000);
        } finally {
            // The address is restored even if an assertion fails, so later tests can reach the
            // service again.
            setField(ServiceClient.class, "userUrl", saved);
        }
        assertTrue(info == activeScreen());
    }

    @Test
    public void h_theCitiesFollowTheProvincePickedWithKeys() throws Exception {
        // The two regions lie in different provinces, so the city list has to follow the province
        // picked just before.
        String[][] regions = { { "上海", "徐汇" }, { "浙江", "宁波" } };
        for (int i = 0; i < regions.length; i++) {
            menu(5);
            Form form = (Form) waitForCurrent(EditForm.class, 3000);
            pick(form, 2, regions[i][0]);
            pick(form, 3, regions[i][1]);
            ok(form);
            waitToastExactly("修改成功", 8000);
            assertEquals(regions[i][0] + "," + regions[i][1], info.region);
        }
    }

    @Test
    public void i_aLongSignatureIsWrappedWithinTheScreen() throws Exception {
        String text = "";
        // Adds one character at a time until the 15-pixel margin plus the text width exceeds the
        // screen width, leaving a text one character too wide for a single line.
        while (15 + GfxUtil.measureWidth(text) <= Assets.screenWidth) {
            text += "歌";
        }
        menu(5);
        EditForm form = (EditForm) waitForCurrent(EditForm.class, 3000);
        form.signatureField.setString(text);
        ok(form);
        waitToastExactly("修改成功", 8000);
        String[] lines = (String[]) field(info, "signatureLines");
        // Joining the wrapped lines must give back the whole text, and each line must fit within
        // the screen with the same 15-pixel margin.
        assertEquals(text, String.join("", lines));
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], 15 + GfxUtil.measureWidth(lines[i]) <= Assets.screenWidth);
        }
    }

    /** Moves the form's focus down to the pop-up item, opens it and moves to the entry, then picks it. */
    static void pick(Form form, int item, String entry) throws Exception {
        // Reads the form's private focus index by reflection, to know when the focus has reached
        // the pop-up item.
        java.lang.reflect.Field focus = Form.class.getDeclaredField("focusItemIndex");
        focus.setAccessible(true);
        // Pressing stops once the focus reaches the item, with a limit of 10 presses.
        for (int i = 0; i < 10 && focus.getInt(form) != item; i++) {
            press(DOWN);
        }
        press(FIRE);
        List list = (List) waitForCurrent(List.class, 2000);
        int target = -1;
        // Keeps the index of the last matching entry; it stays -1 when nothing matches.
        for (int i = 0; i < list.size(); i++) {
            target = list.getString(i).equals(entry) ? i : target;
        }
        assertTrue(entry + " is listed", target >= 0);
        // Moves the selection one key at a time toward the target, with at most as many presses as
        // the list has entries.
        for (int i = 0; i < list.size() && list.getSelectedIndex() != target; i++) {
            press(list.getSelectedIndex() < target ? DOWN : UP);
        }
        press(FIRE);
        waitUntil("back on the form", () -> current() == form, 2000);
    }
}
