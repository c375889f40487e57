package unnamed;

final class ConfigLoadThread extends Thread {

	ConfigLoadThread() {
	}

	public final void run() {
		AlertDialog.show(Strings.texts[71], Strings.texts[41], Strings.texts[48]);
		if (AlertDialog.isConfirmed()) {
			AppConfig.quit(); // 退出程序
		}
	}
}
