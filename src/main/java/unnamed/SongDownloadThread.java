/*
 * Sets the shared download service type to "0" and the pending action to 3. It then asks the
 * owner's player for the download options of its current song (searchAndDownload(null)).
 */
package unnamed;

final class SongDownloadThread extends Thread
{
    private final SongDownloadAction owner;
    
    SongDownloadThread(final SongDownloadAction owner) {
        this.owner = owner;
    }
    
    @Override
    public final void run() {
        DownloadState.mode = "0";
        DownloadState.pendingAction = 3;
        SongDownloadAction.getPlayer(this.owner).searchAndDownload(null);
    }
}
