/*
 * Background thread that registers an account while the busy flag is set. On success it marks the
 * user logged in, opens the main screen and resets the account session.
 */
package unnamed;

final class RegisterThread extends Thread {
   private final AccountScreen2 screen;

   RegisterThread(AccountScreen2 screen) {
      this.screen = screen;
   }

   public final void run() {
      BaseScreen.busy = true;
      // The contact email is set to the registration email before register() runs.
      AccountScreen2.contactEmail = AccountScreen2.registerEmail;
      if(this.screen.register()) {
         AppConfig.loggedIn = true;
         AppConfig.playerScreen.show();
         AccountScreen2.createBackground();
         AccountScreen2.resetSession();
      }

      // Busy is cleared whether or not registration succeeded.
      BaseScreen.busy = false;
   }
}
