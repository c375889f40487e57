package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Fetches the pictures of the folder rows of a freshly built online list (tpf/url) one by one and
 * shows each as the row's icon. It stops when another list has replaced this one; a picture that
 * fails keeps the default icon.
 */
final class FolderIconLoadThread extends Thread
{
    private final OnlineListScreen page;
    private final ScrollPanel panel;

    FolderIconLoadThread(OnlineListScreen page, ScrollPanel panel) {
        this.page = page;
        this.panel = panel;
    }

    public final void run() {
        for (int i = 0; i < this.panel.items.size(); i++) {
            if (this.page.listPanel != this.panel) {
                return;
            }
            Object item = this.panel.items.elementAt(i);
            if (!(item instanceof FolderItem)) {
                continue;
            }
            FolderItem folder = (FolderItem) item;
            if (folder.url == null || !folder.url.trim().startsWith("http://")) {
                continue;
            }
            try {
                byte[] data = (new HttpClient()).request(folder.url.trim(), null, false);
                if (data != null && data.length > 0) {
                    folder.icon = Image.createImage(data, 0, data.length);
                }
            } catch (Throwable e) {
            }
        }
    }
}
