/*
 * "Start downloading" on a selected pending task. A transfer of another task is told to stop
 * first; the new worker waits in DownloadManager.run until that transfer has unwound.
 */
package unnamed;

final class StartTaskListener implements SyncCallback {
   private final DownloadManager manager;

   StartTaskListener(DownloadManager manager) {
      this.manager = manager;
   }

   public final void execute() {
      // Pending task rows start at row 1, after the header.
      int index = this.manager.list.selected - 1;
      this.manager.downloading = false;
      this.manager.startDownloadAt(index);
   }
}
