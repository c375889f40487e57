/*
 * Probes the relay when AppConfig.useAltServer is set, otherwise the host, through the object
 * TimeoutThread.get returns.
 */
package unnamed;

final class SavedModeProbeThread extends Thread {

	private final TimeoutThread timeoutThread;

	SavedModeProbeThread(TimeoutThread thread) {
		timeoutThread = thread;
	}

	public final void run() {
		if (AppConfig.useAltServer) {
			TimeoutThread.get(timeoutThread).probeRelay();
		} else {
			TimeoutThread.get(timeoutThread).probeHost();
		}
	}
}
