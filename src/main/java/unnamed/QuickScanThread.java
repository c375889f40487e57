package unnamed;

/**
 * Quick scan: refreshLibrary(true) visits only the files directly inside each scan path and does
 * not enter subfolders.
 */
final class QuickScanThread extends Thread {
	private final QuickScanAction owner;

	QuickScanThread(QuickScanAction owner) {
		this.owner = owner;
	}

	public final void run() {
		QuickScanAction.getBrowser(this.owner).refreshLibrary(true);
	}
}
