package unnamed;

/**
 * Menu entry "下一页": loads the next page on its own thread, as key 9 does.
 */
final class NextPageAction implements SyncCallback
{
    private final OnlineListScreen page;

    NextPageAction(OnlineListScreen page) {
        this.page = page;
    }

    public final void execute() {
        (new NextPageThread(this.page)).start();
    }
}
