/*
 * Runs the owner's probeHost on a separate thread when started.
 */
package unnamed;

final class HostProbeThread extends Thread {
	private final HttpClient owner;

	HostProbeThread(HttpClient owner) {
		this.owner = owner;
	}

	public final void run() {
		owner.probeHost();
	}
}
