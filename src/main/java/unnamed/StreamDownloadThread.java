package unnamed;

/**
 * Download thread of a CachingPlayer. With stopAtEnd the song is fetched as one file and played
 * when complete; otherwise it is cached into the two alternating segments while playing.
 */
final class StreamDownloadThread extends Thread
{
	private final CachingPlayer player;

	StreamDownloadThread(CachingPlayer player) {
		this.player = player;
	}

	public final void run() {
		if (AppConfig.stopAtEnd) {
			player.downloadFirstSegment();
		} else {
			player.downloadAndCache();
		}
	}
}
