package unnamed;

final class ShowSPageListener implements SyncCallback {
	public final void execute() {
		AppConfig.aboutScreen.parent = AppConfig.playerScreen;
		AppConfig.aboutScreen.show();
	}
}
