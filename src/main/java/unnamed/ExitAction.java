package unnamed;

/**
 * Calls AppConfig.exit with mode 1 on the caller's thread.
 */
final class ExitAction implements SyncCallback
{
    public final void execute() {
        AppConfig.exit(1);
    }
}
