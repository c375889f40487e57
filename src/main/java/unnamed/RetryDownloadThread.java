/*
 * Background thread that asks the user to confirm restarting a pending download. On confirmation
 * it deletes the partial files and starts that task again. The manager's restartInProgress keeps two
 * restarts from running at once.
 */
package unnamed;

final class RetryDownloadThread extends Thread {
   private final int index;
   private final RedownloadListener listener;

   RetryDownloadThread(RedownloadListener listener, int index) {
      this.listener = listener;
      this.index = index;
   }

   public final void run() {
      AlertDialog.show("是否要重新下载任务?", "确认", "取消");
      // isConfirmed is read straight after show returns and decides whether anything happens.
      if(AlertDialog.isConfirmed()) {
         // A restart already in progress makes this request a no-op.
         if(RedownloadListener.getManager(listener).restartInProgress) {
            return;
         }

         RedownloadListener.getManager(listener).restartInProgress = true;
         // Clearing downloading and then sleeping 5 seconds gives the running transfer time to
         // stop before its files are deleted.
         RedownloadListener.getManager(listener).downloading = false;

         try {
            Thread.sleep(5000L);
         } catch (InterruptedException e) {
            ;
         }

         try {
            // Both the target file and its ".tmp" partial are removed, so the download starts from
            // zero.
            RedownloadListener.getManager(listener).deleteFile(RedownloadListener.getManager(listener).pendingTasks[index].path);
            RedownloadListener.getManager(listener).deleteFile((new StringBuffer()).append(RedownloadListener.getManager(listener).pendingTasks[index].path).append(".tmp").toString());
            RedownloadListener.getManager(listener).autoResume = false;
            RedownloadListener.getManager(listener).startDownloadAt(index);
            Toast.show("重新下载", 50);
         } catch (Exception e) {
            ;
         } finally {
            // Runs even if deleting or restarting throws, so restartInProgress never stays set and
            // retryDone always signals the end of the attempt.
            RedownloadListener.getManager(listener).restartInProgress = false;
            DownloadState.retryDone = true;
         }
      }

   }
}
