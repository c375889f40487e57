package unnamed;

final class KlRunThread extends Thread {
	private final HttpClient owner;

	KlRunThread(HttpClient owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.probeHost();
	}
}
