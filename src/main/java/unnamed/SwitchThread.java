package unnamed;

/**
 * Switches a CachingPlayer to its other cache segment on its own thread, so the download loop
 * goes on meanwhile.
 */
final class SwitchThread extends Thread
{
	private final CachingPlayer player;

	SwitchThread(CachingPlayer player) {
		this.player = player;
	}

	public final void run() {
		player.switchPlayer();
	}
}
