package unnamed;

final class RestoreListTask extends Thread {
    private final RestoreFromCloudAction owner;

    RestoreListTask(RestoreFromCloudAction owner) {
        this.owner = owner;
    }

    public final void run() {
        AlertDialog.show("从云端还原将从云端服务器还原上次保存成功的\"我的最爱\"及自定义列表中的歌曲,还原后的列表将会覆盖掉现有的\"我的最爱\"和自定义列表及其中的歌曲.是否确定要还原列表?", "确定", "取消");
        if (AlertDialog.isConfirmed()) {
            // Only after confirmation: note a restore, reset the lists, then request a
            // sync.
            AppConfig.syncSource = AppConfig.SYNC_RESTORE;
            CacheManager.resetLists();
            MusicBrowser.requestSync();
        }
    }
}
