package unnamed;

/**
 * Menu item "移出列表": takes the song selected in the song panel out of the open playlist (the
 * song itself stays in the cache), saves the lists and shows the shortened list.
 */
final class RemoveFromListAction implements SyncCallback {
	public final void execute() {
		Playlist list = MusicBrowser.currentPlaylist;
		int index = MusicBrowser.songPanel.selected - 1;
		if (list == null || index < 0 || index >= list.tracks.length) {
			return;
		}
		TrackInfo[] old = list.tracks;
		TrackInfo[] tracks = new TrackInfo[old.length - 1];
		System.arraycopy(old, 0, tracks, 0, index);
		System.arraycopy(old, index + 1, tracks, index, old.length - index - 1);
		list.tracks = tracks;
		list.modified = true;
		CacheManager.saveLists();
		Toast.show("\u5df2\u79fb\u51fa" + list.name, 50);
		MusicBrowser.rebuildPlaylists();
		MusicBrowser.showPlaylist(list);
	}
}
