/*
 * Runs the song-purchase flow and its options screen. purchase logs in if needed, retries order
 * ids saved in OrderStore for the current user, and then sends an auth request. It returns 0 on
 * failure and 1 when the reply's r element is 0. It returns 2 after either filling and showing the
 * options list from the reply or confirming an order id already stored for the song. Releasing -5
 * or -6 on the options starts a PaymentThread, and createOrder and confirmPayment send the order
 * and smsn requests. Static fields carry the strategy ids, the order id and the report trail
 * between these steps and the threads that run them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class BuyScreen extends BaseScreen {
   /**
    * Set by purchase and drawn at (10, 30) in the header.
    */
   public String songName;
   public ScrollPanel orderList = new ScrollPanel();
   private String message = "";
   /**
    * Wrapped lines of the last option description; null until applyOrder runs, and render skips
    * them while null.
    */
   private String[] descLines = null;
   /**
    * ctpId and ctId come from the last auth reply whose r was -1 and are sent by createOrder;
    * ctpId also goes into the payment report as strategy_id, or empty when null.
    */
   public static String ctpId;
   public static String ctId;
   public String songId = "";
   /**
    * Kept in the same order as the rows of orderList, so row i stands for orderItems[i].
    */
   public XmlNode[] orderItems = new XmlNode[0];
   /**
    * Order id from the last createOrder reply, or "" when that reply could not be read.
    */
   public static String orderId;
   /**
    * Trail of path codes sent as road_ids; purchase appends ".11" or ".12" and reportPayment
    * resets it, so "1" becomes "1.11" after an r of -1.
    */
   public static String roadIds = "1";
   /**
    * Sent as failure_reason and reset to empty after each report.
    */
   public static String failureReason = "";
   /**
    * Sent as the t attribute of the auth request.
    */
   public static String payType = "s";
   /**
    * Whole auth reply when its r is 0; cleared at the start of each auth step, so it stays null on
    * every other outcome.
    */
   public static XmlNode orderResult;
   /**
    * When true, the next reportPayment sends nothing; it is cleared again either way.
    */
   public static boolean reported = false;
   /** When set, the screen goes back to its parent after an order attempt (OrderThread). */
   public boolean returnOnFinish = false;

   public BuyScreen() {
      new Vector();
   }

   public final void render() {
      resetClip();
      drawBackground();

      // Integer division leaves any remainder uncovered: width 250 gives 3 tiles spanning 240
      // pixels.
      for(int x = 0; x < Assets.screenWidth / 80; ++x) {
         graphics.drawImage(Assets.barImage, x * 80, 0, Graphics.TOP | Graphics.LEFT);
      }

      graphics.setColor(16777215);
      GfxUtil.drawText("\u8d2d\u4e70\u97f3\u4e50", Assets.screenWidth / 2, 7, Graphics.TOP | Graphics.HCENTER, graphics);
      resetClip();

      graphics.drawImage(Assets.tabImage, 0, 25, Graphics.TOP | Graphics.LEFT);
      // The tab image is repeated mirrored against the right edge.
      graphics.drawRegion(Assets.tabImage, 0, 0, Assets.tabImage.getWidth(), Assets.tabImage.getHeight(), Sprite.TRANS_MIRROR, Assets.screenWidth, 25, Graphics.TOP | Graphics.RIGHT);
      graphics.setColor(16777215);
      GfxUtil.drawText(this.songName, 10, 30, 0, graphics);
      GfxUtil.drawText(this.message, Assets.screenWidth / 2, 41, Graphics.BASELINE | Graphics.HCENTER, graphics);
      if(this.descLines != null) {
         for(int i = 0; i < this.descLines.length; ++i) {
            GfxUtil.drawText(this.descLines[i], 10, 60 + i * 25, Graphics.TOP | Graphics.LEFT, graphics);
         }
      }

      if(this.orderList != null) {
         this.orderList.paint(130, Assets.screenWidth, 125, graphics);
      }

      drawSoftKeys("\u786e\u8ba4", "\u53d6\u6d88");
   }

   /**
    * Builds a local start time as yyyy-MM-dd HH:mm:ss, padding each field below 10 with a zero
    * (month index 2 gives "03"). It sends one report line with the ids, that time, the road trail
    * and the failure reason. With AppConfig.skipReports set nothing is sent and nothing is reset.
    */
   private void reportPayment() {
      if(!AppConfig.skipReports) {
         Date now = new Date(System.currentTimeMillis());
         Calendar cal;
         (cal = Calendar.getInstance()).setTime(now);
         cal.setTimeZone(TimeZone.getDefault());
         StringBuffer date = new StringBuffer();
         date.append(cal.get(Calendar.YEAR));
         date.append("-");
         int month;
         // Calendar.MONTH counts from 0, hence the added 1.
         date.append((month = cal.get(Calendar.MONTH) + 1) <= 9?"0" + month:"" + month);
         date.append("-");
         int day;
         date.append((day = cal.get(Calendar.DAY_OF_MONTH)) <= 9?"0" + day:"" + day);
         date.append(" ");
         int hour;
         date.append((hour = cal.get(Calendar.HOUR_OF_DAY)) <= 9?"0" + hour:"" + hour);
         date.append(":");
         int minute;
         date.append((minute = cal.get(Calendar.MINUTE)) <= 9?"0" + minute:"" + minute);
         date.append(":");
         int second;
         date.append((second = cal.get(Calendar.SECOND)) <= 9?"0" + second:"" + second);
         if(!reported) {
            ErrorReporter.report("<PAYMENT_ROAD>version:DM3.6.0.00_J2ME_000X000|channel:" + AppConfig.channel + "|licenceid:" + AppConfig.licenceId + "|device_id:" + AppConfig.deviceId + "|device_type:" + "1" + "|device_band:" + AppConfig.deviceBrand + "|uid:" + AppConfig.userId + "|sid:" + songId + "|strategy_id:" + (ctpId == null?"":ctpId) + "|session_id:" + AppConfig.sessionId + "|start_time:" + date.toString() + "|road_ids:" + roadIds + "|failure_reason:" + failureReason);
         }

         // Runs whether or not a report was sent, so every call starts the next trail from "1".
         reported = false;
         roadIds = "1";
         failureReason = "";
      }
   }

   /**
    * Only desc and songId are used; desc becomes the header message before the OrderThread starts.
    */
   public final void startOrder(String desc, String strategy, String session, String songId, int seq) {
      this.message = desc;
      this.songId = songId;
      new OrderThread(this, songId).start();
   }

   /**
    * BaseScreen.busy stays set for the whole run; the login-failure return clears it itself, and
    * the later returns clear it in the finally block.
    */
   public final byte purchase(String songId, String songName) {
      BaseScreen.busy = true;
      this.songName = songName;
      if(!AppConfig.loggedIn) {
         // When login(false) fails, the login screen opens on page 0 with the buy screen's parent
         // as its parent, and the purchase ends with 0.
         if(!AppConfig.loginScreen.login(false)) {
            ServiceClient.clearCache();
            Assets.bgImage = BaseScreen.loadImage("/img/bg.png");
            AppConfig.loginScreen.parent = AppConfig.buyScreen.parent;
            AppConfig.loginScreen.show();
            AppConfig.loginScreen.page = 0;
            BaseScreen.busy = false;
            return 0;
         }

         AppConfig.loggedIn = true;
      }

      byte[][] pending;
      // Each pending record holds three UTF strings: one left unused, the order id and the user
      // id; only records of the current user are retried.
      if((pending = OrderStore.loadPendingOrders()) != null) {
         try {
            ServiceClient.useChargeUrl();

            for(int request = 0; request < pending.length; ++request) {
               ByteArrayInputStream i = new ByteArrayInputStream(pending[request]);
               DataInputStream uid;
               (uid = new DataInputStream(i)).readUTF();
               String saved_oid = uid.readUTF();
               if(uid.readUTF().equals(AppConfig.userId)) {
                  XmlNode encryptService;
                  (encryptService = new XmlNode()).setName("c");
                  encryptService.setAttr("k", "smsn");
                  RsaEncryptor encryptedOid;
                  (encryptedOid = new RsaEncryptor()).setKey("00e242667cb96cfc7a4f8c1804027a65fb770a3305bc2f8a58282ddc1997dbc9af7b9a530ab605927dcc87cef3a6f5ba996fd17d5922a108d6b507783ef1bac31182e908692ace2c849367147f685dfa783edd59324116eb5db5c890c27f4e504b8b6317b247fa8b37c623f4f67b73f439842d9925ccc22a2daa7b832f88b9da1b", "10001");
                  encryptService.setAttr("oid", encryptedOid.encrypt("oid=" + saved_oid));
                  XmlNode response;
                  String sc;
                  // A record is dropped when sc starts with ERR:13, ERR:16 or ERR:12, or when r is
                  // "0"; otherwise it stays for the next purchase.
                  if((response = ServiceClient.requestWithCache(encryptService, false, null)) != null && ((sc = response.child("srsh").child("sc").text().trim().toUpperCase()).startsWith("ERR:13") || sc.startsWith("ERR:16") || sc.startsWith("ERR:12") || response.child("r").text().trim().equals("0"))) {
                     OrderStore.removeOrder(saved_oid);
                  }
               }
            }
         } catch (Exception ignored) {
            ;
         }
      }

      try {
         orderResult = null;
         this.songId = songId;
         XmlNode encryptService;
         (encryptService = new XmlNode()).setName("c");
         encryptService.setAttr("k", "auth");
         encryptService.setAttr("t", payType);
         encryptService.setAttr("s", songId);
         encryptService.setAttr("m", "1");
         // smsc is added only when the centre number is non-blank.
         if(AppConfig.smsCenter != null && !AppConfig.smsCenter.trim().equals("")) {
            encryptService.setAttr("smsc", AppConfig.smsCenter);
         }

         ServiceClient.useChargeUrl();
         XmlNode response = ServiceClient.requestWithCache(encryptService, false, null);
         BaseScreen.progress = 60;
         String sc;
         // A non-OK status is reported and its raw text shown in a toast. A null reply throws here
         // and ends in the catch block, which also reports and returns 0.
         if(!(sc = response.child("srsh").child("sc").text()).trim().toUpperCase().startsWith("OK")) {
            reportPayment();
            Toast.show(sc, 50);
            return 0;
         }

         XmlNode r;
         // A reply without r extends the trail but sends no report.
         if((r = response.child("r")) == null) {
            roadIds = roadIds + ".11";
            return 0;
         }

         // ".12" is appended before reportPayment so that report carries "1.12".
         if(r.text().trim().equals("0")) {
            roadIds = roadIds + ".12";
            reportPayment();
            orderResult = response;
            return 1;
         }

         // Any r other than "0" or "-1" returns 0 with no report.
         if(!r.text().trim().equals("-1")) {
            return 0;
         }

         // r of -1 means options are offered; if OrderStore already holds an order id for this
         // song, it is confirmed directly instead of showing the list.
         roadIds = roadIds + ".11";
         XmlNode ctp;
         ctpId = (ctp = response.child("ctp")).child("ctpid").text();
         ctId = ctp.child("ct").child("ctid").text();
         String sessionId;
         if((sessionId = OrderStore.findOrder(this.songId)) == null) {
            this.applyOrder(ctp);
            AppConfig.buyScreen.show();
            return 2;
         }

         // removeFromCache is true so a confirmed order leaves the store.
         this.confirmPayment(sessionId, true);
      } catch (Exception e) {
         e.printStackTrace();
         new StringBuffer().append("checkOrder:").append(e).toString();
         reportPayment();
         return 0;
      } finally {
         BaseScreen.busy = false;
      }

      // Reached after confirmPayment, whatever its outcome.
      return 2;
   }

   /**
    * Rebuilds the option list from the ct children and resets the selection to 0. Each row's label
    * comes from the option's desc attribute via getAttr with a fixed fallback string. An exception
    * stops the loop and leaves the rows added so far.
    */
   private void applyOrder(XmlNode ctp) {
      try {
         // The 15-pixel reduction leaves room for the 10-pixel left indent that render uses.
         this.descLines = GfxUtil.wrapText(ctp.child("desc").text(), Assets.screenWidth - 15);
         Vector items = ctp.getChildren("ct");
         this.orderItems = new XmlNode[items.size()];
         if(this.orderList == null) {
            this.orderList = new ScrollPanel();
         }

         this.orderList.items.removeAllElements();
         this.orderList.selected = 0;

         for(int i = 0; i < items.size(); ++i) {
            this.orderItems[i] = (XmlNode)items.elementAt(i);
            ListItem entry;
            (entry = new ListItem()).label = this.orderItems[i].getAttr("desc", "\u786e\u8ba4");
            this.orderList.items.addElement(entry);
         }
      } catch (Exception e) {
         new StringBuffer().append("setOrder:").append(e).toString();
      }
   }

   /**
    * -2 moves the selection down a row and -1 moves it up; other codes are ignored.
    */
   public final void handleKey(int key) {
      if(this.orderList == null) {
         return;
      }

      switch(key) {
      case -2:
         this.orderList.selectNext();
         return;
      case -1:
         this.orderList.selectPrev();
         return;
      default:
      }
   }

   /**
    * -7 reports and returns to the parent, or, with no parent, to the online screen with its popup
    * menu reset. -6 and -5 mark the app busy and not cancelable and start a PaymentThread.
    */
   public final void handleKeyReleased(int key) {
      if(this.orderList == null) {
         return;
      }

      switch(key) {
      case -7:
         reportPayment();
         if(parent != null) {
            parent.show();
            return;
         }

         AppConfig.onlineScreen.popupMenu.reset();
         AppConfig.onlineScreen.show();
         return;
      case -6:
      case -5:
         BaseScreen.busy = true;
         BaseScreen.cancelable = false;
         (new PaymentThread(this)).start();
      default:
      }
   }

   /**
    * Makes up to three smsn attempts, each sending the RSA-encrypted "oid=" + oid. Success needs
    * sc starting with ERR:13 or ERR:16, or r equal to "0"; a null reply counts as a failed
    * attempt.
    */
   public final void confirmPayment(String oid, boolean removeFromCache) {
      int retry = 0;

      do {
         XmlNode encryptService;
         (encryptService = new XmlNode()).setName("c");
         encryptService.setAttr("k", "smsn");
         RsaEncryptor rsa;
         (rsa = new RsaEncryptor()).setKey("00e242667cb96cfc7a4f8c1804027a65fb770a3305bc2f8a58282ddc1997dbc9af7b9a530ab605927dcc87cef3a6f5ba996fd17d5922a108d6b507783ef1bac31182e908692ace2c849367147f685dfa783edd59324116eb5db5c890c27f4e504b8b6317b247fa8b37c623f4f67b73f439842d9925ccc22a2daa7b832f88b9da1b", "10001");
         encryptService.setAttr("oid", rsa.encrypt("oid=" + oid));
         XmlNode response;
         String sc;
         if((response = ServiceClient.requestWithCache(encryptService, false, null)) != null && ((sc = response.child("srsh").child("sc").text().trim().toUpperCase()).startsWith("ERR:13") || sc.startsWith("ERR:16") || response.child("r").text().trim().equals("0"))) {
            Toast.show("\u8d2d\u4e70\u6210\u529f", 50);
            if(removeFromCache) {
               OrderStore.removeOrder(oid);
            }
            break;
         }
      } while(++retry < 3);

      // Reached only after three failed attempts: the order is kept against songId.
      if(retry >= 3) {
         // Saved under the current songId so the next purchase of that song finds it with
         // findOrder.
         OrderStore.saveOrder(this.songId, oid);
         Toast.show("\u4ed8\u8d39\u5df2\u6210\u529f\uff0c\u8bf7\u8fd4\u56de\u91cd\u65b0\u4e0b\u8f7d", 50);
      }
   }

   public final boolean pointerPressed(int x, int y) {
      if(this.orderList == null) {
         return true;
      } else {
         return true;
      }
   }

   /**
    * The drag y goes to the list for scrolling.
    */
   public final boolean pointerDragged(int x, int y) {
      if(this.orderList != null) {
         this.orderList.onDrag(y);
      }

      return true;
   }

   /**
    * In the bottom bar the left 100 pixels act as -6 and the right 100 as -7; on a screen narrower
    * than 200 pixels one tap meets both tests. A tap on the selected row acts as -5.
    */
   public final boolean consumeTap(int x, int y) {
      if(y > Assets.screenHeight - Assets.barImage.getHeight()) {
         if(x < 100) {
            this.handleKeyReleased(-6);
         }

         if(x > Assets.screenWidth - 100) {
            this.handleKeyReleased(-7);
         }
      }

      if(this.orderList.isSelectedAt(y)) {
         this.handleKeyReleased(-5);
      }

      return true;
   }

   /**
    * Lets code outside the class run the private reportPayment.
    */
   static void sendPaymentReport(BuyScreen screen) {
      screen.reportPayment();
   }

   /**
    * Sends the order request with the ids from the last auth reply and the screen's songId.
    */
   static void createOrder(BuyScreen screen) {
      XmlNode request;
      (request = new XmlNode()).setName("c");
      request.setAttr("k", "order");
      request.setAttr("ctpid", ctpId);
      request.setAttr("ctid", ctId);
      request.setAttr("songid", screen.songId);
      ServiceClient.useChargeUrl();
      XmlNode response = ServiceClient.requestWithCache(request, false, null);

      try {
         // Any failure here, including a null reply, leaves orderId as "".
         orderId = response.child("oid").text();
      } catch (Exception e) {
         orderId = "";
      }
   }
}
