package unnamed;

final class ShowQueuePageListener implements SyncCallback {
	public final void onAction() {
		AppConfig.queueScreen.parent = AppConfig.current;
		AppConfig.queueScreen.goBack();
	}
}
