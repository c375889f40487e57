package unnamed;

/**
 * Callback that re-checks the purchase of the selected search result on a ReloadThread and
 * opens its download menu, reporting a failed payment (openDownloadMenu(true)).
 */
final class ReloadOwner implements SyncCallback {
   private final SearchScreen screen;

   ReloadOwner(SearchScreen screen) {
      this.screen = screen;
   }

   public final void execute() {
      (new ReloadThread(this)).start();
   }

   static SearchScreen getOwner(ReloadOwner owner) {
      return owner.screen;
   }
}
