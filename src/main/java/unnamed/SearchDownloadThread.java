/*
 * Sets the shared download mode to "0" and pending action 1, then asks the search screen for the
 * selected song's downloads.
 */
package unnamed;

final class SearchDownloadThread extends Thread {
	private final SearchDownloadAction owner;

	SearchDownloadThread(SearchDownloadAction owner) {
		this.owner = owner;
	}

	public final void run() {
		DownloadState.mode = "0";
		DownloadState.pendingAction = 1;
		SearchDownloadAction.getScreen(this.owner).downloadSelected();
	}
}
