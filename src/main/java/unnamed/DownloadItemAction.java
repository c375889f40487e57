package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * One download option of the online list's selected song (a quality, or the ring tone): queues
 * it in the download manager unless a file of that name is already in the download folder. The
 * options come from an authorised reply, so the manager skips its own check. The song id and
 * singer are the screen's selectedSongId and selectedSinger.
 */
final class DownloadItemAction implements SyncCallback
{
    private final OnlineListScreen page;
    private final String url;
    private final String title;
    private final String description;
    private final int index;

    DownloadItemAction(OnlineListScreen page, String url, String title, String description, int index) {
        this.page = page;
        this.url = url;
        this.title = title;
        this.description = description;
        this.index = index;
    }

    public final void execute() {
        // An option without a URL does nothing.
        if (this.url == null || this.url.equals("")) {
            return;
        }
        String extension;
        if (this.url.indexOf("aac") != -1) {
            extension = ".aac";
        } else {
            extension = ".mp3";
        }
        String path = DownloadManager.downloadDir + this.title + "-" + this.page.selectedSinger + extension;
        boolean exists = false;
        // Any error while checking counts as "not present".
        try {
            FileConnection file = (FileConnection) Connector.open(path);
            if (file.exists()) {
                exists = true;
            }
            file.close();
        } catch (Exception e) {
        }

        if (!exists) {
            DownloadManager.skipAuth = true;
            AppConfig.downloadManager.addTask(this.url, this.title, this.description, this.page.selectedSinger, this.page.selectedSongId, OnlineListScreen.playlistParam, "P", "s", this.index);
        } else {
            Toast.show((DownloadState.mode.equals("1") ? "铃声" : "歌曲") + "已存在", 50);
        }
    }
}
