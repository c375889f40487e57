package unnamed;

/**
 * Runs target.loadNextPage() off the event thread, with the busy overlay shown while it runs.
 */
final class SearchNextPageThread extends Thread {
    private final SearchScreen target;

    SearchNextPageThread(SearchScreen searchScreen) {
        target = searchScreen;
    }

    public final void run() {
        BaseScreen.busy = true;
        target.loadNextPage();
        BaseScreen.busy = false;
    }
}
