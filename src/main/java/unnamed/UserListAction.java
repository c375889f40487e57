package unnamed;

/**
 * Menu action that adds the search result captured by a BuildMenuTask to one user list. The
 * work runs in a UserListThread, which reads the task and the list index back through the
 * static getters.
 */
final class UserListAction implements SyncCallback {
   private final BuildMenuTask task;
   private final int index;

   UserListAction(BuildMenuTask task, int index) {
      this.task = task;
      this.index = index;
   }

   public final void execute() {
      (new UserListThread(this)).start();
   }

   static BuildMenuTask getTask(UserListAction action) {
      return action.task;
   }

   static int getIndex(UserListAction action) {
      return action.index;
   }
}
