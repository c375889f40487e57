/*
 * After the user confirms, marks the sync direction as upload and then calls
 * MusicBrowser.uploadLists, in that order.
 */
package unnamed;

final class SyncToCloudThread extends Thread
{
  private final SyncToCloudAction owner;

  SyncToCloudThread(SyncToCloudAction owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    AlertDialog.show("同步到云端可以合并保存\"我的最爱\"及自定义列表中的歌曲,保存成功即将歌曲同步更新到服务器,未识别的本地歌曲不能被同步.如果要还原上次保存的列表,请选择\"从云端还原\".是否确定要同步列表?", "确定", "取消");
    if (!AlertDialog.isConfirmed())
      return;
    AppConfig.syncSource = AppConfig.SYNC_UPLOAD;
    MusicBrowser.uploadLists();
  }
}
