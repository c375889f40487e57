/*
 * Calls loadLyric on the current song reached through the owner, away from the caller's thread.
 */
package unnamed;

final class LyricLoadThread extends Thread {
	private final ToggleLyricListener owner;

	LyricLoadThread(ToggleLyricListener owner) {
		this.owner = owner;
	}

	public final void run() {
		ToggleLyricListener.get(owner).currentSong.loadLyric();
	}
}
