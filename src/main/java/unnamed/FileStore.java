/*
 * Reads, writes, checks and deletes named files in the current storage folder. Each method builds
 * the full URL with path and opens its own FileConnection. Any exception becomes null or false,
 * and the connection is always closed in finally through close.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Small data files (the generated imei, <songId>.lrc lyrics, cover pictures) kept through
 * JSR-75 FileConnection in the current storage folder, AppConfig.storagePaths[AppConfig.storageIndex].
 */
public final class FileStore
{
	private static String path(String name)
	{
		// storagePaths and storageIndex are read on every call, so a change of storage folder
		// takes effect at once; name is appended to the folder path without any separator added.
		return new StringBuffer().append(AppConfig.storagePaths[AppConfig.storageIndex]).append(name).toString();
	}

	/** the file's bytes, or null when it is missing or unreadable */
	public static byte[] read(String name)
	{
		FileConnection fc = null;
		try
		{
			fc = (FileConnection) Connector.open(path(name), Connector.READ);
			if (!fc.exists())
				return null;
			// The size is cast to int. If the stream ends early, readFully throws, and read then
			// returns null.
			int size = (int) fc.fileSize();
			byte[] data = new byte[size];
			DataInputStream in = fc.openDataInputStream();
			try
			{
				in.readFully(data);
			}
			finally
			{
				in.close();
			}
			return data;
		}
		catch (Exception e)
		{
			return null;
		}
		finally
		{
			close(fc);
		}
	}

	/** writes (replaces) the file; false on any error */
	public static boolean write(String name, byte[] data)
	{
		FileConnection fc = null;
		try
		{
			fc = (FileConnection) Connector.open(path(name), Connector.READ_WRITE);
			// An existing file is truncated so that shorter data leaves no old tail behind. A new
			// file is created first, because FileConnection cannot open an output stream on a
			// missing file.
			if (fc.exists())
				fc.truncate(0);
			else
				fc.create();
			OutputStream out = fc.openOutputStream();
			try
			{
				// Null data still leaves an empty file and returns true.
				if (data != null)
					out.write(data);
				out.flush();
			}
			finally
			{
				out.close();
			}
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			close(fc);
		}
	}

	public static boolean exists(String name)
	{
		FileConnection fc = null;
		try
		{
			fc = (FileConnection) Connector.open(path(name), Connector.READ);
			return fc.exists();
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			close(fc);
		}
	}

	public static boolean delete(String name)
	{
		FileConnection fc = null;
		try
		{
			fc = (FileConnection) Connector.open(path(name), Connector.READ_WRITE);
			if (!fc.exists())
				return false;
			fc.delete();
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
		finally
		{
			close(fc);
		}
	}

	/**
	 * Errors on close are ignored so they cannot replace the result the caller already has.
	 */
	private static void close(FileConnection fc)
	{
		if (fc == null)
			return;
		try
		{
			fc.close();
		}
		catch (Exception e)
		{
		}
	}
}
