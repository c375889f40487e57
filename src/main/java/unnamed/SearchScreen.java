/*
 * Runs a music client's search screen on a canvas. It shows a keyword box and a scrollable grid of
 * hot words, sends search requests through ServiceClient, and turns each reply into a page of
 * result rows with previous, next and page-count entries. searchPage switches between the search
 * view and the results list. A visible wmlBrowser, menu or popupMenu takes drawing and keys ahead
 * of both views. search fills pageItems, and buildResults adds one ScrollPanel row per entry in
 * the same order, so results.selected indexes pageItems. Key presses move focus, key releases run
 * actions, and pointer taps are turned into key codes for handleKeyReleased.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class SearchScreen extends BaseScreen {
	/**
	 * True shows the keyword box and hot words, false shows the results list. buildResults sets it
	 * to false, and the right soft key (-7) on the results list sets it back to true.
	 */
	private boolean searchPage = true;
	/**
	 * Reply from the last search call; null when the request brought nothing back.
	 */
	private XmlNode response = null;
  
  /**
   * Result nodes of the current page, followed by up to three nodes made here: previous page, next
   * page and page indicator.
   */
  private XmlNode[] pageItems = null;
  
  /**
   * Last searched word. The search box draws it, and it is preset into the InputBox and reused
   * when paging.
   */
  String keyword = "";
  /**
   * Search type sent as the request's "tp" attribute and reused by loadNextPage and loadPrevPage.
   */
  private String searchType = "s";
  /**
   * selectedSongId is read by openDownloadMenu and downloadSelected but is not assigned in this
   * class.
   */
  public String selectedSinger;
  public String selectedSongId;
  
  /**
   * Main menu. buildMenu replaces it each time soft key -6 opens it.
   */
  private PopupMenu menu = new PopupMenu();
  /**
   * Per-song action menu. A new ListMenu replaces it each time it is built, so no items from the
   * last song stay behind.
   */
  ListMenu popupMenu = new ListMenu();
  /**
   * focusIndex is the focused hot-word row, and -1 means the keyword box has focus and shows a
   * blinking cursor. focusColumn is the word's index within that row.
   */
  public int focusIndex = -1, focusColumn = 0;
  /**
   * Created when select is released while the keyword box has focus.
   */
  InputBox inputBox = null;
  
  /**
   * Rows of hot words as laid out by loadHotWords. Each word starts with a type character ('a' or
   * 's') that picks its icon and is cut off when the text is drawn.
   */
  public String hotWords[][] = new String[0][0];
  /**
   * First hot-word row drawn. render shows nine rows from here, and handleKey scrolls it.
   */
  private int hotTopRow = 0;
  
  /**
   * The "ps" attribute of the last search reply, passed on to QueueAddTask for previews.
   */
  public static String playlistParam = "";
  
  /**
   * Overlay page opened for "rol" links. While visible it replaces the content area and takes
   * every released key.
   */
  WmlBrowser wmlBrowser = new WmlBrowser();
  /**
   * Stays null until the first buildResults.
   */
  ScrollPanel results = null;
  
  /**
   * Start position of the current page within the full result set, taken from the request and then
   * from the reply's "sp" when present.
   */
  public int offset = 0;
  /**
   * Number of real result nodes on the current page, not counting the added navigation entries.
   */
  private int pageItemCount = 0;
  /**
   * Total hits from the reply's "tn"; keeps its previous value when a reply has no "tn".
   */
  private int totalCount = 0;
  
  public SearchScreen() {
  }
  
  /**
   * Rebuilds the main menu with two entries, download manager and exit, each time it is opened.
   */
  private void buildMenu() {
    menu = new PopupMenu();
    new SongItem();
    
    MenuItem item;
    item = new MenuItem();
    item.setLabel("下载管理");
    item.setIcon("download.png");
    item.setAction(new DownloadManagerAction() );
    menu.addItem(item);
    
    item = new MenuItem();
    item.setLabel("退出");
    item.setIcon("exit.png");
    item.setAction(new ExitAction() );
    menu.addItem(item);
  }

  /**
   * Paints in layers: top-bar tiles and the selected-tab image, then the content (WML overlay,
   * search view or results), then the soft-key labels, and last both menus so they cover the
   * content.
   */
  public final void render() {
    // TopBar
    resetClip();
    drawBackground();

    // 拼接背景
    if (Assets.screenWidth > 360) {
      // Tiles 170-pixel copies of the top-bar image across the width past 360 pixels. For example,
      // width 540 gives (540-360)/170+1 = 2 copies, at x 0 and x 170, each clipped to 170×26.
      for (int i = 0; i < (Assets.screenWidth - 360) / 170 + 1; i ++) {
        graphics.setClip(i * 170, 0,
          170, 26);

        graphics.drawImage(Assets.ttImage, i * 170, 0, Graphics.TOP | Graphics.LEFT);
      }
      resetClip();
    }

    // 右上角
    graphics.drawImage(Assets.ttImage, Assets.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
    // Drawn at screenWidth with TOP | RIGHT, an image's right edge is pinned to the screen edge.
    clipFromTop(Assets.screenWidth - 183 + 148, 35, 25);
    // 148 is 4×37, so the clip starts at slot 4 of the 37-pixel tab grid that consumeTap reads,
    // which is the slot that opens this screen. The selected-tab image shows only there.
    graphics.drawImage(Assets.tabSelectedImage, Assets.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
    
    // Draw contents
    resetClip();
    
    // 若在播放唱片
    if (wmlBrowser.visible) {
      // The overlay gets the height below the top bar minus room for the bottom bars (screenHeight
      // - 60).
      wmlBrowser.paint(graphics, Assets.screenHeight - 30 - 30);
      
      drawSoftKeys("", "返回");
    }
    else {
      if (searchPage) {
          // 渐变条
          graphics.setClip(0, Assets.ttImage.getHeight() - 1, 120, 23);
          // The gradient strip is made of three parts: the image's left 120 pixels at the left
          // edge, middle tiles, and its right edge pinned to the screen's right edge.
          graphics.drawImage(Assets.shImage, 0, Assets.ttImage.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
          
          // 拼接渐变条
          if (Assets.screenWidth > 240) {
            // Middle tiles start at x 120 and are 180 pixels wide, each drawn 30 pixels left of
            // its clip so an inner part of the image fills it. For example, width 320 gives
            // (80)/180+1 = 1 tile covering 120 to 300.
            for (int i = 0; i < (Assets.screenWidth - 240) / 180 + 1; i ++) {
              graphics.setClip(120 + i * 180, Assets.ttImage.getHeight() - 1,
                180, 23);
              
              graphics.drawImage(Assets.shImage, 120 + i * 180 - 30,
                Assets.ttImage.getHeight() - 1, Graphics.TOP | Graphics.LEFT);
            }
          }
          
          // 渐变条
          graphics.setClip(Assets.screenWidth - 120, Assets.ttImage.getHeight() - 1,
            120, 23);
          
          // Right-aligned at screenWidth and clipped to the last 120 pixels, so the strip's right
          // end matches its left end.
          graphics.drawImage(Assets.shImage, Assets.screenWidth, Assets.ttImage.getHeight() - 1, Graphics.TOP | Graphics.RIGHT);
        
        // 搜索框
        graphics.setClip(0, Assets.ttImage.getHeight() - 1,
          Assets.screenWidth, 23);
        // An empty keyword shows grey hint text instead. The "|" cursor is added only while the
        // box has focus and toggles every 20 frames (frameCount/20 % 2).
        if (keyword.length() == 0)
        {
          graphics.setColor(0x999999);
          GfxUtil.drawText("搜索歌曲,歌手,歌词或简拼" + (focusIndex == -1 ? (EventDispatcher.frameCount / 20 % 2 == 0 ? "|" : "") : ""), 30, Assets.ttImage.getHeight() + 4, Graphics.TOP | Graphics.LEFT, graphics);
        }
        else {
          graphics.setColor(0x111111);
          // Only the last 17 characters are drawn, so the end of a long keyword stays in the box.
          // A 20-character keyword shows substring(3, 20).
          if (keyword.length() >= 17) {
            GfxUtil.drawText(keyword.substring(keyword.length() - 17, keyword.length()) + (focusIndex == -1 ? (EventDispatcher.frameCount / 20 % 2 == 0 ? "|" : "") : ""), 30, Assets.ttImage.getHeight() + 4, Graphics.TOP | Graphics.LEFT, graphics);
          }
          else {
            GfxUtil.drawText(keyword + (focusIndex == -1 ? (EventDispatcher.frameCount / 20 % 2 == 0 ? "|" : "") : ""), 30, Assets.ttImage.getHeight() + 4, Graphics.TOP | Graphics.LEFT, graphics);
          }
        }
        
        resetClip();
        graphics.setColor(0xffff00);
        GfxUtil.drawText("热门搜索:", 10, Assets.ttImage.getHeight() + 29, Graphics.TOP | Graphics.LEFT, graphics);
        
        // Draws nine rows starting at hotTopRow, 25 pixels apart from 47 pixels below the top bar.
        // Rows past the end of hotWords are skipped.
        for (int r = 0; r < 9; r ++) {
          int row = r + hotTopRow;
          int tx = 0;
          
          if (row < hotWords.length) {
            for (int c = 0; c < hotWords[row].length; c ++) {
              // The first character picks the icon, 'a' or 's'. Any other character gets no icon,
              // but the rest of the word is still drawn.
              if (hotWords[row][c].charAt(0) == 'a')
                graphics.drawImage(Assets.imanImage, tx + 10, Assets.ttImage.getHeight() + 47 + r * 25, Graphics.TOP | Graphics.LEFT);
              else if (hotWords[row][c].charAt(0) == 's')
                graphics.drawImage(Assets.imusicImage, tx + 10, Assets.ttImage.getHeight() + 47 + r * 25, Graphics.TOP | Graphics.LEFT);
              
              graphics.setColor(0xeeeeee);
              GfxUtil.drawText(hotWords[row][c].substring(1, hotWords[row][c].length()), tx + 27, Assets.ttImage.getHeight() + 49 + r * 25, Graphics.TOP | Graphics.LEFT, graphics);
              
              graphics.setColor(0xffffff);
              if (focusIndex == row && focusColumn == c) {
                // The focus box width is measured on the whole word, type character included. It
                // is the same width as the step below, which consumeTap also uses for tap columns.
                graphics.drawRect(tx + 10, Assets.ttImage.getHeight() + 45 + r * 25, GfxUtil.measureWidth(hotWords[row][c]) + 15, 20);
              }
              
              // Each word advances x by its measured width plus 15.
              tx += GfxUtil.measureWidth(hotWords[row][c]) + 15;
            }
          }
        }
    }
    else {
      // The list is painted only when it has rows; a missing or empty list shows the "no results"
      // text.
      if (results != null && results.items.size() > 0) {
        results.paint(Assets.ttImage.getHeight() + 3, Assets.screenWidth, Assets.screenHeight - 30 - 26, graphics);
      }
      else {
        graphics.setColor(0xcccccc);
        GfxUtil.drawText("无搜索结果", Assets.screenWidth / 2, Assets.screenHeight / 2, Graphics.TOP | Graphics.HCENTER, graphics);
      }
    }
      
    // The right soft key reads "player" on the search view and "back" on results. It reads
    // "cancel" whenever either menu is open.
    if (!menu.visible && !(popupMenu.visible)) {
      if (searchPage)
        drawSoftKeys("菜单", "播放器");
      else
        drawSoftKeys("菜单", "返回");
    }
    else {
      drawSoftKeys("菜单", "取消");
    }
    
    }
    
    menu.paint(graphics);
    popupMenu.paintMenu(graphics);
  }
	
  /**
   * Sets keyword, searchType and offset before the request, so they change even when the request
   * is cancelled; a request that gets no reply puts offset back, so paging goes on from the page
   * shown. pageItems is replaced only after a complete parse; an early return keeps the previous
   * page.
   */
  public final void search(String word, String type, int start, int rows)
  {
    try
    {
      // busy and progress report the request's state. cancelled is cleared here and checked once
      // the reply has arrived.
      busy = true;
      cancelled = false;
      progress = 0;

      keyword = word;
      searchType = type;
      // The page shown before the call, restored below when the request gets no reply.
      int shownOffset = offset;
      offset = start;

      // Builds the request node: the URL-encoded word as "val", the start as "sp", and "rc" only
      // when rows is 0 or more. A negative rows value leaves the count out.
      XmlNode request = new XmlNode();
      request.setName("c");
      request.setAttr("k", "search");
      request.setAttr("tp", type);
      request.setAttr("val", UrlEncoder.encode(word));
      request.setAttr("hk", "1");
      request.setAttr("sp", "" + start);
      if (rows >= 0)
        request.setAttr("rc", "" + rows);
      
      // Points ServiceClient at the search address before the cached request is made.
      ServiceClient.useSearchUrl();
    
      progress = 10;
      // The cache key joins keyword and offset, so each page of each keyword has its own entry,
      // such as "search-abc-start-10".
      response = ServiceClient.requestWithCache(request, true, "search-" + keyword + "-start-" + offset);
      
      System.out.println(new String(XmlCodec.encode(response)));
      
      if (response == null)
      {
        Toast.show("无搜索结果", 50);
        offset = shownOffset;
        busy = false;
        return;
      }
      
      // A cancel seen after the reply arrives returns before any parsing, so pageItems and the
      // paging fields stay as they were.
      progress = 90;
   
      if (cancelled)
      {
        busy = false;
        return;
      }
      
      Thread.sleep(100);
      
      if (response == null) {
        busy = false;
        return;
      }
      
      // The reply's "sp" and "tn" then replace offset and totalCount. Non-numeric text makes
      // parseInt throw into the catch below, with pageItems unchanged.
      playlistParam = response.getAttr("ps", "");
      
      // 当前位置
      if (response.child("sp") != null)
        offset = Integer.parseInt(response.child("sp").text());
      // 总数
      if (response.child("tn") != null)
        totalCount = Integer.parseInt(response.child("tn").text());
      
      // Only the "nd" children are results; their count sets pageItemCount.
      Vector nodes = response.getChildren("nd");
      
      pageItemCount = nodes.size();
      
      // Counts the extra slots: one for previous when offset > 0, one for next when results
      // remain, and one page indicator when either exists. For offset 10, 10 items and total 35,
      // that is 3 slots, so the array length is 13.
      int dotCount = 0;
      if (offset > 0)
        dotCount ++;
      if (offset + pageItemCount < totalCount && totalCount > 0)
        dotCount ++;
      if (dotCount > 0)
        dotCount ++;
      
      pageItems = new XmlNode[pageItemCount + dotCount];
      
      for (int i = 0; i < nodes.size(); i ++)
      {
        pageItems[i] = (XmlNode) nodes.elementAt(i);
      }

      // The previous entry goes right after the real items, at nodes.size(). With all three extras
      // it sits at length-3, and with previous only at length-2.
      if (offset > 0) {
        pageItems[nodes.size()] = new XmlNode();
        pageItems[nodes.size()].setName("nd");
        pageItems[nodes.size()].setAttr("nm", "上一页(3)");
        pageItems[nodes.size()].setAttr("tp", "p");
      }
      
      if (offset + pageItemCount < totalCount && totalCount > 0) {
        // The next entry takes length-2 and the indicator takes length-1. With offset 0, 10 items
        // and total 35, the array length is 12, next is at 10 and the indicator at 11.
        pageItems[pageItems.length - 2] = new XmlNode();
        pageItems[pageItems.length - 2].setName("nd");
        pageItems[pageItems.length - 2].setAttr("nm", "下一页(9)");
        pageItems[pageItems.length - 2].setAttr("tp", "n");
      }
      
      if (dotCount > 0) {
        pageItems[pageItems.length - 1] = new XmlNode();
        pageItems[pageItems.length - 1].setName("nd");
        // Page numbers assume 10 results per page. Offset 20 with total 35 gives "[第3页/共4页]",
        // since (35-1)/10+1 = 4.
        pageItems[pageItems.length - 1].setAttr("nm", "[第" + (offset / 10 + 1) + "页/共" + ((totalCount - 1) / 10 + 1) + "页]");
        pageItems[pageItems.length - 1].setAttr("tp", "x");
      }
      
      // The stored hot words are refreshed only when the reply includes "hk" nodes.
      if (response.child("hk") != null) {
        saveHotWords(response.getChildren("hk"));
      }
    }
    catch (Exception ex) {
      new StringBuffer().append("search loadlist:").append(
          ex.toString()).toString();
    } finally {
      progress = 100;
      busy = false;
    }
  }
  
  /**
   * Turns hot-keyword nodes into prefixed strings, 's' for type "sk" and 'a' for type "ak". It
   * stores them as one encoded node under "keywords" and then lays them out again through
   * loadHotWords.
   */
  private void saveHotWords(Vector nodes) {
    String keywords[] = new String[nodes.size()];
    for (int i = 0; i < keywords.length; i ++) {
      XmlNode node = (XmlNode) nodes.elementAt(i);
      
      String type = node.child("tp").text();
      String word = node.child("ks").text();
      
      if (type.equals("sk"))
        keywords[i] = new StringBuffer().append("s").append(word).toString();
      else if (type.equals("ak"))
        keywords[i] = new StringBuffer().append("a").append(word).toString();
    }

    XmlNode root = new XmlNode();
    root.setName("hk");
    for (int i = 0; i < keywords.length; i ++)
      root.setAttr("kw", keywords[i]);

    // The store is opened, written and closed on each call.
    RecordStorage store = new RecordStorage(AppConfig.storeName);
    store.write("keywords", XmlCodec.encode(root));
    store.close();
    
    // 更新显示
    loadHotWords();
  }
  
  /**
   * Lays the stored hot words out in rows that fit the screen width. Missing or empty data returns
   * early and leaves hotWords as it was.
   */
  public final void loadHotWords() {
    RecordStorage store = new RecordStorage(AppConfig.storeName);
    byte[] data = store.read("keywords");
    store.close();
    if (data == null || data.length == 0) {
      return;
    }
    XmlNode root = XmlCodec.decode(data);

    int tx = 0;
    Vector rows = new Vector();
    Vector row = new Vector();
    for (int i = 0; i < root.size(); i ++) {
      String word = root.childAt(i).text();
      
      int width = GfxUtil.measureWidth(word) + 15;
      // A word takes its measured width plus 15. A new row starts when the word would bring the
      // row to screenWidth - 20 or more and the row already has a word, so a single very wide word
      // still gets a row. At width 240 (limit 220), three 80-pixel words fill a row with two,
      // since 160+80 = 240.
      if (tx + width >= Assets.screenWidth - 20 && row.size() > 0) {
        tx = 0;
        rows.addElement(row);
        row = new Vector();
      }
      
      row.addElement(word);
      tx += width;
    }
    if (row.size() > 0)
      rows.addElement(row);
    
    // Copies the Vector rows into the jagged array that render and the key handlers index.
    hotWords = new String[rows.size()][];
    for (int i = 0; i < hotWords.length; i ++) {
      Vector rowWords = (Vector) rows.elementAt(i);
      hotWords[i] = new String[rowWords.size()];
      for (int j = 0; j < rowWords.size(); j ++)
        hotWords[i][j] = (String) rowWords.elementAt(j);
    }
  }
           
  /**
   * Turns pageItems into list rows and switches to the results view. It does nothing before any
   * search has filled pageItems.
   */
  public final void buildResults() {
    if (pageItems == null)
      return;
    
    searchPage = false;
    
    // A new panel is made on each call, so the previous page's rows and selection are dropped.
    results = new ScrollPanel();
    
    String type = "";
    ListItemBase item = null;
    for (int i = 0; i < pageItems.length; i ++) {
      XmlNode node = pageItems[i];
      // Each entry is read on its own and gets a row; a type with no row of its own shows its
      // name.
      type = "";
      item = new PageItem(node.getAttr("nm", ""), "");
      
      if (node.child("tp") != null)
        type = node.child("tp").text();
      
      if (type.equals("")) {
        item = new SongItem();
        
        item.label = node.getAttr("nm", "");
        ((SongItem) item).playable = true;
        ((SongItem) item).source = node.getAttr("src", "");
        ((SongItem) item).singer = node.getAttr("snm", "");
        ((SongItem) item).description = node.getAttr("ds", "");
        // dv must hold "label|number". For example, "热度|95" gives detailLabel "热度" and detailValue
        // 95. Without a '|', indexOf returns -1 and substring throws.
        String dv = node.getAttr("dv", "");
        ((SongItem) item).detailLabel = dv.substring(0, dv.indexOf('|')).trim();
        ((SongItem) item).detailValue = Integer.parseInt(dv.substring(dv.indexOf('|') + 1, dv.length()).trim());
      }
      else if (type.equals("p")) {
        item = new PageItem(node.getAttr("nm", ""), "");
      }
      else if (type.equals("n")) {
        item = new PageItem(node.getAttr("nm", ""), "");
      }
      else if (type.equals("x")) {
        item = new PageItem(node.getAttr("nm", ""), "");
        ((PageItem) item).focusable = false;
      }
      
      if (item != null)
        results.items.addElement(item);
    }
  }
  
  /**
   * Fetches the page after the current one, stopping when offset + pageItemCount reaches
   * totalCount. For offset 10, 10 items and total 35, it requests start 20 with 10 rows.
   */
  public final void loadNextPage() {
    if (searchPage)
      return;
    if (offset + pageItemCount >= totalCount)
      return;
    
    // search blocks until the reply is handled. A cancelled request skips the rebuild, and a
    // request with no reply rebuilds the unchanged page.
    search(keyword, searchType, offset + pageItemCount, 10);
    
    if (cancelled)
      return;

    buildResults();
  }
  
  /**
   * Fetches the page before the current one; it does nothing on the search view or at offset 0.
   */
  public final void loadPrevPage() {
    if (searchPage)
      return;
    if (offset <= 0)
      return;

    // When fewer than 10 results come before offset, the count shrinks so the page ends at the
    // current offset. Offset 4 gives start -6, which becomes start 0 with length 4.
    int start = offset - 10;
    int len = 10;
    if (start < 0) {
      len = start + 10;
      start = 0;
    }

    search(keyword, searchType, start, len);
    
    if (cancelled)
      return;
    
    buildResults();
  }
           
  /**
   * Moves focus on key press; actions run on release. Keys -1 and -2 move up and down, -3 and -4
   * move left and right. Nothing happens while a menu or the WML overlay is visible.
   */
  public final void handleKey(int keyCode) {
    if (menu.visible || popupMenu.visible)
      return;
    if (wmlBrowser.visible)
      return;
    
    if (searchPage) {
      // From the keyword box, down enters the first hot-word row only when there are hot words.
      if (focusIndex == -1) {
        switch (keyCode) {
          case -2:
            if (hotWords.length > 0)
              focusIndex = 0;
            break;
        }
      }
      else {
        switch (keyCode) {
          // Up from row 0 sets focusIndex to -1, which returns focus to the keyword box. Otherwise
          // the column is clamped to the shorter row above.
          case -1:
            if (hotTopRow > 0)
              hotTopRow --;
            
            focusIndex --;
            if (focusIndex >= 0 && focusColumn >= hotWords[focusIndex].length) {
              focusColumn = hotWords[focusIndex].length - 1;
            }
            break;
          case -2:
            // Scrolls once the focused row is the ninth visible row (8 below hotTopRow). Moving
            // past the last row wraps to row 0 and resets the scroll.
            if (focusIndex - hotTopRow >= 8) {
              hotTopRow ++;
            }
            
            focusIndex ++;
            if (focusIndex >= hotWords.length) {
              focusIndex = 0;
              hotTopRow = 0;
            }
            if (focusColumn >= hotWords[focusIndex].length) {
              focusColumn = hotWords[focusIndex].length - 1;
            }
            break;
          // Left from a row's first word goes to the last word of the row above, and from row 0 to
          // the last row. Right wraps the other way, from a row's end to the next row's start, and
          // from the last row to row 0.
          case -3:
            focusColumn --;
            if (focusColumn < 0) {
              if (focusIndex > 0)
                focusIndex --;
              else
                focusIndex = hotWords.length - 1;
              
              focusColumn = hotWords[focusIndex].length - 1;
            }
            break;
          case -4:
            focusColumn ++;
            if (focusColumn >= hotWords[focusIndex].length) {
              focusColumn = 0;
              focusIndex ++;
              if (focusIndex >= hotWords.length)
                focusIndex = 0;
            }
            break;
        }
      }
    }
    else {
      // On the results view only up and down do anything here, moving the list selection.
      if (results != null) {
        switch (keyCode) {
          case -1:
            results.selectPrev();
            break;
          case -2:
            results.selectNext();
            break;
        }
      }
    }
    
  }
    
  /**
   * Runs actions on key release. The open menu, then the popup menu, then the WML overlay take the
   * key first and stop it there. Otherwise the player keys are handled and then the key is passed
   * on to the current view.
   */
  public final void handleKeyReleased(int keyCode) {
    if (menu.visible) {
      menu.handleKey(keyCode);
      return;
    }
    else if (popupMenu.visible) {
      popupMenu.handleKey(keyCode);
      return;
    }
    else if (wmlBrowser.visible) {
      // In the overlay, -5 selects, -2 and -1 move, and only -7 closes it.
      switch (keyCode) {
        case -7:
          wmlBrowser.visible = false;
          break;
        case -5:
          wmlBrowser.onSelect();
          return;
        case -2:
          wmlBrowser.onDown();
          return;
        case -1:
          wmlBrowser.onUp();
          return;
      }
      return;
    }
    
    // Player keys (4, 5, 6, 0 and -20 to -22) work in both views. The key then also reaches the
    // view switch below.
    switch (keyCode) {
      case -21:
      case Canvas.KEY_NUM4:
        AppConfig.playerScreen.playPrevious();
        break;
      case -20:
      case Canvas.KEY_NUM5:
        // In online mode the online player is paused or resumed unless it is closed. Otherwise the
        // current song is paused or resumed, or playback starts at currentIndex when no song is
        // loaded.
        if (AppConfig.playerScreen.onlineMode)
        {
            if (!AppConfig.playerScreen.onlinePlayer.closed)
              if (AppConfig.playerScreen.playing)
                AppConfig.playerScreen.onlinePlayer.pause();
              else
                AppConfig.playerScreen.onlinePlayer.resume();
        }
        else if (AppConfig.playerScreen.playing)
          AppConfig.playerScreen.pauseSong();
        else if (AppConfig.playerScreen.currentSong != null)
          AppConfig.playerScreen.resume();
        else
          AppConfig.playerScreen.playIndex(MusicPlayerScreen.currentIndex);
        break;
      case -22:
      case Canvas.KEY_NUM6:
        AppConfig.playerScreen.playNext();
        break;
      case Canvas.KEY_NUM0:
        // Cycles playMode through 1 to 4, shows its name and saves the setting.
        MusicPlayerScreen.playMode ++;
        if (MusicPlayerScreen.playMode > 4)
          MusicPlayerScreen.playMode = 1;
      
        switch (MusicPlayerScreen.playMode)
        {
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
              break;
        } 
        AppConfig.saveConfig();
        break;
    }
    
    // With the keyword box focused, -3 and -4 switch to the online and library screens, -5 opens a
    // text box preset to keyword, -6 opens the menu and -7 opens the player.
    if (searchPage) {
      if (focusIndex == -1) {
        switch (keyCode) {
          case -3:
            AppConfig.onlineScreen.show();
            break;
          case -4:
            AppConfig.libraryScreen.show();
            break;
          case -5:
            // The listener gets this screen, and the text box replaces this canvas on the display.
            KeywordCommandListener listener = new KeywordCommandListener(this);
            inputBox = new InputBox(listener);
            inputBox.textBox.setString(keyword);
            Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(inputBox.textBox);
            break;
          case -6:
            buildMenu();
            menu.visible = true;
            break;
          case -7:
            AppConfig.playerScreen.show();
            break;
        }
      }
      else {
        // With a hot word focused, select starts a HotWordSearchThread rather than searching
        // inside the key handler.
        switch (keyCode) {
          case -5:
            (new HotWordSearchThread(this)).start();
            break;
          case -6:
            buildMenu();
            menu.visible = true;
            break;
          case -7:
            // Leaving for the player resets focus to the keyword box and the hot-word scroll to
            // the top.
            focusIndex = -1;
            focusColumn = 0;
            hotTopRow = 0;
            
            AppConfig.playerScreen.show();
            break;
        }
      }
    }
    else if (results != null)
    {
      switch (keyCode) {
        // The keys 3 and 9 match the hints in the "上一页(3)" and "下一页(9)" labels.
        case Canvas.KEY_NUM3:
          (new SearchPrevPageThread(this)).start();
          break;
        case Canvas.KEY_NUM9:
          (new SearchNextPageThread(this)).start();
          break;
        case -3:
          AppConfig.onlineScreen.show();
          break;
        case -4:
          AppConfig.libraryScreen.show();
          break;
        // Goes back to the search view; results and pageItems are kept.
        case -7:
          searchPage = true;
          break;
        case -6:
          buildMenu();
          menu.visible = true;
          break;
        // Rows were added in pageItems order, so results.selected picks the matching node.
        case -5:
          // 包含选中的搜索内容
          XmlNode node = pageItems[results.selected];
          
          System.out.println(new StringBuffer().append("xml= ").append(
              new String(XmlCodec.encode(node))).toString());
          
          String type = "";
          
          if (node.child("tp") != null)
            type = node.child("tp").text().trim().toLowerCase();
          
          // An entry with no "tp" child is a song. Its "lo" length is either "m:ss" or plain
          // seconds: "3:25" and "205" both give 205. A leading ':' fails the > 0 test and goes to
          // the plain parse.
          if (type.equals("")) {
            String songId = node.child("id").text().trim();
            String title = node.child("nm").text().trim();
            Vector nodes = node.getChildren("nd");
            String singer = node.child("snm").text();
            
            String lengthText = node.child("lo").text();
            
            int length = 0;
            if (lengthText.indexOf(':') > 0) {
              int min = Integer.parseInt(lengthText.substring(0, lengthText.indexOf(':')));
              int second = Integer.parseInt(lengthText.substring(lengthText.indexOf(':') + 1, lengthText.length()));
              length = min * 60 + second;
            }
            else {
              length = Integer.parseInt(lengthText);
            }
            
            popupMenu = new ListMenu();
            
            String bitrate = null;
            String url = "";
            boolean playEnabled = false;
            // Scans the song's "nd" children for a play link ("at" = "pl"). The last one found
            // supplies url and bitrate, and an empty bitrate becomes "20".
            for (int i = 0; i < nodes.size(); i ++) {
              if (((XmlNode) nodes.elementAt(i)).getAttr("at", "").equals("pl")) {
                playEnabled = true;
                url = ((XmlNode) nodes.elementAt(i)).getAttr("url", "");
                bitrate = ((XmlNode) nodes.elementAt(i)).getAttr("br", "");
                if (bitrate.equals("") || bitrate == null)
                  bitrate = "20";
              }
            }
            
            // Play now, add to list and favourite are offered only for songs with a play link and
            // only when not premium.
            if (playEnabled && !AppConfig.isPremium) {
              MenuItem item = new MenuItem();
              item.setLabel("立即播放");
              item.setIcon(Assets.iplayImage);
              item.setAction(new PlaylistAddTask(this, title, url, songId, singer, length, bitrate));
              popupMenu.addItem(item);
              
              item = new MenuItem();
              item.setLabel("添加到列表");
              item.setIcon(Assets.istarImage);
              item.setAction(new BuildMenuTask(this, nodes, title, singer, songId, length));
              popupMenu.addItem(item);
              
              item = new MenuItem();
              item.setLabel("收藏歌曲");
              item.setIcon(Assets.iheartImage);
              item.setAction(new FavoriteSongTask(nodes, title, singer, songId, length));
              popupMenu.addItem(item);
            }
            
            // Looks for a full-download link ("dl") and a "rol" link. The last "rol" link's url is
            // kept.
            boolean hasDownload = false;
            boolean hasRol = false;
            String rolUrl = "";
            for (int i = 0; i < nodes.size(); i ++) {
              // 完整下载
              XmlNode childNode = (XmlNode) nodes.elementAt(i);
              if (childNode.getAttr("at", "").equals("dl")) {
                hasDownload = true;
              }
              if (childNode.getAttr("at", "").equals("rol")) {
                hasRol = true;
                rolUrl = childNode.getAttr("url", "");
              }
            }

            if (hasDownload) {
              MenuItem item = new MenuItem();
              item.setLabel("下载完整歌曲");
              item.setIcon(Assets.idownImage);
              item.setAction(new SearchDownloadAction(this, songId, singer));
              popupMenu.addItem(item);
            }
            
            // A "rol" link opens the WML overlay at once, unless the trial is used, with a
            // callback that carries the song's title, singer and id.
            if (hasRol && !AppConfig.trialUsed) {
              SongDownloadCallback callback = new SongDownloadCallback(this, title, singer, songId);
              wmlBrowser.setListener(callback);
              wmlBrowser.reset();
              wmlBrowser.visible = true;
              
              try {
                // The parameter is appended with '&', so rolUrl must already have a query
                // string. A load failure is ignored and leaves the panel open.
                wmlBrowser.load(new StringBuffer().append(rolUrl).append("&ClientID=202").toString());
              } catch (Exception e) {}
            }
            
            // Premium users get ring download and a 30-second preview. The preview uses the url
            // and bitrate from the play-link scan, which stay "" and null when there was none.
            if (AppConfig.isPremium)
            {
              MenuItem item = new MenuItem();
              item.setLabel("下载完整铃音");
              item.setIcon(Assets.idownImage);
              item.setAction(new SearchRingDownloadAction(this, songId, singer));
              popupMenu.addItem(item);
              
              item = new MenuItem();
              item.setLabel("试听歌曲30秒");
              item.setIcon(Assets.iplayImage);
              item.setAction(new QueueAddTask(title, url, songId, singer, length, bitrate, playlistParam));
              popupMenu.addItem(item);
            }
            
            // The popup is shown only when it has items, placed 25 pixels above the bottom of the
            // selected row.
            if (popupMenu.items.length > 0) {
              popupMenu.setScrollOffset(results.getSelectedBottom() - 25);
              popupMenu.reset();
            }
          }
          else if (type.equals("a")) {
            // Singer entries ("a") do nothing on select. Previous and next entries start the same
            // threads as keys 3 and 9.
            break;
          }
          else if (type.equals("p")) {
            (new SearchPrevPageThread(this)).start();
          }
          else if (type.equals("n")) {
            (new SearchNextPageThread(this)).start();
          }
          break;
      }
    }
  }

  /**
   * Rebuilds the download menu without the payment-failure message.
   */
  public final void reloadDownloadMenu()
  {
    openDownloadMenu(false);
  }
  
  /**
   * Asks BuyScreen to purchase the selected song, using selectedSongId and the selected row's
   * name. On success it fills the popup with one paid-download entry per "n" child of the order
   * result's "u" node.
   */
  public final void openDownloadMenu(boolean forceUpdate) {
    ScrollPanel list = results;
    
    String jName = pageItems[list.selected].child("nm").text().trim();

    // 重新查询
    byte ret = AppConfig.buyScreen.purchase(selectedSongId, jName);

    // 1 builds the menu from BuyScreen.orderResult. 2 reports a payment failure only when
    // forceUpdate is set, so reloadDownloadMenu stays silent.
    if (ret == 1) {
      // Each entry shows "desc", and its PaidDownloadAction gets the entry's url, the song name,
      // its "type" and its index d.
      popupMenu = new ListMenu();

      Vector vNodes = BuyScreen.orderResult.child("u").getChildren("n");

      for (int d = 0; d < vNodes.size(); d++) {
        XmlNode r = (XmlNode) vNodes.elementAt(d);

        MenuItem item = new MenuItem();
        item.setLabel(r.child("desc").text());

        String naUrl = r.child("url").text();
        String tDesc = r.child("type").text();
        PaidDownloadAction pl = new PaidDownloadAction(this, naUrl, jName, tDesc, d);
        item.action = pl;
        item.setIcon(Assets.idownImage);

        popupMenu.addItem(item);
      }
      
      // The order result is cleared after use so a later call cannot build the menu from a stale
      // order.
      BuyScreen.orderResult = null;

      {
        // Places the menu from the summed heights of rows 0 to selected plus scrollY, minus 25.
        // With 30-pixel rows, selected 2 and scrollY 0, that gives 90 - 25 = 65.
        int y = 0;
        for (int k = 0; k <= list.selected; k ++)
          y += ((ListItemBase) list.items.elementAt(k)).height;

        y += list.scrollY - 25;
        popupMenu.setScrollOffset(y);
        popupMenu.reset();
      }
    }
    else if (ret == 2 && forceUpdate) {
      Toast.show("支付失败,如果您已正确完成支付,请稍后再重试", 50);
    }
  }
  
  /**
   * Checks the download state for selectedSongId and reacts to the status text. null or "-2" does
   * nothing, "-1" starts payment, and "0" builds a menu of download options. Any exception is
   * printed and busy is cleared.
   */
  public final void downloadSelected() {
    try {
      busy = true;

      // The status comes from DownloadState.query for this song and the current mode.
      String ret = DownloadState.query(selectedSongId, DownloadState.mode);
      
      if (ret != null && !ret.equals("-2")) {
        // "-1" starts payment only when a primary or secondary entry exists, and asks for a retry
        // otherwise. The download state is reset in both cases.
        if (ret.equals("-1")) {
          if (DownloadState.primary == null && DownloadState.secondary == null) {
            Toast.show("请稍后重试", 50);
          }
          else {
            DownloadState.state = 2;
            DownloadState.startPayment(selectedSongId);
            if (PaymentDialog.visible)
              PaymentDialog.startQuery(0);
          }
          DownloadState.reset();
        }
        else if (ret.equals("0")) {
          // Ring mode ("1") adds the "[铃声]" prefix to the file name.
          XmlNode item = pageItems[results.selected];
          
          String jName = new StringBuffer().append(DownloadState.mode.equals("1") ? "[铃声]" : "").append(item.child("nm").text().trim()).toString();
          
          popupMenu = new ListMenu();
          int countFailed = 0;
          for (int z = 0; z < DownloadState.results.size(); z ++) {
            XmlNode r = (XmlNode) DownloadState.results.elementAt(z);
            MenuItem item2 = new MenuItem();
            item2.setLabel(r.child("desc").text());
            
            String naUrl = r.child("url").text();
            String tDesc = r.child("desc").text();
            
            // An option with an empty url ends ring mode at once with an empty menu. In other
            // modes it is counted and still added.
            if (naUrl == null || naUrl.equals("") || naUrl.length() <= 0) {
              if (DownloadState.mode.equals("1")) {
                Toast.show("此歌曲无铃音.\n您可以进入铃音专区下载更多铃音.包括:流行歌曲、幽默搞笑、经典短信等，随您下载.",
                    50);

                busy = false;
                popupMenu = new ListMenu();
                return;
              }
              else {
                countFailed ++;
              }
            }
            
            DownloadOptionAction pl = new DownloadOptionAction(this, naUrl, jName, tDesc, z);
            item2.action = pl;
            item2.setIcon(Assets.idownImage);
            
            popupMenu.addItem(item2);
          }

          // When every option lacks a url, the menu is emptied and a failure message shown. For
          // example, 3 options with 1 empty url still show a 3-entry menu.
          if (countFailed == DownloadState.results.size()) {
            Toast.show("下载失败,请稍后重试", 50);
            
            busy = false;
            popupMenu = new ListMenu();
            return;
          }
          
          if (popupMenu != null) {
            if (popupMenu.items != null && popupMenu.items.length > 0) {
              // A single option runs straight away; two or more open the menu under the selected
              // row.
              if (popupMenu.items.length == 1) {
                popupMenu.items[0].action.execute();
              }
              else {
                popupMenu.setScrollOffset(results.getSelectedBottom() - 25);
                popupMenu.reset();
              }
            }
          }
        }
      }
      
      busy = false;
    }
    catch (Exception e) {
      e.printStackTrace();
      
      busy = false;
    }
  }

  /**
   * A press goes to whichever menu is open, else to the results list by y. It always returns true.
   */
  public final boolean pointerPressed(int x, int y) {
    if (menu.visible) {
      menu.onPress(x, y);
      return true;
    }
    else if (popupMenu.visible) {
      popupMenu.onPress(x, y);
      return true;
    }
    else if (results != null) {
      results.onPress(y);

      return true;
    }

    return true;
  }

  /**
   * A release reaches only an open menu; otherwise nothing happens, and it returns true.
   */
  public final boolean pointerReleased(int x, int y) {
    if (menu.visible) {
      menu.onRelease(x, y);
      return true;
    }
    else if (popupMenu.visible) {
      popupMenu.onRelease(x, y);

      return true;
    }
    
    if (!searchPage)
    {
      if (results == null)
        return true;
    }

    return true;
  }

  /**
   * Drags scroll the popup menu, or the results list on the results view. The main menu ignores
   * drags.
   */
  public final boolean pointerDragged(int x, int y) {
    if (menu.visible)
      return true;
    else if (popupMenu.visible) {
      popupMenu.onDrag(y);
      return true;
    }
    else if (!searchPage)
    {
      if (results == null)
        return true;

      results.onDrag(y);
    }
    
    return true;
  }

  /**
   * Turns a tap into actions. While a menu is open the tap only closes it if outside, and returns
   * false. Otherwise taps map to the same key codes handleKeyReleased uses.
   */
  public final boolean consumeTap(int x, int y) {
    if (menu.visible) {
      menu.dismissIfOutside(x, y);
      return false;
    }
    
    if (popupMenu.visible) {
      popupMenu.dismissIfOutside(x, y);
      return false;
    }
    
    // 底部菜单
    if (y > Assets.screenHeight - Assets.barImage.getHeight()) {
      // In the bottom bar, the left 100 pixels act as soft key -6 and the right 100 as -7.
      if (x < 100)
        handleKeyReleased(-6);
      if (x > Assets.screenWidth - 100)
        handleKeyReleased(-7);
    }

    // 右上角按钮
    if (y <= 25 &&
      x >= Assets.screenWidth - 183 &&
      x <= Assets.screenWidth) {
      // The top-right 183 pixels form five 37-pixel tabs. At width 240, x 150 gives (150-57)/37 =
      // 2, the player. x = screenWidth gives 183/37 = 4, this screen.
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
    
    if (searchPage) {
      // A tap in the 35-pixel band below the top bar focuses the keyword box and opens the text
      // box through -5.
      if (y > Assets.ttImage.getHeight() - 1 &&
        y < Assets.ttImage.getHeight() + 34) {
        focusIndex = -1;
        handleKeyReleased(-5);
      }
      
      if (y > Assets.ttImage.getHeight() + 44 && y < Assets.screenHeight - 25) {
        // Rows are 25 pixels tall, starting 44 pixels below the top bar. With a 26-pixel bar, y
        // 100 gives (100-70)/25 = 1, the second visible row.
        int row = (y - (Assets.ttImage.getHeight() + 44)) / 25;
        // The rows drawn start at hotTopRow.
        row += hotTopRow;
        
        if (row >= hotWords.length)
          return true;
        
        // Columns are found by the same widths render uses, starting at x 10. A hit focuses that
        // word and runs select, as the select key does.
        int tx = 10;
        for (int c = 0; c < hotWords[row].length; c ++) {
          int width = GfxUtil.measureWidth(hotWords[row][c]) + 15;
          if (x > tx && x < tx + width) {
            focusIndex = row;
            focusColumn = c;
            
            handleKeyReleased(-5);
            
            return true;
          }
          
          tx += width;
        }
      }
    }
    else {
      // searchPage is false only after buildResults has created results. A tap runs select only
      // where the list reports its selected row at y.
      if (results.isSelectedAt(y))
        handleKeyReleased(-5);
    }

    return true;
  }
} /* class SearchScreen */
