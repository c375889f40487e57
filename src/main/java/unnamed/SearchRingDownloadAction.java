/*
 * Search menu callback for the ring tone: stores the selected song id and singer on the search
 * screen, raises busy, makes the buy screen return to the search screen and starts
 * SearchRingDownloadThread.
 */
package unnamed;

final class SearchRingDownloadAction implements SyncCallback {
	private final String songId;
	private final String singer;

	private final SearchScreen target;

	SearchRingDownloadAction(SearchScreen screen, String songId, String singer) {
		target = screen;
		this.songId = songId;
		this.singer = singer;
	}

	public final void execute() {
		BaseScreen.busy = true;
		target.selectedSongId = songId;
		target.selectedSinger = singer;
		AppConfig.buyScreen.parent = AppConfig.searchScreen;
		(new SearchRingDownloadThread(this)).start(); // 在线程中操作

	}

	static SearchScreen getTarget(SearchRingDownloadAction task) {
		return task.target;
	}
}
