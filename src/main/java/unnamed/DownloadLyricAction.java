package unnamed;

/**
 * Lyrics menu item "下载歌词" (download lyrics): fetches the current song's lyric from the service
 * again on a LyricFetchThread, skipping the cached file.
 */
final class DownloadLyricAction implements SyncCallback {
    public final void execute() {
        (new LyricFetchThread()).start();
    }
}
