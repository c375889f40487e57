package unnamed;

/**
 * BaseScreen.busy stays true for as long as runPending runs on this thread.
 */
final class BackgroundTask extends Thread
{
    public final void run() {
        BaseScreen.busy = true;
        AppConfig.downloadManager.startDownload();
        BaseScreen.busy = false;
    }
}
