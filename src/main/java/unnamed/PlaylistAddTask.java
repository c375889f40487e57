/*
 * Queued callback that turns one search result into a TrackInfo, merges it with the cache and
 * appends it to the play queue. It then starts playing that entry and refreshes the playlist
 * views.
 */
package unnamed;

final class PlaylistAddTask implements SyncCallback {
   private final String title;
   private final String url;
   private final String songId;
   private final String artist;
   private final int length;
   private final String bitrateText;
   private final SearchScreen screen;

   PlaylistAddTask(SearchScreen screen, String title, String url, String songId, String artist, int length, String bitrateText) {
      this.screen = screen;
      this.title = title;
      this.url = url;
      this.songId = songId;
      this.artist = artist;
      this.length = length;
      this.bitrateText = bitrateText;
   }

   public final void execute() {
      TrackInfo track;
      (track = new TrackInfo()).title = this.title;
      track.online = true;
      track.filePath = this.url;
      track.songId = this.songId;
      track.artist = this.artist;
      // The length is stored as its decimal string, e.g. 7 becomes "7".
      track.durationText = (new StringBuffer()).append("").append(this.length).toString();
      track.roadIds = SearchScreen.playlistParam;
      // One-based position of the row across all pages: pageBase 20 with selected row 3 gives 24.
      track.sortIndex = this.screen.offset + this.screen.results.selected + 1;

      try {
         // A bitrate that is not a plain integer, including an empty string or null, falls back
         // to 20.
         track.bitrate = Integer.parseInt(this.bitrateText);
      } catch (Exception e) {
         track.bitrate = 20;
      }

      // The merged record is the one queued and played, not the freshly built track.
      TrackInfo merged = CacheManager.mergeSong(track, true);
      CacheManager.playQueue.addTrack(merged, true, false);
      MusicPlayerScreen.setPlaylist(CacheManager.playQueue);
      int index;
      // add returns the queue index, or a negative value when the song could not be added, which
      // shows an error toast instead of playing.
      if((index = CacheManager.playQueue.indexOf(merged)) >= 0) {
         AppConfig.playerScreen.playIndex(index);
         AppConfig.playerScreen.show();
      } else {
         Toast.show("加入播放队列出错", 50);
      }

      // The playlists are rebuilt even when adding failed.
      MusicBrowser.rebuildPlaylists();
      MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
   }

}
