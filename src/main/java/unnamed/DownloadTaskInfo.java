package unnamed;

/**
 * One download task of the DownloadManager queue, pending or finished. It is saved by
 * DownloadManager.saveTasks as a "task" node with the children name, typename, type, url, path,
 * artist, id, state, down, full, index and ps. Two tasks are the same task only when they are the
 * same object (the manager finds the running task by identity).
 */
public final class DownloadTaskInfo
{
	/** Song title, also the first part of the file name; "[铃声]" in front marks a ringtone. */
	public String name = "";
	/** Quality level name ("song_level" in the report). */
	public String typeName = "";
	/** Source type: "s" (a song) for every task the program queues; "s" tasks can be played from the finished list. */
	public String type = "";
	/** Download URL; a relative one is fetched from ServiceClient.dmupUrl. */
	public String url = "";
	/** Target file URL; empty until the first run fixes it. The partial data is in path + ".tmp". */
	public String path = "";
	public String artist = "";
	/** Song id. */
	public String id = "";
	public String state = "";
	/** Bytes already in the ".tmp" file. */
	public long downloaded = 0L;
	/** Full size in bytes, 1 until the server has told it. */
	public long total = 0L;
	/** Index of the option chosen in the download menu. */
	public int index = -1;
	/** Tracking value of the list the song came from ("ps"), reported as road_ids. */
	public String roadIds = "";
}
