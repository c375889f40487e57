package unnamed;

/**
 * Search menu "收藏歌曲": adds the result to the favourites, then refreshes the playlist view
 * (OnlineFavoriteThread for a search result, with the search's ps value).
 */
final class FavoriteSongThread extends Thread {
	private final FavoriteSongTask owner;

	FavoriteSongThread(FavoriteSongTask owner) {
		this.owner = owner;
	}

	public final void run() {
		String url = "";
		// The last item marked "pl" gives the stream URL.
		for(int i = 0; i < FavoriteSongTask.getItems(this.owner).size(); ++i) {
			if(((XmlNode)FavoriteSongTask.getItems(this.owner).elementAt(i)).getAttr("at", "").equals("pl")) {
				url = ((XmlNode)FavoriteSongTask.getItems(this.owner).elementAt(i)).getAttr("url", "");
			}
		}

		TrackInfo track = new TrackInfo();
		track.title = FavoriteSongTask.getName(this.owner);
		track.artist = FavoriteSongTask.getSinger(this.owner);
		track.songId = FavoriteSongTask.getSongId(this.owner);
		track.online = true;
		track.durationText = "" + FavoriteSongTask.getLength(this.owner);
		track.filePath = url;
		track.roadIds = SearchScreen.playlistParam;
		CacheManager.addToFavorite(CacheManager.mergeSong(track, true));
		MusicBrowser.rebuildPlaylists();
		MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
	}
}
