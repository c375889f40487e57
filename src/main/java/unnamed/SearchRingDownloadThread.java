package unnamed;

/**
 * Search menu "下载完整铃音": asks for the ring-tone options of the selected result (service
 * type "1") off the UI thread; SearchDownloadThread is the same for the song.
 */
final class SearchRingDownloadThread extends Thread {
	private final SearchRingDownloadAction owner;

	SearchRingDownloadThread(SearchRingDownloadAction owner) {
		this.owner = owner;
	}

	public final void run() {
		DownloadState.mode = "1";
		DownloadState.pendingAction = 1;
		SearchRingDownloadAction.getTarget(this.owner).downloadSelected();
	}
}
