/*
 * Shows the player screen and then makes it its own parent.
 */
package unnamed;

final class ReturnToMainListener implements SyncCallback {
	public final void execute() {
		AppConfig.playerScreen.show();
		AppConfig.playerScreen.parent = AppConfig.playerScreen;
	}
}
