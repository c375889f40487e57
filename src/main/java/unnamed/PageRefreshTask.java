/*
 * Queries the download state on a background thread. When the status is "-1", it starts a payment
 * for the page's selected song, or shows a toast if neither primary nor secondary is set, and then
 * resets the state.
 */
package unnamed;

final class PageRefreshTask extends Thread
{
    private final OnlineListScreen page;

    PageRefreshTask(OnlineListScreen page) {
        this.page = page;
    }

    public final void run() {
        try {
            BaseScreen.busy = true;
            String status;
            // Only the exact status "-1" acts; null and all other values go straight to clearing
            // busy.
            if ((status = DownloadState.query((String)null, DownloadState.mode)) != null && !status.equals("-2") && !status.equals("0") && status.equals("-1")) {
                if (DownloadState.primary != null || DownloadState.secondary != null) {
                    DownloadState.startPayment(this.page.selectedSongId);
                    if (PaymentDialog.visible) {
                        PaymentDialog.startQuery(0);
                    }
                } else {
                    Toast.show("\u8bf7\u7a0d\u540e\u91cd\u8bd5", 50);
                }

                DownloadState.reset();
            }

            BaseScreen.busy = false;
        } catch (Exception e) {
            // busy is cleared on both the normal path and the exception path.
            e.printStackTrace();
            BaseScreen.busy = false;
        }
    }
}
