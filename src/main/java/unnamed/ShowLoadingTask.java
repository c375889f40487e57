/*
 * Queued callback that stores the selected song's id and singer on the search screen (userId and
 * hint, which downloadSelected reads), marks the app busy and starts a RefreshThread to offer the
 * song's downloads.
 */
package unnamed;

final class ShowLoadingTask implements SyncCallback {
   private final String query;
   private final String queryType;
   private final SearchScreen screen;

   ShowLoadingTask(SearchScreen screen, String query, String queryType) {
      this.screen = screen;
      this.query = query;
      this.queryType = queryType;
   }

   public final void execute() {
      // Busy is raised before the thread starts, so the busy state is already set when
      // RefreshThread begins.
      BaseScreen.busy = true;
      this.screen.userId = this.query;
      this.screen.hint = this.queryType;
      // The buy screen returns to the search screen if the refresh starts a payment.
      AppConfig.buyScreen.parent = AppConfig.searchScreen;
      (new RefreshThread(this)).start();
   }

   static SearchScreen getScreen(ShowLoadingTask task) {
      return task.screen;
   }
}
