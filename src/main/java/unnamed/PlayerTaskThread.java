package unnamed;

final class PlayerTaskThread extends Thread {

	private final TimeoutThread task;

	PlayerTaskThread(TimeoutThread s) {
		task = s;
	}

	public final void run() {
		if (AppConfig.useAltServer) {
			TimeoutThread.get(task).probeRelay();
		} else {
			TimeoutThread.get(task).probeHost();
		}
	}
}
