/*
 * Download manager menu "clear finished tasks": empties the finished list. The downloaded files
 * stay in the library.
 */
package unnamed;

final class DeleteAllListener implements SyncCallback {
   private final DownloadManager manager;

   DeleteAllListener(DownloadManager manager) {
      this.manager = manager;
   }

   public final void execute() {
      this.manager.clearFinished();
   }
}
