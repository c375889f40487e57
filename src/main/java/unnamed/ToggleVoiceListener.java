package unnamed;

final class ToggleVoiceListener implements SyncCallback {
	public final void onAction() {
		if(AppConfig.listenAndSave = !AppConfig.listenAndSave) {
			Toast.show("边听边存已开启", 50);
		} else {
			Toast.show("边听边存已关闭", 50);
		}

		AppConfig.saveConfig();
	}
}
