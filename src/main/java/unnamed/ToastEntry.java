package unnamed;

/** One Toast message: its wrapped lines and the paints it has left. */
final class ToastEntry
{
	public String[] lines;
	public int ticks;
}
