package unnamed;

final class RefreshThread extends Thread {
	private final ShowLoadingTask owner;

	RefreshThread(ShowLoadingTask owner) {
		this.owner = owner;
	}

	public final void run() {
		DownloadState.serviceType = "0";
		DownloadState.pendingAction = 1;
		ShowLoadingTask.get(this.owner).refresh();
	}
}
