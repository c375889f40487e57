package unnamed;

/**
 * Holds the player screen for StopSongThread, which clears the paused state and stops the song on
 * its own thread.
 */
final class StopSongAction implements SyncCallback {
	private final MusicPlayerScreen player;

	StopSongAction(MusicPlayerScreen player) {
		this.player = player;
	}

	public final void execute() {
		(new StopSongThread(this)).start();
	}

	static MusicPlayerScreen get(StopSongAction holder) {
		return holder.player;
	}
}
