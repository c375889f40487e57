package unnamed;

/**
 * Holds the player screen for ResumeThread, which clears the paused state and stops the song on
 * its own thread.
 */
final class PlayerHolder implements SyncCallback {
	private final MusicPlayerScreen player;

	PlayerHolder(MusicPlayerScreen player) {
		this.player = player;
	}

	public final void execute() {
		(new ResumeThread(this)).start();
	}

	static MusicPlayerScreen get(PlayerHolder holder) {
		return holder.player;
	}
}
