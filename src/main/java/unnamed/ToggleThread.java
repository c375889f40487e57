package unnamed;

final class ToggleThread extends Thread {
	private final ToggleListener owner;

	ToggleThread(ToggleListener owner) {
		this.owner = owner;
	}

	public final void run() {
		ToggleListener.get(owner).currentSong.loadLyric();
	}
}
