package unnamed;

/**
 * Runs the host's task with Flags.busy set while it executes.
 */
final class WorkerThread extends Thread {
	WorkerThread(PlayerHost host) {
		this.host = host;
	}
	public final void run() {
		Flags.busy = true;
		PlayerHost.getTask(host).execute();
		Flags.busy = false;
	}
	private final PlayerHost host;
}
