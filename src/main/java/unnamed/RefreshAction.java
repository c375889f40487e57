package unnamed;

/**
 * Account menu "刷新": fetches the profile again on its own thread, which reaches the account screen
 * through getProfile.
 */
final class RefreshAction implements SyncCallback {
    private final AccountScreen profile;

    RefreshAction(AccountScreen accountScreen) {
        profile = accountScreen;
    }

    public final void execute() {
        new ProfileFetchThread(this).start();
    }

    static AccountScreen getProfile(RefreshAction action) {
        return action.profile;
    }
}
