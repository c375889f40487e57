/*
 * Queued callback that starts a StateResetThread, which gets the login screen back through
 * getScreen.
 */
package unnamed;

final class EmailBindListener implements SyncCallback {
   private final LoginScreen loginScreen;

   EmailBindListener(LoginScreen loginScreen) {
      this.loginScreen = loginScreen;
   }

   public final void execute() {
      (new StateResetThread(this)).start();
   }

   static LoginScreen getScreen(EmailBindListener listener) {
      return listener.loginScreen;
   }
}
