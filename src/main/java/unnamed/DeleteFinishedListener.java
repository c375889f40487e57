/*
 * "Delete task" on a finished download: a DeleteTask asks for confirmation, then deletes the file
 * and the finished task.
 */
package unnamed;

final class DeleteFinishedListener implements SyncCallback {
   private final DownloadManager manager;
   private final int index;

   DeleteFinishedListener(DownloadManager manager, int index) {
      this.manager = manager;
      this.index = index;
   }

   public final void execute() {
      (new DeleteTask(this)).start();
   }

   static DownloadManager getManager(DeleteFinishedListener listener) {
      return listener.manager;
   }

   /** Index into the manager's finished tasks. */
   static int getSelectedIndex(DeleteFinishedListener listener) {
      return listener.index;
   }
}
