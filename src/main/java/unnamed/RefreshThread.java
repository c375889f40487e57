package unnamed;

final class RefreshThread extends Thread {
	private final ShowLoadingTask owner;

	RefreshThread(ShowLoadingTask owner) {
		this.owner = owner;
	}

	public final void run() {
		DownloadState.mode = "0";
		DownloadState.pendingAction = 1;
		ShowLoadingTask.getScreen(this.owner).downloadSelected();
	}
}
