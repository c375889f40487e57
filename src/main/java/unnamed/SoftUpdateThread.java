package unnamed;

/**
 * Offers the new version named in the service info (upd, fce != 1): on "升级" (upgrade) the
 * phone opens the download address and the program ends; "以后再说" (later) goes on as before.
 */
final class SoftUpdateThread extends Thread {
	private final String description;
	private final String url;

	SoftUpdateThread(String description, String url) {
		this.description = description;
		this.url = url;
	}

	public final void run() {
		AlertDialog.show(description, "升级", "以后再说");
		if (AlertDialog.isConfirmed()) {
			try {
				if (AppConfig.mainCanvas.midlet.platformRequest(url)) {
					AppConfig.quit();
				}
			} catch (Exception e) {
				Toast.show(e.toString(), 50);
			}
		}
	}
}
