package unnamed;

/**
 * Account menu "解除绑定": unbinds the phone on its own thread, which reaches the account screen
 * through getAccount.
 */
final class UnbindPhoneAction implements SyncCallback {
    private final AccountScreen account;

    UnbindPhoneAction(AccountScreen accountScreen) {
        account = accountScreen;
    }

    public final void execute() {
        new UnbindTask(this).start();
    }

    static AccountScreen getAccount(UnbindPhoneAction action) {
        return action.account;
    }
}
