package unnamed;

final class ResetCallbackImpl implements SyncCallback {
    private final AccountScreen profile;

    ResetCallbackImpl(AccountScreen accountScreen) {
        profile = accountScreen;
    }

    /**
     * Returns the profile to defaults and sets enabled so the next AccountSyncThread fetches
     * again.
     */
    public final void reset() {
        // Search state is cleared and flushed only when marked dirty.
        if (AppConfig.searchScreen.dirty) {
            AppConfig.searchScreen.clearState();
            AppConfig.searchScreen.flush();
        }
        profile.enabled = true;
        profile.gender = "0";
        profile.birthday = "1988-8-8";
        profile.nickname = "";
        profile.phone = "";
        profile.region = "";
        profile.zodiacIndex = "0";
        profile.signature = "";
        profile.verified = "0";
        profile.phoneBound = "0";
        AppConfig.boundPhone = "";
        AccountScreen2.account = AppConfig.account;
        AccountScreen2.password = AppConfig.password;
        AppConfig.panel.index = 0;
        ServiceClient.clearCache();
        AppConfig.panel.screen = AppConfig.accountScreen;
        AppConfig.panel.onShow();
        // index is zeroed again after onShow, overriding whatever onShow set.
        AppConfig.panel.index = 0;
    }
}
