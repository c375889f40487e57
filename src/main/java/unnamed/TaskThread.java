package unnamed;

final class TaskThread extends Thread {
	private final HttpClient owner;

	TaskThread(HttpClient owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.probeRelay();
	}
}
