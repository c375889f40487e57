package unnamed;

/**
 * Menu item "收藏歌曲": adds the song selected in the song panel to the favourites. addToFavorite
 * shows its own toast.
 */
final class FavoriteMenuAction implements SyncCallback {
	public final void execute() {
		if (MusicBrowser.currentPlaylist == null || MusicBrowser.songPanel.selected < 1) {
			return;
		}
		CacheManager.addToFavorite(MusicBrowser.currentPlaylist.tracks[MusicBrowser.songPanel.selected - 1]);
		MusicBrowser.rebuildPlaylists();
	}
}
