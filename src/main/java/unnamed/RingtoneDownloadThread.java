/*
 * Player menu "下载铃声": sets the shared download service type to "1" (ring tone) and the
 * pending action to 3, then runs the player's download search for the current song.
 */
package unnamed;

final class RingtoneDownloadThread extends Thread
{
    private final RingtoneDownloadAction owner;

    RingtoneDownloadThread(final RingtoneDownloadAction owner) {
        this.owner = owner;
    }

    public final void run() {
        DownloadState.mode = "1";
        DownloadState.pendingAction = 3;
        RingtoneDownloadAction.getPlayer(this.owner).searchAndDownload(null);
    }
}
