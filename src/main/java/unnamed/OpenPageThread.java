package unnamed;

/**
 * Search menu "下载完整铃音": asks for the ring-tone options of the selected result (service
 * type "1") off the UI thread; RefreshThread is the same for the song.
 */
final class OpenPageThread extends Thread {
	private final OpenPageTask owner;

	OpenPageThread(OpenPageTask owner) {
		this.owner = owner;
	}

	public final void run() {
		DownloadState.mode = "1";
		DownloadState.pendingAction = 1;
		OpenPageTask.getTarget(this.owner).downloadSelected();
	}
}
