package unnamed;

/**
 * Menu item "添加到": opens a list menu with the play queue first and then every user playlist.
 * Choosing an entry adds the selected song of the open playlist to that list.
 */
final class AddToListAction implements SyncCallback {
	private final MusicBrowser owner;

	AddToListAction(MusicBrowser owner) {
		this.owner = owner;
	}

	public final void execute() {
		this.owner.popupMenu = new ListMenu();
		MenuItem item = new MenuItem();
		item.setLabel(CacheManager.playQueue.name);
		item.setIcon(Assets.iplayImage);
		item.setAction(new AddTrackAction(CacheManager.playQueue));
		this.owner.popupMenu.addItem(item);

		for (int i = 0; i < CacheManager.userLists.length; i++) {
			item = new MenuItem();
			item.setLabel(CacheManager.userLists[i].name);
			item.setIcon(Assets.istarImage);
			item.setAction(new AddTrackAction(CacheManager.userLists[i]));
			this.owner.popupMenu.addItem(item);
		}
		this.owner.popupMenu.reset();
	}
}
