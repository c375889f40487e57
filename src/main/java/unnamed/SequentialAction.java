package unnamed;

/**
 * Play-mode menu item: sets MusicPlayerScreen.playMode to 2 (play in order), as key 0 does, and saves
 * the setting.
 */
final class SequentialAction implements SyncCallback {
	public final void execute() {
		MusicPlayerScreen.playMode = 2;
		Toast.show("\u5207\u6362\u5230 \u987a\u5e8f\u64ad\u653e", 30);
		AppConfig.saveConfig();
	}
}
