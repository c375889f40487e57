/*
 * Queued callback that opens the account screen's parent.
 */
package unnamed;

final class BackListener implements SyncCallback {
   private final LoginScreen accountScreen;

   BackListener(LoginScreen accountScreen) {
      this.accountScreen = accountScreen;
   }

   public final void execute() {
      this.accountScreen.parent.show();
   }
}
