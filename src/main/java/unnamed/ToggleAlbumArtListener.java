/*
 * Flips the album-art setting and saves the configuration at once.
 */
package unnamed;

final class ToggleAlbumArtListener implements SyncCallback {
	public final void execute() {
		AppConfig.albumArtOn = !AppConfig.albumArtOn;
		AppConfig.saveConfig();
	}
}
