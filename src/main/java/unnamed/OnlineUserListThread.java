/*
 * Adds the online song described by the owner's MenuBuilder to the user list picked by the owner's
 * index, then rebuilds the playlists and shows the current one again.
 */
package unnamed;

final class OnlineUserListThread extends Thread {
   private final OnlineUserListAction owner;

   OnlineUserListThread(OnlineUserListAction owner) {
      this.owner = owner;
   }

   public final void run() {
      String resultUrl = "";

      // Every item whose at attribute is pl overwrites resultUrl, so the last one wins; with none,
      // the track keeps an empty file path.
      for(int i = 0; i < MenuBuilder.getItems(OnlineUserListAction.getBuilder(this.owner)).size(); ++i) {
         if(((XmlNode)MenuBuilder.getItems(OnlineUserListAction.getBuilder(this.owner)).elementAt(i)).getAttr("at", "").equals("pl")) {
            resultUrl = ((XmlNode)MenuBuilder.getItems(OnlineUserListAction.getBuilder(this.owner)).elementAt(i)).getAttr("url", "");
         }
      }

      TrackInfo trackInfo;
      (trackInfo = new TrackInfo()).title = MenuBuilder.getTitle(OnlineUserListAction.getBuilder(this.owner));
      trackInfo.artist = MenuBuilder.getArtist(OnlineUserListAction.getBuilder(this.owner));
      trackInfo.songId = MenuBuilder.getSongId(OnlineUserListAction.getBuilder(this.owner));
      trackInfo.online = true;
      trackInfo.durationText = "" + MenuBuilder.getDuration(OnlineUserListAction.getBuilder(this.owner));
      trackInfo.filePath = resultUrl;
      // The track returned by mergeSong, not the new one, goes into the list.
      TrackInfo cachedTrack = CacheManager.mergeSong(trackInfo, true);
      // getIndex must be a valid index into CacheManager.userLists, or this throws before the
      // playlists are rebuilt.
      CacheManager.userLists[OnlineUserListAction.getIndex(this.owner)].addTrack(cachedTrack, true, true);
      MusicBrowser.rebuildPlaylists();
      MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
   }
}
