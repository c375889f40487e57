package unnamed;

/**
 * Menu entry "下载完整铃音" of the ring client: as DownloadSongAction, but asks for the ring-tone options
 * (ring mode "1").
 */
final class DownloadFullAction implements SyncCallback {
   private final OnlineListScreen target;
   private final String songId;
   private final String singer;

   DownloadFullAction(OnlineListScreen target, String songId, String singer) {
      this.target = target;
      this.songId = songId;
      this.singer = singer;
   }

   /**
    * Sets selectedSongId and selectedSinger; the buy screen returns to the online
    * list.
    */
   public final void execute() {
      BaseScreen.busy = true;
      this.target.selectedSongId = this.songId;
      this.target.selectedSinger = this.singer;
      AppConfig.buyScreen.parent = AppConfig.onlineScreen;
      (new DownloadOptionsThread(this.target, "1")).start();
   }
}
