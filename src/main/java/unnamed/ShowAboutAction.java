package unnamed;

/**
 * Starts ShowAboutThread on a new thread so execute returns without waiting.
 */
final class ShowAboutAction implements SyncCallback
{
    public final void execute() {
        (new ShowAboutThread()).start();
    }
}
