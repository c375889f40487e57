package unnamed;

final class ToggleEListener implements SyncCallback {
	private final MusicPlayerScreen owner;

	ToggleEListener(MusicPlayerScreen owner) {
		this.owner = owner;
	}

	public final void onAction() {
		if(AppConfig.autoPlay) {
			AppConfig.autoPlay = false;
		} else {
			AppConfig.autoPlay = true;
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
