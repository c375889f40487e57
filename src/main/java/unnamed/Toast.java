/*
 * Shows short status messages over the bottom bar of the canvas. Each message is counted down once
 * per paint call and dropped when its count is used up. show replaces whatever was pending, so in
 * practice one message is visible at a time. Multi-line messages are drawn 20 pixels per line,
 * stacked upward from the bar.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Toast {
   /**
    * Pending ToastEntry objects; paint both reads and removes from this vector.
    */
   private static Vector messages = new Vector();

   public static void paint(Graphics graphics) {
      int offsetY = 0;
      if(messages.size() > 0) {
         for(int i = 0; i < messages.size(); ++i) {
            ToastEntry entry;
            if((entry = (ToastEntry)messages.elementAt(i)).ticks > 0) {
               int width;
               // Wrapped text uses a fixed 220-pixel box, while a single line is sized to its own
               // measured width.
               if(entry.lines.length > 1) {
                  width = 220;
               } else {
                  width = GfxUtil.measureWidth(entry.lines[0]);
               }

               // Each paint uses up one tick: a message shown with 50 ticks is drawn on 50 paints
               // and removed on the 51st.
               --((ToastEntry)messages.elementAt(i)).ticks;
               // The box sits directly above the bar image, is 20 pixels taller per line and is
               // padded by 20 pixels in width.
               BaseScreen.fillBar(0, Assets.screenHeight - Assets.barImage.getHeight() - offsetY - 20 * entry.lines.length, width + 20, 20 * entry.lines.length);
               graphics.setColor(Assets.bgColor);
               graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

               for(int line = 0; line < entry.lines.length; ++line) {
                  // Each line starts 4 pixels below the top of the box.
                  GfxUtil.drawText(entry.lines[line], 10, Assets.screenHeight - Assets.barImage.getHeight() - offsetY - 20 * entry.lines.length + 4 + line * 20, Graphics.TOP | Graphics.LEFT, graphics);
               }

               // Later entries are drawn above this one with a 5-pixel gap.
               offsetY += entry.lines.length * 20 + 5;
            } else {
               messages.removeElementAt(i);
               // Stepping the index back keeps the element that moved into slot i from being
               // skipped.
               --i;
            }
         }
      }

   }

   public static void show(String text, int ticks) {
      text = text.trim();

      try {
         // strip the "ERR:<code>:" prefix of server errors
         if(text.toUpperCase().startsWith("ERR:")) {
            // "ERR:12:Bad name" becomes "Bad name". Without a second colon, indexOf returns -1 and
            // the substring is the whole text, so the message is kept unchanged.
            int separator = text.indexOf(":", 4);
            text = text.substring(separator + 1, text.length()).trim();
         }
      } catch (Exception e) {
         ;
      }

      ToastEntry entry;
      (entry = new ToastEntry()).lines = GfxUtil.wrapText(text, Assets.screenWidth - 20);
      entry.ticks = ticks;
      // Earlier messages are discarded, so a new toast always replaces the current one.
      messages.removeAllElements();
      messages.addElement(entry);
   }
}
