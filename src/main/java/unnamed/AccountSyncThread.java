/*
 * Fetches the signed-in user's profile on a worker thread and copies it into an AccountScreen. It
 * first makes sure a login exists, sending the user to the login screen if that fails. It then
 * sends one "whois" request through ServiceClient, checks the status code and copies the returned
 * attributes into the screen and AppConfig before saving. BaseScreen.busy is raised on entry and
 * cleared before each return, so the loading overlay covers the whole exchange.
 */
package unnamed;

final class AccountSyncThread extends Thread {
    private final AccountScreen profile;

    AccountSyncThread(AccountScreen accountScreen) {
        profile = accountScreen;
    }

    public final void run() {
        BaseScreen.busy = true;
        if (!AppConfig.loggedIn) {
            // If the login check fails, the cache is cleared and the login screen opens, with the
            // screen the account screen was opened from to go back to, without fetching.
            if (!AppConfig.loginScreen.login(false)) {
                ServiceClient.clearCache();
                AppConfig.loginScreen.parent = AppConfig.accountScreen.parent;
                AppConfig.loginScreen.show();
                AppConfig.loginScreen.page = 0;
                BaseScreen.busy = false;
                return;
            }
            AppConfig.loggedIn = true;
        }
        if (!profile.needsSync) {
            BaseScreen.busy = false;
            return;
        }
        // needsSync is cleared before the request, so the sync runs once until SwitchAccountAction
        // sets it back to true.
        profile.needsSync = false;
        XmlNode request = new XmlNode();
        request.setName("c");
        request.setAttr("k", "whois");
        ServiceClient.useUserUrl();
        XmlNode response = ServiceClient.requestWithCache(request, false, null);
        // A reply without an srsh element counts as a failed fetch and falls through to the
        // generic failure toast below.
        if (response != null && response.child("srsh") != null){
            // The status text is trimmed and upper-cased before comparing, so " ok " passes; any
            // other code is shown to the user as-is.
            if (!response.child("srsh").child("sc").text().trim().toUpperCase().equals("OK")){
                Toast.show(response.child("srsh").child("sc").text(), 50);
                BaseScreen.busy = false;
                return;
            }
            XmlNode who = response.child("who");
            // Each field passes its current value as the fallback argument to getAttr.
            profile.gender = who.getAttr("gen", profile.gender);
            profile.birthday = who.getAttr("bir", "1988-8-8");
            // The birthday gets the same default when the attribute is present but blank.
            if (profile.birthday.trim().equals("")) {
                profile.birthday = "1988-8-8";
            }
            // This runs only after the blank check, so the zodiac is always derived from a
            // non-empty date.
            profile.updateZodiac(profile.birthday);
            profile.nickname = who.getAttr("nm", profile.nickname);
            // Phone and email fall back to a single space rather than keeping their old values.
            AppConfig.phone = who.getAttr("mdn", " ");
            AppConfig.email = who.getAttr("em", " ");
            AppConfig.account = who.getAttr("user", AppConfig.account);
            profile.region = who.getAttr("dit", profile.region);
            profile.signature = who.getAttr("sig", profile.signature);
            profile.phoneBound = who.getAttr("ps", profile.phoneBound);
            profile.verified = who.getAttr("us", profile.verified);
            // Persisting happens once, after every field has been copied.
            profile.saveInfo();
            BaseScreen.busy = false;
            return;
        }
        Toast.show("获取数据失败", 50);
        BaseScreen.busy = false;
    }
}
