package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Resolves item.caption to a full URL in place, downloads it and sets image and height. Any
 * failure leaves both unchanged.
 */
final class ImageLoadThread extends Thread {
   private final IconItem item;

   ImageLoadThread(IconItem item) {
      this.item = item;
   }

   public final void run() {
      try {
         // "./a.png" becomes resourceBase + "/a.png", "/a.png" becomes rootUrl + "/a.png", and
         // "a.png" becomes resourceBase + "/a.png".
         if (this.item.caption.indexOf("http://") < 0) {
            if (this.item.caption.startsWith("./")) {
               this.item.caption = PlayerPanel.resourceBase + this.item.caption.substring(1, this.item.caption.length());
            } else if (this.item.caption.startsWith("/")) {
               this.item.caption = PlayerPanel.rootUrl + this.item.caption;
            } else {
               this.item.caption = PlayerPanel.resourceBase + "/" + this.item.caption;
            }
         }

         HttpClient client = new HttpClient();
         byte[] data = client.request(this.item.caption, (byte[])null, false);
         this.item.image = Image.createImage(data, 0, data.length);
         this.item.height = this.item.image.getHeight();
      } catch (Exception e) {
      }

   }
}
