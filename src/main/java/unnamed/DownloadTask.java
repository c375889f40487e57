/*
 * Queues a download of the player's current song unless a file for it already exists in the
 * download directory, in which case a toast is shown instead. Nothing happens when the url is
 * empty.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

final class DownloadTask implements SyncCallback
{
    private final MusicPlayerScreen player;
    private final String url;
    private final String title;
    private final String album;
    private final int index;

    DownloadTask(MusicPlayerScreen player, String url, String title, String album, int index) {
        this.player = player;
        this.url = url;
        this.title = title;
        this.album = album;
        this.index = index;
    }

    public final void execute() {
        if (!this.url.equals("")) {
            String extension;
            // Any occurrence of "aac" in the url picks the .aac extension, not only a suffix.
            if (this.url.indexOf("aac") != -1) {
                extension = ".aac";
            } else {
                extension = ".mp3";
            }

            // The target is downloadDir + title + "-" + artist + extension, so title "Song" and
            // artist "Singer" give "Song-Singer.mp3" inside the directory.
            String path = (new StringBuffer()).append(DownloadManager.downloadDir).append(this.title).append("-").append(this.player.currentSong.artist).append(extension).toString();
            System.out.println(path);
            boolean exists = false;

            // If the file can't be opened or checked, the exception leaves exists false, and the
            // download is queued anyway.
            try {
                FileConnection file = (FileConnection)Connector.open(path);
                if (file.exists()) {
                    exists = true;
                    System.out.println("fileExists = true");
                }

                file.close();
            } catch (Exception e) {
                // ignored
            }

            if (!exists) {
                DownloadManager.skipAuth = true;
                // The artist, song id and road ids come from the player's current song, not from
                // this task's fields.
                AppConfig.downloadManager.addTask(this.url, this.title, this.album, this.player.currentSong.artist, this.player.currentSong.songId, this.player.currentSong.roadIds, "P", "s", this.index);
            } else {
                Toast.show((new StringBuffer()).append(DownloadState.mode.equals("1") ? "\u94c3\u58f0":  "\u6b4c\u66f2").append("\u5df2\u5b58\u5728").toString(), 50);
            }
        }
    }
}
