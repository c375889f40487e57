package unnamed;

/**
 * Menu action that adds the search result captured by a BuildMenuTask to the play queue, the
 * way UserListThread adds it to a user list, then refreshes the playlist views.
 */
final class PlayQueueAction implements SyncCallback {
   private final BuildMenuTask task;

   PlayQueueAction(BuildMenuTask task) {
      this.task = task;
   }

   public final void execute() {
      String url = "";

      // If several items are marked "pl", the last one wins. If none is, the URL stays empty.
      for(int i = 0; i < BuildMenuTask.getItems(this.task).size(); ++i) {
         if(((XmlNode)BuildMenuTask.getItems(this.task).elementAt(i)).getAttr("at", "").equals("pl")) {
            url = ((XmlNode)BuildMenuTask.getItems(this.task).elementAt(i)).getAttr("url", "");
         }
      }

      TrackInfo track;
      (track = new TrackInfo()).title = BuildMenuTask.getName(this.task);
      track.artist = BuildMenuTask.getArtist(this.task);
      track.songId = BuildMenuTask.getSongId(this.task);
      track.online = true;
      track.durationText = "" + BuildMenuTask.getDuration(this.task);
      track.filePath = url;
      track.roadIds = SearchScreen.playlistParam;
      // One-based position of the row across all result pages.
      track.sortIndex = BuildMenuTask.getScreen(this.task).offset + BuildMenuTask.getScreen(this.task).results.selected + 1;
      TrackInfo merged = CacheManager.mergeSong(track, true);
      CacheManager.playQueue.addTrack(merged, true, true);
      MusicBrowser.rebuildPlaylists();
      MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
   }
}
