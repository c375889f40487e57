/*
 * Background thread that clears the global reloading flag and then calls openDownloadMenu(true)
 * on the search screen that getOwner returns.
 */
package unnamed;

final class ReloadThread extends Thread {
   private final ReloadOwner owner;

   ReloadThread(ReloadOwner owner) {
      this.owner = owner;
   }

   public final void run() {
      AppConfig.reloading = false;
      ReloadOwner.getOwner(this.owner).openDownloadMenu(true);
   }
}
