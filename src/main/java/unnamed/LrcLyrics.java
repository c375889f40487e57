package unnamed;

/**
 * Parsed LRC lyrics (built by LyricsParser): line start times in microseconds, sorted, and the
 * line texts at the same indices.
 */
public class LrcLyrics
{
	public long[] times;
	public String[] lines;

	/** the index of the line sung at the time (microseconds): the last line that has started, else 0 */
	public int lineIndexAt(long time)
	{
		int index = 0;
		for (int i = 0; i < times.length; i++)
		{
			if (times[i] > time)
				break;
			index = i;
		}
		return index;
	}

	/** how far the line has been sung at the time, in thousandths (0..1000) */
	public int progressAt(long time, int index)
	{
		if (index < 0 || index >= times.length)
			return 0;
		long start = times[index];
		if (time <= start)
			return 0;
		if (index + 1 >= times.length)
			return 1000;
		long length = times[index + 1] - start;
		if (length <= 0)
			return 1000;
		long progress = (time - start) * 1000L / length;
		return progress > 1000L ? 1000 : (int) progress;
	}
}
