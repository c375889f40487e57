package unnamed;

/**
 * Overview context-menu item "删除列表": deletes the selected user playlist after a confirm, on a
 * DeletePlaylistThread because the confirm dialog blocks.
 */
final class DeleteListAction implements SyncCallback {
	public final void execute() {
		(new DeletePlaylistThread()).start();
	}
}
