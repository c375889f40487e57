package unnamed;

final class ToggleEListener implements SyncCallback {
	private final MusicPlayerScreen owner;

	ToggleEListener(MusicPlayerScreen owner) {
		this.owner = owner;
	}

	public final void execute() {
		if(AppConfig.downloadArtOn) {
			AppConfig.downloadArtOn = false;
		} else {
			AppConfig.downloadArtOn = true;
			if(owner.currentSong != null) {
				(new ShuffleTask(this)).start();
			}
		}

		AppConfig.saveConfig();
	}

	static MusicPlayerScreen get(ToggleEListener listener) {
		return listener.owner;
	}
}
