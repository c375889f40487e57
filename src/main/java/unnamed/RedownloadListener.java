/*
 * "Re-download" on a selected pending task: a RetryDownloadThread asks for confirmation, removes
 * the partial files and starts the task again.
 */
package unnamed;

final class RedownloadListener implements SyncCallback {
   private final DownloadManager manager;

   RedownloadListener(DownloadManager manager) {
      this.manager = manager;
   }

   public final void execute() {
      (new RetryDownloadThread(this, this.manager.list.selected - 1)).start();
   }

   static DownloadManager getManager(RedownloadListener listener) {
      return listener.manager;
   }
}
