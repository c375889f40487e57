/*
 * On its own thread, it asks the user to confirm and then deletes the current song's cached lyric
 * file, named songId + ".lrc". It also clears the song's loaded lyric and reports this with a
 * toast.
 */
package unnamed;

final class LyricDeleteThread extends Thread {
    public final void run() {
        AlertDialog.show("是否删除当前歌曲的歌词?", "删除", "取消");
        if (AlertDialog.isConfirmed()) {
            FileStore.delete(AppConfig.playerScreen.currentSong.songId + ".lrc");
            AppConfig.playerScreen.currentSong.lyric = null;
            Toast.show("歌词已删除", 50);
        }
    }
}
