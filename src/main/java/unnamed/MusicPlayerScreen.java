/*
 * Drives the main music player screen: each frame it draws the header, album art, a rotating song
 * info line, the progress bar, lyrics and the control buttons, and it turns keys and taps into
 * playback actions. Local tracks play through the shared static Player, whose media time is read
 * back every frame into position, in hundredths of a second. Online tracks play through a
 * CachingPlayer, which reports its own position. playIndex, playNext and playPrevious pick a track
 * by playMode and pass it to startSong or playOnline, which first tear down the old player through
 * stopSong and releasePlayer. Those teardown paths call reportStats, which statsSent limits to one
 * report per song start.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Implements PlayerListener so the local Player can report start, stop and end-of-media events
 * back to this screen; resume registers the screen as listener before each start.
 */
public final class MusicPlayerScreen extends BaseScreen implements PlayerListener {
   private PopupMenu menu;
   private ListMenu downloadMenu;
   /**
    * Shared static state, also read by other screens. currentIndex indexes playlist.tracks, and
    * setPlaylist resets it to 0.
    */
   public static Playlist playlist;
   public static int currentIndex;
   /**
    * Selects which of four info lines render shows under the header: 0 title, 1 artist, 2 playlist
    * name, 3 play mode and next track. It advances once every 100 frames.
    */
   private static int scrollPhase;
   /**
    * 1 single-track repeat, 2 sequential, 3 list repeat, 4 random, matching the mode menu items
    * and the KEY_NUM0 cycle; the static block starts it at 2.
    */
   public static int playMode;
   /**
    * The one local Player. releasePlayer stops, closes and nulls it, and render reads its media
    * time every frame to update position.
    */
   public static Player player;
   public static VolumeControl volumeControl;
   /**
    * Frames left to show the volume bar overlay; the volume keys set it to 20 and render counts it
    * down.
    */
   private static int volumeOsdTicks;
   /**
    * Track now shown and played. The teardown methods release its resources, and its lyric, cover
    * and ids feed render and reportStats.
    */
   public TrackInfo currentSong;
   /**
    * Whether audio is running. The player callbacks and the start and stop methods set it, and it
    * gates key seeking and tap seeking.
    */
   public boolean playing;
   // playback position and duration in hundredths of a second
   public int songDuration;
   public int position;
   /**
    * Added to position only when looking up the current lyric line and its progress; playIndex and
    * playSong reset it to 0.
    */
   public int lyricOffset;
   /**
    * Which control button is pressed: 2 previous or rewind, 3 play or pause, 4 next or forward, 0
    * none. render seeks only for 2 and 4 and draws their pressed images.
    */
   private int pressedKey;
   /**
    * While true, the help panel is drawn and key presses are ignored; the next key release or tap
    * only closes it.
    */
   public boolean helpVisible;
   /**
    * Horizontal offset of an overflowing title or artist line. It moves one pixel every other
    * frame in titleScrollDir, and both lines share it.
    */
   private int titleScrollX;
   private int titleScrollDir;
   private static String[] helpLines;
   /**
    * Set while a held seek key changes position. The next render frame outside the hold state
    * pushes position into the player and clears it.
    */
   private boolean seekPending;
   /**
    * Pixels the lyric line is drawn below its rest position. It is set to 30 when the line index
    * advances by exactly one and drops by 10 per frame.
    */
   private int lyricScrollOffset;
   private int lastLyricIndex;
   /**
    * Offset and direction of the bouncing purchase tip text, used the same way as the title scroll
    * but centred.
    */
   private int tipScrollX;
   private int tipScrollDir;
   private boolean keyHandled;
   /**
    * When true, startSong stops the old track but returns before loading the new one.
    */
   public boolean loadingSong;
   /**
    * True while the current track plays through onlinePlayer. It disables key and tap seeking and
    * makes render read position from onlinePlayer.
    */
   public boolean onlineMode;
   public CachingPlayer onlinePlayer;
   /**
    * Guards startSong and playOnline against reentry; while it is true both return at once.
    */
   boolean switchingSong;
   /**
    * Time in milliseconds when playOnline started the caching player.
    */
   public long onlineStartTime;
   /**
    * Startup delay in milliseconds. reportStats divides it by 1000 and sends it only for online
    * plays.
    */
   public long startupTime;
   public boolean startupDone;
   /**
    * Seek hold timer: 5 on press, counted down each frame by render, 0 while the key is held, and
    * -1 when no seek key is down.
    */
   private int keyHoldTicks;
   /**
    * Set once reportStats has sent the current song's record; playIndex, playSong and playOnline
    * clear it for the next song.
    */
   boolean statsSent;
   /**
    * Played time in hundredths of a second for reportStats, which reports only above 500 (five
    * seconds) and then sets it to -1.
    */
   public int lastPlayedTime;

   /**
    * Sets up an idle screen: no song, keyHoldTicks -1 for no held key, and scroll directions of -1
    * so overflowing text first moves left.
    */
   public MusicPlayerScreen() {
      this.menu = new PopupMenu();
      this.downloadMenu = new ListMenu();
      this.currentSong = null;
      this.playing = false;
      this.songDuration = 0;
      this.position = 0;
      this.lyricOffset = 0;
      this.pressedKey = 0;
      this.helpVisible = false;
      this.titleScrollX = 0;
      this.titleScrollDir = -1;
      this.seekPending = false;
      this.lyricScrollOffset = 0;
      this.lastLyricIndex = 0;
      this.tipScrollX = 0;
      this.tipScrollDir = -1;
      this.keyHandled = false;
      this.loadingSong = false;
      this.onlineMode = false;
      this.onlinePlayer = null;
      this.switchingSong = false;
      this.onlineStartTime = 0L;
      this.startupTime = 0L;
      this.startupDone = false;
      this.keyHoldTicks = -1;
      this.statsSent = false;
      this.lastPlayedTime = 0;
      this.buildMenu();
   }

