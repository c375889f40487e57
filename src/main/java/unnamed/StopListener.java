/*
 * Download manager menu "stop downloading", and "pause" on the running task: the read loop of the
 * running transfer ends after its current read and no further task is chained. The ".tmp" file
 * stays, so a later start resumes from it.
 */
package unnamed;

final class StopListener implements SyncCallback {
   private final DownloadManager manager;

   StopListener(DownloadManager manager) {
      this.manager = manager;
   }

   public final void execute() {
      this.manager.downloading = false;
      this.manager.autoResume = false;
   }
}
