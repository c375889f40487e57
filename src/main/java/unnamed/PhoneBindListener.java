/*
 * Queued callback that starts a ResetStateThread, which gets the account screen back through
 * getScreen.
 */
package unnamed;

final class PhoneBindListener implements SyncCallback {
   private final AccountScreen2 accountScreen;

   PhoneBindListener(AccountScreen2 accountScreen) {
      this.accountScreen = accountScreen;
   }

   public final void execute() {
      (new ResetStateThread(this)).start();
   }

   static AccountScreen2 getScreen(PhoneBindListener listener) {
      return listener.accountScreen;
   }
}
