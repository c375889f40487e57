/*
 * Queued callback that resets the account screen to its first field in registration mode (screen
 * 1), then shows the account screen again without a refresh.
 */
package unnamed;

final class RegisterListener implements SyncCallback {
   private final LoginScreen accountScreen;

   RegisterListener(LoginScreen accountScreen) {
      this.accountScreen = accountScreen;
   }

   public final void execute() {
      this.accountScreen.focusIndex = 0;
      this.accountScreen.screen = 1;
      AppConfig.needsRefresh = false;
      this.accountScreen.show();
   }
}
