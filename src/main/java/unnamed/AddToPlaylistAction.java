/*
 * Turns the captured online song fields into a TrackInfo, merges it with the song cache, appends
 * it to the play queue, then starts it on the player screen and refreshes the music browser's
 * playlist view. The work runs through execute as a SyncCallback.
 */
package unnamed;

final class AddToPlaylistAction implements SyncCallback
{
    private final String title;
    private final String url;
    private final String songId;
    private final String singer;
    private final int length;
    private final String bitrateText;

    AddToPlaylistAction(String title, String url, String songId, String singer, int length, String bitrateText) {
        this.title = title;
        this.url = url;
        this.songId = songId;
        this.singer = singer;
        this.length = length;
        this.bitrateText = bitrateText;
    }

    public final void execute() {
        TrackInfo track = new TrackInfo();
        track.title = this.title;
        track.online = true;
        track.filePath = this.url;
        track.songId = this.songId;
        track.artist = this.singer;
        // The duration is stored as decimal text, so length 215 gives "215".
        track.durationText = new StringBuffer().append("").append(this.length).toString();
        track.roadIds = OnlineListScreen.playlistParam;
        track.sortIndex = -1;

        try {
            // A null or non-numeric bitrate text, such as "abc", makes parseInt throw, and the
            // bitrate falls back to 20.
            track.bitrate = Integer.parseInt(this.bitrateText);
        } catch (Exception e) {
            track.bitrate = 20;
        }

        // The merged instance replaces the local one, so the queue lookup below searches for
        // whatever mergeSong returned; if it isn't found, a toast is shown instead of playing.
        track = CacheManager.mergeSong(track, true);
        CacheManager.playQueue.addTrack(track, true, false);
        MusicPlayerScreen.setPlaylist(CacheManager.playQueue);
        int index;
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
