package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One entry of a PopupMenu or ListMenu: a label, an optional icon, a check mark, and either an
 * action or a list of sub-items that the menu opens instead.
 */
public final class MenuItem
{
	/** Width of one PopupMenu cell: the screen is split into 4 columns. */
	public static int cellWidth = 60;

	public String label = "";
	public Image icon = null;
	public boolean checked = false;
	/** A disabled item is still shown but its action does not run. */
	public boolean enabled = true;
	public SyncCallback action = null;
	public MenuItem[] subItems = null;

	public MenuItem() {
		// The screen size is known by the time menus are built.
		cellWidth = Assets.screenWidth / 4;
	}

	public final void setLabel(String text) {
		this.label = text;
	}

	/** Loads the icon from the menu icon folder by file name. */
	public final void setIcon(String name) {
		this.icon = ImageLoader.load(name);
	}

	public final void setIcon(Image image) {
		this.icon = image;
	}

	public final void setAction(SyncCallback callback) {
		this.action = callback;
	}

	/** Grows subItems by one; the first call creates the array. */
	public final void addSubItem(MenuItem item) {
		if (this.subItems == null) {
			this.subItems = new MenuItem[1];
			this.subItems[0] = item;
			return;
		}
		MenuItem[] old = this.subItems;
		this.subItems = new MenuItem[old.length + 1];
		System.arraycopy(old, 0, this.subItems, 0, old.length);
		this.subItems[old.length] = item;
	}
}
