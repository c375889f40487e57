/*
 * Manages a queue of song downloads and draws the screen that lists them. Pending and finished
 * tasks live in two arrays that are kept parallel to two arrays of list rows, and both task arrays
 * are saved as XML to a per-user record store after every change. Adding or starting a task
 * launches a worker thread that runs `run()`. `run()` authenticates the task, fetches it in 512 KB
 * ranges into a ".tmp" file, then renames the file, moves the task to the finished array and
 * registers the song with `CacheManager`. Key and pointer handlers open menus whose listeners act
 * on this object.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;

public final class DownloadManager extends BaseScreen implements Runnable {
	/**
	 * Rebuilt from scratch by `rebuildLists`, so references to an older panel go stale after any
	 * add, remove or load.
	 */
	public ScrollPanel list;

	private PopupMenu menu;

	private ListMenu popup;

	/**
	 * Parallel to `pendingTasks`: row i shows task i. `updateProgress` and the selection index
	 * math in `handleKeyReleased` depend on the two lengths matching.
	 */
	private DownloadTaskItem[] pendingRows;

	private DownloadTaskItem[] finishedRows;

	/**
	 * New tasks are inserted at index 0, so the newest pending task is always first.
	 */
	public DownloadTaskInfo[] pendingTasks;

	public DownloadTaskInfo[] finishedTasks;

	/**
	 * Prefix for new file paths, set from the selected storage path in the constructor. Because it
	 * is static, every instance shares it.
	 */
	public static String downloadDir = "";

	/**
	 * Number of bytes requested per `read` call in the transfer loop.
	 */
	private static int bufferSize = 10240;

	/**
	 * When true, the next `run` skips authentication and keeps the pass result. `run` and a
	 * rejected duplicate add both reset it to false.
	 */
	public static boolean skipAuth = false;

	/**
	 * Counts attempts within one `deleteFile` call. `deleteFile` resets it to zero.
	 */
	private int retryCount;

	/**
	 * When true, a finished `run` starts a new worker at index 0 while pending tasks remain. Any
	 * transfer exception clears it.
	 */
	public boolean autoResume;

	/**
	 * True while `run` is transferring. Setting it false from another thread stops the read loop
	 * after the current read.
	 */
	public boolean downloading;

	private Thread worker;

	/**
	 * Set for the span of a transfer, so a newly started worker waits in `run` until the previous
	 * transfer has fully unwound.
	 */
	private boolean transferActive;

	/**
	 * Index into `pendingTasks` that the next `run` reads. It is captured once when the thread
	 * starts.
	 */
	public int currentIndex;

	/**
	 * The task being transferred. The read loop also stops if another thread replaces it.
	 */
	private DownloadTaskInfo currentTask;

	boolean restartInProgress;

	public DownloadManager() {
		this.list = new ScrollPanel();
		this.menu = new PopupMenu();
		this.popup = new ListMenu();
		this.pendingRows = new DownloadTaskItem[0];
		this.finishedRows = new DownloadTaskItem[0];
		this.pendingTasks = new DownloadTaskInfo[0];
		this.finishedTasks = new DownloadTaskInfo[0];
		this.retryCount = 0;
		this.autoResume = false;
		this.downloading = false;
		this.worker = null;
		this.transferActive = false;
		this.currentIndex = 0;
		this.currentTask = null;
		this.restartInProgress = false;
		// Indexes the storage path array with the configured storage index, so the index must be
		// in range when this is constructed.
		DownloadManager.downloadDir = AppConfig.storagePaths[AppConfig.storageIndex];
	}

	/**
	 * Clears only the finished tasks; pending tasks survive. The order matters: the empty array is
	 * persisted first, then the rows are rebuilt to match.
	 */
	public final synchronized void clearFinished() {
		this.finishedTasks = new DownloadTaskInfo[0];
		this.saveTasks();
		this.rebuildLists();
	}

	/**
	 * Draws the title bar, then the list between y 29 and 56 pixels from the bottom, then any open
	 * menu on top. The soft-key labels change while a menu or popup is open.
	 */
	public final void render() {
		resetClip();
		drawBackground();
		drawTitleBar(0, Assets.screenWidth, 25);
		int x = 0;
		// Tiles the 80-pixel-wide bar image across the top. With a width of 240 this draws 3
		// tiles; any remainder narrower than 80 pixels is left untiled.
		while (x < Assets.screenWidth / 80) {
			graphics.drawImage(Assets.barImage, x * 80, 0, Graphics.TOP | Graphics.LEFT);
			++x;
		}
		graphics.setColor(16777215);
		GfxUtil.drawText("\u4e0b\u8f7d\u7ba1\u7406",
				Assets.screenWidth / 2, 7, Graphics.TOP | Graphics.HCENTER, graphics);
		resetClip();
		if (this.list != null) {
			this.list.paint(29, Assets.screenWidth,
					Assets.screenHeight - 56, graphics);
		}
		if (!this.popup.visible && !this.menu.visible) {
			drawSoftKeys("\u83dc\u5355", "\u8fd4\u56de");
		} else {
			drawSoftKeys("\u83dc\u5355", "\u53d6\u6d88");
		}
		// Refreshes the row progress only every 20th frame instead of on every paint.
		if (EventDispatcher.frameCount % 20 == 0) {
			this.updateProgress();
		}
		this.menu.paint(graphics);
		this.popup.paintMenu(graphics);
	}

	/**
	 * Reads both task lists from the record store and replaces the arrays; if a record is missing
	 * or empty, its array stays empty. A non-numeric "down", "full" or "index" attribute throws
	 * `NumberFormatException` out of this method.
	 */
	public final void loadTasks() {
		this.pendingTasks = new DownloadTaskInfo[0];
		this.finishedTasks = new DownloadTaskInfo[0];
		// Uses the same store choice as `saveTasks`: the guest id when there is no session (null
		// or blank), otherwise the user id. Logging in or out therefore switches which lists load.
		String store;
		if (AppConfig.sessionId == null
				|| AppConfig.sessionId.trim().equals("")) {
			store = AppConfig.guestId;
		} else {
			store = AppConfig.userId;
		}
		// Opens the store separately for each record and closes it right after the read.
		RecordStorage storage = new RecordStorage(store);
		byte[] data = storage.read("downloading");
		storage.close();
		XmlNode root;
		if (data != null && data.length > 0) {
			root = XmlCodec.decode(data);
			this.pendingTasks = new DownloadTaskInfo[root.size()];
			int i = 0;
			while (i < this.pendingTasks.length) {
				final XmlNode node = root.childAt(i);
				this.pendingTasks[i] = new DownloadTaskInfo();
				this.pendingTasks[i].name = node.getAttr("name", "");
				this.pendingTasks[i].typeName = node.getAttr("typename", "");
				this.pendingTasks[i].type = node.getAttr("type", "");
				this.pendingTasks[i].url = node.getAttr("url", "");
				this.pendingTasks[i].path = node.getAttr("path", "");
				this.pendingTasks[i].artist = node.getAttr("artist", "");
				this.pendingTasks[i].id = node.getAttr("id", "-1");
				this.pendingTasks[i].state = node.getAttr("state", "");
				// Missing size attributes default to "0", and a missing index to "-1".
				this.pendingTasks[i].downloaded = Long.parseLong(node.getAttr(
						"down", "0"));
				this.pendingTasks[i].total = Long.parseLong(node.getAttr(
						"full", "0"));
				this.pendingTasks[i].index = Integer.parseInt(node.getAttr(
						"index", "-1"));
				this.pendingTasks[i].roadIds = node.getAttr("ps", "");
				++i;
			}
		}
		// The finished list is stored under its own key with the same attribute layout as the
		// pending list.
		storage = new RecordStorage(store);
		data = storage.read("downloaded");
		storage.close();
		if (data != null && data.length > 0) {
			root = XmlCodec.decode(data);
			this.finishedTasks = new DownloadTaskInfo[root.size()];
			int i = 0;
			while (i < this.finishedTasks.length) {
				final XmlNode node = root.childAt(i);
				this.finishedTasks[i] = new DownloadTaskInfo();
				this.finishedTasks[i].name = node.getAttr("name", "");
				this.finishedTasks[i].typeName = node.getAttr("typename", "");
				this.finishedTasks[i].type = node.getAttr("type", "");
				this.finishedTasks[i].url = node.getAttr("url", "");
				this.finishedTasks[i].path = node.getAttr("path", "");
				this.finishedTasks[i].artist = node.getAttr("artist", "");
				this.finishedTasks[i].id = node.getAttr("id", "-1");
				this.finishedTasks[i].state = node.getAttr("state", "");
				this.finishedTasks[i].downloaded = Long.parseLong(node.getAttr(
						"down", "0"));
				this.finishedTasks[i].total = Long.parseLong(node.getAttr(
						"full", "0"));
				this.finishedTasks[i].index = Integer.parseInt(node
						.getAttr("index", "-1"));
				this.finishedTasks[i].roadIds = node.getAttr("ps", "");
				++i;
			}
		}
		this.rebuildLists();
	}

	/**
	 * Writes both arrays in full on every call. The attribute names must stay identical to those
	 * read in `loadTasks`, or saved values will load as defaults.
	 */
	public final void saveTasks() {
		XmlNode root = new XmlNode();
		root.setName("dl");
		int i = 0;
		while (i < this.pendingTasks.length) {
			final XmlNode node = new XmlNode();
			node.setName("task");
			node.setAttr("url", this.pendingTasks[i].url);
			node.setAttr("type", this.pendingTasks[i].type);
			node.setAttr("path", this.pendingTasks[i].path);
			node.setAttr("name", this.pendingTasks[i].name);
			node.setAttr("typename", this.pendingTasks[i].typeName);
			node.setAttr("artist", this.pendingTasks[i].artist);
			node.setAttr("id", this.pendingTasks[i].id);
			node.setAttr("down", "" + this.pendingTasks[i].downloaded);
			node.setAttr("full", "" + this.pendingTasks[i].total);
			node.setAttr("index", "" + this.pendingTasks[i].index);
			node.setAttr("state", this.pendingTasks[i].state);
			node.setAttr("ps", this.pendingTasks[i].roadIds);
			root.addChild(node);
			++i;
		}
		String store;
		if (AppConfig.sessionId == null
				|| AppConfig.sessionId.trim().equals("")) {
			store = AppConfig.guestId;
		} else {
			store = AppConfig.userId;
		}
		RecordStorage storage = new RecordStorage(store);
		// The "downloading" record is replaced even when the array is empty, which stores an empty
		// "dl" root.
		storage.write("downloading", XmlCodec.encode(root));
		storage.close();
		root = new XmlNode();
		root.setName("dl");
		int j = 0;
		while (j < this.finishedTasks.length) {
			final XmlNode node = new XmlNode();
			node.setName("task");
			node.setAttr("url", this.finishedTasks[j].url);
			node.setAttr("path", this.finishedTasks[j].path);
			node.setAttr("type", this.finishedTasks[j].type);
			node.setAttr("name", this.finishedTasks[j].name);
			node.setAttr("typename", this.finishedTasks[j].typeName);
			node.setAttr("artist", this.finishedTasks[j].artist);
			node.setAttr("id", this.finishedTasks[j].id);
			node.setAttr("down", "" + this.finishedTasks[j].downloaded);
			node.setAttr("full", "" + this.finishedTasks[j].total);
			node.setAttr("index", "" + this.finishedTasks[j].index);
			node.setAttr("state", this.finishedTasks[j].state);
			node.setAttr("ps", this.finishedTasks[j].roadIds);
			root.addChild(node);
			++j;
		}
		storage = new RecordStorage(store);
		storage.write("downloaded", XmlCodec.encode(root));
		storage.close();
	}

	/**
	 * Convenience form that always runs the strict check against songs already in the local
	 * library.
	 */
	public final void addTask(final String url, final String title, final String levelName, final String artist,
			final String songId, final String roadIds, final String quality, final String source,
			final int optionIndex) {
		this.addTaskChecked(url, title, levelName, artist, songId, roadIds, quality, source, optionIndex, true);
	}

	/**
	 * Rejects duplicates, appends the task to the front of the pending list, saves it and starts
	 * the worker if none is running. A task matches when it has the same song id and either the
	 * same non-empty url, or an empty url and the same `optionIndex`.
	 */
	public final void addTaskChecked(String url, final String title, final String levelName, final String artist,
			final String songId, final String roadIds, final String quality, final String source,
			final int optionIndex, final boolean strict) {
		// When a pending task with the same id has an empty url, it is removed and the new task
		// replaces it. The loop then breaks, because `removeTask` has replaced the array being
		// indexed.
		for (int pending = 0; pending < this.pendingTasks.length; ++pending) {
			if (songId.equals(this.pendingTasks[pending].id)) {
				if (url.equals(this.pendingTasks[pending].url) && url.trim().length() > 0) {
					DownloadManager.skipAuth = false;
					Toast.show("\u4e0b\u8f7d\u4efb\u52a1\u5df2\u5b58\u5728", 50);
					return;
				}
				if (url.trim().length() == 0 && optionIndex == this.pendingTasks[pending].index) {
					DownloadManager.skipAuth = false;
					Toast.show("\u4e0b\u8f7d\u4efb\u52a1\u5df2\u5b58\u5728", 50);
					return;
				}
				if (this.pendingTasks[pending].url.trim().length() == 0) {
					this.removeTask(pending);
					break;
				}
			}
		}
		// Unlike the pending check, a finished task with the same id and url counts as a duplicate
		// even when the url is empty.
		for (int finished = 0; finished < this.finishedTasks.length; ++finished) {
			if (songId.equals(this.finishedTasks[finished].id)) {
				if (url.trim().length() == 0 && optionIndex == this.finishedTasks[finished].index) {
					DownloadManager.skipAuth = false;
					Toast.show("\u4e0b\u8f7d\u4efb\u52a1\u5df2\u5b58\u5728", 50);
					return;
				}
				if (url.equals(this.finishedTasks[finished].url)) {
					DownloadManager.skipAuth = false;
					Toast.show("\u4e0b\u8f7d\u4efb\u52a1\u5df2\u5b58\u5728", 50);
					return;
				}
			}
		}
		// Treats the song as present when a cached, unmarked track's file path contains
		// "title-artist", plus "-levelName" when a level is given. For example, title "A", artist
		// "B" and level "HQ" look for "A-B-HQ". Both source branches apply the same test.
		if (strict) {
			final TrackInfo existing = CacheManager.findSongById(songId);
			if (source.equals("T")) {
				if (existing != null && !existing.online && existing.filePath.indexOf(title + "-" + artist
						+ ((levelName.length() > 0) ? ("-" + levelName) : "")) >= 0) {
					Toast.show("\u6b4c\u66f2\u5df2\u5b58\u5728", 50);
					return;
				}
			} else if (existing != null && !existing.online && existing.filePath.indexOf(title + "-" + artist
					+ ((levelName.length() > 0) ? ("-" + levelName) : "")) >= 0) {
				Toast.show("\u6b4c\u66f2\u5df2\u5b58\u5728", 50);
				return;
			}
		}
		Toast.show("\u6dfb\u52a0\u4e0b\u8f7d\u4efb\u52a1:" + title, 50);
		// Progress starts at 0 of 1, so the row shows no progress until the first response sets
		// the real total. The quality argument is stored in `state`.
		final DownloadTaskInfo newTask;
		(newTask = new DownloadTaskInfo()).url = url;
		newTask.name = title;
		newTask.typeName = levelName;
		newTask.artist = artist;
		newTask.id = songId;
		newTask.state = quality;
		newTask.type = source;
		newTask.downloaded = 0L;
		newTask.index = optionIndex;
		newTask.total = 1L;
		newTask.roadIds = roadIds;
		// Shifts the existing tasks up by one and puts the new task in slot 0.
		synchronized (this) {
			final DownloadTaskInfo[] old = this.pendingTasks;
			this.pendingTasks = new DownloadTaskInfo[old.length + 1];
			System.arraycopy(old, 0, this.pendingTasks, 1, old.length);
			this.pendingTasks[0] = newTask;
			this.rebuildLists();
		}
		this.saveTasks();
		// Always starts at index 0, which is the task just added.
		if (this.pendingTasks.length > 0 && !this.downloading) {
			this.currentIndex = 0;
			(this.worker = new Thread(this)).start();
		}
		this.updateProgress();
		MusicBrowser.rebuildPlaylists();
		MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
	}

	/**
	 * Appends to the end of the finished list, unlike pending tasks, which are prepended. It then
	 * rebuilds the rows and persists both lists.
	 */
	private synchronized void addFinished(final DownloadTaskInfo task) {
		final DownloadTaskInfo[] old = this.finishedTasks;
		this.finishedTasks = new DownloadTaskInfo[old.length + 1];
		System.arraycopy(old, 0, this.finishedTasks, 0, old.length);
		this.finishedTasks[this.finishedTasks.length - 1] = task;
		this.rebuildLists();
		this.saveTasks();
	}

	/**
	 * Requires 0 <= index < length; an out-of-range index throws from `arraycopy`. Example: with 4
	 * tasks and index 1, old[0] is copied to new[0] and old[2..3] to new[1..2]. This also
	 * refreshes the music browser's playlists, since those reflect pending downloads.
	 */
	public final void removeTask(final int index) {
		if (this.pendingTasks.length <= 0) {
			return;
		}
		// The task arrays and their rows change under the lock that `updateProgress` takes, so
		// the paint thread and the worker never pair rows with a task array of another length.
		synchronized (this) {
			final DownloadTaskInfo[] old = this.pendingTasks;
			this.pendingTasks = new DownloadTaskInfo[old.length - 1];
			if (this.pendingTasks.length != 0) {
				System.arraycopy(old, 0, this.pendingTasks, 0, index);
				// Skipped when the last element is removed, because nothing follows it.
				if (index < this.pendingTasks.length) {
					System.arraycopy(old, index + 1, this.pendingTasks,
							index, this.pendingTasks.length - index);
				}
			}
			this.rebuildLists();
		}
		this.saveTasks();
		MusicBrowser.rebuildPlaylists();
		MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
	}

	/**
	 * Same shrink-by-copy as `removeTask`, on the finished array, without refreshing playlists.
	 */
	public final synchronized void removeFinished(final int index) {
		if (this.finishedTasks.length <= 0) {
			return;
		}
		final DownloadTaskInfo[] old = this.finishedTasks;
		this.finishedTasks = new DownloadTaskInfo[old.length - 1];
		if (this.finishedTasks.length != 0) {
			System.arraycopy(old, 0, this.finishedTasks, 0, index);
			if (index < this.finishedTasks.length) {
				System.arraycopy(old, index + 1, this.finishedTasks,
						index, this.finishedTasks.length - index);
			}
		}
		this.rebuildLists();
		this.saveTasks();
	}

	/**
	 * The list layout is: row 0 is the pending header, rows 1..P are the pending tasks, row P+1 is
	 * the finished header, and the finished tasks follow. `handleKeyReleased` converts the selected row
	 * back to an array index using this layout.
	 */
	private synchronized void rebuildLists() {
		this.list = new ScrollPanel();
		final ListItem pendingHeader;
		(pendingHeader = new ListItem()).label = "\u672a\u5b8c\u6210\u7684\u4e0b\u8f7d:"
				+ this.pendingTasks.length;
		this.list.items.addElement(pendingHeader);
		// The row arrays are recreated with exactly the task array lengths, keeping the
		// parallel-index invariant.
		this.pendingRows = new DownloadTaskItem[this.pendingTasks.length];
		int pendingIndex = 0;
		while (pendingIndex < this.pendingTasks.length) {
			final DownloadTaskItem item;
			(item = new DownloadTaskItem()).label = this.pendingTasks[pendingIndex].name;
			item.icon = Assets.idownpImage;
			this.list.items.addElement(item);
			this.pendingRows[pendingIndex] = item;
			++pendingIndex;
		}
		final ListItem finishedHeader;
		(finishedHeader = new ListItem()).label = "\u5df2\u5b8c\u6210\u7684\u4e0b\u8f7d:"
				+ this.finishedTasks.length;
		this.list.items.addElement(finishedHeader);
		this.finishedRows = new DownloadTaskItem[this.finishedTasks.length];
		int finishedIndex = 0;
		while (finishedIndex < this.finishedTasks.length) {
			final DownloadTaskItem item;
			(item = new DownloadTaskItem()).label = this.finishedTasks[finishedIndex].name;
			this.list.items.addElement(item);
			item.icon = Assets.idownImage;
			this.finishedRows[finishedIndex] = item;
			++finishedIndex;
		}
		this.updateProgress();
	}

	/**
	 * Copies each task's byte counts into its row, so rows show progress only as of the last call.
	 */
	private synchronized void updateProgress() {
		int pendingIndex = 0;
		while (pendingIndex < this.pendingRows.length) {
			this.pendingRows[pendingIndex].progress = (int) this.pendingTasks[pendingIndex].downloaded;
			this.pendingRows[pendingIndex].total = (int) this.pendingTasks[pendingIndex].total;
			this.pendingRows[pendingIndex].icon = Assets.idownpImage;
			// Only the task being transferred gets the active icon; every other pending row is
			// reset to the paused icon.
			if (this.downloading
					&& this.pendingTasks[pendingIndex]
							.equals(this.currentTask)) {
				this.pendingRows[pendingIndex].icon = Assets.idownImage;
			}
			++pendingIndex;
		}
		for (int finishedIndex = 0; finishedIndex < this.finishedRows.length; ++finishedIndex) {
			this.finishedRows[finishedIndex].progress = (int) this.finishedTasks[finishedIndex].downloaded;
			this.finishedRows[finishedIndex].total = (int) this.finishedTasks[finishedIndex].total;
		}
	}

	// Deletes the file, retrying once after a second if the first attempt fails
	private void tryDeleteFile(final String path) {
		// `deleteFile` sets this to 0, each call adds one, and a call that brings it to 3 returns
		// without trying. This bounds the recursion in the catch below.
		++this.retryCount;
		if (this.retryCount > 2) {
			return;
		}
		try {
			final FileConnection file;
			if ((file = (FileConnection) Connector.open(path)).exists()) {
				file.delete();
			}
			file.close();
		} catch (Exception e) {
			try {
				Thread.sleep(1000L);
				this.tryDeleteFile(path);
			} catch (InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}

	/**
	 * Entry point for deletion: resets the attempt counter before the first try.
	 */
	public final void deleteFile(final String path) {
		this.retryCount = 0;
		this.tryDeleteFile(path);
	}

	// Keeps a file name within its folder by replacing path separators
	private static String fileNamePart(final String name) {
		return name.replace('/', '_').replace('\\', '_');
	}

	/**
	 * Worker body for one task. It waits for any previous transfer, authenticates unless
	 * `skipAuth` is set, then resumes the ".tmp" file from its current size. A complete file
	 * replaces the target path and the task moves to the finished list. Every exit saves the
	 * tasks. If `autoResume` is set, the worker chains a new thread for the next pending task.
	 */
	public final void run() {
		try {
			Thread.sleep(50L);
			// Read once, so a later change to `currentIndex` does not affect this run.
			final int taskIndex = this.currentIndex;
			// A second start while a transfer is running only shows a toast and returns.
			if (this.downloading) {
				Toast.show("\u6709\u4efb\u52a1\u6b63\u5728\u4e0b\u8f7d\u4e2d", 50);
				return;
			}
			// Polls every 100 ms until the previous worker clears `transferActive`.
			try {
				while (this.transferActive) {
					Thread.sleep(100L);
				}
			} catch (Exception ex) {
			}
			final DownloadTaskInfo task = this.pendingTasks[taskIndex];
			this.currentTask = task;
			// 0 means authentication failed and 1 means proceed; any other value from the
			// authenticator leads to neither branch, so nothing is downloaded.
			byte authResult = 1;
			if (!DownloadManager.skipAuth) {
				if (AppConfig.authEnabled) {
					final String authReply;
					// Sends "1" when the task name starts with the bracketed prefix and "0"
					// otherwise. A null reply or anything other than "0" counts as a failure.
					if ((authReply = DownloadState.query(task.id,
							task.name.trim().startsWith("[\u94c3\u58f0]") ? "1"
									: "0")) == null) {
						authResult = 0;
					} else if (authReply.equals("0")) {
						authResult = 1;
						try {
							int songIndex = 0;
							// Each entry in the returned song list may replace the task's url, so
							// the last matching entry wins. Any exception here is printed and the
							// run continues with the url as it stands.
							while (songIndex < DownloadState.results.size()) {
								final String songUrl = ((XmlNode) DownloadState.results
										.elementAt(songIndex)).child("url")
										.text().trim();
								// Names with the bracketed prefix take every url. Other tasks take
								// a url only when its first three characters match the current
								// url.
								if (task.name.trim().startsWith(
										"[\u94c3\u58f0]")) {
									task.url = songUrl;
								} else if (task.url.trim().substring(0, 3)
										.equals(songUrl.substring(0, 3))) {
									task.url = songUrl;
								}
								++songIndex;
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						authResult = 0;
					}
				} else {
					authResult = AppConfig.buyScreen
							.purchase(task.id, task.name);
				}
			}
			// Cleared in every case, so a skipped authentication applies to this single run only.
			DownloadManager.skipAuth = false;
			if (authResult == 0) {
				Toast.show("\u8ba4\u8bc1\u5931\u8d25,\u8bf7\u91cd\u8bd5", 50);
			} else if (authResult == 1) {
				// Takes the extension from the last '.' before any '?' query. For example,
				// "x/song.dm3?k=1" gives ".dm3", which is then stored as ".mp3". A url without a
				// '.' makes `substring` throw, and the outer catch ends the run.
				String extension = "";
				if (task.url != null && task.url.length() > 0) {
					if (task.url.indexOf(63) > 0) {
						extension = task.url.substring(
								task.url.lastIndexOf(46,
										task.url.indexOf(63)),
								task.url.indexOf(63));
					} else {
						extension = task.url.substring(
								task.url.lastIndexOf(46),
								task.url.length());
					}
					if (extension.equals(".dm3")) {
						extension = ".mp3";
					}
				}
				// The target path is fixed the first time the task runs and saved immediately, so
				// later resumes reuse the same file.
				if (task.path.length() <= 0) {
					task.path = DownloadManager.downloadDir
							+ DownloadManager.fileNamePart(task.name + "-"
									+ task.artist + extension);
					this.saveTasks();
				}
				// Both flags are set before the transfer starts; they are cleared after the
				// finally block.
				// Checked and set under one lock, so of two workers started close together only
				// the first to get here transfers.
				synchronized (this) {
					if (this.downloading) {
						Toast.show("\u6709\u4efb\u52a1\u6b63\u5728\u4e0b\u8f7d\u4e2d", 50);
						return;
					}
					this.downloading = true;
					this.transferActive = true;
				}
				FileConnection tmpFile = null;
				InputStream httpIn = null;
				OutputStream fileOut = null;
				final HttpClient http = new HttpClient();
				try {
					this.currentTask = task;
					// Data is written to path + ".tmp" and renamed only when complete. Opening the
					// output stream at the current file size resumes a partial download.
					if (!(tmpFile = (FileConnection) Connector
							.open(task.path + ".tmp")).exists()) {
						tmpFile.create();
					}
					long pos = tmpFile.fileSize();
					fileOut = tmpFile.openOutputStream(pos);
					// Fetch in ranges of 512 KB, resuming from what the .tmp file already holds
					boolean lastBlock = false;
					while (!lastBlock) {
						if (task.url.indexOf("http://") < 0) {
							httpIn = http.openStream(ServiceClient.dmupUrl + task.url, null, false, pos, pos + 524288L);
						} else {
							httpIn = http.openStream(task.url, null, false, pos, pos + 524288L);
						}
						System.out.println("ServiceClient.dmupUrl=" + ServiceClient.dmupUrl);
						System.out.println("task.Url=" + task.url);
						if (httpIn == null || fileOut == null) {
							throw new Exception("\u8fde\u63a5\u5931\u8d25");
						}
						// Takes the full file size from the response, which replaces the
						// placeholder total of 1.
						task.total = http.totalLength;
						// The temporary file already holds everything, so no bytes are read and
						// the completion check below decides what happens.
						if (pos >= http.totalLength) {
							task.downloaded = pos;
							break;
						}
						// Requires room for this block plus 200 KB (204800 bytes). The toast text
						// depends on whether storage index 0 is selected.
						if (tmpFile.availableSize() < http.contentLength + 204800L) {
							if (AppConfig.storageIndex == 0) {
								Toast.show("\u624b\u673a\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3,\u65e0\u6cd5\u8fdb\u884c\u4e0b\u8f7d,\u8bf7\u60a8\u6e05\u9664\u90e8\u5206\u6570\u636e", 50);
							} else {
								Toast.show("\u5b58\u50a8\u5361\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3,\u65e0\u6cd5\u8fdb\u884c\u4e0b\u8f7d,\u8bf7\u60a8\u6e05\u9664\u90e8\u5206\u6570\u636e", 50);
							}
							this.downloading = false;
							this.autoResume = false;
							break;
						}
						// A short block means the server has reached the end of the file.
						if (http.contentLength < 524288L) {
							lastBlock = true;
						}
						// Persists the new total before reading, so a restart sees the right size.
						this.saveTasks();
						int bytesRead = 0;
						final byte[] buf = new byte[DownloadManager.bufferSize];
						// Stops at end of stream (-1), when `downloading` is cleared, or when
						// `currentTask` is replaced by another thread. A read of 0 only loops
						// again after the 20 ms pause.
						while (bytesRead >= 0 && this.downloading && this.currentTask == task) {
							Thread.sleep(20L);
							if ((bytesRead = httpIn.read(buf)) <= 0) {
								continue;
							}
							pos += bytesRead;
							task.downloaded = pos;
							fileOut.write(buf, 0, bytesRead);
							fileOut.flush();
						}
						this.updateProgress();
						httpIn.close();
						httpIn = null;
						http.closeConnections();
						// A pause or a space failure ends the block loop without treating the file
						// as complete.
						if (!this.downloading) {
							break;
						}
					}
					// Finishes only when the byte count exactly equals the total. A stopped or
					// partial transfer leaves the ".tmp" file in place for the next resume.
					if (this.downloading && this.currentTask == task
							&& this.currentTask.downloaded == this.currentTask.total) {
						fileOut.close();
						fileOut = null;
						ErrorReporter.report("<SONG_DOWNLOAD>version:DM3.6.0.00_J2ME_000X000|channel:" + AppConfig.channel
								+ "|licenceid:" + AppConfig.licenceId + "|device_type:"
								+ AppConfig.deviceType.replace('|', '_') + "|uid:" + AppConfig.userId + "|sid:"
								+ this.currentTask.id + "|road_ids:" + this.currentTask.roadIds + "|song_level:"
								+ this.currentTask.typeName);
						// Any existing file at the target path must be removed first so the rename
						// can take its name.
						FileConnection delConn = null;
						try {
							if ((delConn = (FileConnection) Connector
									.open(task.path)).exists()) {
								delConn.delete();
							}
							delConn.close();
						} catch (Exception ex) {
							AlertDialog
									.show("\u6587\u4ef6\u6b63\u5728\u4f7f\u7528,\u65e0\u6cd5\u5220\u9664,\u662f\u5426\u7acb\u523b\u505c\u6b62\u64ad\u653e,\u5e76\u5220\u9664\u6587\u4ef6?",
											"\u786e\u8ba4",
											"\u53d6\u6d88");
							// If the user declines, the thrown exception goes through the generic
							// catch: the flags are reset and an error toast is shown.
							if (!AlertDialog.isConfirmed()) {
								tmpFile.close();
								tmpFile = null;
								throw new Exception("cancel");
							}
							// Releases files held by the app and then retries the deletion once.
							AppConfig.playerScreen.stop();
							try {
								if ((delConn = (FileConnection) Connector
										.open(task.path)).exists()) {
									delConn.delete();
								}
								delConn.close();
							} catch (Exception retryError) {
								Toast.show("\u6587\u4ef6\u65e0\u6cd5\u5220\u9664", 50);
								delConn.close();
								tmpFile.close();
								tmpFile = null;
								throw new Exception("error");
							}
						}
						// `FileConnection.rename` takes a bare name, so only the part after the
						// last '/' is passed.
						tmpFile.rename(task.path.substring(
								task.path.lastIndexOf('/') + 1,
								task.path.length()));
						// Locates the task by equality instead of `currentIndex`, because the
						// pending array may have been reordered since the run began.
						int doneIndex = 0;
						while (doneIndex < this.pendingTasks.length) {
							if (this.pendingTasks[doneIndex].equals(this.currentTask)) {
								this.removeTask(doneIndex);
								break;
							}
							++doneIndex;
						}
						this.addFinished(task);
						// Registers the finished file as an unmarked track keyed by the song id.
						// The track is then merged into the all-music list and the download list,
						// and those lists are saved.
						final TrackInfo track = new TrackInfo();
						track.title = task.name;
						track.artist = task.artist;
						track.songId = task.id;
						track.filePath = task.path;
						track.online = false;
						final TrackInfo added = CacheManager.addSong(track);
						CacheManager.reindexSongs();
						CacheManager.allMusic.addTrack(added, true, false);
						CacheManager.addToDownload(added);
						CacheManager.saveLists();
						if (MusicBrowser.currentPanel == MusicBrowser.playlists) {
							MusicBrowser.rebuildPlaylists();
						} else {
							MusicBrowser.rebuildPlaylists();
							if (MusicBrowser.currentPlaylist == CacheManager.download) {
								MusicBrowser.showPlaylist(
										MusicBrowser.currentPlaylist);
							}
						}
						Toast.show("\u4e0b\u8f7d\u5b8c\u6210\u3002\u5df2\u6dfb\u52a0\u81f3:\u5217\u8868/\u6211\u7684\u4e0b\u8f7d/"
								+ added.title, 50);
					}
				}
				catch (SecurityException se) {
					// A security exception (for example, no permission on the storage path) gets
					// its own toast. Otherwise it is handled like the generic failure: stop,
					// disable auto-resume and clear `skipAuth`.
					this.downloading = false;
					this.autoResume = false;
					DownloadManager.skipAuth = false;
					Toast.show(
							"\u4e0b\u8f7d\u51fa\u9519,\u8bf7\u91cd\u8bd5\n\u5f53\u524d\u4e0b\u8f7d\u8def\u5f84\u65e0\u6743\u9650,\u5efa\u8bae\u63d2\u5165SD\u5361\u518d\u5c1d\u8bd5\u4e0b\u8f7d,\u6b4c\u66f2\u4f1a\u4e0b\u8f7d\u5230SD\u5361\u4e2d.",
							50);
					new StringBuffer().append("download:")
							.append(se.toString()).append(" ")
							.append(this.currentTask.url).toString();
				} catch (Exception ex3) {
					this.downloading = false;
					this.autoResume = false;
					DownloadManager.skipAuth = false;
					Toast.show("\u4e0b\u8f7d\u51fa\u9519,\u8bf7\u91cd\u8bd5", 50);
					new StringBuffer().append("download:")
							.append(ex3.toString()).append(" ")
							.append(this.currentTask.url).toString();
				} finally {
					// Releases the HTTP stream, the file stream and the connection on every path.
					// Close errors are ignored so the save below still runs.
					try {
						if (httpIn != null) {
							httpIn.close();
						}
						if (fileOut != null) {
							fileOut.close();
						}
						http.closeConnections();
						if (tmpFile != null) {
							tmpFile.close();
						}
					} catch (Exception ex4) {
					}
					// Persists the byte count reached, so a later run resumes from the same place.
					this.saveTasks();
				}
				this.downloading = false;
				this.transferActive = false;
				// Only `autoResume` chains runs; it always restarts with the first pending task.
				if (this.autoResume && this.pendingTasks.length > 0
						&& !this.downloading) {
					this.currentIndex = 0;
					(this.worker = new Thread(this)).start();
				}
			}
		} catch (Exception ex2) {
			new StringBuffer().append("downloading:").append(ex2)
					.append(this.currentTask.url).toString();
		}
	}

	/**
	 * Starts with the first pending task; does nothing when the list is empty or a transfer is
	 * running.
	 */
	public final void startDownload() {
		if (this.pendingTasks.length <= 0) {
			return;
		}
		if (this.downloading) {
			return;
		}
		this.currentIndex = 0;
		(this.worker = new Thread(this)).start();
	}

	/**
	 * The task of the running or last transfer, for the task threads.
	 */
	static DownloadTaskInfo getCurrentTask(final DownloadManager manager) {
		return manager.currentTask;
	}

	/**
	 * True until the last transfer has fully unwound and closed its files.
	 */
	static boolean isTransferActive(final DownloadManager manager) {
		return manager.transferActive;
	}

	/**
	 * Has no `downloading` check of its own; a start during a transfer is turned away by `run`.
	 */
	public final void startDownloadAt(final int index) {
		if (index >= this.pendingTasks.length) {
			return;
		}
		this.currentIndex = index;
		(this.worker = new Thread(this)).start();
	}

	/**
	 * -1 and -2 move the list selection up and down. Nothing moves while a menu or popup is open.
	 */
	public final void handleKey(int keyCode) {
		if (this.menu.visible || this.popup.visible) {
			return;
		}
		switch (keyCode) {
		case -1: {
			this.list.selectPrev();
			break;
		}
		case -2: {
			this.list.selectNext();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * An open menu or popup takes all keys. Otherwise -7 goes back, -6 opens the main menu and -5
	 * acts on the selected row.
	 */
	public final void handleKeyReleased(final int keyCode) {
		if (this.menu.visible) {
			this.menu.handleKey(keyCode);
			return;
		}
		if (this.popup.visible) {
			this.popup.handleKey(keyCode);
			return;
		}
		switch (keyCode) {
		case -7: {
			parent.show();
			return;
		}
		case -6: {
			// The menu is rebuilt on each press. The first item is added only when finished tasks
			// exist, so item positions vary.
			this.menu = new PopupMenu();
			if (this.finishedTasks.length > 0) {
				final MenuItem clear;
				(clear = new MenuItem()).setLabel(Strings.texts[80]);
				clear.setIcon("deletealltask.png");
				clear.setAction(new DeleteAllListener(this));
				this.menu.addItem(clear);
			}
			final MenuItem stopItem;
			(stopItem = new MenuItem()).setLabel(Strings.texts[81]);
			stopItem.setIcon("stopdownload.png");
			stopItem.setAction(new StopListener(this));
			this.menu.addItem(stopItem);
			final MenuItem startItem;
			(startItem = new MenuItem()).setLabel(Strings.texts[84]);
			startItem.setIcon("startdownload.png");
			startItem.setAction(new StartListener(this));
			this.menu.addItem(startItem);
			this.menu.visible = true;
			return;
		}
		// Uses the row layout from `rebuildLists`, checking the header rows and the task ranges in
		// order.
		case -5: {
			// Selecting the pending header shows or hides every pending row.
			if (this.list.selected == 0) {
				int index = 0;
				while (index < this.pendingRows.length) {
					final int row = index++;
					this.pendingRows[row].visible = !this.pendingRows[row].visible;
				}
			}
			// Pending task rows run from 1 to P, so the task index is `selected - 1`.
			if (this.list.selected > 0
					&& this.list.selected < 1 + this.pendingRows.length) {
				this.popup = new ListMenu();
				final MenuItem transferItem;
				// During a transfer, the selected task gets a pause item if it is the current one
				// and a start item otherwise. With no transfer running, a start item built with a
				// different listener is shown.
				if (this.downloading) {
					if (this.currentTask
							.equals(this.pendingTasks[this.list.selected
									- 1])) {
						(transferItem = new MenuItem()).setLabel("\u6682\u505c\u4e0b\u8f7d");
						transferItem.setAction(new StopListener(this));
						this.popup.addItem(transferItem);
					} else {
						(transferItem = new MenuItem()).setLabel("\u5f00\u59cb\u4e0b\u8f7d");
						transferItem.setAction(new StartTaskListener(this));
						this.popup.addItem(transferItem);
					}
				} else {
					(transferItem = new MenuItem())
							.setLabel("\u5f00\u59cb\u4e0b\u8f7d");
					transferItem.setAction(new StartTaskListener(this));
					this.popup.addItem(transferItem);
				}
				final MenuItem deleteItem;
				(deleteItem = new MenuItem()).setLabel("\u5220\u9664\u4efb\u52a1");
				deleteItem.setAction(new DeletePendingListener(this));
				this.popup.addItem(deleteItem);
				final MenuItem redownloadItem;
				(redownloadItem = new MenuItem()).setLabel("\u91cd\u65b0\u4e0b\u8f7d");
				redownloadItem.setAction(new RedownloadListener(this));
				this.popup.addItem(redownloadItem);
				this.popup.setScrollOffset(90);
				this.popup.reset();
			}
			// Selecting the finished header shows or hides every finished row.
			if (this.list.selected == 1 + this.pendingRows.length) {
				int index = 0;
				while (index < this.finishedRows.length) {
					final int row = index++;
					this.finishedRows[row].visible = !this.finishedRows[row].visible;
				}
			}
			if (this.list.selected > 1 + this.pendingRows.length) {
				// Subtracts the P pending rows and the two headers. For example, with P = 3 and
				// row 6 selected, the task index is 1.
				final int taskIndex = this.list.selected - 2
						- this.pendingRows.length;
				this.popup = new ListMenu();
				final MenuItem playItem;
				// The play item is offered only for song tasks: every caller of addTask passes "s".
				if (this.finishedTasks[taskIndex].type.equals("s")) {
					(playItem = new MenuItem()).setLabel("\u64ad\u653e");
					playItem.setAction(new PlaySongTask(this, taskIndex));
					this.popup.addItem(playItem);
				}
				final MenuItem deleteItem;
				(deleteItem = new MenuItem()).setLabel("\u5220\u9664\u4efb\u52a1");
				deleteItem.setAction(new DeleteFinishedListener(this,
						taskIndex));
				this.popup.addItem(deleteItem);
				final MenuItem redownloadItem;
				(redownloadItem = new MenuItem()).setLabel("\u91cd\u65b0\u4e0b\u8f7d");
				redownloadItem.setAction(new RedownloadFinishedListener(this,
						taskIndex));
				this.popup.addItem(redownloadItem);
				this.popup.setScrollOffset(90);
				this.popup.reset();
			}
			break;
		}
		default:
			break;
		}
	}

	/**
	 * While a menu or popup is open, it receives the move; otherwise the list follows the y
	 * position. Always reports the event as handled.
	 */
	public final boolean pointerPressed(final int x, final int y) {
		if (this.menu.visible) {
			this.menu.onPress(x, y);
			return true;
		}
		if (this.popup.visible) {
			this.popup.onPress(x, y);
			return true;
		}
		if (this.list != null) {
			this.list.onPress(y);
			return true;
		}
		return true;
	}

	/**
	 * Passes the press to an open menu or popup; otherwise does nothing. Always returns true.
	 */
	public final boolean pointerReleased(final int x, final int y) {
		if (this.menu.visible) {
			this.menu.onRelease(x, y);
			return true;
		}
		if (this.popup.visible) {
			this.popup.onRelease(x, y);
			return true;
		}
		return this.list == null || true;
	}

	/**
	 * Drags the list by y when no menu or popup is open.
	 */
	public final boolean pointerDragged(final int x, final int y) {
		if (this.menu.visible || this.popup.visible) {
			return true;
		}
		if (this.list != null) {
			this.list.onDrag(y);
			return true;
		}
		return true;
	}

	/**
	 * Returns false when an open menu or popup consumed the release. Otherwise a tap on the bottom
	 * bar acts as a soft key: the left 100 pixels act as -6 and the right 100 pixels as -7.
	 */
	public final boolean consumeTap(final int x, final int y) {
		if (this.menu.visible) {
			this.menu.dismissIfOutside(x, y);
			return false;
		}
		if (this.popup.visible) {
			this.popup.dismissIfOutside(x, y);
			return false;
		}
		if (y > Assets.screenHeight - Assets.barImage.getHeight()) {
			if (x < 100) {
				this.handleKeyReleased(-6);
			}
			if (x > Assets.screenWidth - 100) {
				this.handleKeyReleased(-7);
			}
		}
		// A tap on the selected row then acts as -5. This check also runs after a soft-key tap.
		if (this.list.isSelectedAt(y)) {
			this.handleKeyReleased(-5);
		}
		return true;
	}
}
