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

	public final void execute() {
		BaseScreen.busy = true;
		target.userId = title;
		target.hint = artistName;
		AppConfig.buyScreen.parent = AppConfig.searchScreen;
		(new OpenPageThread(this)).start(); // 在线程中操作

	}

	static SearchScreen getTarget(OpenPageTask opentask) {
		return opentask.target;
	}
}
