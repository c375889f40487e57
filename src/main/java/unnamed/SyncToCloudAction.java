/*
 * Starts a new SyncToCloudThread for the owning browser each time it runs.
 */
package unnamed;

final class SyncToCloudAction implements SyncCallback {
	private final MusicBrowser owner;

	SyncToCloudAction(MusicBrowser owner) {
		this.owner = owner;
	}

	public final void execute() {
		(new SyncToCloudThread(this)).start();
	}
}
