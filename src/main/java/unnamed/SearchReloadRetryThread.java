package unnamed;

/**
 * Runs target.reload() off the event thread, with the busy overlay shown while it runs.
 */
final class SearchReloadRetryThread extends Thread {
    private final SearchScreen target;

    SearchReloadRetryThread(SearchScreen searchScreen) {
        target = searchScreen;
    }

    public final void run() {
        BaseCanvas.loading = true;
        target.reload();
        BaseCanvas.loading = false;
    }
}
