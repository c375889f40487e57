package unnamed;

/**
 * Runs ScreenEnableThread on a new thread so execute returns at once.
 */
final class ExecuteAction implements SyncCallback
{
    private final MusicPlayerScreen player;

    ExecuteAction(MusicPlayerScreen player) {
        this.player = player;
    }

    public final void execute() {
        (new ScreenEnableThread(this)).start();
    }

    static MusicPlayerScreen getPlayer(ExecuteAction action) {
        return action.player;
    }
}
