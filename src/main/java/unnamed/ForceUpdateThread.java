package unnamed;

/**
 * A required new version (service info upd with fce=1): the program cannot go on. "升级" (upgrade)
 * opens the download address, "退出" (exit) does not; either way the program ends.
 */
final class ForceUpdateThread extends Thread {
	private final String description;
	private final String url;

	ForceUpdateThread(String description, String url) {
		this.description = description;
		this.url = url;
	}

	public final void run() {
		AlertDialog.show(description, "升级", "退出");
		if (AlertDialog.isConfirmed()) {
			try {
				AppConfig.mainCanvas.midlet.platformRequest(url);
			} catch (Exception e) {
			}
		}
		AppConfig.quit();
	}
}
