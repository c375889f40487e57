package unnamed;

/**
 * Shows busy while loading the next page.
 */
final class SaveThread extends Thread {
   private final OnlineListScreen target;

   SaveThread(OnlineListScreen target) {
      this.target = target;
   }

   public final void run() {
      BaseScreen.busy = true;
      this.target.loadNextPage();
      BaseScreen.busy = false;
   }
}
