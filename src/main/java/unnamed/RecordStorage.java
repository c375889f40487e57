package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A key -> bytes store kept in one MIDP record store per name.
 * Each record is [writeUTF key][value bytes]; a key is found by a linear scan.
 */
public class RecordStorage
{
	private javax.microedition.rms.RecordStore store;

	public RecordStorage(String storeName)
	{
		try
		{
			store = javax.microedition.rms.RecordStore.openRecordStore(storeName, true);
		}
		catch (Exception e)
		{
			store = null;
		}
	}

	/** the record id holding the key, or -1 */
	private int find(String key)
	{
		if (store == null)
			return -1;
		try
		{
			javax.microedition.rms.RecordEnumeration en = store.enumerateRecords(null, null, false);
			try
			{
				while (en.hasNextElement())
				{
					int id = en.nextRecordId();
					byte[] rec = store.getRecord(id);
					if (rec == null)
						continue;
					try
					{
						DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec));
						if (key.equals(in.readUTF()))
							return id;
					}
					catch (Exception ignored)
					{
					}
				}
			}
			finally
			{
				en.destroy();
			}
		}
		catch (Exception e)
		{
		}
		return -1;
	}

	/** the bytes stored under the key, or null */
	public byte[] read(String key)
	{
		int id = find(key);
		if (id < 0)
			return null;
		try
		{
			byte[] rec = store.getRecord(id);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rec));
			in.readUTF();
			byte[] data = new byte[in.available()];
			in.readFully(data);
			return data;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** stores or replaces the bytes under the key */
	public boolean write(String key, byte[] data)
	{
		if (store == null)
			return false;
		try
		{
			ByteArrayOutputStream bout = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bout);
			out.writeUTF(key);
			if (data != null)
				out.write(data);
			out.flush();
			byte[] rec = bout.toByteArray();
			int id = find(key);
			if (id < 0)
				store.addRecord(rec, 0, rec.length);
			else
				store.setRecord(id, rec, 0, rec.length);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** removes the key; true if it was there */
	public boolean delete(String key)
	{
		int id = find(key);
		if (id < 0)
			return false;
		try
		{
			store.deleteRecord(id);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	public void close()
	{
		if (store == null)
			return;
		try
		{
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
		store = null;
	}
}
