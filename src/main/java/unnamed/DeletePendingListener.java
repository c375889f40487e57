/*
 * Queued callback that starts a DeletePendingThread, which gets the download manager back through
 * getManager.
 */
package unnamed;

final class DeletePendingListener implements SyncCallback {
   private final DownloadManager manager;

   DeletePendingListener(DownloadManager manager) {
      this.manager = manager;
   }

   public final void execute() {
      (new DeletePendingThread(this)).start();
   }

   static DownloadManager getManager(DeletePendingListener action) {
      return action.manager;
   }
}
