package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * One entry of the download options offered for a search result (SearchScreen.downloadSelected).
 * Queues the download of the selected song (selectedSongId and selectedSinger of the screen)
 * unless a file with the same name is already in the download folder.
 */
final class DownloadOptionAction implements SyncCallback
{
    private final SearchScreen screen;
    private final String url;
    private final String title;
    private final String desc;
    private final int index;

    DownloadOptionAction(SearchScreen screen, String url, String title, String desc, int index) {
        this.screen = screen;
        this.url = url;
        this.title = title;
        this.desc = desc;
        this.index = index;
    }

    public final void execute() {
        // An option without a URL does nothing.
        if (this.url == null || this.url.equals("")) {
            return;
        }
        String extension;
        // "aac" anywhere in the URL picks the .aac extension.
        if (this.url.indexOf("aac") != -1) {
            extension = ".aac";
        } else {
            extension = ".mp3";
        }

        String path = (new StringBuffer()).append(DownloadManager.downloadDir).append(this.title).append("-").append(this.screen.selectedSinger).append(extension).toString();
        boolean exists = false;

        // Any error while checking counts as "not present", so the download goes ahead.
        try {
            FileConnection file = (FileConnection)Connector.open(path);
            if (file.exists()) {
                exists = true;
            }

            file.close();
        } catch (Exception e) {
            // ignored
        }

        if (!exists) {
            // The options come from an authorised status query, so the worker does not ask again.
            DownloadManager.skipAuth = true;
            AppConfig.downloadManager.addTask(this.url, this.title, this.desc, this.screen.selectedSinger, this.screen.selectedSongId, SearchScreen.playlistParam, "P", "s", this.index);
        } else {
            Toast.show((new StringBuffer()).append(this.title.startsWith("[铃声]") ? "铃声" : "歌曲").append("已存在").toString(), 50);
        }
    }
}
