package unnamed;

/**
 * Fetches a URL on its own thread, copies the client's host and base path to WmlBrowser, then
 * hands the bytes to the browser.
 */
final class LoadUrlThread extends Thread {
    private final String url;
    private final WmlBrowser browser;

    LoadUrlThread(WmlBrowser panel, String address) {
        browser = panel;
        url = address;
    }

    public final void run() {
        try {
            BaseScreen.busy = true;
            BaseScreen.progress = 0;
            HttpClient client = new HttpClient();
            byte[] data = client.request(url, null, false);
            WmlBrowser.host = client.host;
            WmlBrowser.basePath = client.basePath;
            new String(data);
            browser.onData(data);
            browser.onComplete();
        } catch (Exception exception) {
            Toast.show("数据获取失败", 50);
            new StringBuffer().append("WMLBrowser loadUrl:").append(exception).toString();
        } finally {
            // Cleared in finally so the busy overlay also ends on failure.
            BaseScreen.busy = false;
        }
    }
}
