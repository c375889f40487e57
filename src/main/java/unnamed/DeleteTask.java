/*
 * On its own thread, asks for confirmation and, if confirmed, deletes the file of the owner's
 * selected finished task, removes that entry from the manager and shows a toast. The path is read
 * before removeFinished runs; both use the same selected index.
 */
package unnamed;

final class DeleteTask extends Thread {
   private final DeleteFinishedListener owner;

   DeleteTask(DeleteFinishedListener owner) {
      this.owner = owner;
   }

   public final void run() {
      AlertDialog.show("\u662f\u5426\u8981\u5220\u9664\u5df2\u4e0b\u8f7d\u7684\u6587\u4ef6?", "\u786e\u8ba4", "\u53d6\u6d88");
      if(AlertDialog.isConfirmed()) {
         DeleteFinishedListener.getManager(this.owner).deleteFile(DeleteFinishedListener.getManager(this.owner).finishedTasks[DeleteFinishedListener.getSelectedIndex(this.owner)].path);
         DeleteFinishedListener.getManager(this.owner).removeFinished(DeleteFinishedListener.getSelectedIndex(this.owner));
         Toast.show("\u4efb\u52a1\u5df2\u5220\u9664", 50);
      }
   }
}
