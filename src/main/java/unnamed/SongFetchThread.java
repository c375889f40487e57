package unnamed;

/**
 * Adds the owner's remote song to a playlist, then refreshes the playlist view.
 */
final class SongFetchThread extends Thread {
   private final IndexedListTaskStarter owner;

   SongFetchThread(IndexedListTaskStarter owner) {
      this.owner = owner;
   }

   public final void run() {
      String resultUrl = "";

      // If several items are marked "pl", the last one wins. If none is, the URL stays empty.
      for(int i = 0; i < MenuBuilder.getItems(IndexedListTaskStarter.getTarget(this.owner)).size(); ++i) {
         if(((XmlNode)MenuBuilder.getItems(IndexedListTaskStarter.getTarget(this.owner)).elementAt(i)).getAttr("at", "").equals("pl")) {
            resultUrl = ((XmlNode)MenuBuilder.getItems(IndexedListTaskStarter.getTarget(this.owner)).elementAt(i)).getAttr("url", "");
         }
      }

      TrackInfo trackInfo;
      (trackInfo = new TrackInfo()).title = MenuBuilder.getTitle(IndexedListTaskStarter.getTarget(this.owner));
      trackInfo.artist = MenuBuilder.getArtist(IndexedListTaskStarter.getTarget(this.owner));
      trackInfo.songId = MenuBuilder.getAlbum(IndexedListTaskStarter.getTarget(this.owner));
      trackInfo.online = true;
      trackInfo.durationText = "" + MenuBuilder.getPosition(IndexedListTaskStarter.getTarget(this.owner));
      trackInfo.filePath = resultUrl;
      // The cached track, not the freshly built one, is added at the owner's playlist index.
      TrackInfo cachedTrack = CacheManager.mergeSong(trackInfo, true);
      CacheManager.userLists[IndexedListTaskStarter.getIndex(this.owner)].addTrack(cachedTrack, true, true);
      MusicBrowser.rebuildPlaylists();
      MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
   }
}
