package unnamed;

final class ShowQueuePageListener implements SyncCallback {
	public final void execute() {
		AppConfig.downloadManager.parent = AppConfig.playerScreen;
		AppConfig.downloadManager.show();
	}
}