   /**
    * Rebuilds the popup menu from scratch. handleKeyReleased calls it each time the menu opens, so
    * the check marks follow the current playMode and AppConfig toggles. Free and paid builds place
    * help and about differently, and the save-as item appears only when it is enabled and the
    * build is not local-only.
    */
   private void buildMenu() {
      this.menu = new PopupMenu();
      MenuItem scanItem = new MenuItem();
      scanItem.setLabel("扫描歌曲");
      scanItem.setIcon(ImageLoader.load("scan.png"));
      scanItem.setAction(new NoOpListener());
      MenuItem quickScanItem = new MenuItem();
      quickScanItem.setLabel("快速扫描");
      quickScanItem.setIcon("search.png");
      quickScanItem.setAction(new QuickScanAction());
      scanItem.addSubItem(quickScanItem);
      MenuItem fullScanItem = new MenuItem();
      fullScanItem.setLabel("完整扫描");
      fullScanItem.setIcon("searchall.png");
      fullScanItem.setAction(new FullScanAction());
      scanItem.addSubItem(fullScanItem);
      this.menu.addItem(scanItem);
      MenuItem modeItem = new MenuItem();
      modeItem.setLabel("播放模式");
      modeItem.setIcon(ImageLoader.load("mode.png"));
      modeItem.setAction(new NoOpListener());
      MenuItem singleCycleItem = new MenuItem();
      singleCycleItem.setLabel("单曲循环");
      singleCycleItem.setIcon("singlecycle.png");
      // Only the item that matches playMode gets a check mark, since playMode holds a single value
      // from 1 to 4.
      if (playMode == 1) {
         singleCycleItem.checked = true;
      }

      singleCycleItem.setAction(new SingleCycleAction());
      modeItem.addSubItem(singleCycleItem);
      MenuItem sequentialItem = new MenuItem();
      sequentialItem.setLabel("顺序播放");
      sequentialItem.setIcon("nomalplay.png");
      if (playMode == 2) {
         sequentialItem.checked = true;
      }

      sequentialItem.setAction(new SequentialAction());
      modeItem.addSubItem(sequentialItem);
      MenuItem listCycleItem = new MenuItem();
      listCycleItem.setLabel("列表循环");
      listCycleItem.setIcon("listcycle.png");
      if (playMode == 3) {
         listCycleItem.checked = true;
      }

      listCycleItem.setAction(new ListCycleAction());
      modeItem.addSubItem(listCycleItem);
      MenuItem randomItem = new MenuItem();
      randomItem.setLabel("随机播放");
      randomItem.setIcon("randomplay.png");
      if (playMode == 4) {
         randomItem.checked = true;
      }

      randomItem.setAction(new RandomPlayAction());
      modeItem.addSubItem(randomItem);
      this.menu.addItem(modeItem);
      MenuItem optionsItem = new MenuItem();
      optionsItem.setLabel("歌曲选项");
      optionsItem.setIcon("option.png");
      optionsItem.setAction(new NoOpListener());
      MenuItem showAlbumItem = new MenuItem();
      showAlbumItem.setLabel("显示专辑图");
      showAlbumItem.setIcon("showpic.png");
      ToggleAlbumArtListener showAlbumAction = new ToggleAlbumArtListener();
      showAlbumItem.checked = AppConfig.albumArtOn;
      showAlbumItem.setAction(showAlbumAction);
      optionsItem.addSubItem(showAlbumItem);
      MenuItem lyricItem = new MenuItem();
      lyricItem.setLabel("歌词专辑图");
      lyricItem.setIcon("downlrc.png");
      ToggleLyricListener lyricAction = new ToggleLyricListener(this);
      lyricItem.checked = AppConfig.lyricOn;
      lyricItem.setAction(lyricAction);
      optionsItem.addSubItem(lyricItem);
      MenuItem downloadArtItem = new MenuItem();
      downloadArtItem.setLabel("下载专辑图");
      downloadArtItem.setIcon("downpic.png");
      ToggleDownloadArtListener downloadArtAction = new ToggleDownloadArtListener(this);
      downloadArtItem.checked = AppConfig.downloadArtOn;
      downloadArtItem.setAction(downloadArtAction);
      optionsItem.addSubItem(downloadArtItem);
      if (AppConfig.saveAsEnabled && !AppConfig.localOnly) {
         MenuItem saveAsItem = new MenuItem();
         saveAsItem.setLabel("边听边存");
         saveAsItem.setIcon("saveas.png");
         ToggleSaveAsListener saveAsAction = new ToggleSaveAsListener();
         saveAsItem.checked = AppConfig.saveAsOn;
         saveAsItem.setAction(saveAsAction);
         optionsItem.addSubItem(saveAsItem);
      }

      this.menu.addItem(optionsItem);
      MenuItem downloadItem = new MenuItem();
      downloadItem.setLabel("下载管理");
      downloadItem.setIcon("download.png");
      downloadItem.setAction(new DownloadManagerAction());
      this.menu.addItem(downloadItem);
      MenuItem accountItem = new MenuItem();
      accountItem.setLabel("帐号信息");
      accountItem.setIcon("infor.png");
      accountItem.setAction(new AccountInfoAction());
      this.menu.addItem(accountItem);
      // Free build: help and about are top-level items.
      if (!AppConfig.paidVersion) {
         MenuItem helpItem = new MenuItem();
         helpItem.setLabel("帮助");
         helpItem.setIcon("help.png");
         helpItem.setAction(new ShowHelpAction(this));
         this.menu.addItem(helpItem);
         MenuItem aboutItem = new MenuItem();
         aboutItem.setLabel("关于");
         aboutItem.setIcon("more.png");
         aboutItem.setAction(new ShowAboutAction());
         this.menu.addItem(aboutItem);
      }

      // Paid build: a pay info item, plus a help item whose submenu holds help and about.
      // Selecting the parent item itself also runs the shared about action.
      if (AppConfig.paidVersion) {
         MenuItem payInfoItem = new MenuItem();
         payInfoItem.setLabel("付费说明");
         payInfoItem.setIcon("payinfo.png");
         payInfoItem.setAction(new PayInfoAction());
         this.menu.addItem(payInfoItem);
         MenuItem helpItemPaid = new MenuItem();
         helpItemPaid.setLabel("帮助");
         helpItemPaid.setIcon("help.png");
         helpItemPaid.setAction(new NoOpListener());
         MenuItem helpSubItem = new MenuItem();
         helpSubItem.setLabel("帮助");
         helpSubItem.setIcon("help.png");
         helpSubItem.setAction(new ShowHelpAction(this));
         helpItemPaid.addSubItem(helpSubItem);
         MenuItem aboutItemPaid = new MenuItem();
         aboutItemPaid.setLabel("关于");
         aboutItemPaid.setIcon("more.png");
         ShowAboutAction aboutAction = new ShowAboutAction();
         aboutItemPaid.setAction(aboutAction);
         helpItemPaid.addSubItem(aboutItemPaid);
         helpItemPaid.setAction(aboutAction);
         this.menu.addItem(helpItemPaid);
      }

      // Exit is added last, so it ends the list in both builds.
      MenuItem exitItem = new MenuItem();
      exitItem.setLabel("退出");
      exitItem.setIcon(ImageLoader.load("exit.png"));
      exitItem.setAction(new ExitAction());
      this.menu.addItem(exitItem);
   }

