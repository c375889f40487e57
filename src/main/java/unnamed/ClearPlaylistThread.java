package unnamed;

final class ClearPlaylistThread extends Thread
{
  public final void run()
  {
    switch (MusicBrowser.playlists.selected)
    {
    case 0:
      if (CacheManager.favorites.tracks.length <= 0)
      {
        Toast.show("列表已清空", 50);
        return;
      }
      AlertDialog.show(new StringBuffer().append("是否要清空").append(CacheManager.favorites.name).toString(), "确认", "取消");
      if (!AlertDialog.confirmed())
        break;
      CacheManager.favorites.tracks = new TrackInfo[0];
      CacheManager.saveLists();
      Toast.show(new StringBuffer().append(CacheManager.favorites.name).append(" 已清空").toString(), 50);
      MusicBrowser.rebuildPlaylists();
      break;
    case 1:
      if (CacheManager.playQueue.tracks.length <= 0)
      {
        Toast.show("列表已清空", 50);
        return;
      }
      AlertDialog.show(new StringBuffer().append("是否要清空").append(CacheManager.playQueue.name).toString(), "确认", "取消");
      if (!AlertDialog.confirmed())
        break;
      CacheManager.playQueue.tracks = new TrackInfo[0];
      CacheManager.saveLists();
      Toast.show(new StringBuffer().append(CacheManager.playQueue.name).append(" 已清空").toString(), 50);
      MusicBrowser.rebuildPlaylists();
      break;
    case 2:
      if (CacheManager.library.tracks.length <= 0)
      {
        Toast.show("列表已清空", 50);
        return;
      }
      AlertDialog.show(new StringBuffer().append("是否要清空").append(CacheManager.library.name).toString(), "确认", "取消");
      if (!AlertDialog.confirmed())
        break;
      CacheManager.library.tracks = new TrackInfo[0];
      CacheManager.saveLists();
      Toast.show(new StringBuffer().append(CacheManager.library.name).append(" 已清空").toString(), 50);
      MusicBrowser.rebuildPlaylists();
      break;
    case 3:
      if (CacheManager.downloads.tracks.length <= 0)
      {
        Toast.show("列表已清空", 50);
        return;
      }
      AlertDialog.show(new StringBuffer().append("是否要清空").append(CacheManager.downloads.name).toString(), "确认", "取消");
      if (!AlertDialog.confirmed())
        break;
      CacheManager.downloads.tracks = new TrackInfo[0];
      CacheManager.saveLists();
      Toast.show(new StringBuffer().append(CacheManager.downloads.name).append(" 已清空").toString(), 50);
      MusicBrowser.rebuildPlaylists();
      break;
    case 4:
      if (CacheManager.ringtones.tracks.length <= 0)
      {
        Toast.show("列表已清空", 50);
        return;
      }
      AlertDialog.show(new StringBuffer().append("是否要清空").append(CacheManager.ringtones.name).toString(), "确认", "取消");
      if (!AlertDialog.confirmed())
        break;
      CacheManager.ringtones.tracks = new TrackInfo[0];
      CacheManager.saveLists();
      Toast.show(new StringBuffer().append(CacheManager.ringtones.name).append(" 已清空").toString(), 50);
      MusicBrowser.rebuildPlaylists();
      break;
    }
    // custom lists follow the five built-in lists
    if (MusicBrowser.playlists.selected >= 5)
    {
      int i = MusicBrowser.playlists.selected - 5;
      if (CacheManager.customLists[i].tracks.length <= 0)
      {
        Toast.show("列表已清空", 50);
        return;
      }
      String listName = CacheManager.customLists[i].name;
      AlertDialog.show(new StringBuffer().append("是否要清空列表:").append(listName).toString(), "确认", "取消");
      if (AlertDialog.confirmed())
      {
        CacheManager.customLists[i].tracks = new TrackInfo[0];
        CacheManager.saveLists();
        Toast.show(new StringBuffer().append("列表:").append(listName).append(" 已清空").toString(), 50);
        MusicBrowser.rebuildPlaylists();
      }
    }
  }
}
