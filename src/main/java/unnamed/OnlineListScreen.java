/*
 * Browses server lists one page at a time. loadList sends a "c" request through ServiceClient,
 * parseList turns the reply into items plus extra previous, next and page-count rows, and
 * buildListPanel makes one ScrollPanel row per item. The select key relies on row i matching
 * items[i], so these run in that order. category, offset, count and total describe the page shown,
 * and a prev* snapshot lets a cancelled or empty request restore them. savedLists and savedPanels
 * keep earlier lists for the back key, and each key or tap goes to the topmost visible layer.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen that browses service lists page by page, keeps a back stack of earlier lists and their
 * panels, and opens per-song action popups.
 */
public final class OnlineListScreen extends BaseScreen {
    private Vector savedPanels = new Vector();   // back navigation: saved panels
    private Vector savedLists = new Vector();   // back navigation: saved lists
    /**
     * Reply node of the list now shown; parseList reads its sp, tn and nd children, and
     * loadHomepage and saveHomepage store it in encoded form.
     */
    private XmlNode currentList = null;
    public ScrollPanel listPanel = null;
    /**
     * The list's nd children in server order, followed by up to three synthetic rows for previous
     * page, next page and page count; index i is listPanel row i.
     */
    private XmlNode[] items = null;
    /**
     * Id of the list shown; "homepage" changes the right soft key label and makes the back key
     * leave for the player screen.
     */
    String category = "";
    private PopupMenu commandMenu = new PopupMenu();
    ListMenu popupMenu = new ListMenu();
    WmlBrowser wmlBrowser = new WmlBrowser();
    /**
     * Static, so the ps attribute of the last list loaded carries into every later request except
     * the homepage one.
     */
    public static String playlistParam = "";
    public String selectedSongId;
    public String selectedSinger;
    /**
     * Shown in place of the list only while listPanel is null; loadHomepage sets a waiting text
     * and buildListPanel sets the failure text.
     */
    public static String loadErrorMsg = "获取列表失败,请刷新";
    /**
     * Start row of the page shown; parseList overwrites it with the reply's sp value when present.
     */
    public int offset = 0;
    /**
     * Number of nd rows on the current page, not counting the synthetic paging rows.
     */
    public int count = 0;
    /**
     * Total rows in the whole list from the reply's tn; kept from the previous list when tn is
     * missing.
     */
    private int total = 0;
    /**
     * Snapshot taken at the start of each loadList, used to undo a request that was cancelled or
     * got no reply.
     */
    String prevCategory = "";
    int prevOffset = 0;
    int prevCount = 0;
    /**
     * Cleared at the start of loadList and set at the end of parseList, so it tells the paging
     * methods whether a cancelled request still produced new items.
     */
    boolean loaded = false;
    boolean homepageRefreshed = false;

