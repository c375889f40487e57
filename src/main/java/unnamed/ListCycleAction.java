package unnamed;

/**
 * Play-mode menu item: sets MusicPlayerScreen.playMode to 3 (list repeat), as key 0 does, and saves
 * the setting.
 */
final class ListCycleAction implements SyncCallback {
	public final void execute() {
		MusicPlayerScreen.playMode = 3;
		Toast.show("\u5207\u6362\u5230 \u5217\u8868\u5faa\u73af", 30);
		AppConfig.saveConfig();
	}
}
