/*
 * Background thread that submits account details through register() while busy is set. On success
 * it logs the user in, opens the main screen and loads the user's lists.
 */
package unnamed;

final class SubmitInfoThread extends Thread {
   private final LoginScreen screen;

   SubmitInfoThread(LoginScreen screen) {
      this.screen = screen;
   }

   public final void run() {
      BaseScreen.busy = true;
      if(this.screen.register()) {
         AppConfig.loggedIn = true;
         AppConfig.playerScreen.show();
         LoginScreen.createBackground();
         CacheManager.loadLists();
      }

      BaseScreen.busy = false;
   }
}
