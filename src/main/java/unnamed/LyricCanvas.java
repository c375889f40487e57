/*
 * Shows the lyrics of the player's current song in step with playback and handles this screen's
 * keys, pointer and menu. Each render reads the playback position from the online or local player
 * and looks up the current line and its progress. It draws up to seven centred lines and then
 * overdraws the current one in a highlight colour up to the progress point. Keys and drags change
 * the player screen's shared lyricOffset in steps of 50, switch songs or play state, cycle the
 * play mode, or build a popup menu of lyric actions. Taps on the top tab strip switch between the
 * main screens.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class LyricCanvas extends BaseScreen {
   /**
    * A fresh menu replaces it on each -6 press; while it is visible it takes every key.
    */
   private PopupMenu menu = new PopupMenu();
   LyricSearchForm searchForm = null;
   /**
    * Frames left to show the offset hint: set to 40 on each adjustment and lowered by one per
    * render.
    */
   public int offsetHint = 0;
   /**
    * Extra downward shift of the lyric block in pixels: 30 right after a one-line advance, then
    * falling by 10 per frame.
    */
   private int scrollOffset = 0;
   /**
    * Line index from the previous render, used to spot a one-line advance.
    */
   private int lastLine = 0;
   /**
    * y where the last drag step was taken, or where the press began.
    */
   private int lastDragY = 0;

   public final void render() {
      resetClip();
      drawBackground();

      if(Assets.screenWidth > 360) {
         // Tile count is (width - 360) / 170 + 1: width 480 gives 1 tile, and width 540 gives 2
         // tiles at x 0 and 170.
         for(int i = 0; i < (Assets.screenWidth - 360) / 170 + 1; ++i) {
            graphics.setClip(i * 170, 0, 170, 26);
            graphics.drawImage(Assets.ttImage, i * 170, 0, Graphics.TOP | Graphics.LEFT);
         }

         resetClip();
      }

      // The bar image is right-aligned to the screen edge.
      graphics.drawImage(Assets.ttImage, Assets.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
      // Highlights the tab slot that starts 37 pixels into the 183-pixel tab strip. A tap there
      // maps to index 1 in consumeTap.
      clipFromTop(Assets.screenWidth - 183 + 37, 35, 25);
      graphics.drawImage(Assets.tabSelectedImage, Assets.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
      resetClip();

      if(AppConfig.playerScreen.currentSong == null || AppConfig.playerScreen.currentSong.lyric == null) {
         graphics.setColor(13421772);
         GfxUtil.drawText("\u6682\u65e0\u6b4c\u8bcd", Assets.screenWidth / 2, Assets.screenHeight / 2, Graphics.TOP | Graphics.HCENTER, graphics);
      } else {
         int lineIndex;
         if(AppConfig.playerScreen.onlineMode) {
            if(AppConfig.playerScreen.onlinePlayer != null) {
               // Positions are kept in hundredths of a second; the local player's getMediaTime is
               // in microseconds, so 12,345,678 becomes 1234. The online position is divided the
               // same way.
               AppConfig.playerScreen.position = (int)(AppConfig.playerScreen.onlinePlayer.getPosition() / 10000L);
            }
         } else if(MusicPlayerScreen.player == null) {
            AppConfig.playerScreen.position = 0;
         } else {
            AppConfig.playerScreen.position = (int)(MusicPlayerScreen.player.getMediaTime() / 10000L);
         }

         // The offset is added in the same units and scaled back to microseconds: position 1234
         // with offset 50 looks up 12,840,000. A positive offset looks up a later time, so the
         // lyrics run ahead of the audio.
         lineIndex = AppConfig.playerScreen.currentSong.lyric.lineIndexAt((long)(AppConfig.playerScreen.position + AppConfig.playerScreen.lyricOffset) * 10000L);
         int lineWidth = GfxUtil.measureWidth(AppConfig.playerScreen.currentSong.lyric.lines[lineIndex]);
         int lineProgress = AppConfig.playerScreen.currentSong.lyric.progressAt((long)(AppConfig.playerScreen.position + AppConfig.playerScreen.lyricOffset) * 10000L, lineIndex);
         // Only a step of exactly one line animates; seeks and backward moves snap into place.
         if(lineIndex == lastLine + 1) {
            scrollOffset = 30;
         }

         lastLine = lineIndex;
         graphics.setClip(3, 30, Assets.screenWidth - 5, Assets.screenHeight - 60);
         graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));

         // Candidates run from lineIndex - 3 to lineIndex + 3, and those outside the times array
         // are skipped. Each is coloured by its distance from the current line in three shades.
         for(int line = lineIndex - 3; line < lineIndex + 4; ++line) {
            if(line >= 0 && line < AppConfig.playerScreen.currentSong.lyric.times.length) {
               graphics.setColor(10066329);
               if(line >= lineIndex - 2 && line <= lineIndex + 2) {
                  graphics.setColor(13421772);
               }

               if(line >= lineIndex - 1 && line <= lineIndex + 1) {
                  graphics.setColor(16777215);
               }

               // Lines sit 30 pixels apart, and the current line sits 10 pixels above mid-screen
               // plus scrollOffset.
               GfxUtil.drawText(AppConfig.playerScreen.currentSong.lyric.lines[line], Assets.screenWidth / 2, Assets.screenHeight / 2 - 10 + scrollOffset + 30 * (line - lineIndex), Graphics.TOP | Graphics.HCENTER, graphics);
            }
         }

         graphics.setColor(163327);
         // The clip starts at the left edge of the centred line, and its width scales with
         // progress out of 1000: a 200-pixel line at 500 gets 100 pixels. Only that part changes
         // colour when the line is redrawn.
         graphics.setClip((Assets.screenWidth - lineWidth) / 2, 0, lineWidth * lineProgress / 1000, Assets.screenHeight);
         GfxUtil.drawText(AppConfig.playerScreen.currentSong.lyric.lines[lineIndex], Assets.screenWidth / 2, Assets.screenHeight / 2 - 10 + scrollOffset, Graphics.TOP | Graphics.HCENTER, graphics);
         // Lowered after drawing, so frames draw at 30, 20, 10 and then 0.
         if(scrollOffset > 0) {
            scrollOffset -= 10;
            if(scrollOffset < 0) {
               scrollOffset = 0;
            }
         }
      }

      graphics.setColor(13421772);
      resetClip();
      if(offsetHint > 0) {
         if(AppConfig.playerScreen.lyricOffset >= 0) {
            // Shows the offset as seconds with one decimal: 150 gives "1.5". A negative offset
            // uses the other prefix with the value negated, so -50 gives "0.5".
            String hint = "\u63d0\u524d" + AppConfig.playerScreen.lyricOffset / 100 + "." + AppConfig.playerScreen.lyricOffset / 10 % 10 + "\u79d2";
            GfxUtil.drawText(hint, Assets.screenWidth / 2, Assets.screenHeight - (5 + Assets.barImage.getHeight()), Graphics.BASELINE | Graphics.HCENTER, graphics);
         } else {
            String hint;
            hint = "\u5ef6\u540e" + -AppConfig.playerScreen.lyricOffset / 100 + "." + -AppConfig.playerScreen.lyricOffset / 10 % 10 + "\u79d2";
            GfxUtil.drawText(hint, Assets.screenWidth / 2, Assets.screenHeight - (5 + Assets.barImage.getHeight()), Graphics.BASELINE | Graphics.HCENTER, graphics);
         }

         --offsetHint;
      }

      menu.paint(graphics);
      resetClip();
      // Soft keys are hidden while an AlertDialog is up, and the right label depends on whether
      // the menu is open.
      if(!AlertDialog.visible) {
         if(menu.visible) {
            drawSoftKeys("\u83dc\u5355", "\u53d6\u6d88");
            return;
         }

         drawSoftKeys("\u83dc\u5355", "\u64ad\u653e\u5668");
      }

   }

   public final void handleKeyReleased(int key) {
      if(menu.visible) {
         menu.handleKey(key);
      } else {
         switch(key) {
         case -22:
         case Canvas.KEY_NUM6:
            AppConfig.playerScreen.playNext();
            return;
         case -21:
         case Canvas.KEY_NUM4:
            AppConfig.playerScreen.playPrevious();
            return;
         case -20:
         case -5:
         case Canvas.KEY_NUM5:
            // Online, the toggle works only while the online player is not closed; a closed player
            // leaves the key with no effect. Offline, the key pauses a playing song, resumes an
            // existing player, or calls resume when there is no player.
            if(AppConfig.playerScreen.onlineMode) {
               if(!AppConfig.playerScreen.onlinePlayer.closed) {
                  if(AppConfig.playerScreen.playing) {
                     AppConfig.playerScreen.onlinePlayer.pause();
                  } else {
                     AppConfig.playerScreen.onlinePlayer.resume();
                  }

                  return;
               }
            } else {
               if(AppConfig.playerScreen.playing) {
                  AppConfig.playerScreen.pauseSong();
                  return;
               }

               if(MusicPlayerScreen.player != null) {
                  AppConfig.playerScreen.resumePlayback();
                  return;
               }

               AppConfig.playerScreen.resume();
               return;
            }
            break;
         case -7:
         case -4:
            AppConfig.playerScreen.show();
            return;
         case -6:
            // The menu is rebuilt on each press so the download entry's enabled state follows the
            // current AppConfig.online value.
            this.menu = new PopupMenu();
            MenuItem download;
            (download = new MenuItem()).setLabel("\u4e0b\u8f7d\u6b4c\u8bcd");
            download.setIcon("lrcsearch.png");
            DownloadLyricAction downloadAction = new DownloadLyricAction();
            download.enabled = AppConfig.online;
            download.setAction(downloadAction);
            this.menu.addItem(download);
            MenuItem search;
            (search = new MenuItem()).setLabel("\u641c\u7d22\u6b4c\u8bcd");
            search.setIcon("lrcsearch.png");
            search.setAction(new SearchLyricAction(this));
            this.menu.addItem(search);
            MenuItem adjust;
            (adjust = new MenuItem()).setLabel("\u8c03\u6574\u6b4c\u8bcd");
            adjust.setIcon("lrcoperate.png");
            adjust.setAction(new NoOpListener());
            MenuItem advance;
            (advance = new MenuItem()).setLabel("\u63d0\u524d0.5\u79d2");
            advance.setIcon("lrcfast.png");
            advance.setAction(new AdvanceLyricAction(this));
            adjust.addSubItem(advance);
            MenuItem delay;
            (delay = new MenuItem()).setLabel("\u5ef6\u540e0.5\u79d2");
            delay.setIcon("lrcslow.png");
            delay.setAction(new DelayLyricAction(this));
            adjust.addSubItem(delay);
            MenuItem reset;
            (reset = new MenuItem()).setLabel("\u8fd8\u539f");
            reset.setIcon("lrcnomal.png");
            reset.setAction(new ResetLyricOffsetAction());
            adjust.addSubItem(reset);
            this.menu.addItem(adjust);
            MenuItem delete;
            (delete = new MenuItem()).setLabel("\u5220\u9664\u6b4c\u8bcd");
            delete.setIcon("lrcdelete.png");
            delete.setAction(new DeleteLyricAction());
            this.menu.addItem(delete);
            this.menu.visible = true;
            return;
         case -3:
            AppConfig.libraryScreen.show();
            return;
         case -2:
            if(AppConfig.playerScreen.currentSong != null && AppConfig.playerScreen.currentSong.lyric != null) {
               // Only while a lyric is loaded; +50 hundredths moves the lyrics half a second
               // earlier and shows the hint for 40 frames.
               AppConfig.playerScreen.lyricOffset += 50;
               offsetHint = 40;
            }
            break;
         case -1:
            if(AppConfig.playerScreen.currentSong != null && AppConfig.playerScreen.currentSong.lyric != null) {
               AppConfig.playerScreen.lyricOffset -= 50;
               offsetHint = 40;
            }
            break;
         case Canvas.KEY_NUM0:
            // Cycles 1 to 4, so mode 4 becomes 5 and wraps to 1; the new mode is announced and
            // saved with saveConfig.
            ++MusicPlayerScreen.playMode;
            if(MusicPlayerScreen.playMode > 4) {
               MusicPlayerScreen.playMode = 1;
            }

            switch(MusicPlayerScreen.playMode) {
            case 1:
               Toast.show("\u5207\u6362\u5230 \u5355\u66f2\u5faa\u73af", 30);
               break;
            case 2:
               Toast.show("\u5207\u6362\u5230 \u987a\u5e8f\u64ad\u653e", 30);
               break;
            case 3:
               Toast.show("\u5207\u6362\u5230 \u5217\u8868\u5faa\u73af", 30);
               break;
            case 4:
               Toast.show("\u5207\u6362\u5230 \u968f\u673a\u64ad\u653e", 30);
            }

            AppConfig.saveConfig();
         }
      }

   }

   public final boolean pointerPressed(int x, int y) {
      // Sets the base for the drag steps in pointerDragged.
      this.lastDragY = y;
      if(this.menu.visible) {
         this.menu.onPress(x, y);
      }

      return true;
   }

   public final boolean pointerDragged(int x, int y) {
      // Each move past 20 pixels fires one offset step and rebases, so a 65-pixel downward drag in
      // small moves gives three +50 steps. Smaller moves go to the open menu.
      if(y - this.lastDragY > 20) {
         this.lastDragY = y;
         this.handleKeyReleased(-2);
      } else if(y - this.lastDragY < -20) {
         this.lastDragY = y;
         this.handleKeyReleased(-1);
      } else if(this.menu.visible) {
         this.menu.onRelease(x, y);
      }

      return true;
   }

   /**
    * Releases are consumed with no action.
    */
   public final boolean pointerReleased(int x, int y) {
      return true;
   }

   public final boolean consumeTap(int x, int y) {
      if(this.menu.visible) {
         // The only path that returns false: with the menu open, a tap just closes it when it
         // lands outside.
         this.menu.dismissIfOutside(x, y);
         return false;
      } else {
         if(y > Assets.screenHeight - Assets.barImage.getHeight()) {
            if(x < 100) {
               this.handleKeyReleased(-6);
            }

            if(x > Assets.screenWidth - 100) {
               this.handleKeyReleased(-7);
            }
         }

         // the top-right tab bar holds five tabs, 37 pixels apart
         if(y <= 30 && x >= Assets.screenWidth - 183 && x <= Assets.screenWidth) {
            // With width 240, x 140 gives (140 - 57) / 37 = 2, the player screen; x equal to the
            // width gives 183 / 37 = 4.
            switch((x - (Assets.screenWidth - 183)) / 37) {
            case 0:
               AppConfig.libraryScreen.show();
               break;
            case 1:
               AppConfig.lyricScreen.show();
               break;
            case 2:
               AppConfig.playerScreen.show();
               break;
            case 3:
               AppConfig.onlineScreen.show();
               break;
            case 4:
               AppConfig.searchScreen.show();
            }
         }
      }

      return true;
   }
}
