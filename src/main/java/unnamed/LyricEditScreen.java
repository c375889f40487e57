/*
 * Opens a LyricForm filled with the selected track's title, artist and album. It stores the form
 * in the owner's screen field and makes it current on the MIDlet's display. The form reports back
 * through a ScreenCallback bound to this listener.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class LyricEditScreen implements ScreenListener {
	 private final PlaylistManager owner;

	 LyricEditScreen(PlaylistManager owner) {
	     this.owner = owner;
	 }
	    
	    public final void show() {
	        ScreenCallback screenCallback = new ScreenCallback(this);
	        TrackInfo info = PlaylistManager.currentPlaylist.tracks[PlaylistManager.songPanel.selected - 1];
	        owner.screen = new LyricForm(screenCallback);
	        owner.screen.songNameField.setString(info.title);
	        owner.screen.artistField.setString(info.artist);
	        owner.screen.albumField.setString(info.album);
	        Display.getDisplay(App.host.midlet).setCurrent(owner.screen);
	    }
	}
