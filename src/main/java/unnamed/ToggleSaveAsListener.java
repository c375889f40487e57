/*
 * Flips saveAsOn, shows a toast naming the new state, then saves the configuration.
 */
package unnamed;

final class ToggleSaveAsListener implements SyncCallback {
	public final void execute() {
		if(AppConfig.saveAsOn = !AppConfig.saveAsOn) {
			Toast.show("边听边存已开启", 50);
		} else {
			Toast.show("边听边存已关闭", 50);
		}

		AppConfig.saveConfig();
	}
}
