package unnamed;

final class ShowTPageListener implements SyncCallback {
	public final void onAction() {
		AppConfig.tPage.parent = AppConfig.current;
		AppConfig.tPage.goBack();
	}
}
