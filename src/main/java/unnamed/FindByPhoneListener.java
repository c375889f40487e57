/*
 * Queued callback that starts a FindByPhoneThread, which gets the login screen back through
 * getScreen.
 */
package unnamed;

final class FindByPhoneListener implements SyncCallback {
   private final LoginScreen loginScreen;

   FindByPhoneListener(LoginScreen loginScreen) {
      this.loginScreen = loginScreen;
   }

   public final void execute() {
      (new FindByPhoneThread(this)).start();
   }

   static LoginScreen getScreen(FindByPhoneListener listener) {
      return listener.loginScreen;
   }
}
