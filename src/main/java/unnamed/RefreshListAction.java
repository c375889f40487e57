package unnamed;

/**
 * Menu entry "刷新列表": reloads the shown list past the cache on its own thread (RefreshListThread).
 */
final class RefreshListAction implements SyncCallback
{
    private final OnlineListScreen page;

    RefreshListAction(OnlineListScreen page) {
        this.page = page;
    }

    public final void execute() {
        (new RefreshListThread(this)).start();
    }

    static OnlineListScreen getPage(RefreshListAction action) {
        return action.page;
    }
}
