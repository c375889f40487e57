/*
 * Runs a lyric search for a title and artist on its own thread, caches any returned data as a .lrc
 * file and parses it into the player screen's current song, keeping the busy flag set throughout.
 */
package unnamed;

final class LyricsDownloader extends Thread {
	private final String title;

	private final String artist;

	LyricsDownloader(String songTitle, String songArtist) {
		title = songTitle;
		artist = songArtist;
	}

	@Override // java.lang.Thread
	public final void run() {
		BaseScreen.busy = true;
		BaseScreen.progress = 0;
		ServiceClient.setUrl(ServiceClient.lyricUrl);
		byte[] data = AppConfig.playerScreen.currentSong.searchLyric(title, artist, "", "", "u");
		if (data != null) {
			// Cached under the key the reply gave, where loadLyric and the delete look for it.
			FileStore.write(new StringBuffer().append(AppConfig.playerScreen.currentSong.songId).append(".lrc").toString(), data);
			AppConfig.playerScreen.currentSong.lyric = LyricsParser.parse(data);
		}
		BaseScreen.progress = 100;
		try {
			Thread.sleep(100);
		} catch (Exception e) {
		}
		// Checked even when nothing was downloaded, so a lyric the song already held also brings
		// up the toast.
		if (AppConfig.playerScreen.currentSong.lyric != null) {
			Toast.show("歌词已搜索", 50);
		}
		BaseScreen.busy = false;
	}
}
