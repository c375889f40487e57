package unnamed;

/**
 * Ring client menu entry "试听歌曲30秒"/"试听铃音30秒" of the search results and the online list;
 * ps is the server's ps value of the list the song came from.
 */
final class QueueAddTask implements SyncCallback {

	private final String artist;
	private final String name;
	private final String album;
	private final int bitrate;
	private final String duration;
	private final String url;
	private final String ps;

	QueueAddTask(String s, String s1, String s2, String s3, int i, String s4, String ps) {
		name = s;
		url = s1;
		artist = s2;
		album = s3;
		bitrate = i;
		duration = s4;
		this.ps = ps;
	}

	public final void execute() {
		TrackInfo trackinfo = new TrackInfo();
		trackinfo.title = name;
		trackinfo.marked = true;
		trackinfo.filePath = url;
		trackinfo.keyword = artist;
		trackinfo.artist = album;
		trackinfo.location = (new StringBuffer()).append("").append(bitrate)
				.toString();
		trackinfo.comment = ps;
		trackinfo.sortIndex = -1;
		try {
			trackinfo.duration = Integer.parseInt(duration);
		} catch (Exception e) {
			trackinfo.duration = 20;
		}
		if(AppConfig.trialPlaysAlone){
			AppConfig.playerScreen.playSong(trackinfo);
			((BaseScreen) AppConfig.playerScreen).show();
			return;
		}else{
		trackinfo = CacheManager.mergeSong(trackinfo, true);
		CacheManager.playQueue.addTrack(trackinfo, true, false);
		MusicPlayerScreen.setPlaylist(CacheManager.playQueue);
		int s1 = CacheManager.playQueue.indexOf(trackinfo);
		if (s1 >= 0) {
			AppConfig.playerScreen.playIndex(s1);
			((BaseScreen) AppConfig.playerScreen).show();
		}else{
			Toast.show("\u52a0\u5165\u64ad\u653e\u961f\u5217\u51fa\u9519", 50);
		}
		}
		MusicBrowser.rebuildPlaylists();
		MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
	}
}
