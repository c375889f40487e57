package unnamed;

/**
 * Lite-mode menu item "删除列表": deletes the selected user playlist after a confirm, on a
 * DeleteListTask because the confirm dialog blocks.
 */
final class DeleteListMenuAction implements SyncCallback {
	public final void execute() {
		(new DeleteListTask()).start();
	}
}
