package unnamed;

/**
 * Account menu "验证帐号": asks for and sends the verification email on its own thread, since the
 * confirmation dialog blocks.
 */
final class VerifyAccountAction implements SyncCallback {
    private final AccountScreen accountScreen;

    VerifyAccountAction(AccountScreen accountScreen) {
        this.accountScreen = accountScreen;
    }

    public final void execute() {
        new EmailVerifyThread(this).start();
    }
}
