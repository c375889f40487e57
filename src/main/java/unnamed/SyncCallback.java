package unnamed;
/** An action run by a menu item, a button or a worker thread. */
public interface SyncCallback
{
	void execute();
}
