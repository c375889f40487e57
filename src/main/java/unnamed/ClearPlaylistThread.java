/*
 * Empties the track list of the playlist selected in MusicBrowser.playlists, but only after the
 * user confirms in an AlertDialog. Selection indexes 0 to 4 name the built-in lists in
 * CacheManager, and 5 upward index userLists. Each path first checks for an already empty list. It
 * then replaces the array, saves all lists through CacheManager.saveLists and rebuilds the
 * browser.
 */
package unnamed;

final class ClearPlaylistThread extends Thread
{
  public final void run()
  {
    // Index 0 is the play queue, 1 all music, 2 favorites, 3 downloads and 4 ringtones; higher
    // values match no case and fall through to the custom-list check below.
    switch (MusicBrowser.playlists.selected)
    {
    case 0:
      // An empty list gets a toast and no prompt, and the return also skips the custom-list block.
      if (CacheManager.playQueue.tracks.length <= 0)
      {
        Toast.show("列表已清空", 50);
        return;
      }
      AlertDialog.show(new StringBuffer().append("是否要清空").append(CacheManager.playQueue.name).toString(), "确认", "取消");
      // A declined prompt breaks out of the switch, and the custom-list block below never runs for
      // indexes 0 to 4, so nothing changes.
      if (!AlertDialog.isConfirmed())
        break;
      // A fresh zero-length array, not null, keeps the length check above from throwing the next
      // time this list is cleared.
      CacheManager.playQueue.tracks = new TrackInfo[0];
      CacheManager.saveLists();
      Toast.show(new StringBuffer().append(CacheManager.playQueue.name).append(" 已清空").toString(), 50);
      MusicBrowser.rebuildPlaylists();
      break;
    case 1:
      if (CacheManager.allMusic.tracks.length <= 0)
      {
        Toast.show("列表已清空", 50);
        return;
      }
      AlertDialog.show(new StringBuffer().append("是否要清空").append(CacheManager.allMusic.name).toString(), "确认", "取消");
      if (!AlertDialog.isConfirmed())
        break;
      CacheManager.allMusic.tracks = new TrackInfo[0];
      CacheManager.saveLists();
      Toast.show(new StringBuffer().append(CacheManager.allMusic.name).append(" 已清空").toString(), 50);
      MusicBrowser.rebuildPlaylists();
      break;
    case 2:
      if (CacheManager.favorite.tracks.length <= 0)
      {
        Toast.show("列表已清空", 50);
        return;
      }
      AlertDialog.show(new StringBuffer().append("是否要清空").append(CacheManager.favorite.name).toString(), "确认", "取消");
      if (!AlertDialog.isConfirmed())
        break;
      CacheManager.favorite.tracks = new TrackInfo[0];
      CacheManager.saveLists();
      Toast.show(new StringBuffer().append(CacheManager.favorite.name).append(" 已清空").toString(), 50);
      MusicBrowser.rebuildPlaylists();
      break;
    case 3:
      if (CacheManager.download.tracks.length <= 0)
      {
        Toast.show("列表已清空", 50);
        return;
      }
      AlertDialog.show(new StringBuffer().append("是否要清空").append(CacheManager.download.name).toString(), "确认", "取消");
      if (!AlertDialog.isConfirmed())
        break;
      CacheManager.download.tracks = new TrackInfo[0];
      CacheManager.saveLists();
      Toast.show(new StringBuffer().append(CacheManager.download.name).append(" 已清空").toString(), 50);
      MusicBrowser.rebuildPlaylists();
      break;
    case 4:
      if (CacheManager.ringtone.tracks.length <= 0)
      {
        Toast.show("列表已清空", 50);
        return;
      }
      AlertDialog.show(new StringBuffer().append("是否要清空").append(CacheManager.ringtone.name).toString(), "确认", "取消");
      if (!AlertDialog.isConfirmed())
        break;
      CacheManager.ringtone.tracks = new TrackInfo[0];
      CacheManager.saveLists();
      Toast.show(new StringBuffer().append(CacheManager.ringtone.name).append(" 已清空").toString(), 50);
      MusicBrowser.rebuildPlaylists();
      break;
    }
    // custom lists follow the five built-in lists
    if (MusicBrowser.playlists.selected >= 5)
    {
      // For example, selection 7 maps to userLists[2], the third custom list.
      int index = MusicBrowser.playlists.selected - 5;
      if (CacheManager.userLists[index].tracks.length <= 0)
      {
        Toast.show("列表已清空", 50);
        return;
      }
      String listName = CacheManager.userLists[index].name;
      AlertDialog.show(new StringBuffer().append("是否要清空列表:").append(listName).toString(), "确认", "取消");
      if (AlertDialog.isConfirmed())
      {
        CacheManager.userLists[index].tracks = new TrackInfo[0];
        CacheManager.saveLists();
        Toast.show(new StringBuffer().append("列表:").append(listName).append(" 已清空").toString(), 50);
        MusicBrowser.rebuildPlaylists();
      }
    }
  }
}
