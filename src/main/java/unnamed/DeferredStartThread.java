package unnamed;

/**
 * Search menu "收藏歌曲": adds the result to the favourites, then refreshes the playlist view
 * (PlaylistSubmitThread for a search result, with the search's ps value).
 */
final class DeferredStartThread extends Thread {
	private final DeferredStartTask owner;

	DeferredStartThread(DeferredStartTask owner) {
		this.owner = owner;
	}

	public final void run() {
		String url = "";
		// The last item marked "pl" gives the stream URL.
		for(int i = 0; i < DeferredStartTask.getItems(this.owner).size(); ++i) {
			if(((XmlNode)DeferredStartTask.getItems(this.owner).elementAt(i)).getAttr("at", "").equals("pl")) {
				url = ((XmlNode)DeferredStartTask.getItems(this.owner).elementAt(i)).getAttr("url", "");
			}
		}

		TrackInfo track = new TrackInfo();
		track.title = DeferredStartTask.getName(this.owner);
		track.artist = DeferredStartTask.getPath(this.owner);
		track.keyword = DeferredStartTask.getUrl(this.owner);
		track.marked = true;
		track.location = "" + DeferredStartTask.getCount(this.owner);
		track.filePath = url;
		track.comment = SearchScreen.pageSizeParam;
		CacheManager.addToFavorite(CacheManager.mergeSong(track, true));
		MusicBrowser.rebuildPlaylists();
		MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
	}
}
