package unnamed;

final class ToggleFlagListener implements SyncCallback {
	public final void execute() {
		AppConfig.albumArtOn = !AppConfig.albumArtOn;
		AppConfig.saveConfig();
	}
}
