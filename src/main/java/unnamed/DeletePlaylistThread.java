/*
 * Deletes the custom list under the current selection after confirmation, removing it from
 * CacheManager and its row from the browser's items.
 */
package unnamed;

final class DeletePlaylistThread extends Thread
{
  public final void run()
  {
    int index = MusicBrowser.playlists.selected - 5;
    String listName = CacheManager.userLists[index].name;
    AlertDialog.show(new StringBuffer().append("是否要删除列表:").append(listName).toString(), "确认", "取消");
    if (AlertDialog.isConfirmed())
    {
      CacheManager.removeUserList(index);
      Toast.show(new StringBuffer().append("列表:").append(listName).append(" 已删除").toString(), 50);
      // drop the deleted list's row and keep the selection in range
      int selected = MusicBrowser.playlists.selected;
      // Example: with 8 rows and selection 7, row 7 is removed and the selection is clamped to 6
      // so it stays in range.
      if (selected < MusicBrowser.playlists.items.size())
      {
        MusicBrowser.playlists.items.removeElementAt(selected);
        if (MusicBrowser.playlists.selected >= MusicBrowser.playlists.items.size())
          MusicBrowser.playlists.selected = MusicBrowser.playlists.items.size() - 1;
      }
    }
  }
}
