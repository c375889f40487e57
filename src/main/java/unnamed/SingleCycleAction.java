package unnamed;

/**
 * Play-mode menu item: sets MusicPlayerScreen.playMode to 1 (single-track repeat), as key 0 does, and saves
 * the setting.
 */
final class SingleCycleAction implements SyncCallback {
	public final void execute() {
		MusicPlayerScreen.playMode = 1;
		Toast.show("\u5207\u6362\u5230 \u5355\u66f2\u5faa\u73af", 30);
		AppConfig.saveConfig();
	}
}
