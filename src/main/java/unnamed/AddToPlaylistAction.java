package unnamed;

final class AddToPlaylistAction implements SyncCallback
{
    private final String title;
    private final String artist;
    private final String album;
    private final String source;
    private final int trackId;
    private final String bitrateText;

    AddToPlaylistAction(String title, String artist, String album, String source, int trackId, String bitrateText) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.source = source;
        this.trackId = trackId;
        this.bitrateText = bitrateText;
    }

    public final void execute() {
        TrackInfo track = new TrackInfo();
        track.title = this.title;
        track.online = true;
        // Fields map crosswise: artist goes into playUrl and source into artist.
        track.playUrl = this.artist;
        track.album = this.album;
        track.artist = this.source;
        track.songId = new StringBuffer().append("").append(this.trackId).toString();
        track.source = OnlineListScreen.playlistParam;
        track.listIndex = -1;

        try {
            // Bitrate text that isn't a number falls back to 20.
            track.bitrate = Integer.parseInt(this.bitrateText);
        } catch (Exception e) {
            track.bitrate = 20;
        }

        // The interned instance replaces the new one before it is added and looked up.
        track = CacheManager.intern(track, true);
        CacheManager.nowPlaying.add(track, true, false);
        MusicPlayerScreen.setPlaylist(CacheManager.nowPlaying);
        int index;
        // A negative index means the track isn't in the queue, so the error toast is shown.
        if ((index = CacheManager.nowPlaying.indexOf(track)) >= 0) {
            AppConfig.playerView.selectIndex(index);
            ((Flags)AppConfig.playerView).refresh();
        } else {
            Toast.show((new StringBuffer()).append("\u52a0\u5165\u64ad\u653e\u961f\u5217\u51fa\u9519").toString(), 50);
        }

        MusicBrowser.rebuildPlaylists();
        MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
    }
}
