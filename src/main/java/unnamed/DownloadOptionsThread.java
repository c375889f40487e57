package unnamed;

/**
 * Asks for the download options of the online list's selected song off the UI thread: "0" for
 * the song, "1" for its ring tone. The list then offers the options or starts the payment.
 */
final class DownloadOptionsThread extends Thread {
   private final OnlineListScreen target;
   private final String ringMode;

   DownloadOptionsThread(DownloadSongAction task) {
      this(DownloadSongAction.getTarget(task), "0");
   }

   DownloadOptionsThread(OnlineListScreen target, String ringMode) {
      this.target = target;
      this.ringMode = ringMode;
   }

   public final void run() {
      DownloadState.mode = this.ringMode;
      // 2: the payment was started from the online list (1 search, 3 player, 0 VIP).
      DownloadState.pendingAction = 2;
      this.target.downloadSelected();
   }
}
