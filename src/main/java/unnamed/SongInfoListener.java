package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

/**
 * Commands of the song-info form. OK writes the title, artist and album fields into the
 * song selected in the song panel (row i is track i - 1), saves the songs and shows the list
 * again. Both OK and BACK return to the canvas.
 */
final class SongInfoListener implements CommandListener {
	private final MusicBrowser owner;

	SongInfoListener(EntryFormOpener opener) {
		this.owner = EntryFormOpener.getOwner(opener);
	}

	SongInfoListener(SongInfoFormOpener opener) {
		this.owner = SongInfoFormOpener.getOwner(opener);
	}

	public final void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.OK) {
			TrackInfo song = MusicBrowser.currentPlaylist.tracks[MusicBrowser.songPanel.selected - 1];
			song.title = this.owner.songInfoForm.songNameField.getString();
			song.artist = this.owner.songInfoForm.artistField.getString();
			song.album = this.owner.songInfoForm.albumField.getString();
			CacheManager.saveSongs();
			MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
		} else if (command.getCommandType() != Command.BACK) {
			return;
		}
		Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(AppConfig.mainCanvas);
		AppConfig.mainCanvas.setFullScreenMode(true);
	}
}
