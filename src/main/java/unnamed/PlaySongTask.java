/*
 * Queued callback that plays a finished download: it finds the downloads-playlist song whose file
 * path equals the finished task's path, then plays it in the music screen.
 */
package unnamed;

final class PlaySongTask implements SyncCallback {
   private final int index;
   private final DownloadManager manager;

   PlaySongTask(DownloadManager manager, int index) {
      this.manager = manager;
      this.index = index;
   }

   public final void execute() {
      int found = -1;

      // Matching is by exact filePath string, and the first match wins.
      for(int i = 0; i < CacheManager.download.tracks.length; ++i) {
         if(CacheManager.download.tracks[i].filePath.equals(this.manager.finishedTasks[this.index].path)) {
            found = i;
            break;
         }
      }

      // If no song matched, the current playlist is left alone and only a toast is shown.
      if(found >= 0) {
         MusicPlayerScreen.setPlaylist(CacheManager.download);
         AppConfig.playerScreen.playIndex(found);
         AppConfig.playerScreen.show();
      } else {
         Toast.show("无法找到歌曲", 50);
      }

   }
}
