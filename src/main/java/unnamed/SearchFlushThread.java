package unnamed;

/**
 * Runs target.flush() off the event thread, with the busy overlay shown while it runs.
 */
final class SearchFlushThread extends Thread {
    private final SearchScreen target;

    SearchFlushThread(SearchScreen searchScreen) {
        target = searchScreen;
    }

    public final void run() {
        BaseCanvas.loading = true;
        target.flush();
        BaseCanvas.loading = false;
    }
}
