package unnamed;

/**
 * Menu entry "上一页": loads the previous page on its own thread, as key 3 does.
 */
final class PrevPageAction implements SyncCallback
{
    private final OnlineListScreen page;

    PrevPageAction(OnlineListScreen page) {
        this.page = page;
    }

    public final void execute() {
        (new PrevPageThread(this.page)).start();
    }
}
