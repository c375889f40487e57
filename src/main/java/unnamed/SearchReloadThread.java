package unnamed;

/**
 * Runs target.loadNextPage() off the event thread, with the busy overlay shown while it runs.
 */
final class SearchReloadThread extends Thread {
    private final SearchScreen target;

    SearchReloadThread(SearchScreen searchScreen) {
        target = searchScreen;
    }

    public final void run() {
        BaseScreen.busy = true;
        target.loadNextPage();
        BaseScreen.busy = false;
    }
}
