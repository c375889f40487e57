package unnamed;

/**
 * Flags.busy stays true for as long as runPending runs on this thread.
 */
final class BackgroundTask extends Thread
{
    public final void run() {
        Flags.busy = true;
        AppConfig.downloadManager.startDownload();
        Flags.busy = false;
    }
}
