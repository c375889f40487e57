/*
 * Background thread that logs in with the login screen's credentials while busy is set. On
 * success it marks the user logged in and shows the main screen.
 */
package unnamed;

final class LoginThread extends Thread {
   private final LoginScreen loginScreen;

   LoginThread(LoginScreen loginScreen) {
      this.loginScreen = loginScreen;
   }

   public final void run() {
      BaseScreen.busy = true;
      if(this.loginScreen.login(true)) {
         AppConfig.loggedIn = true;
         AppConfig.playerScreen.show();
         LoginScreen.createBackground();
      }

      // Cleared after both success and failure, so the busy indicator never stays on.
      BaseScreen.busy = false;
   }
}