    public final void render() {
        resetClip();
        drawBackground();
        if (Assets.screenWidth > 360) {
            // Tiles the title strip in 170 px slices across wide screens: at width 600,
            // (600-360)/170+1 = 2 copies go at x 0 and 170, and the right-aligned copy below
            // covers the rest.
            for (int i = 0; i < ((Assets.screenWidth - 360) / 170) + 1; i++) {
                graphics.setClip(i * 170, 0, 170, 26);
                graphics.drawImage(Assets.ttImage, i * 170, 0, Graphics.TOP | Graphics.LEFT);
            }
            resetClip();
        }
        graphics.drawImage(Assets.ttImage, Assets.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
        // The clip starts 111 px into the 183 px tab strip, which is slot 111/37 = 3 of the 37 px
        // slots consumeTap maps, so only that tab of tabSelectedImage is drawn highlighted.
        clipFromTop(Assets.screenWidth - 183 + 111, 35, 25);
        graphics.drawImage(Assets.tabSelectedImage, Assets.screenWidth, 0, Graphics.TOP | Graphics.RIGHT);
        resetClip();
        // While wmlBrowser is visible it replaces the list and its soft keys entirely.
        if (wmlBrowser.visible) {
            wmlBrowser.paint(graphics, Assets.screenHeight - 60);
            drawSoftKeys("", "返回");
        } else {
        	if (listPanel != null) {
	            // The list is drawn below the title strip, and its height leaves room for the
	            // bottom bar.
	            listPanel.paint(Assets.ttImage.getHeight() + 3, Assets.screenWidth, Assets.screenHeight - (31 + Assets.barImage.getHeight()), graphics);
	        } else {
	            graphics.setColor(0xcccccc);
	            GfxUtil.drawText(loadErrorMsg, Assets.screenWidth / 2, Assets.screenHeight / 2, Graphics.TOP | Graphics.HCENTER, graphics);
	        }
	        // Soft key labels are not drawn while an AlertDialog is visible.
	        if (!AlertDialog.visible) {
	            if (popupMenu.visible || commandMenu.visible) {
	                drawSoftKeys("菜单", "取消");
	            } else {
	                if (category.equals("homepage")) {
	                    drawSoftKeys("菜单", "播放器");
	                } else {
	                    drawSoftKeys("菜单", "上级列表");
	                }
	            }
	        }
        }
        // Both menus are painted after the list and soft keys, so they appear on top.
        commandMenu.paint(graphics);
        popupMenu.paintMenu(graphics);
    }

    /**
     * Fetches one page of the list listId starting at offset, and requests size rows only when
     * size is 0 or more. Progress moves 0, 10, 90 and ends at 100 in the finally block. A
     * cancelled request returns with loaded still false. A null reply shows a toast and restores
     * category and offset. On success the outgoing list is pushed for the back key and the reply
     * is parsed. Every exception is swallowed, so callers check cancelled and loaded rather than
     * catching.
     */
    public final void loadList(String listId, int offset, int size) {
        try {
            loaded = false;
            prevCategory = category;
            prevOffset = this.offset;
            prevCount = count;
            // Resets the shared progress and cancel flags before the request, so a cancel left
            // over from an earlier load does not abort this one.
            progress = 0;
            cancelled = false;
            this.offset = offset;

            XmlNode request = new XmlNode();
            request.setName("c");
            request.setAttr("k", "onlinemusic");
            // sp is the start row and id the list; rc, the row count, is added just below.
            request.setAttr("sp", offset + "");
            request.setAttr("id", listId);
            if (playlistParam.length() > 0 && !listId.equals("homepage")) {
                request.setAttr("ps", playlistParam);
            }
            if (size >= 0) {
                request.setAttr("rc", size + "");
            }

            // Set before the request, so the cache key and later paging use the new id; a request
            // that gets no reply puts back the id and offset of the list shown before.
            category = listId;
            ServiceClient.useMusicUrl();

            progress = 10;
            // The cache key combines list id and start row, for example "ollist-abc-start-20" for
            // list abc at offset 20, so each page is cached on its own.
            XmlNode response = ServiceClient.requestWithCache(request, true, "ollist-" + listId + "-start-" + this.offset);
            progress = 90;

            // cancelled can be set while the request is running; returning here leaves category
            // already changed, and the paging callers restore it from prevCategory.
            if (cancelled) {
                BaseScreen.busy = false;
                return;
            }

            if (response == null) {
                Toast.show("操作频繁,请重试", 50);
                if (prevCategory.length() > 0) {
                    category = prevCategory;
                }
                // count needs no restore here, because it changes only in parseList.
                this.offset = prevOffset;
                BaseScreen.busy = false;
                return;
            }

            // The outgoing list and its panel are pushed as a pair. restoreLastList pops both, so
            // the two vectors must stay the same length.
            if (prevCategory != listId && currentList != null && listPanel != null) {
                savedLists.addElement(currentList);
                savedPanels.addElement(listPanel);
            }

            currentList = response;
            Thread.sleep(100L);

            if (currentList == null) {
                return;
            }

            // Remembered for the next request; an empty string when the reply has no ps attribute.
            playlistParam = currentList.getAttr("ps", "");
            parseList();
        } catch (Exception ex) {
            ("loadList:" + ex).toString();
        } finally {
            progress = 100;
        }
    }

    /**
     * Builds items from currentList. Example: sp 10, 10 nd rows and tn 35 gives one previous row,
     * one next row and one page-count row, so items has 13 entries. Rows 0 to 9 are songs, 10 is
     * previous, 11 is next, and 12 reads page 10/10+1 = 2 of (35-1)/10+1 = 4. On the single page
     * with sp 0 and tn 10, no extra rows are added.
     */
    private void parseList() {
        try {
            if (currentList.child("sp") != null) {
                offset = Integer.parseInt(currentList.child("sp").text());
            }
            if (currentList.child("tn") != null) {
                total = Integer.parseInt(currentList.child("tn").text());
            }
            if (currentList.child("nd") != null && currentList.child("nd").child("mt") != null) {
                // payType comes from the first nd's mt child and is shared through the static
                // BuyScreen field.
                BuyScreen.payType = currentList.child("nd").child("mt").text();
                System.out.println("type: " + BuyScreen.payType);
            }

            Vector nodes = currentList.getChildren("nd");
            count = nodes.size();
            int extra = 0;
            // A previous row is needed whenever the page does not start at row 0.
            if (offset > 0) {
                extra++;
            }
            // A next row is needed while rows remain after this page; with tn missing, total keeps
            // its old value.
            if (offset + count < total) {
                extra++;
            }
            // The page-count row is added only when at least one paging row exists.
            if (extra > 0) {
                extra++;
            }

            items = new XmlNode[count + extra];
            for (int i = 0; i < nodes.size(); i++) {
                items[i] = (XmlNode) nodes.elementAt(i);
            }

            // The next row always goes second to last, just before the page-count row.
            if (offset + count < total) {
                items[items.length - 2] = new XmlNode();
                items[items.length - 2].setName("nd");
                items[items.length - 2].setAttr("nm", "下一页(9)");
                items[items.length - 2].setAttr("tp", "n");
            }
            // The previous row goes right after the nd rows; when there is no next row, that slot
            // is also second to last.
            if (offset > 0) {
                items[nodes.size()] = new XmlNode();
                items[nodes.size()].setName("nd");
                items[nodes.size()].setAttr("nm", "上一页(3) ");
                items[nodes.size()].setAttr("tp", "p");
            }
            if (extra > 0) {
                items[items.length - 1] = new XmlNode();
                items[items.length - 1].setName("nd");
                // Page numbers assume 10 rows per page, matching the page size the paging methods
                // request.
                items[items.length - 1].setAttr("nm", "[第" + ((offset / 10) + 1) + "页/共" + (((total - 1) / 10) + 1) + "页]");
                items[items.length - 1].setAttr("tp", "x");
            }
        } catch (Exception ex) {
            ("parseList:" + ex).toString();
        }
        // Set outside the try, so loaded is true even when parsing failed part way.
        loaded = true;
    }

    /**
     * Replaces listPanel with a new panel built from items, choosing the row class from the tp
     * child. f gives a FolderItem, s gives a SongItem, p, n and x give a PageItem from the nm
     * child, and a or any other type keeps the default PageItem. With items null the old panel
     * stays and only the error text changes. FolderIconLoadThread is started on the finished
     * panel.
     */
    public final void buildListPanel() {
        // render shows loadErrorMsg only while listPanel is null; an existing panel stays on screen.
        if (items == null) {
            loadErrorMsg = "获取列表失败,请刷新";
            return;
        }

        listPanel = new ScrollPanel();
        ScrollPanel panel = listPanel;
        ListItemBase item = null;

        for (int i = 0; i < items.length; i++) {
            XmlNode node = items[i];
            String type = node.child("tp").text().trim().toLowerCase();
            // Every entry gets a row, so row i stays items[i]; a type with no row of its own shows
            // its name.
            item = new PageItem(node.getAttr("nm", ""), "");

            if (type.equals("f")) {
                // For a folder, the label comes from the nm child, and detail and url come from
                // the optional tpf child.
                item = new FolderItem();
                item.label = node.child("nm").text();
                if (node.child("tpf") != null) {
                    ((FolderItem) item).detail = node.child("tpf").child("fd").text();
                    ((FolderItem) item).url = node.child("tpf").child("url").text();
                }
            } else if (type.equals("s")) {
                item = new SongItem();
                item.label = node.child("nm").text();
                ((SongItem) item).singer = node.child("tps").child("snm").text();
                ((SongItem) item).description = node.child("tps").child("ds").text();
                // dv must be "text|number": "Plays|120" gives infoText "Plays" and infoValue 120.
                // Without a '|' the substring call throws and buildListPanel stops.
                String value = node.child("tps").child("dv").text();
                ((SongItem) item).detailLabel = value.substring(0, value.indexOf('|')).trim();
                ((SongItem) item).detailValue = Integer.parseInt(value.substring(value.indexOf('|') + 1, value.length()).trim());
            } else if (!type.equals("a")) {
                if (type.equals("p")) {
                    item = new PageItem(node.child("nm").text(), "");
                } else if (type.equals("n")) {
                    item = new PageItem(node.child("nm").text(), "");
                } else if (type.equals("x")) {
                    // The page-count row is not focusable, so only the previous and next rows can
                    // be selected for paging.
                    item = new PageItem(node.child("nm").text(), "");
                    ((PageItem) item).focusable = false;
                }
            }

            if (item != null) {
                panel.items.addElement(item);
            }
        }

        (new FolderIconLoadThread(this, panel)).start();
    }

    /**
     * Loads the next page after the current one. For example, offset 10, count 10 and total 35
     * requests loadList(category, 20, 10). Nothing happens on the last page.
     */
    public final void loadNextPage() {
        if (offset + count >= total) {
            return;
        }
        loadList(category, offset + count, 10);
        // The panel is rebuilt unless the load was cancelled before parsing; after a null reply it
        // is rebuilt from the items still held. Otherwise the prev* snapshot undoes loadList's
        // changes.
        if (!cancelled) {
            buildListPanel();
        } else if (loaded) {
            buildListPanel();
        } else {
            category = prevCategory;
            offset = prevOffset;
            count = prevCount;
        }
        // Cleared on every path, since loadList clears busy only on its early returns.
        BaseScreen.busy = false;
    }

    public final void refreshInBackground() {
        (new PageRefreshTask(this)).start();
    }

    /**
     * Loads the 10 rows before the current page, clamped at row 0. Offset 20 requests rows 10 to
     * 19, and offset 5 gives newOffset -5, so size becomes 5 and newOffset 0. Nothing happens on
     * the first page.
     */
    public final void loadPreviousPage() {
        if (offset <= 0) {
            return;
        }
        int newOffset = offset - 10;
        int size = 10;
        if (newOffset < 0) {
            size = newOffset + 10;
            newOffset = 0;
        }
        loadList(category, newOffset, size);
        if (!cancelled) {
            buildListPanel();
        } else if (loaded) {
            buildListPanel();
        } else {
            category = prevCategory;
            offset = prevOffset;
            count = prevCount;
        }
        BaseScreen.busy = false;
    }

    /**
     * Reads the top saved list and panel, restores ps, category and the parsed state from it, then
     * pops both vectors. The pop happens even if the restore threw, so the two vectors stay the
     * same length. The back key handler calls buildListPanel right after this.
     */
    private void restoreLastList() {
        if (savedLists.size() > 0) {
            try {
                currentList = (XmlNode) savedLists.lastElement();
                playlistParam = currentList.getAttr("ps", "");
                listPanel = (ScrollPanel) savedPanels.lastElement();
                // The category is read back from the list's own id child rather than from saved
                // state.
                category = currentList.child("id").text();
                parseList();
            } catch (Exception ex) {
            }
            savedLists.removeElementAt(savedLists.size() - 1);
            savedPanels.removeElementAt(savedPanels.size() - 1);
        }
    }

    /**
     * Uses the homepage copy in RecordStorage when one exists, and otherwise fetches 20 rows and
     * stores the result. Either way it then builds the panel. A stored copy is used as it is, and
     * only saveHomepage replaces it.
     */
    public final void loadHomepage() {
        // Set first so the waiting text is what render shows while no panel exists.
        loadErrorMsg = "正在获取列表,请稍候";

        RecordStorage store = new RecordStorage(AppConfig.storeName);
        byte[] data = store.read("homepage");
        store.close();

        if (data != null && data.length > 0) {
            currentList = XmlCodec.decode(data);
            category = "homepage";
            playlistParam = currentList.getAttr("ps", "");
            parseList();
        } else {
            loadList("homepage", 0, 20);
            // Writes whatever currentList holds after the fetch.
            if (currentList != null) {
                RecordStorage store2 = new RecordStorage(AppConfig.storeName);
                store2.write("homepage", XmlCodec.encode(currentList));
                store2.close();
            }
        }

        buildListPanel();
    }

    /**
     * Stores the list now shown as the homepage copy that loadHomepage reads.
     */
    public final void saveHomepage() {
        if (currentList != null) {
            RecordStorage store = new RecordStorage(AppConfig.storeName);
            store.write("homepage", XmlCodec.encode(currentList));
            store.close();
        }
    }

    public final void handleKey(int key) {
        // Scroll keys are ignored while any popup or the player panel is open.
        if (commandMenu.visible || popupMenu.visible) {
            return;
        }
        if (wmlBrowser.visible) {
            return;
        }
        if (listPanel != null) {
            // Key code -2 moves the selection to the next row and -1 to the previous row; other
            // keys do nothing here.
            switch (key) {
                case -2:
                    listPanel.selectNext();
                    break;

                case -1:
                    listPanel.selectPrev();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Only the first visible layer sees the key. When none is open, a first switch handles screen
     * changes, the command menu and player controls, and a second switch handles back, select and
     * paging on the list. Every case in the first switch except the command menu falls through to
     * the second, whose default then returns.
     */
    public final void handleKeyReleased(int key) {
        // Input goes to the first open layer: popup menu, then command menu, then player panel,
        // then the list itself.
        if (popupMenu.visible) {
            popupMenu.handleKey(key);
            return;
        } else if (commandMenu.visible) {
            commandMenu.handleKey(key);
            return;
        } else if (wmlBrowser.visible) {
            switch (key) {
                // Closes the player panel. Every player panel key returns without reaching the
                // list keys.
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

                default:
                    break;
            }
            return;
        } else {
            switch (key) {
                case -3:
                    AppConfig.playerScreen.show();
                    break;

                case -4:
                    AppConfig.searchScreen.show();
                    break;

                case -6:
                    OnlineListScreen screen = this;
                    // A fresh menu is built each time, with four fixed entries: refresh, previous
                    // page, next page and download manager.
                    commandMenu = new PopupMenu();
                    SongItem songItem = new SongItem();
                    boolean isSongFolder = screen.listPanel != null && screen.listPanel.items.size() > screen.listPanel.selected && screen.listPanel.items.elementAt(screen.listPanel.selected).getClass().equals(songItem.getClass());

                    MenuItem refreshItem = new MenuItem();
                    refreshItem.setLabel("刷新列表");
                    refreshItem.setIcon("refresh.png");
                    refreshItem.setAction(new RefreshListAction(screen));
                    screen.commandMenu.addItem(refreshItem);

                    MenuItem prevPageItem = new MenuItem();
                    prevPageItem.setLabel("上一页");
                    prevPageItem.setIcon("gotolast.png");
                    prevPageItem.setAction(new PrevPageAction(screen));
                    screen.commandMenu.addItem(prevPageItem);

                    MenuItem nextPageItem = new MenuItem();
                    nextPageItem.setLabel("下一页");
                    nextPageItem.setIcon("gotonext.png");
                    nextPageItem.setAction(new NextPageAction(screen));
                    screen.commandMenu.addItem(nextPageItem);

                    MenuItem manageItem = new MenuItem();
                    manageItem.setLabel("下载管理");
                    manageItem.setIcon("download.png");
                    manageItem.setAction(new DownloadManagerAction());
                    screen.commandMenu.addItem(manageItem);

                    commandMenu.visible = true;
                    return;

                case -22:
                case Canvas.KEY_NUM6:
                    // In play mode 1, currentIndex is advanced before playNext and wraps to 0
                    // after the last track. With 5 tracks, index 4 becomes 0.
                    if (MusicPlayerScreen.playMode == 1) {
                        if (MusicPlayerScreen.currentIndex >= MusicPlayerScreen.playlist.tracks.length - 1) {
                            MusicPlayerScreen.currentIndex = 0;
                        } else {
                            MusicPlayerScreen.currentIndex++;
                        }
                    }
                    AppConfig.playerScreen.playNext();
                    break;

                case Canvas.KEY_NUM0:
                    // Play mode cycles 1, 2, 3, 4 and back to 1, and a toast names the new mode.
                    if (++MusicPlayerScreen.playMode > 4) {
                        MusicPlayerScreen.playMode = 1;
                    }
                    switch (MusicPlayerScreen.playMode) {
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

                        default:
                            break;
                    }
                    AppConfig.refresh();
                    break;

                case -20:
                case Canvas.KEY_NUM5:
                    // In online mode, pause and resume go to onlinePlayer, and only while it is
                    // not closed. Otherwise a playing song is paused, an existing player resumes,
                    // and with no player the screen's resume is called.
                    if (AppConfig.playerScreen.onlineMode) {
                        if (!AppConfig.playerScreen.onlinePlayer.closed) {
                            if (AppConfig.playerScreen.playing) {
                                AppConfig.playerScreen.onlinePlayer.pause();
                            } else {
                                AppConfig.playerScreen.onlinePlayer.resume();
                            }
                        }
                        break;
                    }
                    if (AppConfig.playerScreen.playing) {
                        AppConfig.playerScreen.pauseSong();
                    } else if (MusicPlayerScreen.player != null) {
                        AppConfig.playerScreen.resumePlayback();
                    } else {
                        AppConfig.playerScreen.resume();
                    }
                    break;

                case -21:
                case Canvas.KEY_NUM4:
                    AppConfig.playerScreen.playPrevious();
                    break;

                default:
                    break;
            }

            if (listPanel != null) {
                switch (key) {
                    // Back: the homepage leaves for the music screen, an empty stack reloads the
                    // homepage, and otherwise the previous list is popped and its panel rebuilt.
                    case -7:
                        if (category.equals("homepage")) {
                            AppConfig.playerScreen.show();
                            return;
                        }
                        if (savedLists.size() <= 0) {
                            loadHomepage();
                            return;
                        }
                        restoreLastList();
                        buildListPanel();
                        return;

                    case -5:

                        // Relies on listPanel row i matching items[i].
                        XmlNode node = items[listPanel.selected];
                        // tp picks the action: f opens a folder, s builds the song popup, p and n
                        // load a page, and a does nothing.
                        String type = node.child("tp").text().trim().toLowerCase();

                        System.out.println("xml= " + new String(XmlCodec.encode(node)));
                        if (type.equals("f")) {
                            // The folder's id child is the list id that PageLoader loads on its
                            // own thread.
                            String nodeId = node.child("id").text().trim();
                            (new PageLoader(this, nodeId)).start();
                            return;
                        } else if (type.equals("s")) {
                            String songId = node.child("id").text().trim();
                            String title = node.child("nm").text().trim();
                            Vector nodes = node.child("tps").getChildren("nd");
                            String singer = node.child("tps").child("snm").text();
                            String mt = node.child("mt").text().trim();

                            // Duration in seconds from lo: "3:25" gives 3*60+25 = 205, and "205"
                            // gives 205. A missing or malformed value leaves 0.
                            int length = 0;
                            try {
                                String lengthText = node.child("tps").child("lo").text();

                                if (lengthText.indexOf(':') > 0) {
                                    length = (Integer.parseInt(lengthText.substring(0, lengthText.indexOf(':'))) * 60) + Integer.parseInt(lengthText.substring(lengthText.indexOf(':') + 1, lengthText.length()));
                                } else {
                                    length = Integer.parseInt(lengthText);
                                }
                            } catch (Exception ex) {
                            }

                            // Replaced for every song, so entries from an earlier song never
                            // remain.
                            popupMenu = new ListMenu();

                            String bitrate = null;
                            String url = "";
                            int hasPlay = 0;

                            // the last playable node wins
                            for (int i = 0; i < nodes.size(); i++) {
                                XmlNode childNode = (XmlNode) nodes.elementAt(i);
                                if (childNode.getAttr("at", "").equals("pl")) {
                                    hasPlay = 1;
                                    url = childNode.getAttr("url", "");
                                    // Bitrate defaults to "20" when a playable node has no br
                                    // attribute.
                                    if ((bitrate = childNode.getAttr("br", "")).equals("") || bitrate == null) {
                                        bitrate = "20";
                                    }
                                }
                            }

                            // Play, add to list and favourite entries appear only when some tps nd
                            // has at "pl" and isPremium is off.
                            if (hasPlay != 0 && !AppConfig.isPremium) {
                                MenuItem playItem = new MenuItem();
                                playItem.setLabel("立即播放");
                                playItem.setIcon(Assets.iplayImage);
                                playItem.setAction(new AddToPlaylistAction(title, url, songId, singer, length, bitrate));
                                popupMenu.addItem(playItem);

                                MenuItem addToListItem = new MenuItem();
                                addToListItem.setLabel("添加到列表");
                                addToListItem.setIcon(Assets.istarImage);
                                addToListItem.setAction(new MenuBuilder(this, nodes, title, singer, songId, length));
                                popupMenu.addItem(addToListItem);
                                MenuItem starItem = new MenuItem();
                                starItem.setLabel("收藏歌曲");
                                starItem.setIcon(Assets.iheartImage);
                                starItem.setAction(new PlaylistTask(nodes, title, singer, songId, length));
                                popupMenu.addItem(starItem);

                            }
                            boolean hasDownload = false;
                            for (int i = 0; i < nodes.size(); i++) {
                                node = (XmlNode) nodes.elementAt(i);
                                // Any nd with at "dl" enables the download entry; its label then
                                // depends on isPremium and mt "r".
                                if (node.getAttr("at", "").equals("dl")) {
                                    hasDownload = true;
                                }
                            }
                            boolean hasRol = false;

                            String rolUrl = "";
                            for (int i = 0; i < nodes.size(); i++) {
                                node = (XmlNode) nodes.elementAt(i);
                                // As in the play loop, the url of the last rol node is used.
                                if (node.getAttr("at", "").equals("rol")) {
                                    hasRol = true;
                                    rolUrl = node.getAttr("url", "");
                                }
                            }

                            if (hasDownload) {
                                MenuItem downloadItem = new MenuItem();
                                if (AppConfig.isPremium && mt.equals("r")) {
                                    downloadItem.setLabel("下载完整铃音");
                                } else {
                                    downloadItem.setLabel("下载完整歌曲");
                                }
                                downloadItem.setIcon(Assets.idownImage);
                                downloadItem.setAction(new DownloadSongAction(this, songId, singer));
                                popupMenu.addItem(downloadItem);
                            }

                            SongDownloadCallback callback;
                            // A rol node starts its download immediately and shows the player panel
                            // view, unless trialUsed is set.
                            if (hasRol && !AppConfig.trialUsed) {
                                callback = new SongDownloadCallback(this, title, singer, songId);
                                wmlBrowser.setListener(callback);
                                wmlBrowser.reset();
                                wmlBrowser.visible = true;
                                try {
                                    // ClientID is appended to the rol url, and any exception from
                                    // the load is ignored, leaving the panel visible.
                                    wmlBrowser.load(rolUrl + "&ClientID=" + 202);
                                } catch (Exception e) {
                                }
                            }
                            // For premium users, mt "m" adds a full-download entry, and a
                            // 30-second trial entry is always added. The trial entry reuses url
                            // and bitrate from the pl loop, so with no pl node they stay empty and
                            // null.
                            if (AppConfig.isPremium) {
                                MenuItem fullItem;
                                if (mt.equals("m")) {
                                    fullItem = new MenuItem();
                                    fullItem.setLabel("下载完整铃音");
                                    fullItem.setIcon(Assets.idownImage);
                                    fullItem.setAction(new DownloadFullAction(this, songId, singer));
                                    popupMenu.addItem(fullItem);
                                }

                                MenuItem trialItem = new MenuItem();
                                if (mt.equals("r")) {
                                    trialItem.setLabel("试听铃音30秒");
                                } else {
                                    trialItem.setLabel("试听歌曲30秒");
                                }
                                trialItem.setIcon(Assets.iplayImage);
                                trialItem.setAction(new QueueAddTask(title, url, songId, singer, length, bitrate, playlistParam));
                                popupMenu.addItem(trialItem);
                            }
                            // The popup is placed 25 px above the bottom of the selected row, and
                            // only when it has at least one entry.
                            if (popupMenu != null && popupMenu.items != null && popupMenu.items.length > 0) {
                                popupMenu.setScrollOffset(listPanel.getSelectedBottom() - 25);
                                popupMenu.reset();
                            }
                            return;
                        } else {
                            if (type.equals("a")) {
                                // Type a leaves the switch and the method ends with no action.
                                break;
                            }
                            if (type.equals("p")) {
                                (new PrevPageThread(this)).start();
                                return;
                            } else if (type.equals("n")) {
                                (new NextPageThread(this)).start();
                                return;
                            }

                            return;
                        }
                    // KEY_NUM3 and KEY_NUM9 are the digits shown in the page rows' labels.
                    case Canvas.KEY_NUM3:
                        (new PrevPageThread(this)).start();
                        break;

                    case Canvas.KEY_NUM9:
                        (new NextPageThread(this)).start();
                        break;
                    // Any other key ends here, after the first switch has handled it.
                    default:
                        return;
                }

            } else if (listPanel == null && key == -7) {
                // With no list loaded, the back key still leaves for the player screen.
                AppConfig.playerScreen.show();
            }
        }
    }

    /**
     * Runs the payment check without the failure toast.
     */
    public final void recheckPayment() {
        checkPayment(false);
    }

    /**
     * Asks BuyScreen to buy selectedSongId under the selected row's name. Status 1 builds a
     * download popup from the n children of orderResult's u child. Status 2 shows a failure toast
     * only when force is true. Exceptions, including a missing order result, are swallowed.
     */
    public final void checkPayment(boolean force) {
        try {
            String nodeName = items[listPanel.selected].child("nm").text().trim();
            byte paymentStatus = AppConfig.buyScreen.purchase(selectedSongId, nodeName);

            if (paymentStatus == 1) {
                popupMenu = new ListMenu();
                XmlNode orderResult = BuyScreen.orderResult;
                Vector options = orderResult.child("u").getChildren("n");

                for (int i = 0; i < options.size(); i++) {
                    XmlNode option = (XmlNode) options.elementAt(i);
                    MenuItem menuItem = new MenuItem();
                    menuItem.setLabel(option.child("desc").text());
                    String payUrl = option.child("url").text();
                    String payDesc = option.child("desc").text();
                    DownloadItemAction action = new DownloadItemAction(this, payUrl, nodeName, payDesc, i);
                    menuItem.setAction(action);
                    menuItem.setIcon(Assets.idownImage);
                    popupMenu.addItem(menuItem);
                }

                // Cleared so the same order result is not offered again.
                BuyScreen.orderResult = null;
                ListMenu currentMenu = popupMenu;
                ScrollPanel scrollPanel = listPanel;
                int yOffset = 0;

                // Sums row heights up to and including the selected row. For heights 30, 30 and 40
                // with row 2 selected and scrollY -20, the offset is 100-20-25 = 55, so the popup
                // sits 25 px above the selected row's bottom edge.
                for (int j = 0; j <= scrollPanel.selected; j++) {
                    yOffset += ((ListItemBase) scrollPanel.items.elementAt(j)).height;
                }

                currentMenu.setScrollOffset(yOffset + scrollPanel.scrollY - 25);
                popupMenu.reset();
            } else if (paymentStatus == 2 && force) {
                Toast.show("支付失败,如果您已正确完成支付,请稍后再重试", 50);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Queries the download state of selectedSongId. A null or "-2" status does nothing. "-1"
     * starts payment when a primary or secondary source exists and otherwise shows a retry toast,
     * then resets the state. "0" offers one entry per result. busy is set for the call and cleared
     * on every exit, including exceptions.
     */
    public final void downloadSelected() {
        try {
            BaseScreen.busy = true;
            String status = DownloadState.query(selectedSongId, DownloadState.mode);

            if (status != null && !status.equals("-2")) {
                if (status.equals("-1")) {
                    if (DownloadState.primary == null && DownloadState.secondary == null) {
                        Toast.show("请稍后重试", 50);
                    } else {
                        DownloadState.startPayment(selectedSongId);
                        if (PaymentDialog.visible) {
                            PaymentDialog.startQuery(0);
                        }
                    }

                    DownloadState.reset();
                } else if (status.equals("0")) {
                    XmlNode selectedNode = items[listPanel.selected];
                    // In mode "1" the title shown in the downloads gets a prefix before the row
                    // name.
                    String title = (DownloadState.mode.equals("1") ? "[铃声]" : "") + selectedNode.child("nm").text().trim();

                    popupMenu = new ListMenu();
                    int skipCount = 0;

                    for (int i = 0; i < DownloadState.results.size(); i++) {
                        XmlNode entry = (XmlNode) DownloadState.results.elementAt(i);
                        MenuItem menuItem = new MenuItem();
                        menuItem.setLabel(entry.child("desc").text());
                        String downloadUrl = entry.child("url").text();
                        String desc = entry.child("desc").text();
                        // An entry with an empty url aborts the whole menu in mode "1". In other
                        // modes it is counted in skipCount but still added.
                        if (downloadUrl == null || downloadUrl.equals("") || downloadUrl.length() <= 0) {
                            if (DownloadState.mode.equals("1")) {
                                Toast.show("此歌曲无铃音.\n您可以进入铃音专区下载更多铃音.包括:流行歌曲、幽默搞笑、经典短信等，随您下载.", 50);
                                BaseScreen.busy = false;
                                popupMenu = new ListMenu();
                                return;
                            }
                            skipCount++;
                        }

                        DownloadItemAction action = new DownloadItemAction(this, downloadUrl, title, desc, i);
                        menuItem.setAction(action);
                        menuItem.setIcon(Assets.idownImage);
                        popupMenu.addItem(menuItem);
                    }

                    // If every result had an empty url, nothing can be downloaded, so a failure
                    // toast replaces the menu.
                    if (skipCount == DownloadState.results.size()) {
                        Toast.show("下载失败,请稍后重试", 50);
                        BaseScreen.busy = false;
                        popupMenu = new ListMenu();
                        return;
                    }

                    if (popupMenu != null && popupMenu.items != null && popupMenu.items.length > 0) {
                        // A single entry is run at once instead of being offered in a menu.
                        if (popupMenu.items.length == 1) {
                            popupMenu.items[0].action.execute();
                        } else {
                            popupMenu.setScrollOffset(listPanel.getSelectedBottom() - 25);
                            popupMenu.reset();
                        }
                    }
                }
            }

            BaseScreen.busy = false;
        } catch (Exception ex) {
            ex.printStackTrace();
            BaseScreen.busy = false;
        }
    }

    /**
     * A press goes to the first visible layer: command menu, then popup menu, then the list, which
     * uses only y. It always reports the event as handled.
     */
    public final boolean pointerPressed(int x, int y) {
        if (commandMenu.visible) {
            commandMenu.onPress(x, y);
        } else if (popupMenu.visible) {
            popupMenu.onPress(x, y);
        } else if (listPanel != null) {
            listPanel.onPress(y);
        }
        return true;
    }

    /**
     * Releases reach only the menus; the list needs only press and drag.
     */
    public final boolean pointerReleased(int x, int y) {
        if (commandMenu.visible) {
            commandMenu.onRelease(x, y);
        } else if (popupMenu.visible) {
            popupMenu.onRelease(x, y);
        } else if (listPanel != null) {
        }
        return true;
    }

    /**
     * Dragging scrolls the list only while no menu is open.
     */
    public final boolean pointerDragged(int x, int y) {
        if (commandMenu.visible || popupMenu.visible) {
        } else if (listPanel != null) {
            listPanel.onDrag(y);
        }
        return true;
    }

    /**
     * Returns false when an open menu took the tap and true otherwise. With no menu open, a tap in
     * the bottom bar within 100 px of either edge acts as the left or right soft key. A tap on the
     * already selected row acts as the select key.
     */
    public final boolean consumeTap(int x, int y) {
        if (commandMenu.visible) {
            commandMenu.onRelease(x, y);
            return false;
        } else if (popupMenu.visible) {
            popupMenu.dismissIfOutside(x, y);
            return false;
        } else {
            if (y > Assets.screenHeight - Assets.barImage.getHeight()) {
                if (x < 100) {
                    handleKeyReleased(-6);
                }
                if (x > Assets.screenWidth - 100) {
                    handleKeyReleased(-7);
                }
            }
            if (y <= 30 && x >= Assets.screenWidth - 183 && x <= Assets.screenWidth) {
                // The tab strip is five 37 px slots starting 183 px from the right edge. On a 240
                // px screen, x 200 gives (200-57)/37 = 3, the online screen, and x 240 gives
                // 183/37 = 4, the search screen.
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

                    default:
                        break;
                }
            }
            if (listPanel != null && listPanel.isSelectedAt(y)) {
                handleKeyReleased(-5);
            }
        }
        return true;
    }
}
