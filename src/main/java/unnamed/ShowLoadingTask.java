/*
 * Queued callback that stores a query and its type on the search screen, marks the app busy and
 * starts a RefreshThread to load the results.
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
      Flags.busy = true;
      this.screen.searchQuery = this.query;
      this.screen.searchType = this.queryType;
      // Navigation is rooted at the root screen before the refresh runs.
      AppConfig.navigation.root = AppConfig.rootScreen;
      (new RefreshThread(this)).start();
   }

   static SearchScreen getScreen(ShowLoadingTask task) {
      return task.screen;
   }
}
