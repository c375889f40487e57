package unnamed;

import java.util.Vector;

/**
 * Usage and error reports ("<SONG_PLAY>k:v|k:v...", "<SOFTWARE_ERROR>...", ...). report() only
 * queues the line; flush(), called after every service request, posts the queued lines, one per
 * request, to the service's report address.
 */
public final class ErrorReporter
{
	private static final Vector pending = new Vector();
	private static HttpClient client;
	private static boolean flushing;

	public static void report(String line)
	{
		if (line == null)
			return;
		synchronized (pending)
		{
			// keep the queue small when the network is away
			if (pending.size() >= 20)
				pending.removeElementAt(0);
			pending.addElement(line);
		}
	}

	public static void flush()
	{
		synchronized (pending)
		{
			if (flushing || pending.size() == 0)
				return;
			flushing = true;
		}
		try
		{
			if (client == null)
				client = new HttpClient();
			String url = new StringBuffer().append("http://").append(ServiceClient.serverHost).append("/appreport/action.do?uid=").append(AppConfig.userId == null ? "" : AppConfig.userId).toString();
			while (true)
			{
				String line;
				synchronized (pending)
				{
					if (pending.size() == 0)
						break;
					line = (String) pending.elementAt(0);
				}
				byte[] body;
				try
				{
					body = line.getBytes("UTF-8");
				}
				catch (Exception e)
				{
					body = line.getBytes();
				}
				if (client.request(url, body, true) == null)
					break;
				synchronized (pending)
				{
					if (pending.size() > 0 && pending.elementAt(0) == line)
						pending.removeElementAt(0);
				}
			}
		}
		catch (Exception e)
		{
		}
		finally
		{
			synchronized (pending)
			{
				flushing = false;
			}
		}
	}
}
