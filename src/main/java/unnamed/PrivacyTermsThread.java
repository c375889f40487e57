/*
 * Background thread that downloads the privacy terms text and wraps it into the privacy screen's
 * lines at the screen width minus 15. Progress goes to 80 when the download returns.
 */
package unnamed;

final class PrivacyTermsThread extends Thread {
   public final void run() {
      BaseScreen.busy = true;
      BaseScreen.progress = 0;
      PrivacyScreen screen = AppConfig.privacyScreen;

      try {
         screen.loaded = true;
         byte[] data = (new HttpClient()).request("http://" + AppConfig.serviceHost + "/ovi/service.txt", null, false);
         BaseScreen.progress = 80;
         // An empty or missing body marks the screen as not loaded, which makes it show its
         // failure message.
         if(data != null && data.length > 0) {
            screen.loaded = true;
         } else {
            screen.loaded = false;
         }

         // The body is decoded as UTF-8 before wrapping.
         screen.lines = GfxUtil.wrapText(new String(data, "UTF-8"), Assets.screenWidth - 15);
      } catch (Exception e) {
         (new StringBuffer()).append("loadService:").append(e.toString()).toString();
      }

      // Busy is cleared after success and failure alike.
      BaseScreen.busy = false;
   }
}
