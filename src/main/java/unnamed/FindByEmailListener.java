/*
 * Queued callback that starts a FindByEmailThread, which gets the login screen back through
 * getScreen.
 */
package unnamed;

final class FindByEmailListener implements SyncCallback {
   private final LoginScreen loginScreen;

   FindByEmailListener(LoginScreen loginScreen) {
      this.loginScreen = loginScreen;
   }

   public final void execute() {
      (new FindByEmailThread(this)).start();
   }

   static LoginScreen getScreen(FindByEmailListener listener) {
      return listener.loginScreen;
   }
}
