/*
 * Queued callback that starts a ResetStateThread, which gets the login screen back through
 * getScreen.
 */
package unnamed;

final class PhoneBindListener implements SyncCallback {
   private final LoginScreen loginScreen;

   PhoneBindListener(LoginScreen loginScreen) {
      this.loginScreen = loginScreen;
   }

   public final void execute() {
      (new ResetStateThread(this)).start();
   }

   static LoginScreen getScreen(PhoneBindListener listener) {
      return listener.loginScreen;
   }
}
