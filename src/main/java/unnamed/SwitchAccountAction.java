package unnamed;

final class SwitchAccountAction implements SyncCallback {
    private final AccountScreen profile;

    SwitchAccountAction(AccountScreen accountScreen) {
        profile = accountScreen;
    }

    /**
     * Returns the profile to defaults and sets needsSync so the next AccountSyncThread fetches
     * again.
     */
    public final void execute() {
        // A playing song is stopped and its player closed first.
        if (AppConfig.playerScreen.playing) {
            AppConfig.playerScreen.stop();
            AppConfig.playerScreen.closePlayer();
        }
        profile.needsSync = true;
        profile.gender = "0";
        profile.birthday = "1988-8-8";
        profile.nickname = "";
        profile.phone = "";
        profile.region = "";
        profile.zodiacIndex = "0";
        profile.signature = "";
        profile.verified = "0";
        profile.phoneBound = "0";
        AppConfig.phone = "";
        LoginScreen.account = AppConfig.account;
        LoginScreen.password = AppConfig.userPassword;
        AppConfig.loginScreen.page = 0;
        ServiceClient.clearCache();
        AppConfig.loginScreen.parent = AppConfig.accountScreen;
        AppConfig.loginScreen.show();
        // page is zeroed again after show, overriding whatever show set.
        AppConfig.loginScreen.page = 0;
    }
}
