/*
 * Flips the art-download setting and saves it; switching it on while a song is loaded also starts
 * a CoverLoadThread, which reaches the screen through get.
 */
package unnamed;

final class ToggleDownloadArtListener implements SyncCallback {
	private final MusicPlayerScreen owner;

	ToggleDownloadArtListener(MusicPlayerScreen owner) {
		this.owner = owner;
	}

	public final void execute() {
		if(AppConfig.downloadArtOn) {
			AppConfig.downloadArtOn = false;
		} else {
			AppConfig.downloadArtOn = true;
			if(owner.currentSong != null) {
				(new CoverLoadThread(this)).start();
			}
		}

		AppConfig.saveConfig();
	}

	static MusicPlayerScreen get(ToggleDownloadArtListener listener) {
		return listener.owner;
	}
}
