/*
 * Download manager menu "start downloading": starts the first pending task and lets every finished
 * transfer chain on to the next pending one.
 */
package unnamed;

final class StartListener implements SyncCallback {
   private final DownloadManager manager;

   StartListener(DownloadManager manager) {
      this.manager = manager;
   }

   public final void execute() {
      this.manager.autoResume = true;
      this.manager.startDownload();
   }
}
