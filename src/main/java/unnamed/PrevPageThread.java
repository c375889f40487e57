/*
 * Loads the previous page of the target online list on its own thread, with BaseScreen.busy set
 * while loadPreviousPage runs.
 */
package unnamed;

final class PrevPageThread extends Thread {
   private final OnlineListScreen target;

   PrevPageThread(OnlineListScreen target) {
      this.target = target;
   }

   public final void run() {
      BaseScreen.busy = true;
      this.target.loadPreviousPage();
      BaseScreen.busy = false;
   }
}
