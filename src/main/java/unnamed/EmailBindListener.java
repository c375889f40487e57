/*
 * Queued callback that starts a StateResetThread, which gets the account screen back through
 * getScreen.
 */
package unnamed;

final class EmailBindListener implements SyncCallback {
   private final LoginScreen accountScreen;

   EmailBindListener(LoginScreen accountScreen) {
      this.accountScreen = accountScreen;
   }

   public final void execute() {
      (new StateResetThread(this)).start();
   }

   static LoginScreen getScreen(EmailBindListener listener) {
      return listener.accountScreen;
   }
}
