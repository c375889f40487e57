package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Helpers of the player and lyric tests: songs on the card, the grid menus. */
public abstract class PlayerHarness extends AppHarness {
    protected static File card(String root) {
        return new File(FILESYSTEM + root + "/");
    }

    /** Empties the card folder, then writes silent MP3 songs (128 kbps, 16000 bytes a second). */
    protected static void songsOnCard(String root, String[] names, int seconds) throws IOException {
        File dir = card(root);
        File[] old = dir.listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        dir.mkdirs();
        for (int i = 0; i < names.length; i++) {
            FileOutputStream out = new FileOutputStream(new File(dir, names[i]));
            byte[] frame = new byte[400];
            frame[0] = (byte) 0xFF;
            frame[1] = (byte) 0xFB;
            frame[2] = (byte) 0x90;
            for (int n = 0; n < seconds * 40; n++) {
                out.write(frame);
            }
            out.close();
        }
    }

    /** Opens the screen's grid menu (left soft key) and picks cell i, then cell j of its sub-menu... */
    protected static void menu(int[] cells) {
        press(LEFT_SOFT);
        press(UP);
        for (int c = 0; c < cells.length; c++) {
            for (int i = 0; i < cells[c]; i++) {
                press(RIGHT);
            }
            press(FIRE);
        }
    }

    protected static MusicPlayerScreen player() {
        return AppConfig.playerScreen;
    }

    /** From the player tab: the menu's quick scan, until the library holds n songs. */
    protected static void scan(final int n) {
        menu(new int[] { 0, 0 });
        waitUntil("the scan", new Condition() {
            public boolean holds() {
                return CacheManager.allMusic.tracks.length == n;
            }
        }, 10000);
    }

    /** Walks to the library tab, opens the library list and plays its song i; the player shows. */
    protected static void playFromLibrary(int i) {
        while (activeScreen() != AppConfig.libraryScreen) {
            press(LEFT);
        }
        if (MusicBrowser.currentPanel == MusicBrowser.songPanel) {
            press(RIGHT_SOFT);
        }
        while (MusicBrowser.playlists.selected > 1) {
            press(UP);
        }
        if (MusicBrowser.playlists.selected == 0) {
            press(DOWN);
        }
        press(FIRE);
        while (MusicBrowser.songPanel.selected > i + 1) {
            press(UP);
        }
        while (MusicBrowser.songPanel.selected < i + 1) {
            press(DOWN);
        }
        press(FIRE);
        waitForScreen(AppConfig.playerScreen, 3000);
        waitPlaying(CacheManager.allMusic.tracks[i].title);
    }

    protected static void waitPlaying(final String title) {
        waitUntil(title + " is playing", new Condition() {
            public boolean holds() {
                return player().currentSong != null && player().currentSong.title.equals(title) && player().playing
                        && !player().switchingSong && !player().loadingSong;
            }
        }, 5000);
    }

    protected static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        pause(150);
    }

    /** Taps the player's control strip: dx into its 240 px, dy above the bottom bar. */
    protected static void tapControl(int dx, int dy) {
        tap((Assets.screenWidth - 240) / 2 + dx, Assets.screenHeight - (dy + Assets.barImage.getHeight()));
    }
}
