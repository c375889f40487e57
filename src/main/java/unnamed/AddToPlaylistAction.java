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
        track.marked = true;
        // The parameter names do not match their contents: the second is the URL, the third the
        // song id, the fourth the artist and the int the length, as in QueueAddTask.
        track.filePath = this.artist;
        track.keyword = this.album;
        track.artist = this.source;
        track.location = new StringBuffer().append("").append(this.trackId).toString();
        track.comment = OnlineListScreen.playlistParam;
        track.sortIndex = -1;

        try {
            // Bitrate text that isn't a number falls back to 20.
            track.duration = Integer.parseInt(this.bitrateText);
        } catch (Exception e) {
            track.duration = 20;
        }

        // The interned instance replaces the new one before it is added and looked up.
        track = CacheManager.mergeSong(track, true);
        CacheManager.playQueue.addTrack(track, true, false);
        MusicPlayerScreen.setPlaylist(CacheManager.playQueue);
        int index;
        // A negative index means the track isn't in the queue, so the error toast is shown.
        if ((index = CacheManager.playQueue.indexOf(track)) >= 0) {
            AppConfig.playerScreen.playIndex(index);
            AppConfig.playerScreen.show();
        } else {
            Toast.show((new StringBuffer()).append("\u52a0\u5165\u64ad\u653e\u961f\u5217\u51fa\u9519").toString(), 50);
        }

        MusicBrowser.rebuildPlaylists();
        MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
    }
}
