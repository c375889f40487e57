package unnamed;

final class PlayTask implements SyncCallback {
   private final OnlineListScreen target;
   private final String path;
   private final String label;

   PlayTask(OnlineListScreen target, String path, String label) {
      this.target = target;
      this.path = path;
      this.label = label;
   }

   /**
    * Sets the page URL and title before the thread starts so it can see them. The buy screen's
    * back target is set to the online screen here.
    */
   public final void execute() {
      BaseScreen.busy = true;
      this.target.pageUrl = this.path;
      this.target.pageTitle = this.label;
      AppConfig.buyScreen.parent = AppConfig.onlineScreen;
      (new PlayTaskThread(this)).start();
   }

   static OnlineListScreen getTarget(PlayTask task) {
      return task.target;
   }
}
