package unnamed;

/**
 * Started with an online song: loads its lyric and then its cover, as PlayerCheckTask does for a
 * local song. Each step runs only while the song is still the current one.
 */
final class OnlineFetchThread extends Thread
{
    private final MusicPlayerScreen player;
    private final TrackInfo track;

    OnlineFetchThread(MusicPlayerScreen player, TrackInfo track) {
        this.player = player;
        this.track = track;
    }

    public final void run() {
        if (this.player.currentSong != this.track) {
            return;
        }

        this.track.loadLyric();
        if (this.player.currentSong != this.track) {
            return;
        }

        this.track.loadCover();
    }
}
