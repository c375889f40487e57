package unnamed;

/**
 * Listener of the "rol" page (WmlBrowser) that the online list and the search results open for
 * a song. It keeps the song (title, singer, id) and takes the page's download link: that link
 * runs the screen's own download of the song its address names, with its option list and purchase
 * check, as the popup entry "下载完整歌曲" does. Every other link is left to the panel.
 */
final class SongDownloadCallback
{
    private final BaseScreen screen;
    private final String title;
    private final String singer;
    private final String songId;

    SongDownloadCallback(BaseScreen screen, String title, String singer, String songId) {
        this.screen = screen;
        this.title = title;
        this.singer = singer;
        this.songId = songId;
    }

    /**
     * True when the link was the song's download and has been started: an address "download..."
     * or a link text with "下载".
     */
    final boolean onLink(String href, String label) {
        boolean download = (href != null && href.toLowerCase().startsWith("download")) || (label != null && label.indexOf("下载") >= 0);
        if (!download) {
            return false;
        }
        // The address names the song of the page shown ("download?id=…"); a page reached by a link
        // may be another song's.
        String id = href != null && href.indexOf("id=") >= 0 ? href.substring(href.indexOf("id=") + 3) : this.songId;
        if (id.equals(this.songId)) {
            Toast.show("下载 " + this.title, 30);
        }
        if (this.screen instanceof OnlineListScreen) {
            (new DownloadSongAction((OnlineListScreen) this.screen, id, this.singer)).execute();
        } else if (this.screen instanceof SearchScreen) {
            (new SearchDownloadAction((SearchScreen) this.screen, id, this.singer)).execute();
        }
        return true;
    }
}
