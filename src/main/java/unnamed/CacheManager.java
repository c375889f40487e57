/*
 * Keeps the in-memory song catalogue and the fixed and user playlists, and stores them in two
 * places. Songs go to a per-account ".list" file as length-prefixed TrackInfo records. The list
 * index goes as XML under "mainlist" in a record store. loadSongs fills songs and then calls
 * loadLists, which rebuilds every playlist. mergeSong folds new or searched tracks into songs, so
 * one TrackInfo object is shared across lists. saveLists drops any song that no list references by
 * identity before writing the index, so a track must sit in some playlist or it is discarded.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public final class CacheManager {
	/**
	 * Catalogue of every known TrackInfo; playlists point at these same objects, and each entry's
	 * index field is set to its position whenever songs are saved or reindexed.
	 */
	public static Vector songs = new Vector(); // 所有歌曲(TrackInfo)

	public static Playlist playQueue = new Playlist();
	public static Playlist allMusic = new Playlist();
	public static Playlist favorite = new Playlist();
	public static Playlist download = new Playlist();
	public static Playlist ringtone = new Playlist();
	/**
	 * Null until loadLists or resetLists assigns an array; addUserList and saveLists read its
	 * length, so one of those must have run first.
	 */
	public static Playlist[] userLists = null;
	/**
	 * Written as the "ver" value of the saved index; resetLists sets it back to "0".
	 */
	public static String version = "0";

	/**
	 * Opened lazily by ensureListFile and reused until closeListFile or a failed save sets it back
	 * to null.
	 */
	private static FileConnection listFile = null;

	// 读取本地文件中的歌曲列表
	public static void loadSongs() {
		// Reset first so a missing or unreadable file leaves an empty catalogue rather than stale
		// entries.
		songs = new Vector();
		try {
			if (ensureListFile()) {
				DataInputStream dis = listFile.openDataInputStream();
				try {
					// Reading stops when readInt or readFully reaches end of file and throws
					// EOFException, which is the normal way out of this loop.
					while (true) {
						// Each record is an int length followed by that many bytes, as saveSongs
						// writes them; a zero-length record is read and skipped.
						byte[] data = new byte[dis.readInt()];
						dis.readFully(data);
						if (data.length > 0) {
							TrackInfo info = new TrackInfo();
							info.parseInfo(data);
							songs.addElement(info);
						}
					}
				} catch (EOFException e) {
				} finally {
					dis.close();
				}
			}
		} catch (Exception e) {
			(new StringBuffer()).append("saveAllMusic:").append(e).toString();
		}
		// Runs even when the list file could not be opened, so the playlists are always rebuilt.
		loadLists();
	}

	// 重新设置歌曲的索引
	public static void reindexSongs() {
		for (int i = 0; i < songs.size(); i++) {
			((TrackInfo) songs.elementAt(i)).index = i;
		}
	}

	// 添加单首歌曲
	public static TrackInfo addSong(TrackInfo info) {
		// Saves immediately, so the song file is rewritten on every call.
		return mergeSong(info, true);
	}

	/**
	 * 将搜索到的信息融入到已有数据中
	 */
	public static TrackInfo mergeSong(TrackInfo info, boolean save) {
		if (info.filePath.indexOf("file://") < 0) {
			info.online = true;
		}
		for (int i = 0; i < songs.size(); i++) {
			// An entry matches when its filePath equals a non-blank incoming path. Otherwise it
			// needs the same non-blank title, the same non-empty songId, and at least one of the
			// two tracks online. For example, a cached local copy and an incoming stream with
			// equal title and songId "7" match, while two local files at different paths with that
			// title and id do not.
			if (!((TrackInfo) songs.elementAt(i)).filePath.equals(info.filePath)
					|| info.filePath.trim().length() <= 0) {
				if (!((TrackInfo) songs.elementAt(i)).title.equals(info.title)
						|| info.title.trim().length() <= 0) {
					continue;
				}
				if (!((TrackInfo) songs.elementAt(i)).songId.equals(info.songId)
						|| info.songId.length() <= 0) {
					continue;
				}
				if (!info.online && !((TrackInfo) songs.elementAt(i)).online) {
					continue;
				}
			}
			String cachedPath = ((TrackInfo) songs.elementAt(i)).filePath;
			// A remote incoming path is kept as onlineUrl even when the cached entry keeps its
			// local path.
			if (info.filePath.indexOf("file://") < 0) {
				((TrackInfo) songs.elementAt(i)).onlineUrl = info.filePath;
			}
			// The path merge prefers local files. A blank cached path takes the incoming one; a
			// remote cached path is replaced only by a local one; a local cached path is replaced
			// only by another local one. online follows whichever path is kept.
			if (cachedPath.trim().equals("")) {
				((TrackInfo) songs.elementAt(i)).filePath = info.filePath;
				if (info.filePath.indexOf("file://") >= 0) {
					((TrackInfo) songs.elementAt(i)).online = false;
				} else {
					((TrackInfo) songs.elementAt(i)).online = true;
				}
			} else if (cachedPath.indexOf("file://") < 0) {
				if (info.filePath.indexOf("file://") >= 0) {
					((TrackInfo) songs.elementAt(i)).filePath = info.filePath;
					((TrackInfo) songs.elementAt(i)).online = false;
				} else {
					((TrackInfo) songs.elementAt(i)).online = true;
				}
			} else if (info.filePath.indexOf("file://") >= 0) {
				((TrackInfo) songs.elementAt(i)).filePath = info.filePath;
				((TrackInfo) songs.elementAt(i)).online = false;
			}
			// songId and coverKey only fill blanks, while title and artist are overwritten by any
			// non-empty incoming value that differs.
			if (((TrackInfo) songs.elementAt(i)).songId.equals("") && !info.songId.equals("")) {
				((TrackInfo) songs.elementAt(i)).songId = info.songId;
			}
			if (((TrackInfo) songs.elementAt(i)).coverKey.equals("") && !info.coverKey.equals("")) {
				((TrackInfo) songs.elementAt(i)).coverKey = info.coverKey;
			}
			if (!((TrackInfo) songs.elementAt(i)).title.equals(info.title) && !info.title.equals("")) {
				((TrackInfo) songs.elementAt(i)).title = info.title;
			}
			if (!((TrackInfo) songs.elementAt(i)).artist.equals(info.artist) && !info.artist.equals("")) {
				((TrackInfo) songs.elementAt(i)).artist = info.artist;
			}
			if (save) {
				saveSongs();
			}
			// The cached instance is returned and the argument is not stored; lists compare tracks
			// by identity, so callers should use the returned object.
			return (TrackInfo) songs.elementAt(i);
		}

		// With no match, the argument itself joins the catalogue; when save is false its index is
		// not updated here.
		songs.addElement(info);
		if (save) {
			for (int i = 0; i < songs.size(); i++) {
				((TrackInfo) songs.elementAt(i)).index = i;
			}

			saveSongs();
		}
		return info;
	}

	// 添加到我喜欢的音乐
	public static void addToFavorite(TrackInfo info) {
		// Membership is checked by object identity, so a different TrackInfo for the same song
		// would be added again; passing the instance returned by mergeSong avoids that.
		boolean exist = false;
		for (int i = 0; i < favorite.tracks.length; i++) {
			if (favorite.tracks[i] == info) {
				exist = true;
				break;
			}
		}
		if (!exist) {
			// Only the favourite list is saved here, not the list index.
			favorite.addTrack(info, true, false);
			favorite.save();
			Toast.show(Strings.texts[60], 50);
		} else {
			Toast.show(Strings.texts[61], 50);
		}
	}

	// 加入到下载
	public static void addToDownload(TrackInfo info) {
		// No duplicate check here; saveLists prunes unreferenced songs and rewrites every list.
		download.addTrack(info, true, false);
		saveLists();
	}
	
	// 添加用户列表
	public static void addUserList(String name) {
		// Grows the array by one. The name doubles as the id, so two lists with the same name
		// share an id.
		Playlist[] list = new Playlist[userLists.length + 1];
		System.arraycopy(userLists, 0, list, 0, userLists.length);
		userLists = list;
		userLists[userLists.length - 1] = new Playlist();
		userLists[userLists.length - 1].name = name;
		userLists[userLists.length - 1].id = name;
		userLists[userLists.length - 1].save();
		saveLists();
	}

	// 删除用户列表
	public static void removeUserList(int index) {
		// The list's own record, "songlist_" plus its id, is deleted from the AppConfig.storeName
		// store before the array shrinks.
		Playlist removed = userLists[index];
		RecordStorage rs = new RecordStorage(AppConfig.storeName);
		rs.delete(new StringBuffer().append("songlist_").append(removed.id).toString());
		rs.close();
		Playlist[] list = userLists;
		userLists = new Playlist[list.length - 1];
		// Removing the only list leaves an empty array and nothing to copy.
		if (userLists.length == 0) {
			saveLists();
			return;
		}
		// Copies the entries before index, then shifts those after it left by one. With length 3
		// and index 1 the new array holds old [0] and old [2]. For index 2 the second copy is
		// skipped because 2 is not less than 2.
		System.arraycopy(list, 0, userLists, 0, index);
		if (index < userLists.length) {
			System.arraycopy(list, index + 1, userLists, index, userLists.length - index);
		}
		saveLists();
	}

	/**
	 * Opens, creating it if absent, the storage root plus a name plus ".list". The name is
	 * AppConfig.userId when an account is set and "music" otherwise. Returns false if any step
	 * throws, and true straight away once a connection is held.
	 */
	private static boolean ensureListFile() {
		if (listFile == null) {			
			try {
				String path = null;
				if (AppConfig.account != null && !AppConfig.account.trim().equals("")) {
					path = AppConfig.userId;
				} else {
					path = "music";
				}
				listFile = (FileConnection) Connector
						.open((new StringBuffer()).append(AppConfig.storagePaths[AppConfig.storageIndex]).append(path)
								.append(".list").toString());
				if (!listFile.exists()) {
					listFile.create();
				}
				return true;
			} catch (Exception e) {
				return false;
			}
		}
		return true;
	}

	// 关闭
	public static void closeListFile() {
		// Clearing the field makes the next ensureListFile reopen the file, picking up the current
		// account and storage index.
		if (listFile != null) {
			try {
				listFile.close();
			} catch (Exception e) {
			}
			listFile = null;
		}
	}

	// 保存歌曲列表
	public static void saveSongs() {
		if (songs == null) {
			return;
		}
		if (!ensureListFile()) {
			return;
		}
		// 重新建立index
		for (int i = 0; i < songs.size(); i++) {
			((TrackInfo) songs.elementAt(i)).index = i;
		}
		try {
			
			// The whole file is truncated and rewritten, one record per song in catalogue order.
			listFile.truncate(0);
			DataOutputStream dos = listFile.openDataOutputStream();
			for (int i = 0; i < songs.size(); i++) {
				byte[] data = ((TrackInfo) songs.elementAt(i)).toBytes();
				dos.writeInt(data.length);
				dos.write(data);				
			}
			dos.close();			
		} catch (Exception e) {
			(new StringBuffer()).append("saveAllMusic:").append(e).toString();
			// After a failed write the connection is dropped and reopened, so the next save works
			// on a fresh handle.
			if (listFile != null) {
				try {
					listFile.close();
				} catch (Exception e1) {
				}
				listFile = null;
			}
			ensureListFile();
		}
	}

	/**
	 * Removes unreferenced songs, then writes the list index and each list's own data.
	 */
	public static void saveLists() {
		// 删除清理无用的歌曲数据
		{
			// Any exception in the pruning pass is swallowed, and the index is still written
			// afterwards.
			try {
				if (songs != null && songs.size() != 0) {
					boolean modified = false; // 是否要保存修改
					// A song stays only if some fixed or user list holds that very object (==
					// rather than equals).
					for (int i = 0; i < songs.size(); i++) {
						TrackInfo info = (TrackInfo) songs.elementAt(i);
						// 检测是否在列表中
						boolean inList = false;
						{
							{
								Playlist playlist = allMusic;
								TrackInfo t = info;
								for (int j = 0; j < playlist.tracks.length; j++) {
									if (t == playlist.tracks[j]) {
										inList = true;
										break;
									}
								}
							}
							if (!inList) {

								Playlist playlist = playQueue;
								TrackInfo t = info;
								for (int j = 0; j < playlist.tracks.length; j++) {
									if (t == playlist.tracks[j]) {
										inList = true;
										break;
									}
								}

							}
							if (!inList) {
								Playlist playlist = download;
								TrackInfo t = info;
								for (int j = 0; j < playlist.tracks.length; j++) {
									if (t == playlist.tracks[j]) {
										inList = true;
										break;
									}
								}
							}
							if (!inList) {
								Playlist playlist = favorite;
								TrackInfo t = info;
								for (int j = 0; j < playlist.tracks.length; j++) {
									if (t == playlist.tracks[j]) {
										inList = true;
										break;
									}
								}
							}
							if (!inList) {
								Playlist playlist = ringtone;
								TrackInfo t = info;
								for (int j = 0; j < playlist.tracks.length; j++) {
									if (t == playlist.tracks[j]) {
										inList = true;
										break;
									}
								}
							}
							if (!inList) {
								Playlist playlist = download;
								TrackInfo t = info;
								for (int j = 0; j < playlist.tracks.length; j++) {
									if (t == playlist.tracks[j]) {
										inList = true;
										break;
									}
								}
							}
							if (!inList && (userLists != null && userLists.length > 0)) {
								for (int j = 0; j < userLists.length; j++) {
									if (!inList) {
										Playlist playlist = userLists[j];
										TrackInfo t = info;
										for (int k = 0; k < playlist.tracks.length; k++) {
											if (t == playlist.tracks[k]) {
												inList = true;
												break;
											}
										}
									}
								}
							}
						}

						// 不在列表中，删除
						if (!inList) {
							// Stepping i back after removeElementAt keeps the loop from skipping
							// the element that slid into slot i.
							songs.removeElementAt(i);
							i--;
							modified = true;
						}
					}
					// The pruned catalogue is written off the calling thread by SaveSongsThread.
					if (modified) {
						(new SaveSongsThread()).start();
					}
				}
			} catch (Exception e1) {
			}
		}
		// Reindexes here too, since pruning may have shifted positions.
		for (int i = 0; i < songs.size(); i++) {
			((TrackInfo) songs.elementAt(i)).index = i;
		}
		// 保存播放列表数据
		XmlNode root = new XmlNode();
		root.setAttr("ver", version);
		root.setName("songlist");
		XmlNode playQueueNode = new XmlNode();
		playQueueNode.setName("playqueue");
		playQueueNode.setAttr("id", playQueue.id);
		playQueueNode.setAttr("name", playQueue.name);
		playQueueNode.setAttr("date", playQueue.date);
		root.addChild(playQueueNode);

		playQueue.save();

		XmlNode allMusicNode = new XmlNode();
		allMusicNode.setName("allmusic");
		allMusicNode.setAttr("id", allMusic.id);
		allMusicNode.setAttr("name", allMusic.name);
		allMusicNode.setAttr("date", allMusic.date);
		root.addChild(allMusicNode);

		allMusic.save();

		XmlNode favoriteNode = new XmlNode();
		favoriteNode.setName("favorite");
		favoriteNode.setAttr("id", favorite.id);
		favoriteNode.setAttr("name", favorite.name);
		favoriteNode.setAttr("date", favorite.date);
		root.addChild(favoriteNode);

		favorite.save();

		XmlNode downloadNode = new XmlNode();
		downloadNode.setName("download");
		downloadNode.setAttr("id", download.id);
		downloadNode.setAttr("name", download.name);
		downloadNode.setAttr("date", download.date);
		root.addChild(downloadNode);

		download.save();

		XmlNode ringtoneNode = new XmlNode();
		ringtoneNode.setName("ringtone");
		ringtoneNode.setAttr("id", ringtone.id);
		ringtoneNode.setAttr("name", ringtone.name);
		ringtoneNode.setAttr("date", ringtone.date);
		root.addChild(ringtoneNode);

		ringtone.save();

		// Each user list becomes a "userlist" child in array order, and loadLists rebuilds
		// userLists in that same order.
		for (int i = 0; i < userLists.length; i++) {
			XmlNode node = new XmlNode();
			node.setName("userlist");
			node.setAttr("id", userLists[i].id);
			node.setAttr("name", userLists[i].name);
			node.setAttr("date", userLists[i].date);
			root.addChild(node);
			userLists[i].save();
		}
		String storeName;
		// When an account is set, the store is named by its userId; otherwise AppConfig.storeName
		// is used, the same choice loadLists makes.
		if (AppConfig.account != null && !AppConfig.account.trim().equals("")) {
			storeName = AppConfig.userId;
		} else {
			storeName = AppConfig.storeName;
		}

		RecordStorage rs = new RecordStorage(storeName);
		rs.write("mainlist", XmlCodec.encode(root));
		rs.close();
	}

	// 重设收藏列表和用户列表
	public static void resetLists() {
		// Clears only favourites and user lists; the other lists and the saved data stay as they
		// are until the next save.
		version = "0";
		favorite = new Playlist();
		favorite.id = "favorite";
		favorite.flag = "1";
		favorite.name = Strings.texts[62];
		favorite.date = Strings.texts[63];
		userLists = new Playlist[0];
	}

	// 从存储加载列表数据
	public static void loadLists() {
		// Defaults are set first, so any list missing from the stored index keeps its built-in id
		// and name.
		playQueue.id = "playqueue";
		playQueue.flag = "X";
		playQueue.name = Strings.texts[64];
		playQueue.date = Strings.texts[63];

		allMusic.id = "allmusic";
		allMusic.flag = "X";
		allMusic.name = Strings.texts[65];
		allMusic.date = Strings.texts[63];

		// playQueue and allMusic keep their objects, but favorite, download and ringtone become
		// new Playlist instances, so references held to the old ones no longer point at the live
		// lists.
		favorite = new Playlist();
		favorite.id = "favorite";
		favorite.flag = "1";
		favorite.name = Strings.texts[62];
		favorite.date = Strings.texts[63];

		download = new Playlist();
		download.id = "download";
		download.name = Strings.texts[66];
		download.date = Strings.texts[63];
		download.tracks = new TrackInfo[0];

		ringtone = new Playlist();
		ringtone.id = "ringtone";
		ringtone.name = Strings.texts[67];
		ringtone.date = Strings.texts[63];

		userLists = new Playlist[0];

		String storeName;
		if (AppConfig.account != null && !AppConfig.account.trim().equals("")) {
			storeName = AppConfig.userId;
		} else {
			storeName = AppConfig.storeName;
		}

		RecordStorage rs = new RecordStorage(storeName);
		byte[] data = rs.read("mainlist");
		rs.close();
		XmlNode root = XmlCodec.decode(data);
		// The version is read as a child named "ver" of the decoded root.
		if (root.child("ver") != null) {
			version = root.child("ver").text();
		}
		{
			XmlNode node = root.child("playqueue");// 播放队列
			if (node != null) {
				playQueue.id = node.child("id").text();
				playQueue.flag = "X";
				playQueue.name = node.child("name").text();
				playQueue.date = node.child("date").text();
			}
		}
		{
			XmlNode node = root.child("allmusic");// 所有音乐
			if (node != null) {
				allMusic.id = node.child("id").text();
				allMusic.flag = "X";
				allMusic.name = node.child("name").text();
				allMusic.date = node.child("date").text();
			}
		}
		{
			XmlNode node = root.child("favorite");// 我喜欢的音乐
			if (node != null) {
				favorite.id = node.child("id").text();
				favorite.flag = "1";
				favorite.name = node.child("name").text();
				favorite.date = node.child("date").text();
			}
		}
		{
			XmlNode node = root.child("download");// 下载
			if (node != null) {
				download.id = node.child("id").text();
				download.name = node.child("name").text();
				download.date = node.child("date").text();
			}
		}
		{
			XmlNode node = root.child("ringtone");// 铃音
			if (node != null) {
				ringtone.id = node.child("id").text();
				ringtone.name = node.child("name").text();
				ringtone.date = node.child("date").text();
			}
		}
		{
			// User lists are rebuilt in stored order, one per "userlist" node.
			Vector userListNodes = root.getChildren("userlist");
			userLists = new Playlist[userListNodes.size()];
			for (int i = 0; i < userLists.length; i++) {
				XmlNode node = (XmlNode) userListNodes.elementAt(i);
				userLists[i] = new Playlist();
				userLists[i].id = node.child("id").text();
				userLists[i].name = node.child("name").text();
				userLists[i].date = node.child("date").text();
			}
		}
		// Each list loads only after its id has been read from the index.
		playQueue.load();
		allMusic.load();
		favorite.load();
		download.load();
		ringtone.load();
		for (int i = 0; i < userLists.length; i++) {
			userLists[i].load();
		}
		// The browser is rebuilt once every list has loaded.
		MusicBrowser.rebuildPlaylists();
	}

	// 通过标识查找歌曲。
	public static TrackInfo findSongById(String songId) {
		// A linear scan that returns the first entry with an equal songId, or null; an empty id
		// matches any song whose songId is empty.
		for (int i = 0; i < songs.size(); i++) {
			if (((TrackInfo) songs.elementAt(i)).songId.equals(songId)) {
				return (TrackInfo) songs.elementAt(i);
			}
		}
		return null;
	}
}
