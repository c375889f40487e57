package unnamed;

/**
 * Fetches the "whois" profile on its own thread and copies it into the AccountScreen and
 * AppConfig. Loading is cleared on every return path.
 */
final class AccountSyncThread extends Thread {
    private final AccountScreen profile;

    AccountSyncThread(AccountScreen accountScreen) {
        profile = accountScreen;
    }

    public final void run() {
        BaseCanvas.loading = true;
        if (!AppConfig.ready) {
            // If the readiness check fails, the cache is cleared and the panel switches to the
            // search screen without fetching.
            if (!AppConfig.panel.checkReady(false)) {
                ServiceClient.clearCache();
                AppConfig.panel.screen = AppConfig.searchScreen;
                AppConfig.panel.onShow();
                AppConfig.panel.index = 0;
                BaseCanvas.loading = false;
                return;
            }
            AppConfig.ready = true;
        }
        if (!profile.enabled) {
            BaseCanvas.loading = false;
            return;
        }
        // enabled is cleared before the request, so the sync runs once until ResetCallbackImpl
        // sets it back to true.
        profile.enabled = false;
        Response request = new Response();
        request.setType("c");
        request.setParam("k", "whois");
        ServiceClient.useUserUrl();
        Response response = ServiceClient.requestWithCache(request, false, null);
        if (response != null && response.child("srsh") != null){
            // The status is trimmed and compared case-insensitively with OK; any other value is
            // shown as a toast and the profile is left as is.
            if (!response.child("srsh").child("sc").text().trim().toUpperCase().equals("OK")){
                Toast.show(response.child("srsh").child("sc").text(), 50);
                BaseCanvas.loading = false;
                return;
            }
            Response who = response.child("who");
            profile.gender = who.getString("gen", profile.gender);
            // A missing or blank birthday becomes "1988-8-8" before the zodiac is derived from it.
            profile.birthday = who.getString("bir", "1988-8-8");
            if (profile.birthday.trim().equals("")) {
                profile.birthday = "1988-8-8";
            }
            profile.updateZodiac(profile.birthday);
            profile.nickname = who.getString("nm", profile.nickname);
            // Phone and email default to a single space when absent; the other fields keep their
            // current values.
            AppConfig.boundPhone = who.getString("mdn", " ");
            AppConfig.boundEmail = who.getString("em", " ");
            AppConfig.account = who.getString("user", AppConfig.account);
            profile.region = who.getString("dit", profile.region);
            profile.signature = who.getString("sig", profile.signature);
            profile.phoneBound = who.getString("ps", profile.phoneBound);
            profile.verified = who.getString("us", profile.verified);
            profile.saveInfo();
            BaseCanvas.loading = false;
            return;
        }
        Toast.show("获取数据失败", 50);
        BaseCanvas.loading = false;
    }
}
