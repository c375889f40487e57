/*
 * Queued callback that resets the login screen to its first field in login mode (page 0), then
 * shows the login screen again without a refresh.
 */
package unnamed;

final class LoginListener implements SyncCallback {
   private final LoginScreen loginScreen;

   LoginListener(LoginScreen loginScreen) {
      this.loginScreen = loginScreen;
   }

   public final void execute() {
      this.loginScreen.focusIndex = 0;
      this.loginScreen.page = 0;
      AppConfig.needsRefresh = false;
      this.loginScreen.show();
   }
}
