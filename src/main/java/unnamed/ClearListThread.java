/*
 * On its own thread, it empties the playlist selected in MusicBrowser.playlists. Indexes 0 to 4
 * are the play queue, all music, favorites, downloads and ringtones. An already empty list only
 * shows a toast and returns. Otherwise the user must confirm, and then the list's tracks become an
 * empty array. All lists are saved, a toast reports it and the playlists are rebuilt. Each case
 * repeats the same steps on its own list.
 */
package unnamed;

final class ClearListThread extends Thread {
    public final void run() {
            switch (MusicBrowser.playlists.selected) {
                case 0: {
                    // Returning here also skips the redisplay at the end of the method.
                    if (CacheManager.playQueue.tracks.length <= 0) {
                        Toast.show("列表已清空", 50);
                        return;
                    }
                    AlertDialog.show("是否要清空" + CacheManager.playQueue.name, "确认", "取消");
                    if (AlertDialog.isConfirmed()) {
                        // A fresh empty array replaces the tracks, so any code still holding the
                        // old array keeps its entries.
                        CacheManager.playQueue.tracks = new TrackInfo[0];
                        CacheManager.saveLists();
                        Toast.show(CacheManager.playQueue.name + " 已清空", 50);
                        MusicBrowser.rebuildPlaylists();
                        break;
                    }
                    break;
                }
                case 1: {
                    if (CacheManager.allMusic.tracks.length <= 0) {
                        Toast.show("列表已清空", 50);
                        return;
                    }
                    AlertDialog.show("是否要清空" + CacheManager.allMusic.name, "确认", "取消");
                    if (AlertDialog.isConfirmed()) {
                        CacheManager.allMusic.tracks = new TrackInfo[0];
                        CacheManager.saveLists();
                        Toast.show(CacheManager.allMusic.name + " 已清空", 50);
                        MusicBrowser.rebuildPlaylists();
                        break;
                    }
                    break;
                }
                case 2: {
                    if (CacheManager.favorite.tracks.length <= 0) {
                        Toast.show("列表已清空", 50);
                        return;
                    }
                    AlertDialog.show("是否要清空" + CacheManager.favorite.name, "确认", "取消");
                    if (AlertDialog.isConfirmed()) {
                        CacheManager.favorite.tracks = new TrackInfo[0];
                        CacheManager.saveLists();
                        Toast.show(CacheManager.favorite.name + " 已清空", 50);
                        MusicBrowser.rebuildPlaylists();
                        break;
                    }
                    break;
                }
                case 3: {
                    if (CacheManager.download.tracks.length <= 0) {
                        Toast.show("列表已清空", 50);
                        return;
                    }
                    AlertDialog.show("是否要清空" + CacheManager.download.name, "确认", "取消");
                    if (AlertDialog.isConfirmed()) {
                        CacheManager.download.tracks = new TrackInfo[0];
                        CacheManager.saveLists();
                        Toast.show(CacheManager.download.name + " 已清空", 50);
                        MusicBrowser.rebuildPlaylists();
                        // Only the download list also refreshes the download manager, so the download
                        // view matches the empty list.
                        AppConfig.downloadManager.clearFinished();
                        break;
                    }
                    break;
                }
                case 4: {
                    if (CacheManager.ringtone.tracks.length <= 0) {
                        Toast.show("列表已清空", 50);
                        return;
                    }
                    AlertDialog.show("是否要清空" + CacheManager.ringtone.name, "确认", "取消");
                    if (AlertDialog.isConfirmed()) {
                        CacheManager.ringtone.tracks = new TrackInfo[0];
                        CacheManager.saveLists();
                        Toast.show(CacheManager.ringtone.name + " 已清空", 50);
                        MusicBrowser.rebuildPlaylists();
                        break;
                    }
                    break;
                }
            }
            // indexes from 5 on are the user's own lists
            if (MusicBrowser.playlists.selected >= 5) {
                final int index;
                // Example: selected 7 clears userLists[2].
                if (CacheManager.userLists[index = MusicBrowser.playlists.selected - 5].tracks.length <= 0) {
                    Toast.show("列表已清空", 50);
                    return;
                }
                final String name = CacheManager.userLists[index].name;
                AlertDialog.show("是否要清空列表:" + name, "确认", "取消");
                if (AlertDialog.isConfirmed()) {
                    CacheManager.userLists[index].tracks = new TrackInfo[0];
                    CacheManager.saveLists();
                    Toast.show("列表:" + name + " 已清空", 50);
                    MusicBrowser.rebuildPlaylists();
                }
            }
            // Reached after a confirm or a cancel, but not after an empty-list return.
            MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
        }
    }
