package unnamed;

/**
 * Marks the app busy and shows the loading screen before ResumeWorker runs on its own thread.
 */
final class ResumeAction implements SyncCallback
{
    private final MusicPlayerScreen player;

    ResumeAction(MusicPlayerScreen player) {
        this.player = player;
    }

    public final void execute() {
        BaseScreen.busy = true;
        AppConfig.buyScreen.parent = AppConfig.playerScreen;
        (new SearchResetThread(this)).start();
    }

    static MusicPlayerScreen getPlayer(ResumeAction action) {
        return action.player;
    }
}
