package unnamed;

/**
 * Runs the host's task with BaseScreen.busy set while it executes.
 */
final class WorkerThread extends Thread {
	WorkerThread(BackgroundAction host) {
		this.host = host;
	}
	public final void run() {
		BaseScreen.busy = true;
		BackgroundAction.getTask(host).execute();
		BaseScreen.busy = false;
	}
	private final BackgroundAction host;
}
