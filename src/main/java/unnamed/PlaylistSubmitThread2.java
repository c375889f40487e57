package unnamed;

final class PlaylistSubmitThread2 extends Thread {
	private final UserListAction owner;

	PlaylistSubmitThread2(UserListAction owner) {
		this.owner = owner;
	}

	public final void run() {
		String url = "";

		int i;
		for(i = 0; i < BuildMenuTask.getItems(UserListAction.get(this.owner)).size(); ++i) {
			if(((XmlNode)BuildMenuTask.getItems(UserListAction.get(this.owner)).elementAt(i)).getAttr("at", "").equals("pl")) {
				url = ((XmlNode)BuildMenuTask.getItems(UserListAction.get(this.owner)).elementAt(i)).getAttr("url", "");
			}
		}

		TrackInfo track;
		(track = new TrackInfo()).title = BuildMenuTask.getName(UserListAction.get(this.owner));
		track.artist = BuildMenuTask.getPath(UserListAction.get(this.owner));
		track.songId = BuildMenuTask.getUrl(UserListAction.get(this.owner));
		track.online = true;
		track.durationText = "" + BuildMenuTask.getCount(UserListAction.get(this.owner));
		track.filePath = url;
		track.roadIds = SearchScreen.playlistParam;
		track.sortIndex = BuildMenuTask.getScreen(UserListAction.get(this.owner)).offset + BuildMenuTask.getScreen(UserListAction.get(this.owner)).results.selected + 1;
		TrackInfo merged = CacheManager.mergeSong(track, true);
		int index = UserListAction.getIndex(this.owner);
		CacheManager.userLists[index].addTrack(merged, true, true);
		MusicBrowser.rebuildPlaylists();
		MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
	}
}
