package unnamed;

/**
 * Runs target.loadPrevPage() off the event thread, with the busy overlay shown while it runs.
 */
final class SearchPrevPageThread extends Thread {
    private final SearchScreen target;

    SearchPrevPageThread(SearchScreen searchScreen) {
        target = searchScreen;
    }

    public final void run() {
        BaseScreen.busy = true;
        target.loadPrevPage();
        BaseScreen.busy = false;
    }
}
