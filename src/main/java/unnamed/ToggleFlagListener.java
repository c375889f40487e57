package unnamed;

final class ToggleFlagListener implements SyncCallback {
	public final void onAction() {
		AppConfig.flagEnabled = !AppConfig.flagEnabled;
		AppConfig.saveConfig();
	}
}
