package unnamed;

final class ResumeThread extends Thread {
	private final PlayerHolder owner;

	ResumeThread(PlayerHolder owner) {
		this.owner = owner;
	}

	public final void run() {
		AppConfig.paused = false;
		PlayerHolder.get(this.owner).stopSong(true);
	}
}
