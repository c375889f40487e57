/*
 * Queued callback that starts a ResetStateThread, which gets the account screen back through
 * getScreen.
 */
package unnamed;

final class PhoneBindListener implements SyncCallback {
   private final LoginScreen accountScreen;

   PhoneBindListener(LoginScreen accountScreen) {
      this.accountScreen = accountScreen;
   }

   public final void execute() {
      (new ResetStateThread(this)).start();
   }

   static LoginScreen getScreen(PhoneBindListener listener) {
      return listener.accountScreen;
   }
}
