/*
 * Runs on its own thread because it blocks on a dialog: once the user confirms, it deletes the
 * selected custom list from CacheManager, removes that row from the playlist menu and clamps the
 * selection to the new last row.
 */
package unnamed;

final class DeleteListTask extends Thread {
    public final void run() {
        // Playlist row 5 maps to user list 0.
        int index = MusicBrowser.playlists.selected - 5;
        String listName = CacheManager.userLists[index].name;
        AlertDialog.show("是否要删除列表:" + listName, "确认", "取消");
        if (AlertDialog.isConfirmed()) {
            CacheManager.removeUserList(index);
            Toast.show("列表:" + listName + " 已删除", 50);
            if (MusicBrowser.playlists.selected < MusicBrowser.playlists.items.size()) {
                MusicBrowser.playlists.items.removeElementAt(MusicBrowser.playlists.selected);
                if (MusicBrowser.playlists.selected >= MusicBrowser.playlists.items.size())
                    MusicBrowser.playlists.selected = MusicBrowser.playlists.items.size() - 1;
            }
        }
    }
}
