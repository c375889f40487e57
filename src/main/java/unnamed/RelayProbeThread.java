/*
 * Runs the owner HttpClient's probeRelay on its own thread.
 */
package unnamed;

final class RelayProbeThread extends Thread {
	private final HttpClient owner;

	RelayProbeThread(HttpClient owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.probeRelay();
	}
}
