/*
 * Queued callback that resets the login screen to its first field in registration mode (page
 * 1), then shows the login screen again without a refresh.
 */
package unnamed;

final class RegisterListener implements SyncCallback {
   private final LoginScreen loginScreen;

   RegisterListener(LoginScreen loginScreen) {
      this.loginScreen = loginScreen;
   }

   public final void execute() {
      this.loginScreen.focusIndex = 0;
      this.loginScreen.page = 1;
      AppConfig.needsRefresh = false;
      this.loginScreen.show();
   }
}
