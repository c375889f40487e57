package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 * One song list (play queue, all music, favourites, downloads, ringtones or a user list).
 * The list's name and date are kept in CacheManager's "mainlist" record; its members are kept in
 * the record "songlist_<id>" as indices into CacheManager.songs.
 */
public class Playlist
{
	public TrackInfo[] tracks = new TrackInfo[0];
	public String id = "";
	public String name = "";
	public String date = "";
	/** "1" for the favourites, "X" for the queue and all music */
	public String flag = "";
	/** the list version of the last sync */
	public String version = "0";
	/** changed since the last sync, so the next upload sends its name and songs */
	public boolean modified;
	/** the name the server gave the list */
	public String originalName = "";

	/**
	 * Appends a track.
	 * @param skipDuplicate do nothing when the track is already in the list
	 * @param save store the list afterwards
	 */
	public void addTrack(TrackInfo track, boolean skipDuplicate, boolean save)
	{
		if (track == null)
			return;
		if (skipDuplicate && indexOf(track) >= 0)
			return;
		TrackInfo[] list = new TrackInfo[tracks.length + 1];
		System.arraycopy(tracks, 0, list, 0, tracks.length);
		list[tracks.length] = track;
		tracks = list;
		modified = true;
		if (save)
			save();
	}

	/** the position of the track in the list, or -1 */
	public int indexOf(TrackInfo track)
	{
		for (int i = 0; i < tracks.length; i++)
		{
			if (tracks[i] == track)
				return i;
		}
		return -1;
	}

	private static String storeName()
	{
		if (AppConfig.account != null && !AppConfig.account.trim().equals(""))
			return AppConfig.userId;
		return AppConfig.storeName;
	}

	private String recordKey()
	{
		return new StringBuffer().append("songlist_").append(id).toString();
	}

	/** stores the members as indices into CacheManager.songs, with the sync state */
	public void save()
	{
		try
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeUTF(version == null ? "0" : version);
			out.writeBoolean(modified);
			out.writeUTF(originalName == null ? "" : originalName);
			int count = 0;
			for (int i = 0; i < tracks.length; i++)
			{
				if (tracks[i] != null && CacheManager.songs.indexOf(tracks[i]) >= 0)
					count++;
			}
			out.writeInt(count);
			for (int i = 0; i < tracks.length; i++)
			{
				if (tracks[i] == null)
					continue;
				int index = CacheManager.songs.indexOf(tracks[i]);
				if (index >= 0)
					out.writeInt(index);
			}
			out.flush();
			RecordStorage rs = new RecordStorage(storeName());
			rs.write(recordKey(), bout.toByteArray());
			rs.close();
		}
		catch (Exception e)
		{
		}
	}

	/** empties the list (a fresh array, as ClearListThread does) */
	public void clear()
	{
		tracks = new TrackInfo[0];
	}

	/** loads the members from the stored indices into CacheManager.songs */
	public void load()
	{
		RecordStorage rs = new RecordStorage(storeName());
		byte[] data = rs.read(recordKey());
		rs.close();
		tracks = new TrackInfo[0];
		if (data == null)
			return;
		try
		{
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			version = in.readUTF();
			modified = in.readBoolean();
			originalName = in.readUTF();
			int count = in.readInt();
			Vector list = new Vector();
			for (int i = 0; i < count; i++)
			{
				int index = in.readInt();
				if (index >= 0 && index < CacheManager.songs.size())
					list.addElement(CacheManager.songs.elementAt(index));
			}
			tracks = new TrackInfo[list.size()];
			list.copyInto(tracks);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Replaces the members with the songs of a sync reply's "sc" text:
	 * one song per line, "id|name|singer|url".
	 */
	public void loadSongs(String text)
	{
		Vector list = new Vector();
		if (text != null)
		{
			int start = 0;
			while (start < text.length())
			{
				int end = text.indexOf('\n', start);
				if (end < 0)
					end = text.length();
				String line = text.substring(start, end).trim();
				start = end + 1;
				if (line.length() == 0)
					continue;
				String[] fields = new String[4];
				int pos = 0;
				for (int f = 0; f < 4; f++)
				{
					int bar = f < 3 ? line.indexOf('|', pos) : -1;
					if (bar < 0)
					{
						fields[f] = pos <= line.length() ? line.substring(pos) : "";
						pos = line.length() + 1;
					}
					else
					{
						fields[f] = line.substring(pos, bar);
						pos = bar + 1;
					}
				}
				if (fields[0].trim().length() == 0)
					continue;
				TrackInfo track = new TrackInfo();
				track.songId = fields[0].trim();
				track.title = fields[1] == null ? "" : fields[1].trim();
				track.artist = fields[2] == null ? "" : fields[2].trim();
				track.filePath = fields[3] == null ? "" : fields[3].trim();
				track.online = track.filePath.indexOf("file://") < 0;
				list.addElement(CacheManager.mergeSong(track, false));
			}
		}
		tracks = new TrackInfo[list.size()];
		list.copyInto(tracks);
		CacheManager.saveSongs();
		save();
	}
}
