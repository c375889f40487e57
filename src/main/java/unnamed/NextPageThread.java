/*
 * Loads the next page of the target online list on its own thread, with BaseScreen.busy set while
 * loadNextPage runs.
 */
package unnamed;

final class NextPageThread extends Thread {
   private final OnlineListScreen target;

   NextPageThread(OnlineListScreen target) {
      this.target = target;
   }

   public final void run() {
      BaseScreen.busy = true;
      this.target.loadNextPage();
      BaseScreen.busy = false;
   }
}
