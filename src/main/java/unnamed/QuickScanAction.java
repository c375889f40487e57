package unnamed;

/**
 * Menu action "快速扫描" (quick scan) of the library and player menus. The scan is long, so it runs
 * on a QuickScanThread. The player menu builds it without a browser; it then scans through the
 * library screen.
 */
final class QuickScanAction implements SyncCallback {
	private final MusicBrowser owner;

	QuickScanAction() {
		this(null);
	}

	QuickScanAction(MusicBrowser owner) {
		this.owner = owner;
	}

	public final void execute() {
		(new QuickScanThread(this)).start();
	}

	static MusicBrowser getBrowser(QuickScanAction action) {
		if (action.owner != null) {
			return action.owner;
		}
		return AppConfig.libraryScreen;
	}
}
