/*
 * Builds an online TrackInfo from the owner's title, artist, song id and length, then merges it
 * into the cache and adds it to the favourites. Finally it rebuilds the playlists and redisplays
 * the current one, all on this thread.
 */
package unnamed;

final class OnlineFavoriteThread extends Thread {
	private final PlaylistTask owner;

	OnlineFavoriteThread(PlaylistTask owner) {
		this.owner = owner;
	}

	public final void run() {
		String url = "";

		TrackInfo track;
		// The last item with at="pl" supplies the URL; if there is none, filePath stays empty.
		for(int i = 0; i < PlaylistTask.getItems(this.owner).size(); ++i) {
			if(((XmlNode)PlaylistTask.getItems(this.owner).elementAt(i)).getAttr("at", "").equals("pl")) {
				url = ((XmlNode)PlaylistTask.getItems(this.owner).elementAt(i)).getAttr("url", "");
			}
		}

		track = new TrackInfo();
		track.title = PlaylistTask.getTitle(this.owner);
		track.artist = PlaylistTask.getArtist(this.owner);
		track.songId = PlaylistTask.getSongId(this.owner);
		track.online = true;
		track.durationText = "" + PlaylistTask.getLength(this.owner);
		track.filePath = url;
		CacheManager.addToFavorite(CacheManager.mergeSong(track, true));
		MusicBrowser.rebuildPlaylists();
		MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
	}
}
