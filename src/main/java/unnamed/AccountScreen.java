/*
 * Holds the signed-in user's profile as strings, saves it as an XML node in a record store keyed
 * by user id, and paints it as a read-only account page with a popup menu of account actions.
 * saveInfo and loadInfo both return at once when no user id is set, and both rewrap the signature
 * into the line array that render draws. loadInfo also recomputes the zodiac index from the
 * birthday. show starts an AccountSyncThread with this screen. Key and pointer input goes to the
 * popup menu first whenever it is visible.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Graphics;

public final class AccountScreen extends BaseScreen {

    /**
     * Gender and the flag fields below are text, not numbers, because they are stored as XML
     * attributes. render shows gender "0" with one label and any other value with the other.
     */
    public String gender = "0";
    /**
     * Same value loadInfo falls back to when the stored birthday is absent or blank.
     */
    public String birthday = "1988-8-8";

    public String nickname = "";
    public String phone = "";
    public String region = "";
    /**
     * Decimal index into zodiacNames. render resets it to "0" when it does not parse or is outside
     * 0 to 11.
     */
    public String zodiacIndex = "0";
    public String signature = "";
    /**
     * verified and phoneBound are only ever compared with "1"; any other text counts as not set.
     */
    public String verified = "0";
    public String phoneBound = "0";
    /**
     * Signature wrapped at a width of 225 by saveInfo and loadInfo. render draws one entry per
     * line, 20 pixels apart from y 200.
     */
    private String[] signatureLines = {};
    /**
     * Twelve entries, indexed by the values updateZodiac writes, "0" through "11".
     */
    private String[] zodiacNames = {
            "\u767d\u7f8a\u5ea7", "\u91d1\u725b\u5ea7", "\u53cc\u5b50\u5ea7", "\u5de8\u87f9\u5ea7", "\u72ee\u5b50\u5ea7",
            "\u5904\u5973\u5ea7", "\u5929\u79e4\u5ea7", "\u5929\u874e\u5ea7",  "\u5c04\u624b\u5ea7", "\u6469\u7faf\u5ea7",
            "\u6c34\u74f6\u5ea7", "\u53cc\u9c7c\u5ea7"
    };

    PasswordForm passwordForm;
    EditForm editForm;
    PhoneForm phoneForm;
    private PopupMenu menu;

    public static int lastVerifyFrame = 0;
    public boolean needsSync;

    /**
     * The menu is created here so render and the input handlers can read menu.visible before the
     * menu key first builds its items.
     */
    public AccountScreen() {
        passwordForm = null;
        editForm = null;
        phoneForm = null;
        menu = new PopupMenu();
        needsSync = true;
    }

    /**
     * Splits "province,city" at the first comma of the trimmed text. Each part is matched as a
     * substring of the Strings.provinces and Strings.cities entries, and the first entry that
     * contains it wins. The result is 0,0 when the text is null, one character long or has no
     * comma. An empty part such as in ",B" is contained in every entry, so it matches index 0.
     * Example: if provinces[3] is the first entry containing "A" and cities[3][5] the first
     * containing "B", "A,B" gives 3,5.
     */
    private static RegionIndex parseRegion(String region) {
        RegionIndex result = new RegionIndex();
        result.province = 0;
        result.city = 0;
        if (region != null && region.length() > 1 && region.indexOf(",") != -1) {
            // The comma test above used the untrimmed string, but both parts are cut from the
            // trimmed one.
            String provinceName = region.trim().substring(0, region.trim().indexOf(","));
            String cityName = region.trim().substring(region.trim().indexOf(",") + 1);
            // running past the end of a table throws and resets to the first entry
            try {
                for (int k = 0; k <= Strings.provinces.length; k++) {
                    if (Strings.provinces[k].indexOf(provinceName) != -1) {
                        result.province = k;
                        for (int l = 0; l <= Strings.cities[k].length; l++) {
                            if (Strings.cities[k][l].indexOf(cityName) != -1) {
                                result.city = l;
                                break;
                            }
                        }

                        break;
                    }
                }

            } catch (Exception e) {
                result.province = 0;
                result.city = 0;
            }
        }
        return result;
    }

    /**
     * Writes the nine profile fields as attributes of a "uif" node. The record key is "userinfo"
     * followed by the user id, so id "42" gives "userinfo42"; loadInfo reads the same key.
     */
    public final void saveInfo() {
        if (AppConfig.userId == null || AppConfig.userId.equals(""))
            return;
        XmlNode root = new XmlNode();
        root.setName("uif");
        root.setAttr("gen", gender);
        root.setAttr("bir", birthday);
        root.setAttr("nm", nickname);
        root.setAttr("mdn", phone);
        root.setAttr("dit", region);
        root.setAttr("ast", zodiacIndex);
        root.setAttr("sig", signature);
        root.setAttr("us", verified);
        root.setAttr("ps", phoneBound);
        // Rewrapped here so the page shows a changed signature without a reload.
        signatureLines = GfxUtil.wrapText(signature, 225);
        RecordStorage rs = new RecordStorage(AppConfig.storeName);
        rs.write((new StringBuffer()).append("userinfo").append(AppConfig.userId).toString(), XmlCodec.encode(root));
        rs.close();
    }

    /**
     * Reads the record saveInfo wrote under the same key. When nothing is stored, every field
     * keeps its current value. A missing attribute falls back to the same default the field starts
     * with.
     */
    public final void loadInfo() {
        if (AppConfig.userId == null || AppConfig.userId.equals(""))
            return;
        RecordStorage rs = new RecordStorage(AppConfig.storeName);
        byte[] data = rs.read((new StringBuffer())
                .append("userinfo").append(AppConfig.userId).toString());
        rs.close();
        if (data == null || data.length == 0) {
            return;
        }

        // Only reached with non-empty data, so decode is never handed an empty record.
        XmlNode root = XmlCodec.decode(data);
        gender = root.getAttr("gen", "0");
        birthday = root.getAttr("bir", "1988-8-8");
        if (birthday.trim().equals("")) {
            birthday = "1988-8-8";
        }
        // The zodiac is derived from the birthday here, and the stored "ast" attribute is never
        // read back.
        updateZodiac(birthday);
        nickname = root.getAttr("nm", "");
        // Phone and email go to AppConfig rather than to this screen's phone field, and their
        // fallback is a single space instead of an empty string.
        AppConfig.phone = root.getAttr("mdn", " ");
        AppConfig.email = root.getAttr("em", " ");
        region = root.getAttr("dit", "");
        signature = root.getAttr("sig", "");
        verified = root.getAttr("us", "0");
        phoneBound = root.getAttr("ps", "0");
        signatureLines = GfxUtil.wrapText(signature, 225);
    }

    public final void render() {
        BaseScreen.resetClip();
        BaseScreen.drawBackground();
        BaseScreen.drawTitleBar(0, Assets.screenWidth, 25);
        // Tiles barImage in steps of 80 pixels, rounding up. A width of 240 gives (239 / 80) + 1 =
        // 3 tiles, and 241 gives 4.
        for (int i = 0; i < (Assets.screenWidth - 1) / 80 + 1; i++) {
            graphics.drawImage(Assets.barImage, i * 80, 0, Graphics.TOP | Graphics.LEFT);
        }
        BaseScreen.resetClip();
        graphics.setColor(0xffffff);
        GfxUtil.drawText("帐号信息", Assets.screenWidth / 2, 7, Graphics.TOP | Graphics.HCENTER, graphics);
        graphics.setColor(0xffff00);
        // An account wider than 200 pixels is cut to its first 16 characters plus an ellipsis,
        // before the verification suffix.
        if (GfxUtil.measureWidth(AppConfig.account) <= 200) {
            GfxUtil.drawText((new StringBuffer()).append("帐号:").append(AppConfig.account).append(verified.equals("1") ? "(已验证)" : "(未验证)").toString(), 15, 40, Graphics.TOP | Graphics.LEFT, graphics);
        } else {
            GfxUtil.drawText((new StringBuffer()).append("帐号:").append(AppConfig.account.substring(0, 16)).append("...").append(verified.equals("1") ? "(已验证)" : "(未验证)").toString(), 15, 40, Graphics.TOP | Graphics.LEFT, graphics);
        }
        graphics.setColor(0xffffff);
        GfxUtil.drawText((new StringBuffer()).append("昵称:").append(nickname).toString(), 15, 60, Graphics.TOP | Graphics.LEFT, graphics);
        GfxUtil.drawText((new StringBuffer()).append("性别:").append(gender.equals("0") ? "女" : "男").toString(), 15, 80, Graphics.TOP | Graphics.LEFT, graphics);
        // A bad index skips this line for the current frame only; after the reset, the next frame
        // shows the first name.
        try {
            GfxUtil.drawText((new StringBuffer()).append("星座:").append(zodiacNames[Integer.parseInt(zodiacIndex)]).toString(), 15, 100, Graphics.TOP | Graphics.LEFT, graphics);
        } catch (Exception e) {
            zodiacIndex = "0";
        }
        GfxUtil.drawText((new StringBuffer()).append("生日:").append(birthday).toString(), 15, 120, Graphics.TOP | Graphics.LEFT, graphics);
        // A null region is replaced with an empty string, so it paints as empty and stays non-null
        // for later calls.
        if (region == null)
            region = "";
        GfxUtil.drawText((new StringBuffer()).append("地区:").append(region).toString(), 15, 140, Graphics.TOP | Graphics.LEFT, graphics);
        graphics.setColor(0xffff00);
        if (phoneBound.equals("1"))
            GfxUtil.drawText((new StringBuffer())
                            .append("手机号码:").append(AppConfig.phone == null ? "" : AppConfig.phone)
                            .append("(已绑定)").toString(), 15, 160, Graphics.TOP | Graphics.LEFT, graphics);
        else
            GfxUtil.drawText((new StringBuffer())
                            .append("手机号码:").append(AppConfig.phone == null ? "" : AppConfig.phone)
                            .append("(未绑定)").toString(), 15, 160, Graphics.TOP | Graphics.LEFT, graphics);
        graphics.setColor(0xffffff);
        GfxUtil.drawText("我的签名:", 15, 180, Graphics.TOP | Graphics.LEFT, graphics);

        for (int i = 0; i < signatureLines.length; i++) {
            GfxUtil.drawText(signatureLines[i], 15, 200 + i * 20, Graphics.TOP | Graphics.LEFT, graphics);
        }

        BaseScreen.resetClip();
        // The right soft-key label depends on the menu. While the menu is open, every key goes to
        // it, and -7 there hides it.
        if (menu.visible)
            BaseScreen.drawSoftKeys("菜单", "取消");
        else
            BaseScreen.drawSoftKeys("菜单", "返回");
        menu.paint(graphics);
    }

    /**
     * Runs the base show first, then starts a new AccountSyncThread on this screen each time the
     * page is shown.
     */
    public final void show() {
        super.show();
        new AccountSyncThread(this).start();
    }

    /**
     * Maps the birthday's month and day to an index 0 to 11 through twelve date ranges. For
     * example, a birthday that parses to August 8 falls in July 23 to August 22 and gives "4". A
     * blank birthday leaves zodiacIndex unchanged.
     */
    public final void updateZodiac(String birthday) {
        if (birthday.trim().equals(""))
            return;
        long date = AppConfig.parseDate(birthday);
        Calendar calendar;
        (calendar = Calendar.getInstance()).setTime(new Date(date));
        // Calendar.MONTH counts from zero, so adding 1 gives the 1 to 12 that the ranges below
        // use.
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // The twelve ranges cover every day of the year without overlap, so exactly one test below
        // assigns.
        if (month == 3 && day >= 21 || month == 4 && day <= 19) {
            zodiacIndex = "0";
        }
        if (month == 4 && day >= 20 || month == 5 && day <= 20) {
            zodiacIndex = "1";
        }
        if (month == 5 && day >= 21 || month == 6 && day <= 21) {
            zodiacIndex = "2";
        }
        if (month == 6 && day >= 22 || month == 7 && day <= 22) {
            zodiacIndex = "3";
        }
        if (month == 7 && day >= 23 || month == 8 && day <= 22) {
            zodiacIndex = "4";
        }
        if (month == 8 && day >= 23 || month == 9 && day <= 22) {
            zodiacIndex = "5";
        }
        if (month == 9 && day >= 23 || month == 10 && day <= 22) {
            zodiacIndex = "6";
        }
        if (month == 10 && day >= 23 || month == 11 && day <= 21) {
            zodiacIndex = "7";
        }
        if (month == 11 && day >= 22 || month == 12 && day <= 21) {
            zodiacIndex = "8";
        }
        if (month == 12 && day >= 22 || month == 1 && day <= 19) {
            zodiacIndex = "9";
        }
        if (month == 1 && day >= 20 || month == 2 && day <= 18) {
            zodiacIndex = "10";
        }
        if (month == 2 && day >= 19 || month == 3 && day <= 20) {
            zodiacIndex = "11";
        }
    }

    public final void handleKey(int keyCode) {
        if (menu.visible) {
            return;
        } else {
            return;
        }
    }

    /**
     * Acts on key release. With the menu open, every key goes to the menu. Otherwise -7 returns to
     * the parent screen, or to the player screen when there is none, and -6 builds and opens the
     * action menu. Any other code, including the -5 that consumeTap sends, does nothing here.
     */
    public final void handleKeyReleased(int keyCode) {
        if (menu.visible) {
            menu.handleKey(keyCode);
            return;
        }
        switch (keyCode) {
            case -7:
                if (parent != null) {
                    parent.show();
                } else {
                    AppConfig.playerScreen.show();
                }
                break;

            case -6:
                AccountScreen accountscreen = this;
                // A fresh PopupMenu each time, so it opens on its first page and the bind item
                // reflects the current phoneBound value.
                accountscreen.menu = new PopupMenu();
                MenuItem refreshItem;
                (refreshItem = new MenuItem()).setLabel("\u5237\u65b0");
                refreshItem.setIcon("refresh.png");
                refreshItem.setAction(new RefreshAction(accountscreen));
                accountscreen.menu.addItem(refreshItem);
                MenuItem switchAccountItem;
                (switchAccountItem = new MenuItem()).setLabel("\u5207\u6362\u5e10\u53f7");
                switchAccountItem.setIcon("checkout.png");
                switchAccountItem.setAction(new SwitchAccountAction(accountscreen));
                accountscreen.menu.addItem(switchAccountItem);
                MenuItem verifyItem;
                (verifyItem = new MenuItem()).setLabel("\u9a8c\u8bc1\u5e10\u53f7");
                verifyItem.setIcon("email.png");
                verifyItem.setAction(new VerifyAccountAction(accountscreen));
                accountscreen.menu.addItem(verifyItem);
                MenuItem bindItem;
                (bindItem = new MenuItem()).setIcon("bind.png");
                SyncCallback bindAction;
                // The fourth item toggles: when phoneBound is "1" it uses the unbind label and
                // UnbindPhoneAction, otherwise BindPhoneAction.
                if (accountscreen.phoneBound.equals("1")) {
                    bindItem.setLabel("\u89e3\u9664\u7ed1\u5b9a");
                    bindAction = new UnbindPhoneAction(accountscreen);
                } else {
                    bindItem.setLabel("\u7ed1\u5b9a\u624b\u673a");
                    bindAction = new BindPhoneAction(accountscreen);
                }
                bindItem.setAction(bindAction);
                accountscreen.menu.addItem(bindItem);
                MenuItem passwordItem;
                (passwordItem = new MenuItem()).setLabel("\u4fee\u6539\u5bc6\u7801");
                passwordItem.setIcon("changepwd.png");
                passwordItem.setAction(new ChangePasswordAction(accountscreen));
                accountscreen.menu.addItem(passwordItem);
                MenuItem profileItem;
                (profileItem = new MenuItem()).setLabel("\u4fee\u6539\u8d44\u6599");
                profileItem.setIcon("changeinfo.png");
                profileItem.setAction(new EditProfileAction(accountscreen));
                accountscreen.menu.addItem(profileItem);
                menu.visible = true;
                break;

            default:
                return;
        }
    }

    /**
     * Both pointer handlers forward to the menu only while it is visible, and they report the
     * event as handled either way.
     */
    public final boolean pointerPressed(int x, int y) {
        if (menu.visible) {
            menu.onPress(x, y);
        }
        return true;
    }

    public final boolean pointerReleased(int x, int y) {
        if (menu.visible) {
            menu.onRelease(x, y);
        }
        return true;
    }

    /**
     * Returns false only while the menu is open. Otherwise a tap in the bottom bar's left 100
     * pixels acts as key -6 and one in its right 100 pixels as -7. Two fixed boxes, x 150 to 231
     * at y 95 to 118 and y 155 to 178, send -5.
     */
    public final boolean consumeTap(int x, int y) {
        if (menu.visible) {
            return false;
        }
        // The bottom bar is taken to be as tall as barImage.
        if (y > Assets.screenHeight - Assets.barImage.getHeight()) {
            if (x < 100) {
                handleKeyReleased(-6);
            }
            if (x > Assets.screenWidth - 100) {
                handleKeyReleased(-7);
            }
        }
        if (x > 149 && x < 232 && y > 94 && y < 119) {
            handleKeyReleased(-5);
        }
        if (x > 149 && x < 232 && y > 154 && y < 179) {
            handleKeyReleased(-5);
        }
        return true;
    }

    /**
     * Tests AppConfig.account, not an argument, against the pattern. The character classes exclude
     * "@", so a match needs exactly one "@", at least one allowed character before it and a dot
     * somewhere after it.
     */
    static boolean isEmailValid() {
        if (!new RegexMatcher("^[\\.A-Za-z0-9_!#$%\\*/\\?\\|\\^\\{\\}`~&'\\+\\-=]+@[\\.A-Za-z0-9_!#$%\\*/\\?\\|\\^\\{\\}`~&'\\+\\-=]*\\.[\\.A-Za-z0-9_!#$%\\*/\\?\\|\\^\\{\\}`~&'\\+\\-=]*$", (byte)0).matches(AppConfig.account)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Gives other classes in the package access to the private parseRegion.
     */
    static RegionIndex toRegionIndex(String region) {
        return parseRegion(region);
    }
}
