package unnamed;

/**
 * Switches AppConfig to mode 1 on the caller's thread.
 */
final class SetModeAction implements SyncCallback
{
    public final void execute() {
        AppConfig.exit(1);
    }
}
