/*
 * Opens the privacy screen with the player screen as its parent.
 */
package unnamed;

final class ShowPrivacyListener implements SyncCallback {
	public final void execute() {
		AppConfig.privacyScreen.parent = AppConfig.playerScreen;
		AppConfig.privacyScreen.show();
	}
}
