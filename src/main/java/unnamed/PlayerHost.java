package unnamed;

/**
 * A menu callback that runs another callback on its own thread (WorkerThread), with the busy
 * overlay shown while it works.
 */
final class PlayerHost implements SyncCallback {
	private final SyncCallback task;

	PlayerHost(SyncCallback task) {
		this.task = task;
	}

	public final void execute() {
		new WorkerThread(this).start();
	}

	static SyncCallback getTask(PlayerHost host) {
		return host.task;
	}
}
