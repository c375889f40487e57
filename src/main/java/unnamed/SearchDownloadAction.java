/*
 * Queued callback that stores the selected song's id and singer on the search screen
 * (selectedSongId and selectedSinger, which downloadSelected reads), marks the app busy and starts
 * a SearchDownloadThread to offer the song's downloads.
 */
package unnamed;

final class SearchDownloadAction implements SyncCallback {
   private final String songId;
   private final String singer;
   private final SearchScreen screen;

   SearchDownloadAction(SearchScreen screen, String songId, String singer) {
      this.screen = screen;
      this.songId = songId;
      this.singer = singer;
   }

   public final void execute() {
      // Busy is raised before the thread starts, so the busy state is already set when
      // SearchDownloadThread begins.
      BaseScreen.busy = true;
      this.screen.selectedSongId = this.songId;
      this.screen.selectedSinger = this.singer;
      // The buy screen returns to the search screen if the refresh starts a payment.
      AppConfig.buyScreen.parent = AppConfig.searchScreen;
      (new SearchDownloadThread(this)).start();
   }

   static SearchScreen getScreen(SearchDownloadAction task) {
      return task.screen;
   }
}
