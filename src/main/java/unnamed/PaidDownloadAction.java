package unnamed;

/**
 * One entry of the download menu built from a purchase result (SearchScreen.openDownloadMenu):
 * the song is paid for, so the download of that option is queued without asking for
 * authorisation again. The song id and singer are the screen's selectedSongId and selectedSinger.
 */
final class PaidDownloadAction implements SyncCallback
{
    private final SearchScreen screen;
    private final String url;
    private final String title;
    private final String type;
    private final int index;

    PaidDownloadAction(SearchScreen screen, String url, String title, String type, int index) {
        this.screen = screen;
        this.url = url;
        this.title = title;
        this.type = type;
        this.index = index;
    }

    public final void execute() {
        DownloadManager.skipAuth = true;
        AppConfig.downloadManager.addTask(this.url, this.title, this.type, this.screen.selectedSinger, this.screen.selectedSongId, SearchScreen.playlistParam, "P", "s", this.index);
    }
}
