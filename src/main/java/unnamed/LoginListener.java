/*
 * Queued callback that resets the account screen to its first field in login mode (screen 0), then
 * shows the account screen again without a refresh.
 */
package unnamed;

final class LoginListener implements SyncCallback {
   private final LoginScreen accountScreen;

   LoginListener(LoginScreen accountScreen) {
      this.accountScreen = accountScreen;
   }

   public final void execute() {
      this.accountScreen.focusIndex = 0;
      this.accountScreen.screen = 0;
      AppConfig.needsRefresh = false;
      this.accountScreen.show();
   }
}
