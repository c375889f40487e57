/*
 * Fills a SongInfoForm with the title, artist and album of the selected track in the current
 * playlist, stores the form on the owning MusicBrowser, and makes it the current display.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class EntryFormOpener implements SyncCallback {
    private final MusicBrowser owner;

    EntryFormOpener(MusicBrowser owner)
    {
        this.owner = owner;
    }

    public final void execute()
    {
        SongInfoListener listener = new SongInfoListener(this);
        // The track index is one less than songPanel.selected, so a selection of 1 reads
        // tracks[0].
        TrackInfo song = MusicBrowser.currentPlaylist.tracks[MusicBrowser.songPanel.selected - 1];
        owner.songInfoForm = new SongInfoForm(listener);
        owner.songInfoForm.songNameField.setString(song.title);
        owner.songInfoForm.artistField.setString(song.artist);
        owner.songInfoForm.albumField.setString(song.album);
        Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(owner.songInfoForm);
    }

    static MusicBrowser getOwner(EntryFormOpener opener) {
        return opener.owner;
    }
}
