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
		Painter.busy = true;
		Painter.progress = 0;
		ServiceClient.setUrl(ServiceClient.lyricUrl);
		byte[] data = Globals.player.song.searchLyrics(title, artist, "", "", "u");
		if (data != null) {
			// The .lrc file is written beside the song before parsing.
			FileWriter.write(new StringBuffer().append(Globals.player.song.fileName).append(".lrc").toString(), data);
			Globals.player.song.lyrics = LyricsParser.parse(data);
		}
		Painter.progress = 100;
		try {
			// busy stays set at least 100 ms after progress reaches 100.
			Thread.sleep(100);
		} catch (Exception e) {
		}
		if (Globals.player.song.lyrics != null) {
			Toast.show("歌词已搜索", 50);
		}
		Painter.busy = false;
	}
}
