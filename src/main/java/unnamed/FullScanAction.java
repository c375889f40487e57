package unnamed;

/**
 * Menu action "完整扫描" (full scan) of the library and player menus. It starts a FullScanThread,
 * which scans every scan path with its subfolders. The player menu builds it without a browser;
 * it then scans through the library screen.
 */
final class FullScanAction implements SyncCallback {
	private final MusicBrowser owner;

	FullScanAction() {
		this(null);
	}

	FullScanAction(MusicBrowser owner) {
		this.owner = owner;
	}

	public final void execute() {
		(new FullScanThread(this)).start();
	}

	static MusicBrowser getBrowser(FullScanAction action) {
		if (action.owner != null) {
			return action.owner;
		}
		return AppConfig.libraryScreen;
	}
}
