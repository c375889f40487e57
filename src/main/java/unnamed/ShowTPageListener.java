package unnamed;

final class ShowTPageListener implements SyncCallback {
	public final void execute() {
		AppConfig.privacyScreen.parent = AppConfig.playerScreen;
		AppConfig.privacyScreen.show();
	}
}
