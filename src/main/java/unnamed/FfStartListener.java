package unnamed;

final class FfStartListener implements SyncCallback {
	private final MusicBrowser owner;

	FfStartListener(MusicBrowser owner) {
		this.owner = owner;
	}

	public final void execute() {
		(new SyncToCloudThread(this)).start();
	}
}
