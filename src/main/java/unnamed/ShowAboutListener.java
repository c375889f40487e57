/*
 * Opens the About screen with the player screen as its parent.
 */
package unnamed;

final class ShowAboutListener implements SyncCallback {
	public final void execute() {
		AppConfig.aboutScreen.parent = AppConfig.playerScreen;
		AppConfig.aboutScreen.show();
	}
}
