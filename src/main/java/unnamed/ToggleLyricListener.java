/*
 * Flips the lyric setting, sets the art-download setting to the same value, then saves both;
 * switching on while a song is loaded starts a LyricLoadThread, which reaches the screen through
 * get.
 */
package unnamed;

final class ToggleLyricListener implements SyncCallback {
	private final MusicPlayerScreen owner;

	ToggleLyricListener(MusicPlayerScreen owner) {
		this.owner = owner;
	}

	public final void execute() {
		if(AppConfig.lyricOn) {
			AppConfig.lyricOn = false;
			AppConfig.downloadArtOn = false;
		} else {
			AppConfig.lyricOn = true;
			AppConfig.downloadArtOn = true;
			if(owner.currentSong != null) {
				(new LyricLoadThread(this)).start();
			}
		}

		AppConfig.saveConfig();
	}

	static MusicPlayerScreen get(ToggleLyricListener listener) {
		return listener.owner;
	}
}
