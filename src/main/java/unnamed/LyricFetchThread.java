package unnamed;

/**
 * Forced lyric download for the playing song, under the busy overlay. The new lyric is cached as
 * songId + ".lrc" and replaces the loaded one.
 */
final class LyricFetchThread extends Thread {
    public final void run() {
        TrackInfo song = AppConfig.playerScreen.currentSong;
        if (song == null) {
            return;
        }

        BaseScreen.busy = true;
        BaseScreen.progress = 0;
        song.downloadLyric();
        BaseScreen.progress = 100;
        BaseScreen.busy = false;
        if (song.lyric != null) {
            Toast.show("歌词已下载", 50);
        }
    }
}
