/*
 * Loads an online list page on a background thread while BaseScreen.busy is set. It then builds
 * the list panel, or, when the load was cancelled and nothing loaded, restores the previous
 * category, offset and count.
 */
package unnamed;

final class PageLoader extends Thread
{
    private final OnlineListScreen page;
    private final String id;

    PageLoader(OnlineListScreen page, String id) {
        this.page = page;
        this.id = id;
    }

    public final void run() {
        BaseScreen.busy = true;
        // The 20-item homepage list loads only while the page's homepageRefreshed flag is unset,
        // and the flag is never cleared here.
        if (!this.page.homepageRefreshed) {
            this.page.homepageRefreshed = true;
            this.page.loadList("homepage", 0, 20);
            this.page.saveHomepage();
        }

        this.page.loadList(this.id, 0, 10);
        if (!BaseScreen.cancelled) {
            this.page.buildListPanel();
        } else if (this.page.loaded) {
            this.page.buildListPanel();
        } else {
            this.page.category = this.page.prevCategory;
            this.page.offset = this.page.prevOffset;
            this.page.count = this.page.prevCount;
        }

        BaseScreen.busy = false;
        // For two specific list ids a pending check runs once: needsCheck is cleared before
        // refreshInBackground, so later loads skip it.
        if ((this.id.equals("167445") || this.id.equals("214523")) && AppConfig.autoCheckEnabled && DownloadState.needsCheck) {
            DownloadState.needsCheck = false;
            this.page.refreshInBackground();
        }

    }
}
