package unnamed;

/**
 * Started when "download album picture" is switched on: fetches the playing song's cover on its
 * own thread.
 */
final class CoverLoadThread extends Thread {
	private final ToggleDownloadArtListener owner;

	CoverLoadThread(ToggleDownloadArtListener owner) {
		this.owner = owner;
	}

	public final void run() {
		ToggleDownloadArtListener.get(owner).currentSong.loadCover();
	}
}
