/*
 * Switches the shared player to a song on a background thread. After a short delay it closes the
 * previous player, then creates, realizes and prefetches a new one for the song's file path, sets
 * the volume and resumes playback. Finally it starts PlayerCheckTask for the lyric and cover. It
 * gives up whenever the screen's current song is no longer this loader's track, and a file that
 * fails to open falls back to the song's online URL.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.control.VolumeControl;

final class PlayerLoader extends Thread
{
    private final MusicPlayerScreen screen;
    private final TrackInfo track;

    PlayerLoader(MusicPlayerScreen screen, TrackInfo track) {
        this.screen = screen;
        this.track = track;
    }

    public final void run() {
        try {
            // The 500 ms wait lets rapid song changes settle; a loader whose track is no longer
            // current returns without touching the player.
            sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (this.screen.currentSong != this.track) {
            return;
        }

        this.screen.loadingSong = true;
        // The previous player is released even if the track check below then returns, which leaves
        // no player.
        if (MusicPlayerScreen.player != null) {
            if (this.screen.playing) {
                this.screen.pauseSong();
            }
            MusicPlayerScreen.player.deallocate();
            MusicPlayerScreen.player.close();
            this.screen.position = 0;
            MusicPlayerScreen.player = null;
        }

        try {
            sleep(100L);
        } catch (InterruptedException e) {
            // ignored
        }

        try {
            if (this.screen.currentSong != this.track) {
                return;
            }
            sleep(100L);

            MusicPlayerScreen.player = Manager.createPlayer(this.screen.currentSong.filePath);
            MusicPlayerScreen.player.realize();
            MusicPlayerScreen.player.prefetch();
            Control[] controls = MusicPlayerScreen.player.getControls();

            int i;
            // The last VolumeControl among the controls is the one kept.
            for(i = 0; i < controls.length; ++i) {
                if (controls[i] instanceof VolumeControl) {
                    MusicPlayerScreen.volumeControl = (VolumeControl)controls[i];
                }
            }

            MusicPlayerScreen.volumeControl.setLevel(AppConfig.volume);
            // getDuration is in microseconds, so dividing by 10000 gives hundredths of a second:
            // 215000000 gives 21500. An unknown duration of -1 also divides to 0 and becomes
            // 10000000.
            this.screen.songDuration = (int)(MusicPlayerScreen.player.getDuration() / 10000L);
            if (this.screen.songDuration == 0) {
                this.screen.songDuration = 10000000;
            }

            this.screen.lyricOffset = 0;
            this.screen.resume();
            this.screen.statsSent = false;
            this.screen.loadingSong = false;
            sleep(500L);
        } catch (IOException e) {
            (new StringBuffer()).append("setPlayer:").append(e).toString();
            // The local file could not be opened: fall back to the online address
            this.screen.currentSong.filePath = this.screen.currentSong.onlineUrl;
            this.screen.currentSong.online = true;
            CacheManager.saveSongs();
            this.screen.loadingSong = false;
            this.screen.switchingSong = false;
            this.screen.closePlayer();
            // A blank online URL leaves nothing to stream, so an error toast is shown instead.
            if (this.screen.currentSong.filePath.trim().length() > 0) {
                this.screen.playOnline(this.screen.currentSong);
                return;
            }

            Toast.show("\u627e\u4e0d\u5230\u97f3\u4e50\u6587\u4ef6,\u6216\u8005\u6587\u4ef6\u5df2\u635f\u574f", 50);
            return;
        } catch (Exception e) {
            (new StringBuffer()).append("setplayer:").append(e.toString()).toString();
            // Other failures only clear loadingSong and continue to the common ending.
            this.screen.loadingSong = false;
        }

        this.screen.switchingSong = false;
        // When the song panel is showing, the playlist is rebuilt and its selection and scroll
        // position are restored so the view doesn't jump.
        if (MusicBrowser.currentPanel == MusicBrowser.songPanel) {
            int selected = MusicBrowser.songPanel.selected;
            int scrollY = MusicBrowser.songPanel.scrollY;
            MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
            MusicBrowser.currentPanel = MusicBrowser.songPanel;
            MusicBrowser.songPanel.selected = selected;
            MusicBrowser.songPanel.scrollY = scrollY;
        }

        (new PlayerCheckTask(this)).start();
    }

    /**
     * Static accessors that PlayerCheckTask uses to compare the screen's current song with this
     * loader's track.
     */
    static TrackInfo getTrack(PlayerLoader loader) {
        return loader.track;
    }

    static MusicPlayerScreen getScreen(PlayerLoader loader) {
        return loader.screen;
    }
}
