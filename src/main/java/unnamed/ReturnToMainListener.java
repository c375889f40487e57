package unnamed;

final class ReturnToMainListener implements SyncCallback {
	public final void onAction() {
		AppConfig.mainScreen.goBack();
		AppConfig.mainScreen.parent = AppConfig.current;
	}
}
