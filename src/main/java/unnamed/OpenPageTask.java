package unnamed;

final class OpenPageTask implements SyncCallback {
	private final String title;
	private final String artistName;

	private final SearchScreen target;

	OpenPageTask(SearchScreen s, String name, String artist) {
		target = s;
		title = name;
		artistName = artist;
	}

	public final void onSync() {
		Flags.busy = true;
		target.searchTitle = title;
		target.searchArtist = artistName;
		AppConfig.screenManager.returnTo = AppConfig.currentScreen;
		(new OpenPageThread(this)).start(); // 在线程中操作

	}

	static SearchScreen getTarget(OpenPageTask opentask) {
		return opentask.target;
	}
}
