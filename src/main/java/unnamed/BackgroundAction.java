package unnamed;

/**
 * A menu callback that runs another callback on its own thread (WorkerThread), with the busy
 * overlay shown while it works.
 */
final class BackgroundAction implements SyncCallback {
	private final SyncCallback task;

	BackgroundAction(SyncCallback task) {
		this.task = task;
	}

	public final void execute() {
		new WorkerThread(this).start();
	}

	static SyncCallback getTask(BackgroundAction host) {
		return host.task;
	}
}
