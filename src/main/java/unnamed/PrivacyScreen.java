/*
 * Screen that shows the privacy terms as pre-wrapped lines in a 260-pixel window below the title.
 * Lines can be scrolled by keys or by dragging. The lines and the loaded flag are filled in from
 * elsewhere, and paint reads them on each frame. Going back opens parent, or the music
 * screen when none is set.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PrivacyScreen extends BaseScreen {
   /**
    * One wrapped display line per entry, each drawn 20 pixels below the previous one.
    */
   public String[] lines = new String[0];
   /**
    * Only when this is false and there are no lines does paint show the failure message.
    */
   boolean loaded = true;
   /**
    * Pixel offset of the first visible line; scrollBase keeps its value from the moment a drag
    * started.
    */
   private int scrollOffset = 0;
   private int scrollBase = 0;

   public final void render() {
      BaseScreen.resetClip();
      BaseScreen.drawBackground();

      // The bar image is tiled in 80-pixel steps across the top; any width left over after whole
      // tiles stays uncovered.
      for(int i = 0; i < Assets.screenWidth / 80; ++i) {
         BaseScreen.graphics.drawImage(Assets.barImage, i * 80, 0, Graphics.TOP | Graphics.LEFT);
      }

      BaseScreen.graphics.setColor(16777215);
      // The title is centred horizontally.
      GfxUtil.drawText("服务隐私条款", Assets.screenWidth / 2, 7, Graphics.TOP | Graphics.HCENTER, BaseScreen.graphics);
      // Drawing is clipped to a 260-pixel band starting at y = 30.
      BaseScreen.graphics.setClip(0, 30, Assets.screenWidth, 260);
      BaseScreen.graphics.setColor(16777215);
      if(this.lines != null && this.lines.length != 0) {
         for(int i = 0; i < this.lines.length; ++i) {
            if(i * 20 >= this.scrollOffset && i * 20 <= this.scrollOffset + 260) {
               GfxUtil.drawText(this.lines[i].trim(), 10, 30 + i * 20 - this.scrollOffset, Graphics.TOP | Graphics.LEFT, BaseScreen.graphics);
            }
         }
      } else if(!this.loaded) {
         // With lines present, the loaded flag is not consulted.
         GfxUtil.drawText("获取服务隐私条款失败", 120, 160, Graphics.TOP | Graphics.HCENTER, BaseScreen.graphics);
      }

      BaseScreen.drawSoftKeys("", "返回");
   }

   public final void handleKey(int key) {
      switch(key) {
      case -1:
         // Key code -1 moves up one line and clamps at the top.
         this.scrollOffset -= 20;
         if(this.scrollOffset < 0) {
            this.scrollOffset = 0;
            return;
         }
         break;
      case -2:
         this.scrollOffset += 20;
         // Key code -2 moves down one line. The limit is the text height minus the screen height
         // less 60; for 30 lines on a 320-pixel screen that is 600 - 260 = 340.
         if(this.scrollOffset >= this.lines.length * 20 - (Assets.screenHeight - 60)) {
            this.scrollOffset = this.lines.length * 20 - (Assets.screenHeight - 60);
         }

         // Text shorter than the window gives a negative limit, so the offset is forced back to 0.
         if(this.scrollOffset < 0) {
            this.scrollOffset = 0;
         }
      }

   }

   public final void handleKeyReleased(int key) {
      switch(key) {
      // Key code -7 leaves the screen.
      case -7:
         if(this.parent != null) {
            this.parent.show();
         } else {
            AppConfig.playerScreen.show();
         }
      }

   }

   public final boolean pointerPressed(int x, int y) {
      // Dragging is measured from the offset at the moment of the press.
      this.scrollBase = this.scrollOffset;
      return true;
   }

   public final boolean pointerDragged(int x, int y) {
      // Dragging the finger down moves the text down: from base 100, a 40-pixel downward drag
      // gives 60.
      this.scrollOffset = this.scrollBase - (y - this.touchStartY);
      // The drag limit uses the fixed 260-pixel window, and the clamp to 0 below also covers text
      // shorter than that window.
      if(this.scrollOffset >= this.lines.length * 20 - 260) {
         this.scrollOffset = this.lines.length * 20 - 260;
      }

      if(this.scrollOffset < 0) {
         this.scrollOffset = 0;
      }

      return true;
   }

   public final boolean consumeTap(int x, int y) {
      // tap on the right soft key area goes back
      if(y > Assets.screenHeight - Assets.barImage.getHeight() && x > Assets.screenWidth - 100) {
         // The same return rule as the key handler; every pointer event reports as handled.
         if(this.parent != null) {
            this.parent.show();
         } else {
            AppConfig.playerScreen.show();
         }
      }

      return true;
   }
}
