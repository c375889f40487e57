package unnamed;

/** Writes the songs file (CacheManager.saveSongs) in the background after unused songs were dropped. */
final class SaveSongsThread extends Thread {
	public final void run() {
		CacheManager.saveSongs();
	}
}
