/*
 * Queued callback that opens the login screen's parent.
 */
package unnamed;

final class BackListener implements SyncCallback {
   private final LoginScreen loginScreen;

   BackListener(LoginScreen loginScreen) {
      this.loginScreen = loginScreen;
   }

   public final void execute() {
      this.loginScreen.parent.show();
   }
}
