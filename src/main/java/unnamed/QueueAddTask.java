/*
 * Turns one online search result into an online TrackInfo and plays it, either on its own or
 * through the play queue, then refreshes the music browser.
 */
package unnamed;

/**
 * Ring client menu entry "试听歌曲30秒"/"试听铃音30秒" of the search results and the online list;
 * ps is the server's ps value of the list the song came from.
 */
final class QueueAddTask implements SyncCallback {

	private final String songId;
	private final String title;
	private final String singer;
	private final int length;
	private final String bitrateText;
	private final String url;
	private final String ps;

	QueueAddTask(String title, String url, String songId, String singer, int length, String bitrateText, String ps) {
		this.title = title;
		this.url = url;
		this.songId = songId;
		this.singer = singer;
		this.length = length;
		this.bitrateText = bitrateText;
		this.ps = ps;
	}

	public final void execute() {
		TrackInfo track = new TrackInfo();
		track.title = title;
		track.online = true;
		track.filePath = url;
		track.songId = songId;
		track.artist = singer;
		// The integer length is stored as its decimal string, e.g. 30 becomes "30".
		track.durationText = (new StringBuffer()).append("").append(length)
				.toString();
		track.roadIds = ps;
		track.sortIndex = -1;
		try {
			// A missing or non-numeric bitrate falls back to 20.
			track.bitrate = Integer.parseInt(bitrateText);
		} catch (Exception e) {
			track.bitrate = 20;
		}
		// In this mode the track is played directly, and the method returns before the cache, the
		// queue or the browser are touched.
		if(AppConfig.trialPlaysAlone){
			AppConfig.playerScreen.playSong(track);
			AppConfig.playerScreen.show();
			return;
		}else{
		// Replaces track with the catalogue's instance, so the queue holds the shared object that
		// saveLists looks for when deciding which songs to keep.
		track = CacheManager.mergeSong(track, true);
		CacheManager.playQueue.addTrack(track, true, false);
		MusicPlayerScreen.setPlaylist(CacheManager.playQueue);
		// The index is looked up after adding; a negative result shows an error toast instead of
		// playing.
		int index = CacheManager.playQueue.indexOf(track);
		if (index >= 0) {
			AppConfig.playerScreen.playIndex(index);
			AppConfig.playerScreen.show();
		}else{
			Toast.show("\u52a0\u5165\u64ad\u653e\u961f\u5217\u51fa\u9519", 50);
		}
		}
		MusicBrowser.rebuildPlaylists();
		MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
	}
}
