package unnamed;

final class ScreenEnableThread extends Thread {

	private final ExecuteAction screen;

	ScreenEnableThread(ExecuteAction musicplayerscreen) {
		screen = musicplayerscreen;
	}

	public final void run() {
		ExecuteAction.getPlayer(screen).helpVisible = true;
	}
}
