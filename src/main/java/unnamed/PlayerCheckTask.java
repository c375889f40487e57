package unnamed;

/**
 * Runs after PlayerLoader. loadLyric and loadCover happen only while the loader's track is still
 * current.
 */
final class PlayerCheckTask extends Thread
{
    private final PlayerLoader loader;

    PlayerCheckTask(PlayerLoader loader) {
        this.loader = loader;
    }

    public final void run() {
        // Stop as soon as another song has been selected
        if (!PlayerLoader.getScreen(this.loader).currentSong.equals(PlayerLoader.getTrack(this.loader))) {
            return;
        }

        PlayerLoader.getScreen(this.loader).loadingSong = false;
        PlayerLoader.getScreen(this.loader).currentSong.loadLyric();
        // Checked again because loadLyric may run while the user picks another song.
        if (!PlayerLoader.getScreen(this.loader).currentSong.equals(PlayerLoader.getTrack(this.loader))) {
            return;
        }

        PlayerLoader.getScreen(this.loader).currentSong.loadCover();
    }
}
