/*
 * Queued callback that starts an OpenTaskThread, which gets the download manager back through
 * getManager.
 */
package unnamed;

final class OpenTaskAction implements SyncCallback {
   private final DownloadManager manager;

   OpenTaskAction(DownloadManager manager) {
      this.manager = manager;
   }

   public final void execute() {
      (new OpenTaskThread(this)).start();
   }

   static DownloadManager getManager(OpenTaskAction action) {
      return action.manager;
   }
}