   /**
    * Draws one frame and advances per-frame state: the info line rotation, text scrolling,
    * seek-key holds, position sync from the player, the lyric slide and the volume overlay
    * countdown. Layers are drawn back to front, so the popup menu, volume bar, help panel and
    * download menu end up over the player controls.
    */
   public final void render() {
      BaseScreen.resetClip();
      BaseScreen.drawBackground();
      // A zero duration would divide by zero in drawControls. 10000000 marks an unknown length,
      // which drawControls shows as 00:00.
      if (this.songDuration == 0) {
         this.songDuration = 10000000;
      }

      int tile;
      // On screens wider than 360 px, the header image is tiled in 170 px slices from the left and
      // then drawn once more right-aligned. For 600 px, that is (600-360)/170+1 = 2 slices.
      if (Assets.screenWidth > 360) {
         for(tile = 0; tile < (Assets.screenWidth - 360) / 170 + 1; ++tile) {
            BaseScreen.graphics.setClip(tile * 170, 0, 170, 26);
            BaseScreen.graphics.drawImage(Assets.ttImage, tile * 170, 0, Graphics.TOP | Graphics.LEFT);
         }

         BaseScreen.resetClip();
      }

      BaseScreen.graphics.drawImage(Assets.ttImage, Assets.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
      // Highlights the player tab. 74 is two 37 px tabs into the 183 px strip at the top right,
      // the same strip consumeTap divides into five tabs.
      BaseScreen.clipFromTop(Assets.screenWidth - 183 + 74, 35, 25);
      BaseScreen.graphics.drawImage(Assets.tabSelectedImage, Assets.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
      BaseScreen.resetClip();
      // The cover is centred at y 145 inside a 270 px tall band below the header. It is drawn only
      // when the album art option is on and the song has a cover.
      if (AppConfig.albumArtOn && this.currentSong != null && this.currentSong.cover != null) {
         BaseScreen.graphics.setClip(0, 25, Assets.screenWidth, 270);
         BaseScreen.graphics.drawImage(this.currentSong.cover, Assets.screenWidth / 2, 145, Graphics.HCENTER | Graphics.VCENTER);
      }

      BaseScreen.resetClip();

      // Draws enough 120 px tab-bar tiles to cover the width; for 240 px, 239/120+1 = 2.
      for(tile = 0; tile < (Assets.screenWidth - 1) / 120 + 1; ++tile) {
         BaseScreen.graphics.drawImage(Assets.tabImage, tile * 120, 25, Graphics.TOP | Graphics.LEFT);
      }

      BaseScreen.graphics.setColor(16777215);
      if (this.currentSong != null) {
         // Because of the short-circuit, scrollPhase only increments on frames divisible by 100,
         // and it wraps from 4 back to 0, so each info line shows for 100 frames.
         if (EventDispatcher.frameCount % 100 == 0 && ++scrollPhase >= 4) {
            scrollPhase = 0;
         }

         switch(scrollPhase) {
         case 0:
            // 20 px is left for the icon before the text. If the label is wider than the screen it
            // bounces: titleScrollX falls by one every other frame until the text's right end
            // reaches the screen edge, then rises until it passes 0.
            if (GfxUtil.measureWidth("歌名:" + this.currentSong.title) + 20 > Assets.screenWidth) {
               if (EventDispatcher.frameCount % 2 == 0) {
                  this.titleScrollX += this.titleScrollDir;
                  if (this.titleScrollX > 0 || GfxUtil.measureWidth("歌名:" + this.currentSong.title) + 20 + this.titleScrollX < Assets.screenWidth) {
                     this.titleScrollDir = -this.titleScrollDir;
                  }
               }

               GfxUtil.drawText("歌名:" + this.currentSong.title, 20 + this.titleScrollX, Assets.ttImage.getHeight() + 15, Graphics.BOTTOM | Graphics.LEFT, BaseScreen.graphics);
               BaseScreen.graphics.drawImage(Assets.imusicImage, 0 + this.titleScrollX, Assets.ttImage.getHeight() + 16, Graphics.BOTTOM | Graphics.LEFT);
            } else {
               // When the label fits, it is centred 10 px right of the middle and the icon is
               // placed to its left. On a 240 px screen with a 60 px title, the icon x is 130 - 20
               // - (30+60)/2 = 65.
               GfxUtil.drawText("歌名:" + this.currentSong.title, Assets.screenWidth / 2 + 10, Assets.ttImage.getHeight() + 15, Graphics.BOTTOM | Graphics.HCENTER, BaseScreen.graphics);
               tile = 30 + GfxUtil.measureWidth(this.currentSong.title);
               BaseScreen.graphics.drawImage(Assets.imusicImage, Assets.screenWidth / 2 + 10 - 20 - tile / 2, Assets.ttImage.getHeight() + 16, Graphics.BOTTOM | Graphics.LEFT);
            }
            break;
         case 1:
            // An empty artist is shown with a placeholder, and the same substitution is repeated
            // in every width measurement so the measured and drawn text match.
            if (GfxUtil.measureWidth("歌手:" + (this.currentSong.artist.equals("") ? "未知" : this.currentSong.artist)) + 20 > Assets.screenWidth) {
               if (EventDispatcher.frameCount % 2 == 0) {
                  this.titleScrollX += this.titleScrollDir;
                  if (this.titleScrollX > 0 || GfxUtil.measureWidth("歌手:" + (this.currentSong.artist.equals("") ? "未知" : this.currentSong.artist)) + 20 + this.titleScrollX < Assets.screenWidth) {
                     this.titleScrollDir = -this.titleScrollDir;
                  }
               }

               GfxUtil.drawText("歌手:" + (this.currentSong.artist.equals("") ? "未知" : this.currentSong.artist), 20 + this.titleScrollX, Assets.ttImage.getHeight() + 15, Graphics.BOTTOM | Graphics.LEFT, BaseScreen.graphics);
               BaseScreen.graphics.drawImage(Assets.imanImage, 0 + this.titleScrollX, Assets.ttImage.getHeight() + 16, Graphics.BOTTOM | Graphics.LEFT);
            } else {
               GfxUtil.drawText("歌手:" + (this.currentSong.artist.equals("") ? "未知" : this.currentSong.artist), Assets.screenWidth / 2 + 10, Assets.ttImage.getHeight() + 15, Graphics.BOTTOM | Graphics.HCENTER, BaseScreen.graphics);
               tile = 30 + GfxUtil.measureWidth(this.currentSong.artist.equals("") ? "未知" : this.currentSong.artist);
               BaseScreen.graphics.drawImage(Assets.imanImage, Assets.screenWidth / 2 + 10 - 20 - tile / 2, Assets.ttImage.getHeight() + 16, Graphics.BOTTOM | Graphics.LEFT);
            }
            break;
         case 2:
            // tile holds a fixed width: 66 with no playlist, or 54 plus the measured name. The
            // list icon's x is computed from it as in the title case.
            if (playlist == null) {
               GfxUtil.drawText("当前列表:无", Assets.screenWidth / 2 + 10, Assets.ttImage.getHeight() + 15, Graphics.BOTTOM | Graphics.HCENTER, BaseScreen.graphics);
               tile = 66;
            } else {
               GfxUtil.drawText("当前列表:" + playlist.name, Assets.screenWidth / 2 + 10, Assets.ttImage.getHeight() + 15, Graphics.BOTTOM | Graphics.HCENTER, BaseScreen.graphics);
               tile = 54 + GfxUtil.measureWidth(playlist.name);
            }

            BaseScreen.graphics.drawImage(Assets.ilistImage, Assets.screenWidth / 2 + 10 - 20 - tile / 2, Assets.ttImage.getHeight() + 17, Graphics.BOTTOM | Graphics.LEFT);
            break;
         case 3:
            String nextText = "无";
            // Next-track preview: sequential shows the following title, or the placeholder at the
            // last track; list repeat wraps to track 0; single repeat and random show only the
            // mode name.
            switch(playMode) {
            case 1:
               GfxUtil.drawText("单曲循环", Assets.screenWidth / 2, Assets.ttImage.getHeight() + 15, Graphics.BOTTOM | Graphics.HCENTER, BaseScreen.graphics);
               break;
            case 2:
               if (playlist != null && currentIndex < playlist.tracks.length - 1) {
                  nextText = playlist.tracks[currentIndex + 1].title;
               }

               GfxUtil.drawText("顺序播放 下首:" + nextText, Assets.screenWidth / 2, Assets.ttImage.getHeight() + 15, Graphics.BOTTOM | Graphics.HCENTER, BaseScreen.graphics);
               break;
            case 3:
               if (playlist != null) {
                  if (currentIndex < playlist.tracks.length - 1) {
                     nextText = playlist.tracks[currentIndex + 1].title;
                  } else {
                     nextText = playlist.tracks[0].title;
                  }
               }

               GfxUtil.drawText("顺序播放 下首:" + nextText, Assets.screenWidth / 2, Assets.ttImage.getHeight() + 15, Graphics.BOTTOM | Graphics.HCENTER, BaseScreen.graphics);
               break;
            case 4:
               GfxUtil.drawText("随机播放", Assets.screenWidth / 2, Assets.ttImage.getHeight() + 15, Graphics.BOTTOM | Graphics.HCENTER, BaseScreen.graphics);
            }
         }
      }

      this.drawControls();
      if (!AlertDialog.visible) {
         if (this.menu.visible) {
            BaseScreen.drawSoftKeys("菜单", "取消");
         } else {
            BaseScreen.drawSoftKeys("菜单", "退出");
         }
      }

      // Hold state: a seek key has been held for 5 frames. Offline, each frame moves position by
      // 100 hundredths (one second) toward 0 or songDuration, and the player is not touched until
      // the key is released.
      if (this.keyHoldTicks == 0) {
         if (this.playing) {
            switch(this.pressedKey) {
            case 2:
               if (!this.onlineMode) {
                  this.position -= 100;
                  if (this.position < 0) {
                     this.position = 0;
                  }

                  this.seekPending = true;
               }
               break;
            case 4:
               if (!this.onlineMode) {
                  this.position += 100;
                  if (this.position > this.songDuration) {
                     this.position = this.songDuration;
                  }

                  this.seekPending = true;
               }
            }
         }
      } else {
         // Not holding: the hold timer counts down, then a pending seek is applied or the player's
         // media time in microseconds is copied into position. For example, 1,234,000 / 10000 =
         // 123, which is 1.23 s.
         if (this.keyHoldTicks > 0) {
            --this.keyHoldTicks;
         }

         if (player != null) {
            if (this.seekPending) {
               try {
                  // Seeking to or past the end starts the next track instead of setting the media
                  // time. Otherwise position is read back from the player, which may settle on a
                  // different time than requested.
                  if ((long)this.position * 10000L >= player.getDuration()) {
                     this.playing = false;
                     this.position = 0;
                     this.playNext();
                  } else {
                     player.setMediaTime((long)this.position * 10000L);
                     this.position = (int)(player.getMediaTime() / 10000L);
                  }
               } catch (MediaException e) {
               }

               // seekPending is cleared even when the seek throws, so a failed seek is not
               // retried.
               this.seekPending = false;
            } else {
               this.position = (int)(player.getMediaTime() / 10000L);
            }
         }

         // Online playback replaces any value read above with the caching player's position.
         if (this.onlineMode) {
            this.position = (int)(this.onlinePlayer.getPosition() / 10000L);
         }
      }

      this.menu.paint(BaseScreen.graphics);
      // Ten 5 px bars are stacked 8 px apart, going up from y 171. Bar i lights when the volume
      // exceeds i*10, so volume 35 lights bars 0 to 3.
      if (volumeOsdTicks > 0) {
         --volumeOsdTicks;
         BaseScreen.resetClip();
         BaseScreen.graphics.drawImage(Assets.vbImage, Assets.screenWidth - 30, 60, Graphics.TOP | Graphics.LEFT);

         for(tile = 0; tile < 10; ++tile) {
            if (AppConfig.volume > tile * 10) {
               BaseScreen.graphics.setColor(13421772);
               BaseScreen.graphics.fillRect(Assets.screenWidth - 23, 171 - (tile << 3), 9, 5);
            }
         }
      }

      // The help panel is a 220 by 210 box placed against a 240 px wide centred layout, with one
      // help line every 25 px.
      if (this.helpVisible) {
         BaseScreen.resetClip();
         BaseScreen.drawPanel((Assets.screenWidth - 240) / 2 + 10, (Assets.screenHeight - 210) / 2, 220, 210);
         BaseScreen.resetClip();
         BaseScreen.graphics.setColor(16777215);

         for(tile = 0; tile < helpLines.length; ++tile) {
            GfxUtil.drawText(helpLines[tile], (Assets.screenWidth - 240) / 2 + 20, (Assets.screenHeight - 210) / 2 + 20 + tile * 25, Graphics.TOP | Graphics.LEFT, BaseScreen.graphics);
         }
      }

      // Painted last, so the download list sits above everything else.
      this.downloadMenu.paintMenu(BaseScreen.graphics);
   }

   /**
    * Draws the bottom control area: background tiles, the progress track with buffered and played
    * fills, the knob, the play mode icon, elapsed and total time, a status line (buffering,
    * purchase tip or lyrics), and the buttons. Positions are offsets from the screen centre and
    * from the bar image height.
    */
   private void drawControls() {
      BaseScreen.resetClip();
      int totalSeconds;
      int minutes;
      int lrHeight = Assets.barImage.getHeight();

      for(totalSeconds = 0; totalSeconds < (Assets.screenWidth - 1) / 60 + 1; ++totalSeconds) {
         BaseScreen.graphics.drawImage(Assets.bImage, totalSeconds * 60, Assets.screenHeight - (99 + lrHeight), Graphics.TOP | Graphics.LEFT);
      }

      BaseScreen.graphics.drawImage(Assets.rleImage, Assets.screenWidth / 2, Assets.screenHeight - (18 + lrHeight), Graphics.TOP | Graphics.HCENTER);
      // Buffered fill for online tracks: the 162 px track is clipped to the downloaded fraction.
      // For 40,000 of 160,000 bytes, that is 162*40000/160000 = 40 px.
      if (this.onlineMode && this.onlinePlayer != null && this.onlinePlayer.totalLength > 0L) {
         minutes = (int)(162L * this.onlinePlayer.bytesWritten / this.onlinePlayer.totalLength);
         BaseScreen.clipFromTop(Assets.screenWidth / 2 - 83, minutes, Assets.screenHeight);
         BaseScreen.graphics.drawImage(Assets.rldImage, Assets.screenWidth / 2, Assets.screenHeight - (18 + lrHeight), Graphics.TOP | Graphics.HCENTER);
      }

      // Played fill: for position 3000 of 12000, 162*3000/12000 = 40 px. The variable named
      // minutes is reused here as a pixel width.
      minutes = 162 * this.position / this.songDuration;
      BaseScreen.clipFromTop(Assets.screenWidth / 2 - 83, minutes, Assets.screenHeight);
      BaseScreen.graphics.drawImage(Assets.rlfImage, Assets.screenWidth / 2, Assets.screenHeight - (18 + lrHeight), Graphics.TOP | Graphics.HCENTER);
      BaseScreen.resetClip();
      // The knob position uses position clamped to songDuration, so the knob stays on the track
      // when position runs past the end.
      BaseScreen.graphics.drawImage(Assets.rlbImage, Assets.screenWidth / 2 - 83 + 162 * (this.position > this.songDuration ? this.songDuration : this.position) / this.songDuration, Assets.screenHeight - (26 + lrHeight), Graphics.TOP | Graphics.HCENTER);
      BaseScreen.graphics.drawImage(Assets.abImage, Assets.screenWidth / 2, Assets.screenHeight - (67 + lrHeight), Graphics.TOP | Graphics.HCENTER);
      switch(playMode) {
      case 1:
         BaseScreen.graphics.drawImage(Assets.dqImage, Assets.screenWidth / 2 + 82, Assets.screenHeight - (57 + lrHeight), Graphics.TOP | Graphics.LEFT);
         break;
      case 2:
         BaseScreen.graphics.drawImage(Assets.sxImage, Assets.screenWidth / 2 + 82, Assets.screenHeight - (57 + lrHeight), Graphics.TOP | Graphics.LEFT);
         break;
      case 3:
         BaseScreen.graphics.drawImage(Assets.xhImage, Assets.screenWidth / 2 + 82, Assets.screenHeight - (57 + lrHeight), Graphics.TOP | Graphics.LEFT);
         break;
      case 4:
         BaseScreen.graphics.drawImage(Assets.sjImage, Assets.screenWidth / 2 + 82, Assets.screenHeight - (57 + lrHeight), Graphics.TOP | Graphics.LEFT);
      }

      BaseScreen.graphics.setColor(16777215);
      // Formats mm:ss from hundredths. 7534 gives 7534/6000 = 1 minute and 7534/100 % 60 = 15
      // seconds, shown as 01:15; zero padding only applies to single digits.
      minutes = this.position / 6000;
      totalSeconds = this.position / 100 % 60;
      GfxUtil.drawText((minutes > 9 ? "" : "0") + minutes + ":" + (totalSeconds > 9 ? "" : "0") + totalSeconds, Assets.screenWidth / 2 - 119, Assets.screenHeight - (20 + lrHeight), Graphics.TOP | Graphics.LEFT, BaseScreen.graphics);
      minutes = this.songDuration / 6000;
      totalSeconds = this.songDuration / 100 % 60;
      // The 10000000 value set by render is shown as 00:00 rather than 1666:40.
      if (this.songDuration >= 10000000) {
         GfxUtil.drawText("00:00", Assets.screenWidth / 2 + 119, Assets.screenHeight - (20 + lrHeight), Graphics.TOP | Graphics.RIGHT, BaseScreen.graphics);
      } else {
         GfxUtil.drawText((minutes > 9 ? "" : "0") + minutes + ":" + (totalSeconds > 9 ? "" : "0") + totalSeconds, Assets.screenWidth / 2 + 119, Assets.screenHeight - (20 + lrHeight), Graphics.TOP | Graphics.RIGHT, BaseScreen.graphics);
      }

      // Status line priority: buffering first, then the purchase tip once an online download has
      // finished in a local-only build, then lyrics.
      if (this.onlineMode && this.onlinePlayer != null && this.onlinePlayer.downloading) {
         BaseScreen.graphics.setColor(10066329);
         GfxUtil.drawText("缓冲中...", Assets.screenWidth / 2, Assets.screenHeight - (88 + lrHeight), Graphics.TOP | Graphics.HCENTER, BaseScreen.graphics);
      } else if (this.onlineMode && this.onlinePlayer != null && this.onlinePlayer.downloadComplete && AppConfig.localOnly) {
         BaseScreen.graphics.setColor(10066329);
         int tipWidth;
         // The tip bounces around the centre: tipScrollX moves one pixel every other frame and
         // reverses beyond half the overflow on either side. For 300 px of text on a 240 px
         // screen, that limit is ±30.
         if ((tipWidth = GfxUtil.measureWidth("购买后可下载完整歌曲铃声,按1键快速下载.")) > Assets.screenWidth && EventDispatcher.frameCount % 2 == 0) {
            this.tipScrollX += this.tipScrollDir;
            if (this.tipScrollX > (tipWidth - Assets.screenWidth) / 2 || this.tipScrollX < -(tipWidth - Assets.screenWidth) / 2) {
               this.tipScrollDir = -this.tipScrollDir;
            }
         }

         GfxUtil.drawText("购买后可下载完整歌曲铃声,按1键快速下载.", Assets.screenWidth / 2 + this.tipScrollX, Assets.screenHeight - (88 + lrHeight), Graphics.TOP | Graphics.HCENTER, BaseScreen.graphics);
      } else if (this.currentSong != null && this.currentSong.lyric != null) {
         // The lyric line index and its progress come from the lyric time in microseconds;
         // totalSeconds and minutes are reused to hold them, and the fill below treats progress as
         // 0 to 1000.
         totalSeconds = this.currentSong.lyric.lineIndexAt((long)(this.position + this.lyricOffset) * 10000L);
         int lineWidth = GfxUtil.measureWidth(this.currentSong.lyric.lines[totalSeconds]);
         minutes = this.currentSong.lyric.progressAt((long)(this.position + this.lyricOffset) * 10000L, totalSeconds);
         // Only a step of exactly one line starts the 30 px slide, so jumps caused by seeking
         // change the line without animating.
         if (totalSeconds == this.lastLyricIndex + 1) {
            this.lyricScrollOffset = 30;
         }

         this.lastLyricIndex = totalSeconds;
         // The clip keeps the sliding line inside a 32 px band. The line is drawn in grey, a bar
         // lineWidth*progress/1000 wide is filled from the line's left edge, and the line is drawn
         // again. With lineWidth 120 and progress 500, the bar is 60 px.
         BaseScreen.graphics.setClip(5, Assets.screenHeight - (98 + lrHeight), Assets.screenWidth - 10, 32);
         BaseScreen.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
         BaseScreen.graphics.setColor(13421772);
         GfxUtil.drawText(this.currentSong.lyric.lines[totalSeconds], Assets.screenWidth / 2, Assets.screenHeight - (74 + lrHeight) + this.lyricScrollOffset, Graphics.BOTTOM | Graphics.HCENTER, BaseScreen.graphics);
         BaseScreen.graphics.setColor(16747008);
         BaseScreen.fillBar((Assets.screenWidth - lineWidth) / 2, Assets.screenHeight - (98 + lrHeight), lineWidth * minutes / 1000, 32);
         GfxUtil.drawText(this.currentSong.lyric.lines[totalSeconds], Assets.screenWidth / 2, Assets.screenHeight - (74 + lrHeight) + this.lyricScrollOffset, Graphics.BOTTOM | Graphics.HCENTER, BaseScreen.graphics);
         // The slide offset runs 30, 20, 10, 0 over successive frames and is clamped so it never
         // goes below zero.
         if (this.lyricScrollOffset > 0) {
            this.lyricScrollOffset -= 10;
            if (this.lyricScrollOffset < 0) {
               this.lyricScrollOffset = 0;
            }
         }
      }

      BaseScreen.resetClip();
      // Free builds show the add image and paid builds the download image, in the slot that
      // consumeTap maps to favourite or download.
      if (!AppConfig.paidVersion) {
         BaseScreen.graphics.drawImage(Assets.addImage, Assets.screenWidth / 2 - 102, Assets.screenHeight - (61 + lrHeight), Graphics.TOP | Graphics.LEFT);
      }

      if (AppConfig.paidVersion) {
         BaseScreen.graphics.drawImage(Assets.downImage, Assets.screenWidth / 2 - 102, Assets.screenHeight - (61 + lrHeight), Graphics.TOP | Graphics.LEFT);
      }

      // pressedKey 2 and 4 swap in the pressed images for the previous and next buttons; the
      // centre image depends on playing.
      if (this.pressedKey == 2) {
         BaseScreen.graphics.drawImage(Assets.pp2Image, Assets.screenWidth / 2 - 56, Assets.screenHeight - (61 + lrHeight), Graphics.TOP | Graphics.LEFT);
      } else {
         BaseScreen.graphics.drawImage(Assets.ppImage, Assets.screenWidth / 2 - 56, Assets.screenHeight - (61 + lrHeight), Graphics.TOP | Graphics.LEFT);
      }

      if (this.pressedKey == 4) {
         BaseScreen.graphics.drawImage(Assets.pn2Image, Assets.screenWidth / 2 + 35, Assets.screenHeight - (61 + lrHeight), Graphics.TOP | Graphics.LEFT);
      } else {
         BaseScreen.graphics.drawImage(Assets.pnImage, Assets.screenWidth / 2 + 35, Assets.screenHeight - (61 + lrHeight), Graphics.TOP | Graphics.LEFT);
      }

      if (this.playing) {
         BaseScreen.graphics.drawImage(Assets.psImage, Assets.screenWidth / 2 - 9, Assets.screenHeight - (61 + lrHeight), Graphics.TOP | Graphics.LEFT);
      } else {
         BaseScreen.graphics.drawImage(Assets.pgImage, Assets.screenWidth / 2 - 9, Assets.screenHeight - (61 + lrHeight), Graphics.TOP | Graphics.LEFT);
      }

   }

   /**
    * Starts the track at index in the shared playlist, sending online tracks to playOnline and
    * local ones to startSong. A negative index or a missing playlist does nothing. An index past
    * the end stops playback, which is how sequential mode ends after the last track.
    */
   public final void playIndex(int index) {
      if (index < 0) {
         return;
      }

      if (playlist == null) {
         return;
      }

      if (index >= playlist.tracks.length) {
         this.releasePlayer(false);
         this.stopSong(false);
         return;
      }

      currentIndex = index;
      this.lyricOffset = 0;
      if (playlist.tracks[currentIndex].online) {
         this.playOnline(playlist.tracks[currentIndex]);
      } else {
         this.startSong(playlist.tracks[currentIndex]);
      }

      // Set after the start call, so the outgoing song's stats were already checked during
      // teardown; -1 keeps reportStats quiet until a teardown records a real played time.
      this.lastPlayedTime = -1;
      this.statsSent = false;
   }

   /**
    * Plays a track that is not taken from the playlist, always through the online path, and leaves
    * currentIndex unchanged.
    */
   public final void playSong(TrackInfo trackInfo) {
      this.lyricOffset = 0;
      this.playOnline(trackInfo);
      this.lastPlayedTime = -1;
      this.statsSent = false;
   }

   /**
    * Replaces the shared playlist and points currentIndex at its first track without starting
    * playback.
    */
   public static void setPlaylist(Playlist trackList) {
      playlist = trackList;
      currentIndex = 0;
   }

   /**
    * Local playback: stops and releases the old song first, which also reports its stats, then
    * makes trackInfo the current song and loads it on a PlayerLoader thread. switchingSong is
    * still true when that thread starts, so startSong and playOnline refuse other starts while it
    * remains set.
    */
   private void startSong(TrackInfo trackInfo) {
      if (this.switchingSong) {
         return;
      }

      this.switchingSong = true;
      this.stopSong(true);
      this.releasePlayer(true);
      // With loadingSong set, the method returns after the teardown and leaves nothing playing.
      if (this.loadingSong) {
         this.switchingSong = false;
      } else {
         if (this.currentSong != null) {
            this.currentSong.release();
         }

         this.currentSong = trackInfo;
         MusicBrowser.refreshSongIcons();
         scrollPhase = 0;
         new PlayerLoader(this, trackInfo).start();
      }
   }

   /**
    * With a player, registers this screen for events and starts it again from where it stopped.
    * Without a player, reloads the track at currentIndex. If start fails, playing keeps its
    * earlier value.
    */
   public final void resume() {
      if (this.currentSong == null) {
         return;
      }

      if (player != null) {
         try {
            player.addPlayerListener(this);
            player.start();
            Thread.sleep(10L);
            this.playing = true;
         } catch (Exception e) {
         }
      } else {
         this.playIndex(currentIndex);
      }
   }

   /**
    * Online playback: tears down any local player and online session, resets position, and starts
    * a new CachingPlayer for the track. onlineStartTime and startupDone mark the start of the
    * startup measurement. Unlike startSong, the guard is cleared before returning, since loading
    * is started here directly.
    */
   public final void playOnline(TrackInfo trackInfo) {
      if (this.switchingSong) {
         return;
      }

      this.switchingSong = true;
      this.releasePlayer(true);
      this.stopSong(true);
      this.position = 0;
      this.onlineMode = true;
      this.currentSong = trackInfo;
      MusicBrowser.refreshSongIcons();
      scrollPhase = 0;
      this.onlinePlayer = null;
      // onlinePlayer is nulled before System.gc(), so this screen no longer refers to the previous
      // instance when collection is requested.
      System.gc();
      this.onlineStartTime = System.currentTimeMillis();
      this.startupDone = false;
      this.onlinePlayer = new CachingPlayer();
      this.onlinePlayer.load(trackInfo);
      this.onlinePlayer.start();
      this.statsSent = false;
      this.switchingSong = false;
      // Unless the build is local-only, an OnlineFetchThread is also started for the track.
      if (!AppConfig.localOnly) {
         new OnlineFetchThread(this, trackInfo).start();
      }
   }

   public final void stop() {
      this.stopSong(true);
   }

   /**
    * Stops the current song; with no song, only playing is cleared. An online session first
    * records its position as lastPlayedTime and reports stats, then the caching player is stopped
    * and its files and players released. closeAll also releases the song's own resources. The
    * local player is left to releasePlayer.
    */
   public final void stopSong(boolean closeAll) {
      this.playing = false;
      if (this.currentSong == null) {
         return;
      }

      this.position = 0;
      this.keyHandled = false;
      if (this.onlinePlayer != null) {
         this.lastPlayedTime = (int)(this.onlinePlayer.getPosition() / 10000L);
         this.reportStats();
         this.onlinePlayer.stopPlayer();
         this.onlinePlayer.releaseFiles();
         this.onlinePlayer.releasePlayers();
         this.onlinePlayer = null;
      }

      if (closeAll) {
         this.currentSong.release();
      }

      this.onlineMode = false;
      this.onlinePlayer = null;
      System.gc();
   }

   /**
    * Saves the player's time into position before stopping it, so resumePlayback can restart from
    * there. With a null player, the exception is swallowed after playing has been cleared.
    */
   public final void pauseSong() {
      if (this.currentSong == null) {
         return;
      }

      try {
         this.playing = false;
         this.position = (int)(player.getMediaTime() / 10000L);
         player.stop();
      } catch (Exception e) {
      }
   }

   public final void closePlayer() {
      this.releasePlayer(true);
   }

   /**
    * Records the local player's time for reportStats, then stops, deallocates and closes the
    * player. The 100 ms sleep runs even when there was no player. notify also releases the current
    * song. With no current song it returns early, leaving any player as it was.
    */
   private void releasePlayer(boolean notify) {
      this.playing = false;
      if (this.currentSong == null) {
         return;
      }

      try {
         if (player != null) {
            this.lastPlayedTime = (int)(player.getMediaTime() / 10000L);
            this.reportStats();
            player.stop();
            this.playing = false;
            player.deallocate();
            player.close();
            player = null;
         }

         Thread.sleep(100L);
      } catch (Exception e) {
      }

      if (notify) {
         this.currentSong.release();
      }
   }

   /**
    * Seeks the existing player to the saved position (hundredths times 10000 gives microseconds)
    * and starts it; does nothing without a player.
    */
   public final void resumePlayback() {
      if (this.currentSong == null) {
         return;
      }

      if (player != null) {
         try {
            player.setMediaTime((long)this.position * 10000L);
            player.start();
            this.playing = true;
         } catch (Exception e) {
         }

      }
   }

   /**
    * Finds the current song in the playlist by reference, or falls back to currentIndex - 1 when
    * it is not there. It clamps the result to 0, stores it in currentIndex, then picks the next
    * track by playMode. The loop only scans the list, and every path leaves it after the switch.
    */
   public final void playNext() {
      if (playlist == null || playlist.tracks == null) {
         return;
      }

      if (playlist.tracks.length <= 0) {
         return;
      }

      Playlist list = playlist;
      TrackInfo track = this.currentSong;
      int index = 0;
      int idx;
      findCurrent:
      while(true) {
         if (index < list.tracks.length) {
            if (track != list.tracks[index]) {
               ++index;
               continue;
            }

            idx = index;
         } else {
            idx = -1;
         }

         // Fallback example: with currentIndex 3 and a song not in the list, nextIdx is 2, so
         // sequential mode then plays index 3.
         int nextIdx = idx;
         if (idx < 0) {
            nextIdx = currentIndex - 1;
         }

         if (nextIdx > playlist.tracks.length) {
            nextIdx = playlist.tracks.length - 1;
         }

         if (nextIdx < 0) {
            nextIdx = 0;
         }

         currentIndex = nextIdx;
         Random random;
         int randomIndex;
         switch(playMode) {
         // Single repeat restarts the same track. Sequential can pass the list length, which makes
         // playIndex stop, and list repeat wraps from the last track to 0. For 5 tracks at index
         // 4, mode 2 stops and mode 3 plays 0.
         case 1:
            this.playIndex(currentIndex);
            break;
         case 2:
            this.playIndex(currentIndex + 1);
            break;
         case 3:
            if (currentIndex < playlist.tracks.length - 1) {
               this.playIndex(currentIndex + 1);
            } else {
               this.playIndex(0);
            }
            break;
         case 4:
            // Random mode takes a start index from a random int, then steps forward until the
            // track differs by equals from currentSong. With one track the loop body is skipped
            // and that track plays again.
            random = new Random();

            for(randomIndex = Math.abs(playlist.tracks.length + random.nextInt()) % playlist.tracks.length; playlist.tracks.length > 1 && playlist.tracks[randomIndex].equals(this.currentSong); randomIndex = (randomIndex + 1) % playlist.tracks.length) {
            }

            this.playIndex(randomIndex);
         // Random mode falls through to default, which breaks out of the labelled loop, with the
         // same effect as the return below.
         default:
            break findCurrent;
         }

         return;
      }

   }

   /**
    * Uses the same current-song lookup as playNext, but requires at least two tracks.
    */
   public final void playPrevious() {
      if (playlist == null || playlist.tracks == null) {
         return;
      }

      if (playlist.tracks.length <= 1) {
         return;
      }

      Playlist list = playlist;
      TrackInfo track = this.currentSong;
      int index = 0;
      int idx;
      findCurrent:
      while(true) {
         if (index < list.tracks.length) {
            if (track != list.tracks[index]) {
               ++index;
               continue;
            }

            idx = index;
         } else {
            idx = -1;
         }

         int nextIdx = idx;
         if (idx < 0) {
            nextIdx = currentIndex - 1;
         }

         if (nextIdx > playlist.tracks.length) {
            nextIdx = playlist.tracks.length - 1;
         }

         if (nextIdx < 0) {
            nextIdx = 0;
         }

         currentIndex = nextIdx;
         Random rnd;
         int randomIndex;
         switch(playMode) {
         // Single and list repeat wrap from the first track to the last. Sequential passes -1 at
         // the first track, which playIndex ignores.
         case 1:
            if (currentIndex <= 0) {
               this.playIndex(playlist.tracks.length - 1);
            } else {
               this.playIndex(currentIndex - 1);
            }
            break;
         case 2:
            this.playIndex(currentIndex - 1);
            break;
         case 3:
            if (currentIndex <= 0) {
               this.playIndex(playlist.tracks.length - 1);
            } else {
               this.playIndex(currentIndex - 1);
            }
            break;
         case 4:
            // Draws again until the index differs from currentIndex; with at least two tracks,
            // this loop ends.
            rnd = new Random();

            for(randomIndex = Math.abs(rnd.nextInt() % playlist.tracks.length); randomIndex == currentIndex; randomIndex = Math.abs(rnd.nextInt() % playlist.tracks.length)) {
            }

            this.playIndex(randomIndex);
         default:
            break findCurrent;
         }

         return;
      }

   }

   /**
    * Seek keys only arm the hold timer; the action comes on release or from drawScreen. Volume
    * moves in steps of 10, clamped to 0..100, with the level shown for 20 frames. Ignored while
    * help or a menu is open.
    */
   public final void handleKey(int keyCode) {
      if (this.helpVisible) {
         return;
      }

      // Seek keys record which arrow is down and arm a 5-frame hold; the play key only marks the
      // centre button as pressed.
      if (!this.menu.visible && !this.downloadMenu.visible) {
         switch(keyCode) {
         case -22:
         case Canvas.KEY_NUM6:
            this.pressedKey = 4;
            this.keyHoldTicks = 5;
            break;
         case -21:
         case Canvas.KEY_NUM4:
            this.pressedKey = 2;
            this.keyHoldTicks = 5;
            break;
         case -20:
         case -5:
         case Canvas.KEY_NUM5:
            this.pressedKey = 3;
            break;
         case -2:
         case Canvas.KEY_NUM8:
            volumeOsdTicks = 20;
            AppConfig.volume -= 10;
            if (AppConfig.volume < 0) {
               AppConfig.volume = 0;
            }

            volumeControl.setLevel(AppConfig.volume);
            break;
         case -1:
         case Canvas.KEY_NUM2:
            volumeOsdTicks = 20;
            AppConfig.volume += 10;
            if (AppConfig.volume > 100) {
               AppConfig.volume = 100;
            }

            volumeControl.setLevel(AppConfig.volume);
         }

      }
   }

   /**
    * Most key actions fire on release. An open download menu takes the key first, then the help
    * panel, then the popup menu. Otherwise the key acts on the player, and pressedKey and
    * keyHoldTicks are cleared at the end whichever key it was.
    */
   public final void handleKeyReleased(int keyCode) {
      if (this.downloadMenu.visible) {
         this.downloadMenu.handleKey(keyCode);
      } else if (this.helpVisible) {
         this.helpVisible = false;
      } else if (this.menu.visible) {
         this.menu.handleKey(keyCode);
      } else {
         // -4 and -3 switch to the online and lyric screens.
         switch(keyCode) {
         case -4:
            AppConfig.onlineScreen.show();
            break;
         case -3:
            AppConfig.lyricScreen.show();
         }

         switch(keyCode) {
         case -22:
         case Canvas.KEY_NUM6:
            // A release while keyHoldTicks is still positive counts as a short press and skips
            // tracks; after a hold, it only ends the hold, and render then applies the seek. In
            // single-repeat mode the next key steps forward itself, wrapping to 0, because
            // playNext would replay the same track.
            if (this.keyHoldTicks > 0) {
               if (playMode == 1) {
                  if (playlist != null && playlist.tracks != null) {
                     if (currentIndex >= playlist.tracks.length - 1) {
                        currentIndex = 0;
                     } else {
                        ++currentIndex;
                     }

                     this.playIndex(currentIndex);
                  }
               } else {
                  this.playNext();
               }
            }

            this.pressedKey = 0;
            this.keyHoldTicks = -1;
            break;
         case -21:
         case Canvas.KEY_NUM4:
            if (this.keyHoldTicks > 0) {
               this.playPrevious();
            }

            this.pressedKey = 0;
            this.keyHoldTicks = -1;
            break;
         case -20:
         case -5:
         case Canvas.KEY_NUM5:
            // Online: toggles the caching player, or restarts the track from scratch once the
            // session has closed. Local: pauses, resumes the existing player from position, or
            // reloads through resume when there is no player.
            if (this.onlineMode) {
               if (!this.onlinePlayer.closed) {
                  if (this.playing) {
                     this.onlinePlayer.pause();
                  } else {
                     this.onlinePlayer.resume();
                  }
               } else {
                  this.stopSong(true);
                  if (this.currentSong.online) {
                     this.playOnline(this.currentSong);
                  } else {
                     this.startSong(this.currentSong);
                  }
               }
            } else {
               this.pressedKey = 0;
               if (this.playing) {
                  this.pauseSong();
               } else if (player != null) {
                  this.resumePlayback();
               } else {
                  this.resume();
               }

               if (!this.keyHandled) {
                  this.keyHandled = true;
               }
            }
            break;
         case -7:
            AppConfig.exit(1);
            break;
         case -6:
            // The menu is rebuilt on every open so its check marks match the current state.
            this.buildMenu();
            this.menu.visible = true;
            break;
         case Canvas.KEY_NUM0:
            // Cycles the mode 1, 2, 3, 4 and back to 1, shows the new mode, and saves the
            // configuration.
            ++playMode;
            if (playMode > 4) {
               playMode = 1;
            }

            switch(playMode) {
            case 1:
               Toast.show("切换到 单曲循环", 30);
               break;
            case 2:
               Toast.show("切换到 顺序播放", 30);
               break;
            case 3:
               Toast.show("切换到 列表循环", 30);
               break;
            case 4:
               Toast.show("切换到 随机播放", 30);
            }

            AppConfig.saveConfig();
            break;
         case Canvas.KEY_NUM1:
            // The download menu is offered only in paid builds, and only for songs whose songId is
            // not blank.
            if (AppConfig.paidVersion && this.currentSong != null && this.currentSong.songId != null && this.currentSong.songId.trim().length() > 0) {
               this.showDownloadMenu();
            }
         }

         this.pressedKey = 0;
         this.keyHoldTicks = -1;
      }
   }

   /**
    * Touch version of the seek keys. Hit boxes are laid out for a 240 px wide control row centred
    * on the screen, so their x starts at (screenWidth-240)/2. On a 320 px screen, the previous
    * button accepts x from 93 to 141. Always returns true.
    */
   public final boolean pointerPressed(int x, int y) {
      if (this.menu.visible) {
         this.menu.onPress(x, y);
         return true;
      } else if (this.downloadMenu.visible) {
         this.downloadMenu.onPress(x, y);
         return true;
      } else {
         if (x > (Assets.screenWidth - 240) / 2 + 52 && x < (Assets.screenWidth - 240) / 2 + 52 + 50 && y > Assets.screenHeight - (65 + Assets.barImage.getHeight()) && y < Assets.screenHeight - (65 + Assets.barImage.getHeight()) + 33) {
            this.pressedKey = 2;
            this.keyHoldTicks = 5;
         }

         if (x > (Assets.screenWidth - 240) / 2 + 146 && x < (Assets.screenWidth - 240) / 2 + 146 + 50 && y > Assets.screenHeight - (65 + Assets.barImage.getHeight()) && y < Assets.screenHeight - (65 + Assets.barImage.getHeight()) + 33) {
            this.pressedKey = 4;
            this.keyHoldTicks = 5;
         }

         return true;
      }
   }

   /**
    * Ends any hold, so a release that follows a hold leaves the pending seek for render to apply.
    */
   public final boolean pointerReleased(int x, int y) {
      if (this.menu.visible) {
         this.menu.onRelease(x, y);
         return true;
      } else if (this.downloadMenu.visible) {
         this.downloadMenu.onRelease(x, y);
         return true;
      } else {
         this.pressedKey = 0;
         this.keyHoldTicks = -1;
         return true;
      }
   }

   /**
    * Handles a tap by screen region and returns true. When a menu is open, a tap outside it closes
    * the menu and the method returns false. Several regions replay key releases through
    * handleKeyReleased, so taps share the key logic.
    */
   public final boolean consumeTap(int x, int y) {
      if (this.menu.visible) {
         this.menu.dismissIfOutside(x, y);
      } else if (this.downloadMenu.visible) {
         this.downloadMenu.dismissIfOutside(x, y);
      } else {
         if (this.helpVisible) {
            this.helpVisible = false;
            return true;
         }

         // Taps on the left and right 100 px of the bottom bar act as the two soft keys.
         if (y > Assets.screenHeight - Assets.barImage.getHeight()) {
            if (x < 100) {
               this.handleKeyReleased(-6);
            }

            if (x > Assets.screenWidth - 100) {
               this.handleKeyReleased(-7);
            }
         }

         if (y <= 30 && x >= Assets.screenWidth - 183 && x <= Assets.screenWidth) {
            // The top-right tab strip is 183 px wide with 37 px per tab. For example, x =
            // screenWidth - 100 gives 83/37 = 2, this player tab, and the rightmost pixel gives
            // 183/37 = 4.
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

         // Left button: free builds add the song to favourites and rebuild the playlists; paid
         // builds open the download menu for songs that have a songId.
         if (x > (Assets.screenWidth - 240) / 2 + 7 && x < (Assets.screenWidth - 240) / 2 + 7 + 45 && y > Assets.screenHeight - (65 + Assets.barImage.getHeight()) && y < Assets.screenHeight - (65 + Assets.barImage.getHeight()) + 33) {
            if (this.currentSong != null && !AppConfig.paidVersion) {
               CacheManager.addToFavorite(this.currentSong);
               MusicBrowser.rebuildPlaylists();
            } else if (this.currentSong != null && this.currentSong.songId != null && this.currentSong.songId.trim().length() > 0) {
               this.showDownloadMenu();
            }
         }

         // Previous and next taps go through handleKeyReleased, which only skips tracks while
         // keyHoldTicks is still positive from pointerPressed.
         if (x > (Assets.screenWidth - 240) / 2 + 52 && x < (Assets.screenWidth - 240) / 2 + 52 + 50 && y > Assets.screenHeight - (65 + Assets.barImage.getHeight()) && y < Assets.screenHeight - (65 + Assets.barImage.getHeight()) + 33) {
            this.handleKeyReleased(Canvas.KEY_NUM4);
         }

         if (x > (Assets.screenWidth - 240) / 2 + 146 && x < (Assets.screenWidth - 240) / 2 + 146 + 45 && y > Assets.screenHeight - (65 + Assets.barImage.getHeight()) && y < Assets.screenHeight - (65 + Assets.barImage.getHeight()) + 33) {
            this.handleKeyReleased(Canvas.KEY_NUM6);
         }

         if (x > (Assets.screenWidth - 240) / 2 + 102 && x < (Assets.screenWidth - 240) / 2 + 102 + 45 && y > Assets.screenHeight - (65 + Assets.barImage.getHeight()) && y < Assets.screenHeight - (65 + Assets.barImage.getHeight()) + 33) {
            this.handleKeyReleased(-5);
         }

         if (x > (Assets.screenWidth - 240) / 2 + 190 && x < (Assets.screenWidth - 240) / 2 + 190 + 45 && y > Assets.screenHeight - (65 + Assets.barImage.getHeight()) && y < Assets.screenHeight - (65 + Assets.barImage.getHeight()) + 33) {
            this.handleKeyReleased(Canvas.KEY_NUM0);
         }

         // Seek bar: an x inside the 165 px strip maps linearly to microseconds. With songDuration
         // 18000 (3 minutes), a tap 33 px in gives 33*18000*10000/165 = 36,000,000, which is 36 s.
         // Only works during local playback that is running.
         if (x > (Assets.screenWidth - 240) / 2 + 36 && x < (Assets.screenWidth - 240) / 2 + 36 + 165 && y > Assets.screenHeight - (25 + Assets.barImage.getHeight()) && y < Assets.screenHeight - (25 + Assets.barImage.getHeight()) + 20 && this.playing && !this.onlineMode && player != null) {
            try {
               player.stop();
               player.setMediaTime((long)(x - (Assets.screenWidth - 240) / 2 - 36) * (long)this.songDuration * 10000L / 165L);
               player.start();
            } catch (Exception e) {
            }
         }

         return true;
      }

      return false;
   }

   /**
    * Passes one play record to ErrorReporter.report, at most once per song start and only after
    * more than 500 hundredths (5 s) of play. Fields are key:value pairs separated by '|', so any
    * '|' in the device type, title or artist becomes '_'. Times are sent in seconds. Song name,
    * artist and file name are filled only when songId is empty.
    */
   public final void reportStats() {
      if (!this.statsSent && this.lastPlayedTime > 500) {
         this.statsSent = true;
         ErrorReporter.report("<SONG_PLAY>version:DM3.6.0.00_J2ME_000X000|channel:" + AppConfig.channel + "|licenceid:" + AppConfig.licenceId + "|device_type:" + AppConfig.deviceType.replace('|', '_') + "|play_type:" + (this.onlineMode ? "online" : "local") + "|uid:" + AppConfig.userId + "|sid:" + this.currentSong.songId + "|road_ids:" + this.currentSong.roadIds + (this.currentSong.sortIndex < 0 ? "" : ":" + this.currentSong.sortIndex) + "|startup_time:" + (this.onlineMode ? "" + this.startupTime / 1000L : "") + "|play_time:" + this.lastPlayedTime / 100 + "|song_time:" + this.songDuration / 100 + "|block_times:" + (this.onlinePlayer == null ? "" : "" + this.onlinePlayer.stallCount) + "|connect_type:" + (this.currentSong.songId.equals("") ? "|song_name:" + this.currentSong.title.replace('|', '_') + "|singer:" + this.currentSong.artist.replace('|', '_') + "|file_name:" + this.currentSong.filePath.substring(this.currentSong.filePath.lastIndexOf('/') + 1, this.currentSong.filePath.length()) : "|song_name:|singer:|file_name:"));
         this.lastPlayedTime = -1;
      }

   }

   /**
    * Event callback for the local player, registered in resume, that copies the player state into
    * playing. At end of media it records the full duration as played time, reports stats and moves
    * on by playMode. When the device becomes unavailable it releases the player but keeps the
    * song.
    */
   public final void playerUpdate(Player aPlayer, String event, Object eventData) {
      if (event.equals("started")) {
         this.playing = true;
      } else if (event.equals("stopped")) {
         if (aPlayer != null) {
            aPlayer.getState();
         }

         this.playing = false;
      } else if (event.equals("closed")) {
         this.playing = false;
      } else if (event.equals("endOfMedia")) {
         this.lastPlayedTime = (int)(player.getDuration() / 10000L);
         this.playing = false;
         this.position = 0;
         this.reportStats();
         this.playNext();
      } else if (event.equals("deviceUnavailable")) {
         this.playing = false;
         this.releasePlayer(false);
      }

   }

   /**
    * Queries DownloadState for the current song, or for songUrl when one is given, and acts on the
    * result code. "-1" starts payment or asks to retry, "0" builds the download list from
    * DownloadState.results, and null or "-2" does nothing. BaseScreen.busy is set for the query
    * and cleared on every exit path.
    */
   public final void searchAndDownload(String songUrl) {
      try {
         BaseScreen.busy = true;
         String result;
         if (songUrl == null) {
            result = DownloadState.query(this.currentSong.songId, DownloadState.mode);
         } else {
            result = DownloadState.query(songUrl, DownloadState.mode);
         }

         if (result != null && !result.equals("-2")) {
            if (result.equals("-1")) {
               if (DownloadState.primary == null && DownloadState.secondary == null) {
                  Toast.show("请稍后重试", 50);
               } else {
                  DownloadState.startPayment(this.currentSong.songId);
                  if (PaymentDialog.visible) {
                     PaymentDialog.startQuery(0);
                  }
               }

               DownloadState.reset();
            } else if (result.equals("0")) {
               // Titles get a ringtone prefix in mode "1".
               String title = (DownloadState.mode.equals("1") ? "[铃声]" : "") + this.currentSong.title;
               this.downloadMenu = new ListMenu();
               int failCount = 0;

               for(int taskId = 0; taskId < DownloadState.results.size(); ++taskId) {
                  XmlNode entry = (XmlNode)DownloadState.results.elementAt(taskId);
                  MenuItem item = new MenuItem();
                  item.setLabel(entry.child("desc").text());
                  String url = entry.child("url").text();
                  String album = entry.child("desc").text();
                  // An entry without a url aborts the whole list in ringtone mode "1"; in other
                  // modes it is counted and still added.
                  if (url == null || url.equals("") || url.length() <= 0) {
                     if (DownloadState.mode.equals("1")) {
                        Toast.show("此歌曲无铃音.\n您可以进入铃音专区下载更多铃音.包括:流行歌曲、幽默搞笑、经典短信等，随您下载.", 50);
                        BaseScreen.busy = false;
                        this.downloadMenu = new ListMenu();
                        return;
                     }

                     ++failCount;
                  }

                  item.action = new DownloadTask(this, url, title, album, taskId);
                  item.setIcon(Assets.idownImage);
                  this.downloadMenu.addItem(item);
               }

               // If every entry lacked a url, the list is dropped; for example, 2 results with 2
               // empty urls.
               if (failCount == DownloadState.results.size()) {
                  Toast.show("下载失败,请稍后重试", 50);
                  BaseScreen.busy = false;
                  this.downloadMenu = new ListMenu();
                  return;
               }

               if (this.downloadMenu != null && this.downloadMenu.items != null && this.downloadMenu.items.length > 0) {
                  // A single choice runs at once; several are shown as a list starting at half the
                  // screen height.
                  if (this.downloadMenu.items.length == 1) {
                     this.downloadMenu.items[0].action.execute();
                  } else {
                     this.downloadMenu.setScrollOffset(Assets.screenHeight / 2);
                     this.downloadMenu.reset();
                  }
               }
            }
         }

         BaseScreen.busy = false;
      } catch (Exception e) {
         e.printStackTrace();
         BaseScreen.busy = false;
      }

   }

   /**
    * Offers song and ringtone downloads in the small list menu and shows it; each action gets this
    * screen.
    */
   private void showDownloadMenu() {
      this.downloadMenu = new ListMenu();
      MenuItem downloadSongItem = new MenuItem();
      downloadSongItem.setLabel("下载歌曲");
      downloadSongItem.setIcon(Assets.idownImage);
      downloadSongItem.setAction(new SongDownloadAction(this));
      this.downloadMenu.addItem(downloadSongItem);
      MenuItem downloadRingItem = new MenuItem();
      downloadRingItem.setLabel("下载铃声");
      downloadRingItem.setIcon(Assets.idownImage);
      downloadRingItem.setAction(new RingtoneDownloadAction(this));
      this.downloadMenu.addItem(downloadRingItem);
      System.out.println(this.downloadMenu.items.length);
      if (this.downloadMenu != null && this.downloadMenu.items != null && this.downloadMenu.items.length > 0) {
         System.out.println("miniMenushow");
         this.downloadMenu.setScrollOffset(Assets.screenHeight / 2);
         this.downloadMenu.reset();
      }

   }

   static {
      // Defaults: no playlist or player, sequential mode, and the key help text that render's help
      // panel draws line by line.
      playlist = null;
      currentIndex = 0;
      scrollPhase = 0;
      playMode = 2;
      player = null;
      volumeControl = null;
      volumeOsdTicks = 0;
      helpLines = new String[]{"5键:播放/暂停", "4键:切换上一首(长按快退)", "6键:切换下一首(长按快进)", "3键:向上翻页", "9键:向下翻页", "0键:切换播放模式", "1键:下载当前曲目", "上(2)/下(8)键调整音量", "仅针对有按键的手机"};
   }
}
