package unnamed;

/**
 * Runs target.loadPrevPage() off the event thread, with the busy overlay shown while it runs.
 */
final class SearchFlushRetryThread extends Thread {
    private final SearchScreen target;

    SearchFlushRetryThread(SearchScreen searchScreen) {
        target = searchScreen;
    }

    public final void run() {
        BaseScreen.busy = true;
        target.loadPrevPage();
        BaseScreen.busy = false;
    }
}
