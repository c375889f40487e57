package unnamed;

final class ToggleListener implements SyncCallback {
	private final MusicPlayerScreen owner;

	ToggleListener(MusicPlayerScreen owner) {
		this.owner = owner;
	}

	public final void onAction() {
		if(AppConfig.playOn) {
			AppConfig.playOn = false;
			AppConfig.autoPlay = false;
		} else {
			AppConfig.playOn = true;
			AppConfig.autoPlay = true;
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
