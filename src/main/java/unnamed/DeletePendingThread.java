/*
 * "Delete task" on a pending download: after confirmation it stops the task if it is the one
 * being transferred, deletes its partial file and removes it from the pending list.
 */
package unnamed;

final class DeletePendingThread extends Thread {
   private final DeletePendingListener action;

   DeletePendingThread(DeletePendingListener action) {
      this.action = action;
   }

   public final void run() {
      DownloadManager manager = DeletePendingListener.getManager(this.action);
      // Pending task rows start at row 1, after the header.
      int index = manager.list.selected - 1;
      if (index < 0 || index >= manager.pendingTasks.length) {
         return;
      }

      DownloadTaskInfo task = manager.pendingTasks[index];
      AlertDialog.show("\u662f\u5426\u8981\u5220\u9664\u4efb\u52a1?", "\u786e\u8ba4", "\u53d6\u6d88");
      if (!AlertDialog.isConfirmed()) {
         return;
      }

      // The running transfer holds the ".tmp" file open; it is stopped and waited for first.
      if (manager.downloading && task == DownloadManager.getCurrentTask(manager)) {
         manager.downloading = false;
         manager.autoResume = false;
         try {
            while (DownloadManager.isTransferActive(manager)) {
               Thread.sleep(100L);
            }
         } catch (InterruptedException e) {
         }
      }

      if (task.path.length() > 0) {
         manager.deleteFile(task.path + ".tmp");
      }

      // The list may have changed while the dialog was open, so the task is looked up again.
      for (int i = 0; i < manager.pendingTasks.length; ++i) {
         if (manager.pendingTasks[i] == task) {
            manager.removeTask(i);
            Toast.show("\u4efb\u52a1\u5df2\u5220\u9664", 50);
            break;
         }
      }
   }
}
