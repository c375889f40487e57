/*
 * On its own thread, it empties the playlist selected in PlaylistManager.playlists. Indexes 0 to 4
 * are the play queue, all music, favorites, downloads and ringtones. An already empty list only
 * shows a toast and returns. Otherwise the user must confirm, and then the list's tracks become an
 * empty array. All lists are saved, a toast reports it and the playlists are rebuilt. Each case
 * repeats the same steps on its own list.
 */
package unnamed;

final class ClearListThread extends Thread {
    public final void run() {
            switch (PlaylistManager.playlists.selected) {
                case 0: {
                    // Returning here also skips the redisplay at the end of the method.
                    if (PlaylistStore.playQueue.tracks.length <= 0) {
                        Toast.show("列表已清空", 50);
                        return;
                    }
                    ConfirmDialog.show("是否要清空" + PlaylistStore.playQueue.name, "确认", "取消");
                    if (ConfirmDialog.isConfirmed()) {
                        // A fresh empty array replaces the tracks, so any code still holding the
                        // old array keeps its entries.
                        PlaylistStore.playQueue.tracks = new TrackInfo[0];
                        PlaylistStore.saveLists();
                        Toast.show(PlaylistStore.playQueue.name + " 已清空", 50);
                        PlaylistManager.rebuildPlaylists();
                        break;
                    }
                    break;
                }
                case 1: {
                    if (PlaylistStore.allMusic.tracks.length <= 0) {
                        Toast.show("列表已清空", 50);
                        return;
                    }
                    ConfirmDialog.show("是否要清空" + PlaylistStore.allMusic.name, "确认", "取消");
                    if (ConfirmDialog.isConfirmed()) {
                        PlaylistStore.allMusic.tracks = new TrackInfo[0];
                        PlaylistStore.saveLists();
                        Toast.show(PlaylistStore.allMusic.name + " 已清空", 50);
                        PlaylistManager.rebuildPlaylists();
                        break;
                    }
                    break;
                }
                case 2: {
                    if (PlaylistStore.favorite.tracks.length <= 0) {
                        Toast.show("列表已清空", 50);
                        return;
                    }
                    ConfirmDialog.show("是否要清空" + PlaylistStore.favorite.name, "确认", "取消");
                    if (ConfirmDialog.isConfirmed()) {
                        PlaylistStore.favorite.tracks = new TrackInfo[0];
                        PlaylistStore.saveLists();
                        Toast.show(PlaylistStore.favorite.name + " 已清空", 50);
                        PlaylistManager.rebuildPlaylists();
                        break;
                    }
                    break;
                }
                case 3: {
                    if (PlaylistStore.download.tracks.length <= 0) {
                        Toast.show("列表已清空", 50);
                        return;
                    }
                    ConfirmDialog.show("是否要清空" + PlaylistStore.download.name, "确认", "取消");
                    if (ConfirmDialog.isConfirmed()) {
                        PlaylistStore.download.tracks = new TrackInfo[0];
                        PlaylistStore.saveLists();
                        Toast.show(PlaylistStore.download.name + " 已清空", 50);
                        PlaylistManager.rebuildPlaylists();
                        // Only the download list also refreshes App.downloads, so the download
                        // view matches the empty list.
                        App.downloads.refresh();
                        break;
                    }
                    break;
                }
                case 4: {
                    if (PlaylistStore.ringtone.tracks.length <= 0) {
                        Toast.show("列表已清空", 50);
                        return;
                    }
                    ConfirmDialog.show("是否要清空" + PlaylistStore.ringtone.name, "确认", "取消");
                    if (ConfirmDialog.isConfirmed()) {
                        PlaylistStore.ringtone.tracks = new TrackInfo[0];
                        PlaylistStore.saveLists();
                        Toast.show(PlaylistStore.ringtone.name + " 已清空", 50);
                        PlaylistManager.rebuildPlaylists();
                        break;
                    }
                    break;
                }
            }
            // indexes from 5 on are the user's own lists
            if (PlaylistManager.playlists.selected >= 5) {
                final int n;
                // Example: selected 7 clears userLists[2].
                if (PlaylistStore.userLists[n = PlaylistManager.playlists.selected - 5].tracks.length <= 0) {
                    Toast.show("列表已清空", 50);
                    return;
                }
                final String name = PlaylistStore.userLists[n].name;
                ConfirmDialog.show("是否要清空列表:" + name, "确认", "取消");
                if (ConfirmDialog.isConfirmed()) {
                    PlaylistStore.userLists[n].tracks = new TrackInfo[0];
                    PlaylistStore.saveLists();
                    Toast.show("列表:" + name + " 已清空", 50);
                    PlaylistManager.rebuildPlaylists();
                }
            }
            // Reached after a confirm or a cancel, but not after an empty-list return.
            PlaylistManager.showPlaylist(PlaylistManager.currentPlaylist);
        }
    }
