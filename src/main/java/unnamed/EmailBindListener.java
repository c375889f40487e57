/*
 * Queued callback that starts a StateResetThread, which gets the account screen back through
 * getScreen.
 */
package unnamed;

final class EmailBindListener implements SyncCallback {
   private final AccountScreen2 accountScreen;

   EmailBindListener(AccountScreen2 accountScreen) {
      this.accountScreen = accountScreen;
   }

   public final void execute() {
      (new StateResetThread(this)).start();
   }

   static AccountScreen2 getScreen(EmailBindListener listener) {
      return listener.accountScreen;
   }
}
