/*
 * On its own thread, it starts playing the selected song of the current playlist and shows the
 * player, with the playlist screen as its back target. songPanel.selected is one above the track's
 * array index. The song's duration is then set from its durationText, either "mm:ss" or plain
 * seconds, times 100. Both "3:25" and "205" give 20500. Text that does not parse leaves the
 * duration unchanged.
 */
package unnamed;

final class StartPlayThread extends Thread {
    public final void run() {
        final TrackInfo trackInfo = MusicBrowser.currentPlaylist.tracks[MusicBrowser.songPanel.selected - 1];
        MusicPlayerScreen.setPlaylist(MusicBrowser.currentPlaylist);
        AppConfig.playerScreen.playIndex(MusicBrowser.songPanel.selected - 1);
        AppConfig.playerScreen.parent = AppConfig.libraryScreen;
        AppConfig.playerScreen.show();
        // the length is either "mm:ss" or plain seconds
        if (!trackInfo.durationText.equals("")) {
            if (trackInfo.durationText.indexOf(':') > 0) {
                try {
                    AppConfig.playerScreen.songDuration = (Integer.parseInt(trackInfo.durationText.substring(0, trackInfo.durationText.indexOf(':'))) * 60 + Integer.parseInt(trackInfo.durationText.substring(trackInfo.durationText.indexOf(':') + 1, trackInfo.durationText.length()))) * 100;
                }
                catch (Exception e) {}
            }
            else {
                try {
                    AppConfig.playerScreen.songDuration = Integer.parseInt(trackInfo.durationText) * 100;
                }
                catch (Exception e) {}
            }
        }
    }
}
