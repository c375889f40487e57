package unnamed;

/**
 * Started when "download album picture" is switched on: fetches the playing song's cover on its
 * own thread.
 */
final class ShuffleTask extends Thread {
	private final ToggleEListener owner;

	ShuffleTask(ToggleEListener owner) {
		this.owner = owner;
	}

	public final void run() {
		ToggleEListener.get(owner).currentSong.loadCover();
	}
}
