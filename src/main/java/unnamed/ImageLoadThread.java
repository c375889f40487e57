/*
 * Runs on its own thread. It makes a relative item.imageUrl absolute using WmlBrowser.resourceBase
 * or rootUrl, fetches the bytes with HttpClient, and decodes them into the item's image.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Resolves item.imageUrl to a full URL in place, downloads it and sets image and height. Any
 * failure leaves both unchanged.
 */
final class ImageLoadThread extends Thread {
   private final IconItem item;

   ImageLoadThread(IconItem item) {
      this.item = item;
   }

   public final void run() {
      try {
         if (this.item.imageUrl.indexOf("http://") < 0) {
            if (this.item.imageUrl.startsWith("./")) {
               this.item.imageUrl = WmlBrowser.resourceBase + this.item.imageUrl.substring(1, this.item.imageUrl.length());
            } else if (this.item.imageUrl.startsWith("/")) {
               this.item.imageUrl = WmlBrowser.rootUrl + this.item.imageUrl;
            } else {
               this.item.imageUrl = WmlBrowser.resourceBase + "/" + this.item.imageUrl;
            }
         }

         HttpClient client = new HttpClient();
         byte[] data = client.request(this.item.imageUrl, null, false);
         this.item.image = Image.createImage(data, 0, data.length);
         this.item.height = this.item.image.getHeight();
      } catch (Exception e) {
      }

   }
}
