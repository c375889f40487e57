package unnamed;

final class ShowSPageListener implements SyncCallback {
	public final void onAction() {
		AppConfig.sPage.parent = AppConfig.current;
		AppConfig.sPage.goBack();
	}
}
