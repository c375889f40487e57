package unnamed;

/**
 * Play-mode menu item: sets MusicPlayerScreen.playMode to 4 (shuffle), as key 0 does, and saves
 * the setting.
 */
final class RandomPlayAction implements SyncCallback {
	public final void execute() {
		MusicPlayerScreen.playMode = 4;
		Toast.show("\u5207\u6362\u5230 \u968f\u673a\u64ad\u653e", 30);
		AppConfig.saveConfig();
	}
}
