/*
 * Opens the download manager with the player screen as its parent.
 */
package unnamed;

final class ShowDownloadManagerListener implements SyncCallback {
	public final void execute() {
		AppConfig.downloadManager.parent = AppConfig.playerScreen;
		AppConfig.downloadManager.show();
	}
}
