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
        Flags.busy = true;
        target.loadNextPage();
        Flags.busy = false;
    }
}
