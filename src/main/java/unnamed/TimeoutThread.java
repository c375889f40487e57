/*
 * Watches the first network setup. It starts a probe thread and waits 30 seconds. If HttpClient is
 * still not initialized, it toggles and saves the alternate-server setting and offers to exit.
 */
package unnamed;

final class TimeoutThread extends Thread {
	private final HttpClient owner;

	TimeoutThread(HttpClient owner) {
		this.owner = owner;
	}

	public final void run() {
		try {
			(new SavedModeProbeThread(this)).start();
			Thread.sleep(30000L);
			if(!HttpClient.initialized) {
				AppConfig.useAltServer = !AppConfig.useAltServer;
				AppConfig.saveConfig();
				AlertDialog.show("网络连接超时，可能网络设置有误。请重启客户端，我们将尝试为您修复。", "退出", "稍后再重启");
				if(AlertDialog.isConfirmed()) {
					AppConfig.exit(0);
				}

				// Set whether or not the user chose to exit.
				HttpClient.initialized = true;
			}
		} catch (Exception e) {
		}

	}

	static HttpClient get(TimeoutThread thread) {
		return thread.owner;
	}
}
