/*
 * Background thread that registers an account while the busy flag is set. On success it marks the
 * user logged in, opens the main screen and resets the account session.
 */
package unnamed;

final class RegisterThread extends Thread {
   private final LoginScreen screen;

   RegisterThread(LoginScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      BaseScreen.busy = true;
      // The contact email is set to the registration email before register() runs.
      LoginScreen.contactEmail = LoginScreen.registerEmail;
      if(this.screen.register()) {
         AppConfig.loggedIn = true;
         AppConfig.playerScreen.show();
         LoginScreen.createBackground();
         LoginScreen.resetSession();
      }

      // Busy is cleared whether or not registration succeeded.
      BaseScreen.busy = false;
   }
}
