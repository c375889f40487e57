/*
 * Clears AppConfig.paused, then calls stopSong(true) on the action's player screen.
 */
package unnamed;

final class StopSongThread extends Thread {
	private final StopSongAction owner;

	StopSongThread(StopSongAction owner) {
		this.owner = owner;
	}

	public final void run() {
		AppConfig.paused = false;
		StopSongAction.get(this.owner).stopSong(true);
	}
}
