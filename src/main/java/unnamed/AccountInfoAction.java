package unnamed;

/**
 * Player menu item "帐号信息" (account info): opens the account screen, which fetches the profile
 * when shown; its back key returns to the player.
 */
final class AccountInfoAction implements SyncCallback
{
    public final void execute() {
        AppConfig.accountScreen.parent = AppConfig.playerScreen;
        AppConfig.accountScreen.show();
    }
}
