/*
 * Menu callback that starts a RestoreListTask, passing itself, so the restore runs off the calling
 * thread.
 */
package unnamed;

final class RestoreFromCloudAction implements SyncCallback {
	private final MusicBrowser owner;

	RestoreFromCloudAction(MusicBrowser owner) {
		this.owner = owner;
	}

	public final void execute() {
		(new RestoreListTask(this)).start();
	}
}
