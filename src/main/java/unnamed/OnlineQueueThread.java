package unnamed;

/**
 * Adds the online list's song to the play queue ("now playing"), then refreshes the playlist
 * view: OnlineUserListThread for the queue.
 */
final class OnlineQueueThread extends Thread {
   private final OnlineQueueAction owner;

   OnlineQueueThread(OnlineQueueAction owner) {
      this.owner = owner;
   }

   public final void run() {
      MenuBuilder builder = OnlineQueueAction.getBuilder(this.owner);
      String resultUrl = "";

      // The last item marked "pl" gives the stream URL.
      for(int i = 0; i < MenuBuilder.getItems(builder).size(); ++i) {
         if(((XmlNode)MenuBuilder.getItems(builder).elementAt(i)).getAttr("at", "").equals("pl")) {
            resultUrl = ((XmlNode)MenuBuilder.getItems(builder).elementAt(i)).getAttr("url", "");
         }
      }

      TrackInfo trackInfo = new TrackInfo();
      trackInfo.title = MenuBuilder.getTitle(builder);
      trackInfo.artist = MenuBuilder.getArtist(builder);
      trackInfo.songId = MenuBuilder.getSongId(builder);
      trackInfo.online = true;
      trackInfo.durationText = "" + MenuBuilder.getDuration(builder);
      trackInfo.filePath = resultUrl;
      trackInfo.roadIds = OnlineListScreen.playlistParam;
      TrackInfo cachedTrack = CacheManager.mergeSong(trackInfo, true);
      CacheManager.playQueue.addTrack(cachedTrack, true, true);
      MusicBrowser.rebuildPlaylists();
      MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
   }
}
