package unnamed;

/**
 * Runs ShowHelpThread on a new thread so execute returns at once.
 */
final class ShowHelpAction implements SyncCallback
{
    private final MusicPlayerScreen player;

    ShowHelpAction(MusicPlayerScreen player) {
        this.player = player;
    }

    public final void execute() {
        (new ShowHelpThread(this)).start();
    }

    static MusicPlayerScreen getPlayer(ShowHelpAction action) {
        return action.player;
    }
}
