package unnamed;

/**
 * Marks the app busy and shows the loading screen before SongDownloadThread runs on its own thread.
 */
final class SongDownloadAction implements SyncCallback
{
    private final MusicPlayerScreen player;

    SongDownloadAction(MusicPlayerScreen player) {
        this.player = player;
    }

    public final void execute() {
        BaseScreen.busy = true;
        AppConfig.buyScreen.parent = AppConfig.playerScreen;
        (new SongDownloadThread(this)).start();
    }

    static MusicPlayerScreen getPlayer(SongDownloadAction action) {
        return action.player;
    }
}
