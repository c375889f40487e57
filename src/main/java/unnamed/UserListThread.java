/*
 * Builds a TrackInfo from the search result held by the action's BuildMenuTask, merges it through
 * CacheManager, adds it to the chosen user list and then rebuilds and shows the current playlist.
 */
package unnamed;

final class UserListThread extends Thread {
	private final UserListAction owner;

	UserListThread(UserListAction owner) {
		this.owner = owner;
	}

	public final void run() {
		String url = "";

		// With no break, the last item whose at is "pl" supplies the url; if there is none,
		// filePath stays empty.
		int i;
		for(i = 0; i < BuildMenuTask.getItems(UserListAction.getTask(this.owner)).size(); ++i) {
			if(((XmlNode)BuildMenuTask.getItems(UserListAction.getTask(this.owner)).elementAt(i)).getAttr("at", "").equals("pl")) {
				url = ((XmlNode)BuildMenuTask.getItems(UserListAction.getTask(this.owner)).elementAt(i)).getAttr("url", "");
			}
		}

		TrackInfo track;
		(track = new TrackInfo()).title = BuildMenuTask.getName(UserListAction.getTask(this.owner));
		track.artist = BuildMenuTask.getArtist(UserListAction.getTask(this.owner));
		track.songId = BuildMenuTask.getSongId(UserListAction.getTask(this.owner));
		track.online = true;
		track.durationText = "" + BuildMenuTask.getDuration(UserListAction.getTask(this.owner));
		track.filePath = url;
		track.roadIds = SearchScreen.playlistParam;
		// This is the position in the whole result list: offset 20 with row 3 selected gives 24.
		track.sortIndex = BuildMenuTask.getScreen(UserListAction.getTask(this.owner)).offset + BuildMenuTask.getScreen(UserListAction.getTask(this.owner)).results.selected + 1;
		TrackInfo merged = CacheManager.mergeSong(track, true);
		int index = UserListAction.getIndex(this.owner);
		CacheManager.userLists[index].addTrack(merged, true, true);
		MusicBrowser.rebuildPlaylists();
		MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
	}
}
