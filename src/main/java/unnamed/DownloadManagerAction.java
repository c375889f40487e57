package unnamed;

/**
 * Menu item "下载管理": opens the download manager, whose back key returns to the screen the menu
 * was opened on (the library or the player).
 */
final class DownloadManagerAction implements SyncCallback {
	public final void execute() {
		BaseScreen from = AppConfig.libraryScreen;
		if (AppConfig.screens != null) {
			for (int i = 0; i < AppConfig.screens.length; i++) {
				if (AppConfig.screens[i].active) {
					from = AppConfig.screens[i];
					break;
				}
			}
		}
		AppConfig.downloadManager.parent = from;
		AppConfig.downloadManager.show();
	}
}
