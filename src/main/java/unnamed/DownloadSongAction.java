package unnamed;

final class DownloadSongAction implements SyncCallback {
   private final OnlineListScreen target;
   private final String songId;
   private final String singer;

   DownloadSongAction(OnlineListScreen target, String songId, String singer) {
      this.target = target;
      this.songId = songId;
      this.singer = singer;
   }

   /**
    * Sets the song id and singer before the thread starts so it can see them. The buy screen's
    * back target is set to the online screen here.
    */
   public final void execute() {
      BaseScreen.busy = true;
      this.target.selectedSongId = this.songId;
      this.target.selectedSinger = this.singer;
      AppConfig.buyScreen.parent = AppConfig.onlineScreen;
      (new DownloadOptionsThread(this)).start();
   }

   static OnlineListScreen getTarget(DownloadSongAction task) {
      return task.target;
   }
}
