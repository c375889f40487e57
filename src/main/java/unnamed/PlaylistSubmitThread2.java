package unnamed;

final class PlaylistSubmitThread2 extends Thread {
	private final PlaylistHolder owner;

	PlaylistSubmitThread2(PlaylistHolder owner) {
		this.owner = owner;
	}

	public final void run() {
		String url = "";

		int i;
		for(i = 0; i < BuildMenuTask.getItems(PlaylistHolder.get(this.owner)).size(); ++i) {
			if(((XmlNode)BuildMenuTask.getItems(PlaylistHolder.get(this.owner)).elementAt(i)).getString("at", "").equals("pl")) {
				url = ((XmlNode)BuildMenuTask.getItems(PlaylistHolder.get(this.owner)).elementAt(i)).getString("url", "");
			}
		}

		TrackInfo track;
		(track = new TrackInfo()).title = BuildMenuTask.getTitle(PlaylistHolder.get(this.owner));
		track.artist = BuildMenuTask.getArtist(PlaylistHolder.get(this.owner));
		track.keyword = BuildMenuTask.getAlbum(PlaylistHolder.get(this.owner));
		track.marked = true;
		track.location = "" + BuildMenuTask.getDuration(PlaylistHolder.get(this.owner));
		track.filePath = url;
		track.comment = SearchScreen.sessionInfo;
		track.sortIndex = BuildMenuTask.getEntry(PlaylistHolder.get(this.owner)).offset + BuildMenuTask.getEntry(PlaylistHolder.get(this.owner)).cursor.position + 1;
		TrackInfo merged = CacheManager.mergeSong(track, true);
		int index = PlaylistHolder.getIndex(this.owner);
		CacheManager.userLists[index].addSong(merged);
		MusicBrowser.rebuildPlaylists();
		MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
	}
}
