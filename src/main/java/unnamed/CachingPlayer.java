/*
 * Streams one track over HTTP into local cache files and plays them with MMAPI players, so
 * playback can begin before the download ends. load turns the track's path into a URL and a file
 * extension, and start hands the work to a StreamDownloadThread. downloadAndCache appends each
 * network chunk to two cache files and a temp file, and after 20 KB it starts a SwitchThread.
 * switchPlayer then closes the writer of one cache file and rebuilds the player on it, seeking to
 * where the last player stopped, while the other file is brought up to date from the temp file.
 * The two threads coordinate through the switching flag and the lock on this object, while
 * playerUpdate calls switchPlayer again at each end of media. downloadFirstSegment is a
 * single-file path that starts playing only once the whole stream is stored.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

// ============================================================
// 缓存播放器 - 边下载边播放，两个缓存文件交替播放
// ============================================================
public final class CachingPlayer implements PlayerListener {

	// URL相关
	private String url = "";            // 歌曲URL
	/**
	 * Includes the leading dot, for example ".mp3"; it is appended to each cache path and to the
	 * saved file name.
	 */
	private String fileExtension = "";   // 文件扩展名(.mp3/.aac等)
	private TrackInfo trackInfo = null;    // 当前歌曲信息

	// ============================================================
	// 缓存段空间 - 双缓冲机制
	// 两个缓存文件和两个播放器轮流使用
	// ============================================================
	private FileConnection cacheFiles[] = new FileConnection[2];    // 两个缓存文件
	private FileConnection tempFile = null;                         // 完整下载数据的临时文件
	/**
	 * Static, so every instance shares these two slots, and releasePlayers on any instance closes
	 * both.
	 */
	private static Player players[] = new Player[2];                // 两个播放器(交替使用)
	private String cachePaths[] = new String[2];
	/**
	 * createCacheFiles replaces this with the storage path plus "temp.tmp".
	 */
	private String tempPath = "buffer.tmp";
	/**
	 * switchPlayer reopens this stream and skips to the other segment's size before copying the
	 * rest of the temp file.
	 */
	private InputStream tempInput = null;                           // 读取临时文件(供补写)
	private OutputStream cacheOutputs[] = new OutputStream[2];      // 缓存输出流
	private OutputStream tempOutput = null;                         // 临时文件输出流

	// 当前播放的缓存段(0或1)
	private int currentIndex = 0;
	// 另一缓存段
	private int otherIndex = 1;

	// 下载缓冲区(10KB) - 数据从网络流读进这里，再写入缓存文件
	private static byte[] buffer = new byte[10240];

	// 线程控制标志
	private boolean aborted = false;      // 是否已中止
	/**
	 * While this is true, downloadAndCache sleeps before writing its next chunk, so the files stay
	 * still while switchPlayer copies between them.
	 */
	private boolean switching = false;    // 是否正在切换缓存段
	
	// 下载完成标志
	public boolean downloadComplete = false;

	private boolean ended = false;        // 播放是否已结束
	public boolean downloading = false;    // 是否正在下载
	/**
	 * Cleared the first time downloadAndCache starts a SwitchThread, so only one is started per
	 * download.
	 */
	private boolean initialPending = true; // 是否尚未启动切换线程
	public boolean closed = false;      // 是否已关闭资源
	/**
	 * Set when the stream ends before totalLength bytes; switchPlayer's wait loop returns as soon
	 * as it sees this.
	 */
	private boolean underflow = false;    // 下载未完整结束
	public long bytesWritten = 0L;        // 已下载数据总字节数
	public long totalLength = 0L;         // 歌曲总字节数(HTTP Content-Length)
	/**
	 * Reset to 0 each time a player is created, so it counts only the bytes that arrived since the
	 * last switch.
	 */
	private long segmentBytes = 0L;       // 当前段已写入字节数(达40KB触发)
	/**
	 * Each cache file holds the stream from byte 0, so seeking the new player to the old one's
	 * duration resumes where the shorter copy ended.
	 */
	private long mediaTime = 0L;          // 上一播放器的时长(用于恢复播放位置)
	/**
	 * Starts at -1, so the first call that has to wait brings it to 0.
	 */
	public int stallCount = -1;           // 等待数据的次数
	/**
	 * Zeroed by releasePlayers and restored by switchPlayer around its releasePlayers call.
	 */
	private long cachedPosition = 0L;     // 缓存最后已知位置(播放器停止时判读)
	// ============================================================
	// 设定歌曲信息 - 解析URL和扩展名
	// ============================================================
	public final void load(TrackInfo track){
		this.trackInfo = track;
		String path=trackInfo.filePath;
		if(path.indexOf("http://")<0)
			path = ServiceClient.mupUrl + path;
		url=path;
		String withoutQuery;
		// 63 is the character code of '?'; a '?' at index 0 is not treated as the start of a
		// query.
		if(url.indexOf(63)>0){
			withoutQuery=url.substring(0,url.indexOf(63));
		}else{
			withoutQuery=url;
		}
		fileExtension=withoutQuery.substring(withoutQuery.lastIndexOf('.'), withoutQuery.length());
	}

	// ============================================================
	// 启动缓存 - 创建线程开始下载
	// ============================================================
	public final void start(){
		// Reset before the thread starts so that getPosition does not return a value left from the
		// last track.
		closed=false;
		cachedPosition=0L;
		new StreamDownloadThread(this).start();
	}

	// 暂停播放
	public final void pause(){
		try{
			// Acts only on a started player; a null slot throws NullPointerException, which is
			// caught here like any other failure.
			if(players[currentIndex].getState()!=Player.STARTED) return;
			AppConfig.playerScreen.playing = false;
			players[currentIndex].stop();
			return;
		} catch(Exception e){
			return;
		}
	}

	// 暂停后恢复播放
	public final void resume(){
		try{
			// Sets the flag before start, without checking state; failures are ignored.
			AppConfig.playerScreen.playing = true;
			players[currentIndex].start();
			return;
		} catch(Exception e){
			return;
		}

	}

	// 下载首段
	public final void downloadFirstSegment(){
		HttpClient client = new HttpClient();
		InputStream input = null;
		try {
			underflow = false;
			downloading = true;
			// An empty URL falls back to the track's onlineUrl; if both are empty, the method
			// shows a message and stops.
			if (url.equals("") && !trackInfo.onlineUrl.equals(""))
				url = trackInfo.onlineUrl;
			if (url.equals("")) {
				Toast.show(Strings.texts[74], 50);
				downloading = false;
				return;
			}

			// 使用缓存段1
			currentIndex = 1;
			// 创建缓存文件
			if (!createCacheFile())
				throw new Exception("Make CacheFile Faild!");
			// The seg parameter is joined with '&' when the URL already has a query, and with '?'
			// otherwise.
			if (url.indexOf("?") > 0) {
				input = client.openStream((new StringBuffer())
						.append(url).append("&seg=0").toString(), null, false,
						0L, (trackInfo.bitrate * 1000) / 8 * 31);
			} else {
				input = client.openStream((new StringBuffer())
						.append(url).append("?seg=0").toString(), null, false,
						0L, (trackInfo.bitrate * 1000) / 8 * 31);
			}
			// 记录歌曲总长度
			totalLength = client.contentLength;
			// The player's duration is estimated from the byte length, in hundredths of a second.
			// Example: totalLength 2,510,000 gives 2,510,000*10000/251000 = 100000.
			AppConfig.playerScreen.songDuration = (int) ((totalLength * 10000L) / 251000L);
			// Starts at 0 so the first read happens; the loop ends when read returns -1.
			int count = 0;
			downloadComplete = false;
			do {
				if (count < 0)
					break;
				Thread.sleep(200L);
				count = input.read(buffer);
				if (count > 0) {
					// The return still runs the finally block, which closes the connections.
					if (aborted)
						return;
					while (switching) {
						Thread.sleep(1000L);
						if (aborted)
							return;
					}

					// 等待缓存输出流就绪
					while (cacheOutputs == null) {
						Thread.sleep(500L);
						if (aborted)
							return;
					}

					if (count > 0) {
						// 查找帧同步头(0xff 0xfX)，如找到则截断
						boolean frameFound = false;
						int frameStart = 0;
						String hexDigits = "0123456789ABCDEF";
						// Runs only for the final chunk, where bytesWritten + count reaches
						// totalLength exactly. It scans backwards for a 0xFF byte whose next byte
						// has a high nibble of 0xF, and cuts the chunk at that byte. totalLength
						// drops by the cut-off bytes, so the completeness check below still
						// passes. Example: count=1000 with a match at 900 writes 900 bytes and lowers
						// totalLength by 100.
						if (totalLength == bytesWritten + count) // 最后一段数据
							for (int i = count - 1; i >= 0; i--)
								if ((buffer[i] & 0xff) == 255) {
									System.out.println((new StringBuffer())
											.append("i=").append(i).append(
													"  NetBuffer[").append(i)
											.append("]=").append(
													hexDigits
															.charAt((buffer[i] & 0xf0) >> 4))
											.append(hexDigits.charAt(buffer[i] & 0xf))
											.toString());
									if ((buffer[i + 1] & 0xf0) == 240) {
										System
												.out
												.println((new StringBuffer())
														.append("i+1=").append(
																i + 1)
														.append("  NetBuffer[")
														.append(i + 1).append(
																"]=")
														.append(
																hexDigits
																		.charAt((buffer[i + 1] & 0xf0) >> 4))
														.append(
																hexDigits
																		.charAt(buffer[i + 1] & 0xf))
														.toString());
										frameStart = i;
										frameFound = true;
										totalLength -= count - frameStart;
										break;
									}
								}

						// 写入当前缓存文件
						if (cacheOutputs[currentIndex] != null) {
							// 如果找到帧同步头，截断
							if (frameFound)
								count = frameStart;
							// When a frame header was found, only the bytes before it are written.
							cacheOutputs[currentIndex].write(buffer, 0, count);
							// 刷新缓冲区到文件
							cacheOutputs[currentIndex].flush();
						}
						// 累计已下载字节数
						bytesWritten += count;
						segmentBytes += count;

					}
				}
			} while (true);
			// A short stream leaves the cache file unplayed and sets underflow.
			if (bytesWritten < totalLength) {
				Toast.show(Strings.texts[75], 50);
				underflow = true;
				return;
			}
			// Download completed
			downloadComplete = true;
			downloading = false;
			Toast.show("\u5DF2\u5B8C\u6210\u7F13\u51B2", 50);
			// Playback in this path begins only after the whole stream is stored.
			startPlayer();

			try {
				input.close();
				client.closeConnections();

				// Opens a second request with seg=2 and closes it at once without reading; any
				// failure here is ignored.
				if (url.indexOf("?") > 0)
					input = client.openStream((new StringBuffer()).append(url).append("&seg=2").toString(), null, false, -1L, -1L);
				else
					input = client.openStream((new StringBuffer()).append(url).append("?seg=2").toString(), null, false, -1L, -1L);

				input.close();
				client.closeConnections();
			} catch (Exception exception) {
				return;
			}
			return;
		} catch (Exception exception) {
			(new StringBuffer()).append("download stream:").append(exception.toString()).toString();
			// On any failure the cache file is closed and deleted.
			releaseFiles();
			return;
		} finally {
			client.closeConnections();
		}
	}
	private boolean createCacheFile()
	{
		try {
				// Single-file variant: only slot 1 is set, at the storage path plus "cache2" and
				// the extension.
				cachePaths[1]=(new StringBuffer()).append(AppConfig.storagePaths[AppConfig.storageIndex]).append("cache2").append(fileExtension).toString();
				cacheFiles[1]=(FileConnection)Connector.open(cachePaths[1]);
				// A leftover file is deleted and created again, so each download starts from an
				// empty file.
				if (cacheFiles[1].exists()){
					cacheFiles[1].delete();
				}
				cacheFiles[1].create();

				// 剩余空间须大于2MB
				if(cacheFiles[1].availableSize()<=2097152L){
					if(AppConfig.storageIndex==0) Toast.show(Strings.texts[77],50);
					else Toast.show(Strings.texts[78],50);
					releaseFiles();
					return false;
				}
				cacheOutputs[1]=cacheFiles[1].openOutputStream();
				return true;
			} catch (SecurityException e) {
				Toast.show("\u521D\u59CB\u5316\u7F13\u5B58\u6587\u4EF6\u5931\u8D25\n\u5F53\u524D\u4E0B\u8F7D\u8DEF\u5F84\u65E0\u6743\u9650,\u5EFA\u8BAE\u63D2\u5165SD\u5361\u518D\u8BD5\u542C.",50);
				(new StringBuffer()).append("initstreaming:").append(e.toString()).toString();
				releaseFiles();
				return false;
			} catch (Exception exception) {
				Toast.show("\u521D\u59CB\u5316\u7F13\u5B58\u6587\u4EF6\u5931\u8D25,\u8BF7\u91CD\u65B0\u542F\u52A8\u624B\u673A",100);
				(new StringBuffer()).append("initstreaming:").append(exception).toString();
				releaseFiles();
				return false;
			}
	}
	private void startPlayer()
	{
		try {
			// The writer is closed before a player opens the file, and the slot is nulled so that
			// later writes skip it.
			if (cacheOutputs[currentIndex] != null) {
				cacheOutputs[currentIndex].close();
				cacheOutputs[currentIndex] = null;
			}
			// This also zeroes cachedPosition.
			releasePlayers();
			players[currentIndex] = Manager.createPlayer(cachePaths[currentIndex]);
			players[currentIndex].addPlayerListener(this);
			players[currentIndex].realize();
			players[currentIndex].prefetch();
			Control controls[] = players[currentIndex].getControls();
			// The last VolumeControl found wins; if there is none, the static field keeps its
			// previous control.
			for (int i = 0; i < controls.length; i++) {
				if (controls[i] instanceof VolumeControl)
					MusicPlayerScreen.volumeControl = (VolumeControl) controls[i];
			}
			MusicPlayerScreen.volumeControl.setLevel(AppConfig.volume);
			players[currentIndex].start();
			// The seek is clamped to just inside the new duration. Example: mediaTime 5,000,000
			// and duration 4,000,000 seek to 3,999,999.
			if (mediaTime > 0L) {
				if (mediaTime >= players[currentIndex].getDuration())
					players[currentIndex].setMediaTime(players[currentIndex].getDuration() - 1L);
				else
					players[currentIndex].setMediaTime(mediaTime);
			}
			// 重置段计数，记录播放时长
			segmentBytes = 0L;
			// Stores this file's duration as the resume point for the next switch.
			mediaTime = players[currentIndex].getDuration();
			return;
		} catch (Exception exception) {
			// Any failure stops playback, deletes the cache and closes both players.
			stopPlayer();
			releaseFiles();
			releasePlayers();
			(new StringBuffer()).append("playStrteaming:").append(exception).toString();
			return;
		}
}
	// ============================================================
	// 主下载流程 - 边下载边写入两个缓存段和临时文件
	// ============================================================
	public final void downloadAndCache(){
		HttpClient client = new HttpClient();
		InputStream input = null;
		try{
			underflow=false;
			downloading=true;
			if(url.equals("")&&!trackInfo.onlineUrl.equals("")) url=trackInfo.onlineUrl;
			if(url.equals("")){
				Toast.show(Strings.texts[74],50);
				downloading=false;
				return;
			}
			// Starts at 1 so that the first switchPlayer call flips playback to slot 0.
			currentIndex=1;
			otherIndex=0;

			// ================================================
			// 创建双缓存文件
			// ================================================
			if(!createCacheFiles()) throw new Exception("Make CacheFile Faild!");
			// 监听Content-Length及下载数据流
			if (url.indexOf("?") > 0) {
				input = client.openStream((new StringBuffer())
						.append(url).append("&seg=0").toString(), null, false,
						0L, 77500L);
			} else {
				input = client.openStream((new StringBuffer())
						.append(url).append("?seg=0").toString(), null, false,
						0L, 77500L);
			}
			// 记录歌曲总长度
			totalLength = client.contentLength;
			AppConfig.playerScreen.songDuration = (int) ((totalLength * 10000L) / 251000L);
			int count = 0;
			downloadComplete = false;
			while(count>=0){
				Thread.sleep(200L);
				count=input.read(buffer);
				if(count>0){
					if(aborted) return;
					// The check and the writes hold the lock that switchPlayer takes to set switching,
					// so a switch starts only between two chunks.
					synchronized(this){
					while(switching){
						Thread.sleep(1000L);
						if(aborted) return;
					}

					if(count>0){
						// 写入缓存段0
						if(cacheOutputs[0]!=null){
							// The same chunk goes to every writer still open; a slot whose writer
							// switchPlayer closed misses the chunk until it is brought up to date
							// from the temp file.
							cacheOutputs[0].write(buffer,0,count);
							// 刷新缓冲区
							cacheOutputs[0].flush();
						}
						// 写入缓存段1
						if(cacheOutputs[1]!=null){
							cacheOutputs[1].write(buffer,0,count);
							cacheOutputs[1].flush();
						}
						// 写入临时文件
						if(tempOutput!=null){
							tempOutput.write(buffer,0,count);
							tempOutput.flush();
						}
						// 更新下载字节数
						bytesWritten+=count;
						segmentBytes+=count;
					}
					}
					// 已下载20KB(或已下完)且尚未启动切换线程时启动
					if((bytesWritten<20480L&&bytesWritten<totalLength)||!initialPending)
						continue;
					initialPending=false;
					// 启动切换线程开始播放
					new SwitchThread(this).start();
				}
			}

				// Reached when read returns -1; a short stream sets underflow and is not saved.
				if(bytesWritten<totalLength){
					Toast.show(Strings.texts[75],50);
					underflow=true;
				}else{
					// Download completed
					downloadComplete=true;
					Toast.show("已完成缓冲",50);
					try{
						input.close();
						client.closeConnections();

						if (url.indexOf("?") > 0)
							input = client.openStream((new StringBuffer()).append(url).append("&seg=2").toString(), null, false, -1L, -1L);
						else
							input = client.openStream((new StringBuffer()).append(url).append("?seg=2").toString(), null, false, -1L, -1L);

						input.close();
						client.closeConnections();
					}catch(Exception exception){
					}
				}
				// 关闭临时文件
				try {
					if (tempInput != null) {
						tempInput.close();
						tempInput = null;
					}
					if (tempOutput != null) {
						tempOutput.close();
						tempOutput = null;
					}
				} catch (Exception exception) {
				}
				// 下载完成且开启自动保存时，把临时文件改名保存为歌曲文件
				if (AppConfig.saveAsOn && downloadComplete) {
					try {
						// The name is title, artist and a fixed text, joined by '-' and followed
						// by the extension.
						String saveName = (new StringBuffer()).append(fileNamePart(trackInfo.title))
								.append("-").append(fileNamePart(trackInfo.artist)).append("-").append(
										Strings.texts[79]).append(fileExtension).toString();
						FileConnection target = (FileConnection) Connector.open((new StringBuffer())
								.append(AppConfig.storagePaths[AppConfig.storageIndex]).append(saveName).toString());
						// Deletes any file already at the target name, so rename has no existing
						// file in its way.
						if (target.exists())
							target.delete();
						target.close();
						// rename takes only a name, so the file stays in the storage directory
						// where tempPath already lies.
						tempFile.rename(saveName);
						tempFile.close();
						tempFile = null;
						trackInfo.filePath = (new StringBuffer()).append(AppConfig.storagePaths[AppConfig.storageIndex])
								.append(saveName).toString();
						trackInfo.online = false;
						// addSong returns the record that replaces trackInfo before the track goes
						// into the library list.
						trackInfo = CacheManager.addSong(trackInfo);
						CacheManager.allMusic.addTrack(trackInfo, true, true);
						MusicBrowser.rebuildPlaylists();
						// The song list is redrawn only when the song panel is shown.
						if (MusicBrowser.currentPanel == MusicBrowser.songPanel)
							MusicBrowser.showPlaylist(MusicBrowser.currentPlaylist);
					} catch (Exception exception) {
					}
				}
			}catch(Exception exception){
				(new StringBuffer()).append("download stream:").append(exception.toString()).toString();
				// On failure every cache and temp file is closed and deleted.
				releaseFiles();
			} finally {
				client.closeConnections();
			}
		}
	// 把歌曲信息中的路径分隔符替换为下划线，使其只作为文件名的一部分
	private static String fileNamePart(String s)
	{
		// A null value turns into "null". Example: "AC/DC" gives "AC_DC".
		String v = String.valueOf(s);
		StringBuffer sb = new StringBuffer(v.length());
		for (int i = 0; i < v.length(); i++) {
			char c = v.charAt(i);
			if (c == '/' || c == '\\')
				sb.append('_');
			else
				sb.append(c);
		}
		return sb.toString();
	}
	private boolean createCacheFiles()
	{
		try {
			// Both cache files and the temp file lie in the same storage directory, so the later
			// rename of the temp file keeps it there.
			cachePaths[0]=(new StringBuffer()).append(AppConfig.storagePaths[AppConfig.storageIndex]).append("cache1").append(fileExtension).toString();
			cachePaths[1]=(new StringBuffer()).append(AppConfig.storagePaths[AppConfig.storageIndex]).append("cache2").append(fileExtension).toString();
			tempPath=(new StringBuffer()).append(AppConfig.storagePaths[AppConfig.storageIndex]).append("temp.tmp").toString();
			// 创建缓存文件
			cacheFiles[0]=(FileConnection)Connector.open(cachePaths[0]);
			if (cacheFiles[0].exists()){
				cacheFiles[0].delete();
			}
			cacheFiles[0].create();
			// 创建输出流
			cacheOutputs[0]=cacheFiles[0].openOutputStream();
			cacheFiles[1]=(FileConnection)Connector.open(cachePaths[1]);
			if (cacheFiles[1].exists()){
				cacheFiles[1].delete();
			}
			cacheFiles[1].create();

			// 剩余空间须大于2MB
			if(cacheFiles[0].availableSize()<=2097152L){
				if(AppConfig.storageIndex==0){
					Toast.show(Strings.texts[77],50);
				}
				else{
					Toast.show(Strings.texts[78],50);
				}
				releaseFiles();
				return false;
			}

			cacheOutputs[1]=cacheFiles[1].openOutputStream();
			tempFile=(FileConnection)Connector.open(tempPath);
			if (tempFile.exists()){
				tempFile.delete();
			}
			tempFile.create();
			// The temp file gets both a reader and a writer; the writer receives every chunk.
			tempInput=tempFile.openInputStream();
			tempOutput=tempFile.openOutputStream();
			return true;

		} catch (Exception exception) {
			Toast.show("\u521D\u59CB\u5316\u7F13\u5B58\u6587\u4EF6\u5931\u8D25,\u8BF7\u91CD\u65B0\u542F\u52A8\u624B\u673A",100);
			(new StringBuffer()).append("initstreaming:").append(exception).toString();
			releaseFiles();
			return false;
		}
}
	// ============================================================
	// 切换播放器 - 从一段播放切换到另一段
	// 1. 等待当前段新增40KB数据或下载完成
	// 2. 切换到另一缓存段并重建播放器
	// 3. 从上次位置继续播放
	// 4. 把临时文件中缺少的数据补写到另一段
	// ============================================================
	public final void switchPlayer(){
		try
		{
			// Returns at once once playback is over or stopPlayer has run.
			if(ended) return;
			boolean waitCounted=false;
			// Waits until 40960 new bytes reach the current segment or the download is complete.
			// stallCount rises once per call that has to wait. An underflowed download ends the
			// wait and skips the switch.
			while(segmentBytes<40960L&&bytesWritten<totalLength)
			{
				if(!waitCounted)
				{
					stallCount++;
					waitCounted=true;
				}
				downloading=true;
				Thread.sleep(500L);
				if(underflow)
				{
					downloading=false;
					return;
				}
			}
			// Taking the lock waits until downloadAndCache has finished writing its current chunk.
			downloading=false;
			synchronized(this){
			switching=true;
			}
			// Flips between the two slots. Example: currentIndex 1 becomes 0, and otherIndex
			// becomes 1.
			currentIndex=Math.abs(currentIndex-1);
			otherIndex=Math.abs(currentIndex-1);
			try
			{
				// The writer of the file about to be played is closed and nulled, so that file
				// stops growing and downloadAndCache skips it.
				if(cacheOutputs[currentIndex]!=null) {
					cacheOutputs[currentIndex].close();
					cacheOutputs[currentIndex]=null;
				}
				if(cacheOutputs[otherIndex] == null) {
					// Reopens the other file's writer at its current size, so new bytes are
					// appended to it.
					cacheOutputs[otherIndex] = cacheFiles[otherIndex].openOutputStream(cacheFiles[otherIndex].fileSize());
				}
				// Kept across releasePlayers, which zeroes cachedPosition.
				long position=cachedPosition;
				releasePlayers();
				cachedPosition=position;
				players[currentIndex]=Manager.createPlayer(cachePaths[currentIndex]);
				players[currentIndex].addPlayerListener(this);
				players[currentIndex].realize();
				players[currentIndex].prefetch();
				Control controls[]=players[currentIndex].getControls();
				for(int i=0;i<controls.length;i++){
					if(controls[i] instanceof VolumeControl){
						MusicPlayerScreen.volumeControl= (VolumeControl)controls[i];
					}
				}
				MusicPlayerScreen.volumeControl.setLevel(AppConfig.volume);
				players[currentIndex].start();
				if(mediaTime>0L) {
					if(mediaTime>=players[currentIndex].getDuration()){
						players[currentIndex].setMediaTime(players[currentIndex].getDuration()-1L);

					}else{
						players[currentIndex].setMediaTime(mediaTime);
					}
				}
				segmentBytes=0L;
				mediaTime=players[currentIndex].getDuration();
			}
			catch(java.lang.Exception exception)
			{

				stopPlayer();
				releaseFiles();
				releasePlayers();
				(new StringBuffer()).append("playStrteaming:").append(exception).toString();
			}
			// With the download complete, ended stays true, so the next end of media ends playback
			// rather than switching again.
			if(downloadComplete) {
				ended=true;
			}else{
				Thread.sleep(500L);
				switching=true;
				// The other slot missed every chunk written while its writer was closed; the temp
				// file has them all. Example: other file 60,000 bytes and temp 140,000 skip 60,000
				// and copy 80,000 in reads of up to 40960 bytes.
				long segmentSize=cacheFiles[otherIndex].fileSize();
				if(segmentSize<tempFile.fileSize())
				{
					if(tempInput!=null) {
						tempInput.close();
						tempInput=null;
					}
					tempInput=tempFile.openInputStream();
					tempInput.skip(segmentSize);
					byte chunk[]=new byte[40960];
					int count=0;
					while(count>=0)
					{
						count=tempInput.read(chunk);
						Thread.sleep(200L);
						if(count>0) {
							cacheOutputs[otherIndex].write(chunk,0,count);
						}
					}
				}
			}
			// Lets downloadAndCache resume writing chunks.
			switching=false;
		}
		catch(Exception exception)
		{
			// Any failure stops playback and releases every file and player.
			stopPlayer();
			releaseFiles();
			releasePlayers();
			(new StringBuffer()).append("finish:").append(exception.toString()).toString();
		}
	}

	// 释放缓存文件资源
	public final void releaseFiles(){
		// Set first; each resource has its own try, so one failure does not skip the rest. Cache
		// and temp files are deleted from storage.
		closed = true;
		try {
			if (cacheOutputs[0] != null) {
				cacheOutputs[0].close();
				cacheOutputs[0] = null;
			}
		} catch (Exception exception) {
		}
		try {
			if (cacheOutputs[1] != null) {
				cacheOutputs[1].close();
				cacheOutputs[1] = null;
			}
		} catch (Exception exception) {
		}
		try {
			if (cacheFiles[0] != null) {
				if (cacheFiles[0].exists())
					cacheFiles[0].delete();
				cacheFiles[0].close();
				cacheFiles[0] = null;
			}
		} catch (Exception exception) {
		}
		try {
			if (cacheFiles[1] != null) {
				if (cacheFiles[1].exists())
					cacheFiles[1].delete();
				cacheFiles[1].close();
				cacheFiles[1] = null;
			}
		} catch (Exception exception) {
		}
		try {
			if (tempInput != null) {
				tempInput.close();
				tempInput = null;
			}
		} catch (Exception exception) {
		}
		try {
			if (tempOutput != null) {
				tempOutput.close();
				tempOutput = null;
			}
		} catch (Exception exception) {
		}
		// After a save, tempFile is already null, so the renamed song file is kept.
		try {
			if (tempFile != null) {
				if (tempFile.exists())
					tempFile.delete();
				tempFile.close();
				tempFile = null;
			}
		} catch (Exception exception) {
		}
	}

	// 释放播放器资源
	public final void releasePlayers() {
		// Each player is deallocated and then closed; the second try closes it again if the first
		// one failed before close.
		cachedPosition = 0L;
		if (players != null)
			for (int i = 0; i < players.length; i++)
				if (players[i] != null) {
					try {
						if (players[i].getState() != Player.CLOSED)
							players[i].deallocate();
						players[i].close();
					} catch (Exception exception) {
					}
					try {
						if (players[i].getState() != Player.CLOSED)
													players[i].close();
					} catch (Exception exception) {}
					players[i] = null;
				}
	}

	// 取得当前播放的位置
	public final long getPosition() {
		// Returns media time in microseconds and falls back to cachedPosition when no player
		// exists or it reports 0, such as during a switch.
		long position = 0L;
		if (players[currentIndex] != null) {
			position = players[currentIndex].getMediaTime();
		}
		if (position == 0L) {
			position = cachedPosition;
		} else {
			cachedPosition = position;
		}
		return position;
	}

	// 停止播放
	public final void stopPlayer(){
		// Setting aborted makes the download loops return at their next chunk, and setting ended
		// makes switchPlayer return at once.
		if(players[currentIndex]!=null){
			try
			{
				players[currentIndex].stop();
				players[currentIndex].close();
			}
			catch(Exception exception){}
		}
		ended=true;
		aborted=true;
	}

	// 播放器事件回调
	public final void playerUpdate(Player player, String event, Object eventData){
		// Startup time is measured only once, from onlineStartTime to the first started event.
		if(event.equals("started")){
			if(!AppConfig.playerScreen.startupDone){
				AppConfig.playerScreen.startupTime=System.currentTimeMillis()-AppConfig.playerScreen.onlineStartTime;
				AppConfig.playerScreen.startupDone=true;
			}
			AppConfig.playerScreen.playing=true;
			return;
		}
		if(event.equals("stopped")){
			// Media time is in microseconds, so /10000 gives hundredths
			// of a second, e.g. 12,340,000 -> 1234.
			if(player!=null&&player.getState()!=Player.CLOSED)
				AppConfig.playerScreen.position=(int)(player.getMediaTime()/10000L);
			AppConfig.playerScreen.playing=false;
			return;
		}
		// With stopAtEnd set, or once ended is true, playback is finished. Otherwise the switch
		// runs on this listener thread, including its wait for data.
		if(event.equals("endOfMedia")){
			if(AppConfig.stopAtEnd)
				ended=true;
			if(!ended){
				mediaTime=player.getDuration();
				if(!AppConfig.stopAtEnd){
					switchPlayer();
					return;
				}
			}else{
				// The finished player's duration becomes the final position before all resources
				// are released.
				AppConfig.playerScreen.playing=false;
				AppConfig.playerScreen.position=(int)(player.getDuration()/10000L);
				AppConfig.playerScreen.reportStats();
				releaseFiles();
				releasePlayers();
				mediaTime=0L;
				closed=true;
				// An open SelectDialog is closed without confirming it.
				if(SelectDialog.visible){
					SelectDialog.visible=false;
					SelectDialog.confirmed=false;
				}
				// 歌曲播放结束，清理完成
				AppConfig.playerScreen.playing=false;
				// Moves to the next track only when a playlist exists.
				if(MusicPlayerScreen.playlist!=null){
					AppConfig.playerScreen.playNext();
				}
			}
			return;
		}
		// Losing the device only clears the playing flag; the player stays as it is.
		if(event.equals("deviceUnavailable")){
			AppConfig.playerScreen.playing = false;
			return;
		}
		if(event.equals("deviceAvailable"))
		{
		}
}
}
