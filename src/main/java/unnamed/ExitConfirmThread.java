/*
 * Asks for exit confirmation on its own thread and quits the program if the user confirms.
 */
package unnamed;

final class ExitConfirmThread extends Thread {

	ExitConfirmThread() {
	}

	public final void run() {
		AlertDialog.show(Strings.texts[71], Strings.texts[41], Strings.texts[48]);
		if (AlertDialog.isConfirmed()) {
			AppConfig.quit(); // 退出程序
		}
	}
}
