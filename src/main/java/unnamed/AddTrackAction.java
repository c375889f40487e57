package unnamed;

/**
 * One entry of the "添加到" list menu: adds the song selected in the song panel to the given
 * playlist (song row i is track i - 1), saves the lists and rebuilds the overview.
 */
final class AddTrackAction implements SyncCallback {
	private final Playlist target;

	AddTrackAction(Playlist target) {
		this.target = target;
	}

	public final void execute() {
		if (MusicBrowser.currentPlaylist == null || MusicBrowser.songPanel.selected < 1) {
			return;
		}
		TrackInfo track = MusicBrowser.currentPlaylist.tracks[MusicBrowser.songPanel.selected - 1];
		if (this.target.indexOf(track) >= 0) {
			Toast.show("\u6b4c\u66f2\u5df2\u5728" + this.target.name + "\u4e2d", 50);
			return;
		}
		this.target.addTrack(track, true, false);
		CacheManager.saveLists();
		Toast.show("\u5df2\u6dfb\u52a0\u5230" + this.target.name, 50);
		MusicBrowser.rebuildPlaylists();
	}
}
