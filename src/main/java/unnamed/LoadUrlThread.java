package unnamed;

/**
 * Fetches a URL on its own thread, copies the client's host and base path to PlayerPanel, then
 * hands the bytes to the listener.
 */
final class LoadUrlThread extends Thread {
    private final String url;
    private final PlayerPanel listener;

    LoadUrlThread(PlayerPanel playerPanel, String string) {
        listener = playerPanel;
        url = string;
    }

    public final void run() {
        try {
            BaseScreen.busy = true;
            BaseScreen.progress = 0;
            HttpClient client = new HttpClient();
            byte[] data = client.request(url, null, false);
            PlayerPanel.host = client.host;
            PlayerPanel.basePath = client.basePath;
            new String(data);
            listener.onData(data);
            listener.onComplete();
        } catch (Exception exception) {
            Toast.show("数据获取失败", 50);
            new StringBuffer().append("WMLBrowser loadUrl:").append(exception).toString();
        } finally {
            // Cleared in finally so the busy overlay also ends on failure.
            BaseScreen.busy = false;
        }
    }
}
