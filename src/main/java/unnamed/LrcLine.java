package unnamed;

/** One timed lyric line while LyricsParser reads an LRC text. */
public class LrcLine
{
	/** start time in microseconds, -1 for a tag that is not a time */
	public long time;
	public String text;
}
