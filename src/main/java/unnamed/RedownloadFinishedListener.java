/*
 * "Re-download" on a finished download: a RedownloadTask asks for confirmation, deletes the file
 * and queues the task again.
 */
package unnamed;

final class RedownloadFinishedListener implements SyncCallback {
   private final DownloadManager manager;
   private final int index;

   RedownloadFinishedListener(DownloadManager manager, int index) {
      this.manager = manager;
      this.index = index;
   }

   public final void execute() {
      (new RedownloadTask(this)).start();
   }

   static DownloadManager getManager(RedownloadFinishedListener listener) {
      return listener.manager;
   }

   /** Index into the manager's finished tasks. */
   static int getSelected(RedownloadFinishedListener listener) {
      return listener.index;
   }
}
