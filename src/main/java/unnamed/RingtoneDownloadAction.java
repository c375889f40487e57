package unnamed;

/**
 * Sets busy and shows the loading screen, then RingtoneDownloadThread does the work on its own thread.
 */
final class RingtoneDownloadAction implements SyncCallback
{
    private final MusicPlayerScreen player;

    RingtoneDownloadAction(MusicPlayerScreen player) {
        this.player = player;
    }

    public final void execute() {
        BaseScreen.busy = true;
        AppConfig.buyScreen.parent = AppConfig.playerScreen;
        (new RingtoneDownloadThread(this)).start();
    }

    static MusicPlayerScreen getPlayer(RingtoneDownloadAction starter) {
        return starter.player;
    }
}
