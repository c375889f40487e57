package unnamed;

final class DgStartListener implements SyncCallback {
	private final MusicBrowser owner;

	DgStartListener(MusicBrowser owner) {
		this.owner = owner;
	}

	public final void execute() {
		(new RestoreListTask(this)).start();
	}
}
