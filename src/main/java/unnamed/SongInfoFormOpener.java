/*
 * Opens a SongInfoForm filled with the selected track's title, artist and album. It stores the form
 * in the owner's songInfoForm field and makes it current on the MIDlet's display. The form reports back
 * through a SongInfoListener bound to this listener.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class SongInfoFormOpener implements SyncCallback {
	 private final MusicBrowser owner;

	 SongInfoFormOpener(MusicBrowser owner) {
	     this.owner = owner;
	 }
	    
	    public final void execute() {
	        SongInfoListener screenCallback = new SongInfoListener(this);
	        TrackInfo info = MusicBrowser.currentPlaylist.tracks[MusicBrowser.songPanel.selected - 1];
	        owner.songInfoForm = new SongInfoForm(screenCallback);
	        owner.songInfoForm.songNameField.setString(info.title);
	        owner.songInfoForm.artistField.setString(info.artist);
	        owner.songInfoForm.albumField.setString(info.album);
	        Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(owner.songInfoForm);
	    }

	    static MusicBrowser getOwner(SongInfoFormOpener listener) {
	        return listener.owner;
	    }
	}
