package unnamed;

/**
 * Song-panel menu item "清空列表": empties the open playlist after a confirm, on a ClearListThread,
 * which shows the emptied list again afterwards.
 */
final class ClearOpenListAction implements SyncCallback {
	public final void execute() {
		(new ClearListThread()).start();
	}
}
