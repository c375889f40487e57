package unnamed;

final class ToggleListener implements SyncCallback {
	private final MusicPlayerScreen owner;

	ToggleListener(MusicPlayerScreen owner) {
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
				(new ToggleThread(this)).start();
			}
		}

		AppConfig.saveConfig();
	}

	static MusicPlayerScreen get(ToggleListener listener) {
		return listener.owner;
	}
}
