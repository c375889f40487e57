package unnamed;

/**
 * Starts LaunchWorker on a new thread so execute returns without waiting.
 */
final class LaunchAction implements SyncCallback
{
    public final void execute() {
        (new LaunchWorker()).start();
    }
}
