package unnamed;

/**
 * Overview context-menu item "清空列表": empties the selected playlist after a confirm, on a
 * ClearPlaylistThread because the confirm dialog blocks.
 */
final class ClearListAction implements SyncCallback {
	public final void execute() {
		(new ClearPlaylistThread()).start();
	}
}
