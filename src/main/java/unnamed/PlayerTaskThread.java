package unnamed;

final class PlayerTaskThread extends Thread {

	private final TimeoutThread task;

	PlayerTaskThread(TimeoutThread s) {
		task = s;
	}

	public final void run() {
		if (AppConfig.useTimeout) {
			TimeoutThread.getOwner(task).startWork();
		} else {
			TimeoutThread.getOwner(task).stopWork();
		}
	}
}
