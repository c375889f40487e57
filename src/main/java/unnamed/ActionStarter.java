package unnamed;

/**
 * Sets busy and shows the loading screen, then ActionWorker does the work on its own thread.
 */
final class ActionStarter implements SyncCallback
{
    private final MusicPlayerScreen player;

    ActionStarter(MusicPlayerScreen player) {
        this.player = player;
    }

    public final void execute() {
        BaseScreen.busy = true;
        AppConfig.buyScreen.parent = AppConfig.playerScreen;
        (new ActionWorker(this)).start();
    }

    static MusicPlayerScreen getPlayer(ActionStarter starter) {
        return starter.player;
    }
}
