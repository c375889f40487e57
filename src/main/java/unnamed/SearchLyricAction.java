package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Lyrics menu item "搜索歌词" (search lyrics): opens the search form, filled with the playing
 * song's title and singer. OK searches by name and singer on a LyricsDownloader; both commands
 * return to the canvas.
 */
final class SearchLyricAction implements SyncCallback, CommandListener {
    private final LyricCanvas owner;

    SearchLyricAction(LyricCanvas owner) {
        this.owner = owner;
    }

    public final void execute() {
        owner.searchForm = new LyricSearchForm(this);
        TrackInfo song = AppConfig.playerScreen.currentSong;
        if (song != null) {
            owner.searchForm.songNameField.setString(song.title);
            owner.searchForm.artistField.setString(song.artist);
        }
        Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(owner.searchForm);
    }

    public final void commandAction(Command command, Displayable displayable) {
        Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
        AppConfig.mainCanvas.setFullScreenMode(true);
        // A search needs a playing song to attach the lyric to.
        if (command.getCommandType() == Command.OK && AppConfig.playerScreen.currentSong != null) {
            (new LyricsDownloader(owner.searchForm.songNameField.getString(), owner.searchForm.artistField.getString())).start();
        }
    }
}
