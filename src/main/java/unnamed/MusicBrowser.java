/*
 * Runs the music library screen. It draws a tab strip, then either the panel of playlists or the
 * song rows of one playlist, plus soft keys, a scan status box and two kinds of pop-up menu. The
 * static fields playlists, songPanel, currentPanel and currentPlaylist hold the shared view state.
 * rebuildPlaylists fills the playlist panel from CacheManager, and showPlaylist fills songPanel
 * with a title row followed by one row per track. refreshLibrary walks the configured scan paths
 * through scanFolder, while uploadLists and requestSync build XML that handleSyncRequest sends and
 * applies to the local lists. Key and pointer input goes to an open menu first, then to the active
 * panel.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MusicBrowser extends BaseScreen {
    // Fields
    public static ScrollPanel playlists = new ScrollPanel();
    /**
     * Only holds playlists, songPanel or null. Every handler compares it by reference to choose
     * behaviour. It stays null until rebuildPlaylists runs, and in that state the panel paint and
     * key branches do nothing.
     */
    public static ScrollPanel currentPanel = null;
    /**
     * Row 0 is always a TitleBar, and row i (i >= 1) shows track i - 1 of currentPlaylist, so
     * every track index taken from the selection subtracts one.
     */
    public static ScrollPanel songPanel = new ScrollPanel();
    /**
     * Set only by showPlaylist and compared by reference against the CacheManager lists to pick
     * menu entries and title-row behaviour.
     */
    public static Playlist currentPlaylist = null;
    public SongInfoForm songInfoForm = null;
    InputBox nameBox = null;
    private PopupMenu menu = new PopupMenu();
    public ListMenu popupMenu = new ListMenu();
    /**
     * Last folder entered by scanFolder, shown in the scan status box and cleared at the start of
     * each refresh.
     */
    private String currentPath = "";
    /**
     * Audio files and folders counted during the current scan, both reset to zero by
     * refreshLibrary and drawn in the status box.
     */
    private int audioCount = 0;
    private int folderCount = 0;
    /**
     * True for the whole scan loop in refreshLibrary. While it is set, render draws the status box
     * and both key handlers return at once.
     */
    private boolean scanning = false;
    /**
     * Set by a press that lands outside any open menu. It is cleared by release, by a drag of more
     * than 15 px, or by a tap, and only while it stays set does render count down holdTicks.
     */
    private boolean touchHeld = false;
    /**
     * Long-press countdown measured in render calls, not in time. Each press resets it to 20. When
     * it reaches 0 a context menu opens, and pointerReleased then swallows the matching release.
     */
    private int holdTicks = 20;
    /**
     * Press position kept so that pointerDragged can tell a drag from a hold.
     */
    private int pressX = 0;
    private int pressY = 0;

    // Constructor
    public MusicBrowser() {
        // In the lite build rebuildPlaylists marks rows 0 and 2 as non-focusable, so the initial
        // selection starts on row 1 instead.
        if (AppConfig.lite) {
           playlists.selected = 1;
        }
    }

    /**
     * Draws one frame. Menus are painted last so they sit above the panel. It also advances the
     * long-press countdown, so the hold delay depends on how often render is called.
     */
    public final void render() {
        BaseScreen.resetClip();
        BaseScreen.drawBackground();
        
        // The same tab image tiles the strip background, is drawn right-aligned for the tabs, and
        // gives the panel top offset through its height.
        Image tabImg = Assets.ttImage;
        
        // Draw tab bar background
        if (Assets.screenWidth > 360) {
            // Wide screens get extra 170 px tiles. For example, a width of 600 gives (600 - 360) /
            // 170 + 1 = 2 tiles at x = 0 and x = 170, each clipped to 170 x 26. At a width of 360
            // or less this loop is skipped.
            int segments = (Assets.screenWidth - 360) / 170 + 1;
            for (int i = 0; i < segments; i++) {
                BaseScreen.graphics.setClip(i * 170, 0, 170, 26);
                BaseScreen.graphics.drawImage(tabImg, i * 170, 0, Graphics.TOP | Graphics.LEFT);
            }
            BaseScreen.resetClip();
        }
        
        // Draw right side tabs
        BaseScreen.graphics.drawImage(tabImg, Assets.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
        // The left edge screenWidth - 183 matches the tab hit area in consumeTap, where five 37 px
        // zones start. The selected-tab image is drawn through this clip.
        BaseScreen.clipFromTop(Assets.screenWidth - 183, 35, 25);
        BaseScreen.graphics.drawImage(Assets.tabSelectedImage, Assets.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
        BaseScreen.resetClip();
        
        // Draw current panel
        if (currentPanel == playlists) {
            // The panel starts 3 px below the tab image and takes the screen height minus 4 and
            // two bar heights. For example, a 320 px screen with a 30 px bar gives 320 - (4 + 60)
            // = 256.
            playlists.paint(Assets.ttImage.getHeight() + 3, Assets.screenWidth,
                Assets.screenHeight - (4 + Assets.barImage.getHeight() + Assets.barImage.getHeight()),
                BaseScreen.graphics);
        }
        if (currentPanel == songPanel) {
            songPanel.paint(Assets.ttImage.getHeight() + 3, Assets.screenWidth,
                Assets.screenHeight - (4 + Assets.barImage.getHeight() + Assets.barImage.getHeight()),
                BaseScreen.graphics);
        }
        
        // Draw soft keys
        if (!AlertDialog.visible) {
            // The soft-key labels depend on whether the menu is open and on which panel is
            // showing. No labels are drawn while an AlertDialog is visible.
            if (menu.visible) {
                BaseScreen.drawSoftKeys("\u83dc\u5355", "\u53d6\u6d88"); // Menu / Cancel
            } else {
                if (currentPanel == playlists) {
                    BaseScreen.drawSoftKeys("\u83dc\u5355", "\u64ad\u653e\u5668"); // Menu / Player
                }
                if (currentPanel == songPanel) {
                    BaseScreen.drawSoftKeys("\u83dc\u5355", "\u4e0a\u7ea7\u5217\u8868"); // Menu / Parent Playlist
                }
            }
        }
        
        // Draw scanning status panel
        if (scanning) {
            // A 70 px box sits just above the bottom bar. Its three text lines have their bottoms
            // at 55, 35 and 15 px above the bar.
            BaseScreen.drawPanel(0, Assets.screenHeight - (75 + Assets.barImage.getHeight()), Assets.screenWidth, 70);
            BaseScreen.graphics.setColor(Assets.bgColor);
            BaseScreen.graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            
            // A long path keeps only its last 25 characters after "...". For example, a
            // 40-character path shows substring(15, 40).
            if (currentPath.length() > 25) {
                // The x value (screenWidth - 240) / 2 + 10 centres a 240 px column and indents the
                // text 10 px inside it.
                GfxUtil.drawText(String.valueOf(Strings.texts[42]) + " : ..." + currentPath.substring(currentPath.length() - 25, currentPath.length()),
                    (Assets.screenWidth - 240) / 2 + 10,
                    Assets.screenHeight - (55 + Assets.barImage.getHeight()),
                    Graphics.BOTTOM | Graphics.LEFT, BaseScreen.graphics);
            } else {
                GfxUtil.drawText(String.valueOf(Strings.texts[42]) + " : " + currentPath,
                    (Assets.screenWidth - 240) / 2 + 10,
                    Assets.screenHeight - (55 + Assets.barImage.getHeight()),
                    Graphics.BOTTOM | Graphics.LEFT, BaseScreen.graphics);
            }
            
            GfxUtil.drawText(String.valueOf(Strings.texts[43]) + " : " + folderCount,
                (Assets.screenWidth - 240) / 2 + 10,
                Assets.screenHeight - (35 + Assets.barImage.getHeight()),
                Graphics.BOTTOM | Graphics.LEFT, BaseScreen.graphics);
            GfxUtil.drawText(String.valueOf(Strings.texts[44]) + " : " + audioCount,
                (Assets.screenWidth - 240) / 2 + 10,
                Assets.screenHeight - (15 + Assets.barImage.getHeight()),
                Graphics.BOTTOM | Graphics.LEFT, BaseScreen.graphics);
        }
        
        // The menus are painted after everything else, so whichever is visible covers the panel
        // and the status box.
        menu.paint(BaseScreen.graphics);
        popupMenu.paintMenu(BaseScreen.graphics);
        
        // Handle touch hold for context menu
        if (touchHeld && holdTicks > 0) {
            // The menu is built only on the render where the count hits exactly 0. After that
            // holdTicks stays at 0, which blocks this block until the next press resets it to 20.
            holdTicks--;
            if (holdTicks == 0) {
                if (currentPanel == playlists) {
                    // Show playlist context menu
                    popupMenu = new ListMenu();
                    // A new ListMenu is created on every long press so that items from an earlier
                    // menu never pile up.
                    MenuItem item = new MenuItem();
                    item.setLabel("\u65b0\u5efa\u5217\u8868");
                    item.setAction(new NewListAction(this));
                    popupMenu.addItem(item);
                    
                    item = new MenuItem();
                    item.setLabel("\u6e05\u7a7a\u5217\u8868");
                    item.setAction(new ClearListAction());
                    popupMenu.addItem(item);
                    
                    // Delete and rename are offered only from row 5 onward, which are the user
                    // playlists.
                    if (playlists.selected >= 5 && playlists.selected <= playlists.items.size()) {
                        item = new MenuItem();
                        item.setLabel("\u5220\u9664\u5217\u8868");
                        item.setAction(new DeleteListAction());
                        popupMenu.addItem(item);
                        
                        item = new MenuItem();
                        item.setLabel("\u91cd\u547d\u540d");
                        item.setAction(new RenameListAction(this));
                        popupMenu.addItem(item);
                    }
                    popupMenu.visible = true;
                } else {
                    // Show song context menu
                    popupMenu = new ListMenu();
                    MenuItem item = new MenuItem();
                    item.setLabel("\u6dfb\u52a0\u5230");
                    item.setAction(new AddToListAction(this));
                    popupMenu.addItem(item);
                    
                    // The favourite action is left out while the favourites list itself is
                    // showing.
                    if (currentPlaylist != CacheManager.favorite) {
                        item = new MenuItem();
                        item.setLabel("\u6536\u85cf\u6b4c\u66f2");
                        item.setAction(new FavoriteMenuAction());
                        popupMenu.addItem(item);
                    }
                    
                    item = new MenuItem();
                    item.setLabel("\u79fb\u51fa\u5217\u8868");
                    item.setAction(new RemoveFromListAction());
                    popupMenu.addItem(item);
                    
                    item = new MenuItem();
                    item.setLabel("\u4fee\u6539\u6b4c\u66f2\u5c5e\u6027");
                    item.setAction(new EntryFormOpener(this));
                    popupMenu.addItem(item);
                    
                    popupMenu.visible = true;
                }
            }
        }
    }

    // Static Methods
    public static void rebuildPlaylists() {
        // Clears and refills the rows in the order queue, all music, favourites, downloads,
        // ringtone, then each user list. Each row's subtitle is the track count plus a suffix, and
        // the downloads row also shows the number of pending download tasks. This order must match
        // the index switch in handleKeyReleased.
        playlists.items.removeAllElements();
        
        // Add recent playlist
        ListItemBase item = new ListItem(CacheManager.playQueue.name, 
            String.valueOf(CacheManager.playQueue.tracks.length) + "\u9996");
        // The queue row uses the play icon, and in the lite build it cannot take focus.
        item.icon = Assets.iplayImage;
        if (AppConfig.lite) {
            item.focusable = false;
        }
        playlists.items.addElement(item);
        
        // Add library playlist
        item = new ListItem(CacheManager.allMusic.name,
            String.valueOf(CacheManager.allMusic.tracks.length) + "\u9996");
        item.icon = Assets.imusicImage;
        playlists.items.addElement(item);
        
        // Add favorites playlist
        item = new ListItem(CacheManager.favorite.name,
            String.valueOf(CacheManager.favorite.tracks.length) + "\u9996");
        item.icon = Assets.iheartImage;
        if (AppConfig.lite) {
            item.focusable = false;
        }
        playlists.items.addElement(item);
        
        // Add downloads playlist
        item = new ListItem(String.valueOf(CacheManager.download.name) + "(" + AppConfig.downloadManager.pendingTasks.length + "\u4e2a\u4e0b\u8f7d\u4efb\u52a1)",
            String.valueOf(CacheManager.download.tracks.length) + "\u9996");
        item.icon = Assets.idownImage;
        playlists.items.addElement(item);
        
        // Add unknown playlist
        item = new ListItem(CacheManager.ringtone.name,
            String.valueOf(CacheManager.ringtone.tracks.length) + "\u9996");
        item.icon = Assets.imusicImage;
        // The ringtone row is always non-focusable, whatever the build.
        item.focusable = false;
        playlists.items.addElement(item);
        
        // Add user playlists
        for (int i = 0; i < CacheManager.userLists.length; i++) {
            item = new ListItem(CacheManager.userLists[i].name,
                String.valueOf(CacheManager.userLists[i].tracks.length) + "\u9996");
            item.icon = Assets.istarImage;
            playlists.items.addElement(item);
        }
        
        // This only sets the panel when none is shown yet, so a rebuild leaves an open song view
        // in place.
        if (currentPanel == null) {
            currentPanel = playlists;
        }
    }

    public static void selectPlaylists() {
        currentPanel = playlists;
    }

    /**
     * Rebuilds songPanel for the given list and ignores null. The selection is reset only when the
     * list changes, so showing the same list again, for example after a refresh, keeps the
     * position until the clamp at the end.
     */
    public static void showPlaylist(Playlist playlist) {
        if (playlist == null) return;
        
        // Compared by reference, so a different Playlist object with the same content still counts
        // as a new list and resets the selection.
        if (currentPlaylist != playlist) {
            songPanel.selected = 0;
        }
        
        currentPlaylist = playlist;
        songPanel.items.removeAllElements();
        
        // Row 0 is a title row. For the download list it shows the pending task count, and
        // selecting it opens the download manager. For other lists, selecting it starts random
        // play (see handleKeyReleased).
        TitleBar titleBar = new TitleBar();
        if (currentPlaylist == CacheManager.download) {
            titleBar.label = "\u4e0b\u8f7d\u4efb\u52a1:" + AppConfig.downloadManager.pendingTasks.length;
            titleBar.subtitle = "\u4e0b\u8f7d\u7ba1\u7406";
        } else {
            titleBar.label = playlist.name;
            titleBar.subtitle = "\u968f\u673a\u64ad\u653e";
        }
        songPanel.items.addElement(titleBar);
        
        for (int i = 0; i < currentPlaylist.tracks.length; i++) {
            TrackInfo track = currentPlaylist.tracks[i];
            ListItemBase item = new PageItem(track.title, track.artist);
            
            // The play icon wins when the track is the current song by reference. Otherwise online
            // tracks get one icon and local tracks get another.
            if (track == AppConfig.playerScreen.currentSong) {
                item.icon = Assets.iplayImage;
            } else if (track.online) {
                item.icon = Assets.iieImage;
            } else {
                item.icon = Assets.imusicbImage;
            }
            songPanel.items.addElement(item);
        }
        
        // The selection is clamped to the last row. For example, a selection of 12 on a list that
        // now has 5 tracks (6 rows) becomes 5, and an empty list leaves only the title row, so the
        // selection becomes 0.
        if (songPanel.selected >= songPanel.items.size()) {
            songPanel.selected = songPanel.items.size() - 1;
        }
    }

    /**
     * Updates icons in place without rebuilding rows, treating row i as track i - 1. The
     * current-song test uses equals and runs after the online test, so it overrides that icon.
     */
    public static void refreshSongIcons() {
        for (int i = 1; i < songPanel.items.size(); i++) {
            if (currentPlaylist.tracks[i - 1].online) {
                ((ListItemBase) songPanel.items.elementAt(i)).icon = Assets.iieImage;
            } else {
                ((ListItemBase) songPanel.items.elementAt(i)).icon = Assets.imusicbImage;
            }
            if (AppConfig.playerScreen.currentSong.equals(currentPlaylist.tracks[i - 1])) {
                ((ListItemBase) songPanel.items.elementAt(i)).icon = Assets.iplayImage;
            }
        }
    }

    /**
     * Rebuilds the all-music list from disk. Passing quickScan as true takes only files that sit
     * directly in each scan path, while false descends into every subfolder. Playback is stopped
     * and the track array is emptied before scanning. Lists and config are saved and the rows
     * rebuilt afterwards even if the scan throws, but saveSongs is reached only when the loop
     * finishes.
     */
    public final void refreshLibrary(boolean quickScan) {
        folderCount = 0;
        audioCount = 0;
        currentPath = "";
        
        // Playback is stopped before the track array is replaced, so the player is not left
        // pointing into the old list.
        if (AppConfig.playerScreen.playing) {
            AppConfig.playerScreen.stop();
            AppConfig.playerScreen.closePlayer();
        }
        
        CacheManager.allMusic.tracks = new TrackInfo[0];
        
        // scanFolder appends a row for each found song while all music is showing, so the old rows
        // are cleared first. The title row goes with them and is restored by showPlaylist at the
        // end.
        if (currentPanel == songPanel && currentPlaylist == CacheManager.allMusic) {
            songPanel.items.removeAllElements();
            songPanel.selected = 0;
            songPanel.scrollY = 0;
        }
        
        // The finally block below clears this flag again even when the scan throws, so input is
        // not left blocked.
        scanning = true;
        try {
            for (int i = 0; i < AppConfig.scanPaths.length; i++) {
                if (quickScan) {
                    scanFolder(AppConfig.scanPaths[i], false);
                } else {
                    scanFolder(AppConfig.scanPaths[i], true);
                }
            }
            CacheManager.saveSongs();
        } catch (Exception e) {
            String msg = "refresh:" + e;
        } finally {
            scanning = false;
        }
        
        // Saving and rebuilding run whatever the scan result was, so the playlist rows show the
        // new track counts.
        CacheManager.saveLists();
        AppConfig.saveConfig();
        rebuildPlaylists();
        
        // Rebuilds the song rows from the new track array, which also brings back the title row
        // removed before the scan.
        if (currentPanel == songPanel) {
            showPlaylist(currentPlaylist);
        }
    }

    /**
     * Always recurses. A non-recursive scan only sends file entries here, and files ignore the
     * recursive flag.
     */
    private void scanPath(String path) {
        scanFolder(path, true);
    }

    /**
     * Handles one path. A path ending in "/" is treated as a folder and its entries are scanned. A
     * file ending in .mp3, .aac or .m4a (case-insensitive, after trimming) becomes a track. Any
     * other path is ignored. Exceptions are caught inside each call, so a failing entry skips only
     * its own subtree and the rest of the scan goes on.
     */
    private void scanFolder(String path, boolean recursive) {
        try {
            // Check if it's a folder
            if (path.endsWith("/")) {
                // Folders are recognised by a trailing "/", which is how FileConnection.list()
                // marks directory entries.
                folderCount++;
                currentPath = path;
                
                FileConnection fc = (FileConnection) Connector.open(path);
                // A folder that no longer exists is closed and skipped, but it has already been
                // counted in folderCount.
                if (!fc.exists()) {
                    fc.close();
                    return;
                }
                
                Enumeration files = fc.list();
                while (files.hasMoreElements()) {
                    String file = (String) files.nextElement();
                    // In non-recursive mode, entries ending in "/" (subfolders) are skipped, so
                    // only files directly inside the folder are read.
                    if (recursive) {
                        scanPath(String.valueOf(path) + file);
                    } else if (!file.endsWith("/")) {
                        scanPath(String.valueOf(path) + file);
                    }
                }
                // The connection is closed only after the enumeration is used up, and a garbage
                // collection is requested after each folder to keep memory low during long scans.
                fc.close();
                System.gc();
                return;
            } 
            // Check if it's a music file
            else if (path.toLowerCase().trim().endsWith(".mp3") || 
                     path.toLowerCase().trim().endsWith(".aac") || 
                     path.toLowerCase().trim().endsWith(".m4a")) {
                // Any audio path containing "cache" anywhere, in any case, is skipped. For
                // example, a file under a "Cache" folder is never added.
                if (path.toLowerCase().indexOf("cache") >= 0) {
                    return;
                }
                
                TrackInfo track = new TrackInfo();
                // Title and artist come from the path first, and ID3v2 tags are read on top only
                // when AppConfig.readTags is set.
                track.parsePath(path);
                if (AppConfig.readTags) {
                    track.readID3v2();
                }
                
                // The TrackInfo returned by mergeSong, not the newly parsed one, is the one listed
                // and added to the all-music list.
                TrackInfo cached = CacheManager.mergeSong(track, false);
                // While all music is on screen, each found song gets a row at once, so the list
                // fills as the scan runs.
                if (currentPlaylist == CacheManager.allMusic) {
                    ListItemBase item = new PageItem(cached.title, cached.artist);
                    item.icon = Assets.imusicbImage;
                    songPanel.items.addElement(item);
                }
                
                // audioCount rises only for files that reach this point, so skipped cache paths
                // and other files are not counted.
                CacheManager.allMusic.addTrack(cached, false, false);
                audioCount++;
                return;
            } 
            // Not a folder or music file
            return;
        }
        catch (IOException e) {
            String msg = "loadMedia:" + e;
        }
        catch (SecurityException e) {}
        catch (Exception e) {}
    }

    /**
     * Builds a syncmusic request holding one "li" per user list, with favourites added last. Each
     * carries id, version and a blank img. Only lists marked modified also send their URL-encoded
     * name and an "sc" element listing their songs. The request is then sent through
     * handleSyncRequest.
     */
    public static void uploadLists() {
        XmlNode request = new XmlNode();
        request.setName("c");
        request.setAttr("k", "syncmusic");
        
        XmlNode lists = new XmlNode();
        lists.setName("lis");
        lists.setAttr("ver", CacheManager.version);
        
        for (int i = 0; i < CacheManager.userLists.length; i++) {
            XmlNode listNode = new XmlNode();
            listNode.setName("li");
            listNode.setAttr("id", CacheManager.userLists[i].id);
            listNode.setAttr("ver", CacheManager.userLists[i].version);
            listNode.setAttr("img", " ");
            
            if (CacheManager.userLists[i].modified) {
                listNode.setAttr("nm", UrlEncoder.encode(CacheManager.userLists[i].name));
                
                XmlNode songs = new XmlNode();
                songs.setName("sc");
                
                for (int j = 0; j < CacheManager.userLists[i].tracks.length; j++) {
                    // Tracks with an empty songId are left out, so files found only by local
                    // scanning never reach the server.
                    if (CacheManager.userLists[i].tracks[j].songId.length() > 0) {
                        XmlNode song = new XmlNode();
                        song.setName("s");
                        song.setAttr("id", CacheManager.userLists[i].tracks[j].songId);
                        songs.addChild(song);
                    }
                }
                listNode.addChild(songs);
            }
            lists.addChild(listNode);
        }
        
        // Add favorites list
        XmlNode favNode = new XmlNode();
        favNode.setName("li");
        favNode.setAttr("id", CacheManager.favorite.id);
        favNode.setAttr("ver", CacheManager.favorite.version);
        favNode.setAttr("img", " ");
        
        if (CacheManager.favorite.modified) {
            favNode.setAttr("nm", UrlEncoder.encode(CacheManager.favorite.name));
            XmlNode songs = new XmlNode();
            songs.setName("sc");
            
            for (int j = 0; j < CacheManager.favorite.tracks.length; j++) {
                if (CacheManager.favorite.tracks[j].songId.length() > 0) {
                    XmlNode song = new XmlNode();
                    song.setName("s");
                    song.setAttr("id", CacheManager.favorite.tracks[j].songId);
                    songs.addChild(song);
                }
            }
            favNode.addChild(songs);
        }
        lists.addChild(favNode);
        
        request.addChild(lists);
        handleSyncRequest(request);
    }

    /**
     * Sends the same envelope with list version "0" and no list entries, so the request carries no
     * local list data.
     */
    public static void requestSync() {
        XmlNode request = new XmlNode();
        request.setName("c");
        request.setAttr("k", "syncmusic");
        
        XmlNode lists = new XmlNode();
        lists.setName("lis");
        lists.setAttr("ver", "0");
        request.addChild(lists);
        
        handleSyncRequest(request);
    }

    /**
     * Sends the request and applies the reply using the shared busy, progress and cancelled
     * fields. If login fails, the login screen opens with this library as its parent. A reply
     * whose status is not "ok" shows its text as a toast. Otherwise every returned list is merged
     * in, saved and summarised in a dialog. Any exception ends in a failure toast, and busy is
     * always cleared in finally.
     */
    private static void handleSyncRequest(XmlNode request) {
        try {
            ServiceClient.clearCache();
            busy = true;
            progress = 0;
            cancelled = false;
            
            // On a failed login nothing is sent. The background image is reloaded and the login
            // screen opens at page 0, returning to the library screen.
            if (!AppConfig.loginScreen.login(false)) {
                busy = false;
                ServiceClient.clearCache();
                Assets.bgImage = BaseScreen.loadImage("/img/bg.png");
                AppConfig.loginScreen.parent = AppConfig.libraryScreen;
                AppConfig.loginScreen.show();
                AppConfig.loginScreen.page = 0;
                return;
            }
            
            busy = true;
            ServiceClient.useSyncUrl();
            
            XmlNode response = ServiceClient.requestWithCache(request, false, null);
            // Cancellation is checked only after the request returns, and a cancelled reply is
            // thrown away without being applied.
            if (cancelled) {
                busy = false;
                return;
            }
            
            progress = 60;
            XmlNode srsh = response.child("srsh");
            
            // The status is trimmed and compared case-insensitively, so " OK " is accepted.
            if (!srsh.child("sc").text().trim().toLowerCase().equals("ok")) {
                Toast.show(srsh.child("sc").text(), 50);
                busy = false;
                return;
            }
            
            String ps = response.child("ps").text();
            // A reply with no "lis" element ends quietly and leaves the local lists and version
            // unchanged.
            if (response.child("lis") == null) {
                busy = false;
                return;
            }
            
            CacheManager.version = response.child("lis").child("ver").text();
            // The summary counts come from the an and dn attributes of ln and sn, with "0" as the
            // default. A value that is not a number throws and ends in the failure toast.
            int listAdded = Integer.parseInt(response.child("lis").child("ln").getAttr("an", "0"));
            int listRemoved = Integer.parseInt(response.child("lis").child("ln").getAttr("dn", "0"));
            int songsAdded = Integer.parseInt(response.child("lis").child("sn").getAttr("an", "0"));
            int songsRemoved = Integer.parseInt(response.child("lis").child("sn").getAttr("dn", "0"));
            
            Vector lists = response.child("lis").getChildren("li");
            
            for (int i = 0; i < lists.size(); i++) {
                XmlNode listNode = (XmlNode) lists.elementAt(i);
                String listId = listNode.child("id").text();
                String listName = listNode.child("nm").text();
                System.gc();
                
                // Id "1" is treated as the favourites list; every other id is matched against the
                // user lists.
                if (!listId.equals("1")) {
                    boolean found = false;
                    for (int j = 0; j < CacheManager.userLists.length; j++) {
                        // A local list matches by id, or by equal name while its id is still "-1".
                        // The match then takes the server id, so later syncs find it by id.
                        if (CacheManager.userLists[j].id.equals(listId) || 
                            (CacheManager.userLists[j].name.equals(listName) && 
                             CacheManager.userLists[j].id.equals("-1"))) {
                            // Update existing playlist
                            CacheManager.userLists[j].id = listId;
                            // Clearing modified means the next uploadLists sends only the id and
                            // version for this list, not its name or songs.
                            CacheManager.userLists[j].version = listNode.child("ver").text();
                            CacheManager.userLists[j].name = listName;
                            CacheManager.userLists[j].modified = false;
                            if (listNode.child("sc") != null) {
                                CacheManager.userLists[j].loadSongs(listNode.child("sc").text());
                            }
                            found = true;
                            break;
                        }
                    }
                    
                    if (!found) {
                        // Add new playlist
                        Playlist[] newPlaylists = new Playlist[CacheManager.userLists.length + 1];
                        // The array grows by one through a copy, and the new list is saved
                        // straight away, once for each new list.
                        System.arraycopy(CacheManager.userLists, 0, newPlaylists, 0, CacheManager.userLists.length);
                        CacheManager.userLists = newPlaylists;
                        
                        CacheManager.userLists[CacheManager.userLists.length - 1] = new Playlist();
                        CacheManager.userLists[CacheManager.userLists.length - 1].name = listName;
                        CacheManager.userLists[CacheManager.userLists.length - 1].originalName = listName;
                        CacheManager.userLists[CacheManager.userLists.length - 1].id = listId;
                        CacheManager.userLists[CacheManager.userLists.length - 1].modified = false;
                        if (listNode.child("sc") != null) {
                            CacheManager.userLists[CacheManager.userLists.length - 1].loadSongs(listNode.child("sc").text());
                        }
                        CacheManager.saveLists();
                    }
                } else {
                    // Favorites list
                    CacheManager.favorite.version = listNode.child("ver").text();
                    // Favourites take the server version and songs and are marked unmodified, just
                    // like user lists.
                    CacheManager.favorite.modified = false;
                    if (listNode.child("sc") != null) {
                        CacheManager.favorite.loadSongs(listNode.child("sc").text());
                    }
                }
                // Progress moves from 60 to 90 across the lists. For example, with 4 lists the
                // first step gives 60 + 30 * 1 / 4 = 67 (integer division), and the last gives 90.
                progress = 60 + 30 * (i + 1) / lists.size();
            }
            
            // Songs are reindexed and saved once after every list is applied, not once per list.
            CacheManager.reindexSongs();
            CacheManager.saveSongs();
            progress = 90;
            CacheManager.saveLists();
            progress = 100;
            rebuildPlaylists();
            // Returns to the playlist panel so the rebuilt rows and counts are visible.
            currentPanel = MusicBrowser.playlists;
            busy = false;
            
            // The totals are the added count plus the removed count. For example, 2 lists added
            // and 1 removed give a list total of 3.
            String report = "\u540c\u6b65\u5217\u8868\u6210\u529f!\n\u66f4\u65b0\u5217\u8868\u603b\u91cf:" + (listAdded + listRemoved) + 
                "\n\u6dfb\u52a0\u5217\u8868:" + listAdded + 
                "\n\u6e05\u9664\u5217\u8868:" + listRemoved + 
                "\n\u66f4\u65b0\u6b4c\u66f2\u603b\u91cf:" + (songsAdded + songsRemoved) + 
                "\n\u6dfb\u52a0\u6b4c\u66f2:" + songsAdded + 
                "\n\u6e05\u9664\u6b4c\u66f2:" + songsRemoved;
            AlertDialog.show(report, "\u786e\u8ba4", "");
            AlertDialog.isConfirmed();
        }
        catch (Exception e) {
            String msg = "SynchList:" + e.toString();
            Toast.show("\u540c\u6b65\u5217\u8868\u5931\u8d25", 50);
        }
        finally {
            busy = false;
        }
    }

    // Key handling methods
    public final void handleKey(int keyCode) {
        // Handles key presses (movement only). They are ignored during a scan or while either menu
        // is open. Key codes -2 and -1 step the selection, and in the song panel 9 and 3 jump ten
        // rows, moving scrollY by 250 px for 25 px rows in a 270 px view.
        if (scanning) return;
        if (menu.visible) return;
        if (popupMenu.visible) return;
        
        if (currentPanel == playlists) {
            switch (keyCode) {
                case -2:
                    playlists.selectNext();
                    break;
                case -1:
                    playlists.selectPrev();
                    break;
            }
            return;
        }
        
        if (currentPanel == songPanel) {
            switch (keyCode) {
                case -2:
                    songPanel.selectNext();
                    break;
                case -1:
                    songPanel.selectPrev();
                    break;
                case Canvas.KEY_NUM9: // '9'
                    // For example, 8 rows with the selection at 2: the selection becomes 7 after
                    // clamping, scrollY goes 0 - 250 = -250, is raised to the floor 270 - 8 * 25 =
                    // 70, and is then capped at 0.
                    songPanel.selected += 10;
                    if (songPanel.selected >= songPanel.items.size()) {
                        songPanel.selected = songPanel.items.size() - 1;
                    }
                    songPanel.scrollY -= 250;
                    if (songPanel.scrollY < 270 - songPanel.items.size() * 25) {
                        songPanel.scrollY = 270 - songPanel.items.size() * 25;
                    }
                    if (songPanel.scrollY > 0) {
                        songPanel.scrollY = 0;
                    }
                    break;
                case Canvas.KEY_NUM3: // '3'
                    // The selection stops at 0 and the scroll offset never goes above 0, so
                    // jumping back cannot scroll past the top.
                    songPanel.selected -= 10;
                    if (songPanel.selected < 0) {
                        songPanel.selected = 0;
                    }
                    songPanel.scrollY += 250;
                    if (songPanel.scrollY > 0) {
                        songPanel.scrollY = 0;
                    }
                    break;
            }
        }
    }

    /**
     * Handles key releases (commands). An open menu takes the key and nothing else runs. Otherwise
     * the playback keys act on both panels, and then the key falls through to the panel-specific
     * switch below, which uses a separate set of codes.
     */
    public final void handleKeyReleased(int keyCode) {
        if (scanning) return;
        
        if (menu.visible) {
            menu.handleKey(keyCode);
            return;
        }
        
        if (popupMenu.visible) {
            popupMenu.handleKey(keyCode);
            return;
        }
        
        // Global playback controls
        switch (keyCode) {
            case -22:
            case Canvas.KEY_NUM6: // 6 - Next
                AppConfig.playerScreen.playNext();
                break;
            case -21:
            case Canvas.KEY_NUM4: // 4 - Previous
                AppConfig.playerScreen.playPrevious();
                break;
            case -20:
            // In online mode play/pause toggles the online player only while it is not closed. In
            // local mode it pauses if playing, resumes the existing player if one exists, and
            // otherwise calls resume.
            case Canvas.KEY_NUM5: // 5 - Play/Pause
                if (AppConfig.playerScreen.onlineMode) {
                    if (!AppConfig.playerScreen.onlinePlayer.closed) {
                        if (AppConfig.playerScreen.playing) {
                            AppConfig.playerScreen.onlinePlayer.pause();
                        } else {
                            AppConfig.playerScreen.onlinePlayer.resume();
                        }
                    }
                } else if (AppConfig.playerScreen.playing) {
                    AppConfig.playerScreen.pauseSong();
                } else if (MusicPlayerScreen.player != null) {
                    AppConfig.playerScreen.resumePlayback();
                } else {
                    AppConfig.playerScreen.resume();
                }
                break;
            case -3: // Help
                AppConfig.searchScreen.show();
                break;
            case -4: // Search
                AppConfig.lyricScreen.show();
                break;
            case Canvas.KEY_NUM0: // '0' - Toggle play mode
                // The mode cycles 1, 2, 3, 4 and wraps back to 1, so 4 becomes 5 and is then reset
                // to 1. Each change is saved to config.
                MusicPlayerScreen.playMode++;
                if (MusicPlayerScreen.playMode > 4) {
                    MusicPlayerScreen.playMode = 1;
                }
                switch (MusicPlayerScreen.playMode) {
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
                        break;
                }
                AppConfig.saveConfig();
                break;
        }
        
        // Panel-specific commands
        if (currentPanel == playlists) {
            switch (keyCode) {
                case -5: // Select
                    // Rows 5 and up map to userLists[selected - 5]. The range check stops a stale
                    // selection from indexing past the array.
                    int userCount = CacheManager.userLists.length;
                    switch (playlists.selected) {
                        case 0:
                            showPlaylist(CacheManager.playQueue);
                            currentPanel = songPanel;
                            break;
                        case 1:
                            showPlaylist(CacheManager.allMusic);
                            currentPanel = songPanel;
                            break;
                        case 2:
                            showPlaylist(CacheManager.favorite);
                            currentPanel = songPanel;
                            break;
                        case 3:
                            showPlaylist(CacheManager.download);
                            currentPanel = songPanel;
                            break;
                        case 4:
                            showPlaylist(CacheManager.ringtone);
                            currentPanel = songPanel;
                            break;
                        default:
                            if (userCount > 0) {
                                if (playlists.selected >= 5 && playlists.selected < userCount + 5) {
                                    showPlaylist(CacheManager.userLists[playlists.selected - 5]);
                                    currentPanel = songPanel;
                                }
                            }
                            break;
                    }
                    break;
                case -6: // Menu
                    // The menu is rebuilt on each open. Sync entries appear only in the full
                    // build, and delete appears only in the lite build on a user-list row.
                    menu = new PopupMenu();
                    MenuItem item = new MenuItem();
                    item.setLabel("\u65b0\u5efa\u5217\u8868");
                    item.setIcon("newlist.png");
                    item.setAction(new NewListAction(this));
                    menu.addItem(item);
                    
                    if (!AppConfig.lite) {
                        item = new MenuItem();
                        item.setLabel("\u540c\u6b65\u5217\u8868");
                        item.setIcon("getlist.png");
                        // A parent item with a NoOpListener only holds its sub-items, and those
                        // carry the real actions.
                        item.setAction(new NoOpListener());
                        
                        MenuItem subItem = new MenuItem();
                        subItem.setLabel("\u540c\u6b65\u5230\u4e91\u7aef");
                        subItem.setIcon("toserver.png");
                        subItem.setAction(new SyncToCloudAction(this));
                        item.addSubItem(subItem);
                        
                        subItem = new MenuItem();
                        subItem.setLabel("\u4ece\u4e91\u7aef\u8fd8\u539f");
                        subItem.setIcon("getserver.png");
                        subItem.setAction(new RestoreFromCloudAction(this));
                        item.addSubItem(subItem);
                        menu.addItem(item);
                    }
                    
                    item = new MenuItem();
                    item.setLabel("\u626b\u63cf\u6b4c\u66f2");
                    item.setIcon("scan.png");
                    item.setAction(new NoOpListener());
                    
                    MenuItem scanItem = new MenuItem();
                    scanItem.setLabel("\u5feb\u901f\u626b\u63cf");
                    scanItem.setIcon("search.png");
                    scanItem.setAction(new QuickScanAction(this));
                    item.addSubItem(scanItem);
                    
                    scanItem = new MenuItem();
                    scanItem.setLabel("\u5b8c\u6574\u626b\u63cf");
                    scanItem.setIcon("searchall.png");
                    scanItem.setAction(new FullScanAction(this));
                    item.addSubItem(scanItem);
                    menu.addItem(item);
                    
                    item = new MenuItem();
                    item.setLabel("\u4e0b\u8f7d\u7ba1\u7406");
                    item.setIcon("download.png");
                    item.setAction(new DownloadManagerAction());
                    menu.addItem(item);
                    
                    if (AppConfig.lite && playlists.selected >= 5 && 
                        playlists.selected <= playlists.items.size()) {
                        item = new MenuItem();
                        item.setLabel("\u5220\u9664\u5217\u8868");
                        item.setIcon("removesong.png");
                        item.setAction(new DeleteListMenuAction());
                        menu.addItem(item);
                    }
                    menu.visible = true;
                    break;
                case -7: // Back/Player
                    AppConfig.playerScreen.show();
                    break;
            }
            return;
        }
        
        if (currentPanel == songPanel) {
            switch (keyCode) {
                case -5: // Select
                    // Selecting the title row opens the download manager for the download list.
                    // For any other non-empty list it loads the list into the player in random
                    // mode and plays the next track.
                    if (songPanel.selected == 0) {
                        if (currentPlaylist == CacheManager.download) {
                            AppConfig.downloadManager.parent = AppConfig.libraryScreen;
                            AppConfig.downloadManager.show();
                        } else if (currentPlaylist.tracks.length > 0) {
                            int oldIndex = 0;
                            System.out.println(oldIndex);
                            // The player's current index is kept only when this list is already
                            // loaded, so re-entering the same list does not reset its position.
                            // Otherwise playback starts from index 0.
                            if (currentPlaylist == MusicPlayerScreen.playlist) {
                                oldIndex = MusicPlayerScreen.currentIndex;
                            }
                            MusicPlayerScreen.setPlaylist(currentPlaylist);
                            MusicPlayerScreen.playMode = 4; // Random
                            MusicPlayerScreen.currentIndex = oldIndex;
                            try { 
                                // Any exception from playNext is discarded here, so the player
                                // screen still opens.
                                AppConfig.playerScreen.playNext(); 
                            } catch (Exception e) {}
                            AppConfig.playerScreen.parent = AppConfig.libraryScreen;
                            AppConfig.saveConfig();
                            AppConfig.playerScreen.show();
                        }
                    } else {
                        // Row i maps to track i - 1. Remote tracks go to a StartPlayThread instead
                        // of the local player.
                        if (currentPlaylist.tracks[songPanel.selected - 1].online) {
                            (new StartPlayThread()).start();
                        } else {
                            // A local track plays from index selected - 1, with the library set as
                            // the player screen's parent so back returns here.
                            MusicPlayerScreen.setPlaylist(currentPlaylist);
                            AppConfig.playerScreen.playIndex(songPanel.selected - 1);
                            AppConfig.playerScreen.parent = AppConfig.libraryScreen;
                            AppConfig.playerScreen.show();
                        }
                    }
                    break;
                case -6: // Menu
                    menu = new PopupMenu();
                    MenuItem item;
                    
                    // Track actions are added only when a track row is selected, not the title row
                    // at index 0.
                    if (currentPanel.selected > 0) {
                        item = new MenuItem();
                        item.setLabel("\u6dfb\u52a0\u5230");
                        item.setIcon("addtolist.png");
                        item.setAction(new AddToListAction(this));
                        menu.addItem(item);
                        
                        // The favourite entry is hidden in the lite build and while viewing the
                        // favourites list itself.
                        if (!AppConfig.lite && currentPlaylist != CacheManager.favorite) {
                            item = new MenuItem();
                            item.setLabel("\u6536\u85cf\u6b4c\u66f2");
                            item.setIcon("favorite.png");
                            item.setAction(new FavoriteMenuAction());
                            menu.addItem(item);
                        }
                        
                        item = new MenuItem();
                        item.setLabel("\u79fb\u51fa\u5217\u8868");
                        item.setIcon("removesong.png");
                        item.setAction(new RemoveFromListAction());
                        menu.addItem(item);
                        
                        item = new MenuItem();
                        item.setLabel("\u6b4c\u66f2\u5c5e\u6027");
                        item.setIcon("modify.png");
                        item.setAction(new EntryFormOpener(this));
                        menu.addItem(item);
                    }
                    
                    // Playback mode menu
                    item = new MenuItem();
                    item.setLabel("\u64ad\u653e\u6a21\u5f0f");
                    item.setIcon("mode.png");
                    item.setAction(new NoOpListener());
                    
                    MenuItem modeItem = new MenuItem();
                    modeItem.setLabel("\u5355\u66f2\u5faa\u73af");
                    modeItem.setIcon("singlecycle.png");
                    // Only the entry for the current play mode is marked as checked.
                    if (MusicPlayerScreen.playMode == 1) {
                        modeItem.checked = true;
                    }
                    modeItem.setAction(new SingleCycleAction());
                    item.addSubItem(modeItem);
                    
                    modeItem = new MenuItem();
                    modeItem.setLabel("\u987a\u5e8f\u64ad\u653e");
                    modeItem.setIcon("nomalplay.png");
                    if (MusicPlayerScreen.playMode == 2) {
                        modeItem.checked = true;
                    }
                    modeItem.setAction(new SequentialAction());
                    item.addSubItem(modeItem);
                    
                    modeItem = new MenuItem();
                    modeItem.setLabel("\u5217\u8868\u5faa\u73af");
                    modeItem.setIcon("listcycle.png");
                    if (MusicPlayerScreen.playMode == 3) {
                        modeItem.checked = true;
                    }
                    modeItem.setAction(new ListCycleAction());
                    item.addSubItem(modeItem);
                    
                    modeItem = new MenuItem();
                    modeItem.setLabel("\u968f\u673a\u64ad\u653e");
                    modeItem.setIcon("randomplay.png");
                    if (MusicPlayerScreen.playMode == 4) {
                        modeItem.checked = true;
                    }
                    modeItem.setAction(new RandomPlayAction());
                    item.addSubItem(modeItem);
                    menu.addItem(item);
                    
                    // For local playlist only
                    if (currentPlaylist == CacheManager.allMusic) {
                        // The scan entries appear only while viewing the all-music list, which is
                        // the list a scan rebuilds.
                        item = new MenuItem();
                        item.setLabel("\u626b\u63cf\u6b4c\u66f2");
                        item.setIcon("scan.png");
                        item.setAction(new NoOpListener());
                        
                        modeItem = new MenuItem();
                        modeItem.setLabel("\u5feb\u901f\u626b\u63cf");
                        modeItem.setIcon("search.png");
                        modeItem.setAction(new QuickScanAction(this));
                        item.addSubItem(modeItem);
                        
                        modeItem = new MenuItem();
                        modeItem.setLabel("\u5b8c\u6574\u626b\u63cf");
                        modeItem.setIcon("searchall.png");
                        modeItem.setAction(new FullScanAction(this));
                        item.addSubItem(modeItem);
                        menu.addItem(item);
                    }
                    
                    item = new MenuItem();
                    item.setLabel("\u4e0b\u8f7d\u7ba1\u7406");
                    item.setIcon("download.png");
                    item.setAction(new DownloadManagerAction());
                    menu.addItem(item);
                    
                    item = new MenuItem();
                    item.setLabel("\u6e05\u7a7a\u5217\u8868");
                    item.setIcon("deletealltask.png");
                    item.setAction(new ClearOpenListAction());
                    menu.addItem(item);
                    menu.visible = true;
                    break;
                case -7: // Back
                    // Back from the song view returns to the playlist panel and keeps the song
                    // rows and selection.
                    currentPanel = playlists;
                    break;
            }
        }
    }

    // Touch handling methods
    public final boolean pointerPressed(int x, int y) {
        // Every press restarts the long-press countdown. An open menu takes the press. Otherwise
        // the hold is armed and the panel gets the y position. This always returns true.
        pressX = x;
        pressY = y;
        holdTicks = 20;
        
        if (menu.visible) {
            menu.onPress(x, y);
            return true;
        }
        if (popupMenu.visible) {
            popupMenu.onPress(x, y);
            return true;
        }
        
        // The hold is armed only when no menu is open, so a long press over a menu never opens a
        // second one.
        touchHeld = true;
        if (currentPanel != null) {
            currentPanel.onPress(y);
            return true;
        }
        return true;
    }

    /**
     * Ends the hold. When the countdown has already reached 0, a context menu has just opened, and
     * the release is consumed so it does not act on that menu.
     */
    public final boolean pointerReleased(int x, int y) {
        touchHeld = false;
        if (holdTicks <= 0) {
            return true;
        }
        
        if (menu.visible) {
            menu.onRelease(x, y);
            return true;
        }
        if (popupMenu.visible) {
            popupMenu.onRelease(x, y);
            return true;
        }
        if (currentPanel != null) {
            return true;
        }
        return true;
    }

    /**
     * Forwards drags to the pop-up list or the panel. Moving more than 15 px on either axis
     * cancels the long press. For example, a press at (100, 200) dragged to (100, 220) moves 20 px
     * and cancels it.
     */
    public final boolean pointerDragged(int x, int y) {
        if (menu.visible) {
            return true;
        }
        if (popupMenu.visible) {
            popupMenu.onDrag(y);
            return true;
        }
        // Either axis alone can cancel the hold; the horizontal and vertical distances are not
        // combined.
        if (Math.abs(pressX - x) > 15 || Math.abs(pressY - y) > 15) {
            touchHeld = false;
        }
        if (currentPanel != null) {
            currentPanel.onDrag(y);
            return true;
        }
        return true;
    }

    /**
     * Handles a completed tap. An open menu is dismissed if the tap is outside it, and false is
     * returned. Otherwise the bottom bar, the tab strip and the panel rows are tested in turn, and
     * the soft-key and tab tests do not return early.
     */
    public final boolean consumeTap(int x, int y) {
        touchHeld = false;
        
        if (menu.visible) {
            menu.dismissIfOutside(x, y);
            return false;
        }
        
        if (popupMenu.visible) {
            popupMenu.dismissIfOutside(x, y);
            return false;
        }
        
        // Check soft key areas
        if (y > Assets.screenHeight - Assets.barImage.getHeight()) {
            // On the bottom bar, the left 100 px acts as the menu key (-6) and the right 100 px as
            // the back key (-7).
            if (x < 100) {
                handleKeyReleased(-6); // Menu
            }
            if (x > Assets.screenWidth - 100) {
                handleKeyReleased(-7); // Back
            }
        }
        
        // Check tab areas
        if (y <= 30 && x >= Assets.screenWidth - 183 && x <= Assets.screenWidth) {
            // There are five 37 px tab zones from screenWidth - 183. For example, at width 240 the
            // left edge is 57, so a tap at x = 140 gives (140 - 57) / 37 = 2 and opens the player.
            // A tap at x = 240 gives 183 / 37 = 4.
            switch ((x - (Assets.screenWidth - 183)) / 37) {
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
                    break;
            }
        }
        
        // Check panel selection
        if (currentPanel.isSelectedAt(y)) {
            // When currentPanel.isSelectedAt(y) holds for the tap, it is handled as the select key
            // (-5) on the current panel.
            handleKeyReleased(-5); // Select
        }
        return true;
    }
}
