package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Keyboard and state part of a list menu. In mode 0 the items are listed and selected picks one;
 * picking an item with sub-items switches to mode 1, where subSelected picks among them. Drawing
 * and the touch hit tests belong to the subclass.
 */
public abstract class MenuBase
{
	public MenuItem[] items = null;
	public int selected = 0;
	public int subSelected = 0;
	/** 0 the main list, 1 the sub-items of the selected item. */
	public int mode = 0;
	public boolean visible = false;

	/** Grows the array by one on each call. The first call creates a one-element array. */
	public void addItem(MenuItem item) {
		if (this.items == null) {
			this.items = new MenuItem[1];
			this.items[0] = item;
			return;
		}
		MenuItem[] old = this.items;
		this.items = new MenuItem[old.length + 1];
		System.arraycopy(old, 0, this.items, 0, old.length);
		this.items[old.length] = item;
	}

	/**
	 * -1 and -2 move up and down with wrap-around; -5 picks; -6 (the menu key again) closes the
	 * menu, as PopupMenu does; -7 leaves the sub-list, or closes the menu from the main list.
	 */
	public void handleKey(int key) {
		if (!this.visible || this.items == null || this.items.length == 0) {
			return;
		}
		if (this.mode == 1) {
			MenuItem[] sub = this.items[this.selected].subItems;
			switch (key) {
			case -1:
				if (--this.subSelected < 0)
					this.subSelected = sub.length - 1;
				break;
			case -2:
				if (++this.subSelected >= sub.length)
					this.subSelected = 0;
				break;
			case -5:
				run(sub[this.subSelected]);
				break;
			case -6:
				cancel();
				break;
			case -7:
				this.mode = 0;
				break;
			}
			return;
		}
		switch (key) {
		case -1:
			if (--this.selected < 0)
				this.selected = this.items.length - 1;
			break;
		case -2:
			if (++this.selected >= this.items.length)
				this.selected = 0;
			break;
		case -5:
			if (this.items[this.selected].subItems != null) {
				this.mode = 1;
				this.subSelected = 0;
			} else {
				run(this.items[this.selected]);
			}
			break;
		case -6:
		case -7:
			cancel();
			break;
		}
	}

	/** The menu is closed before the action runs, so the action starts with it already gone. */
	private void run(MenuItem item) {
		cancel();
		if (item.enabled && item.action != null) {
			item.action.execute();
		}
	}

	/** Closes the menu and goes back to the main list. */
	public void cancel() {
		this.visible = false;
		this.mode = 0;
		this.subSelected = 0;
	}

	/** Opens the menu at the first item. */
	public void reset() {
		this.selected = 0;
		this.subSelected = 0;
		this.mode = 0;
		this.visible = true;
	}

	/**
	 * A tap on the bottom bar acts as the soft key on that side: left 100 px -6, right 100 px -7,
	 * so both close the menu from the main list.
	 */
	public void dismissIfOutside(int x, int y) {
		if (y > Assets.screenHeight - 25) {
			if (x < 100)
				handleKey(-6);
			else if (x > Assets.screenWidth - 100)
				handleKey(-7);
		}
	}

	/** Places the menu; y is the top the caller would like. */
	public abstract void setScrollOffset(int y);

	public abstract void paintMenu(Graphics g);

	public abstract void onPress(int x, int y);

	public abstract void onDrag(int y);

	public abstract void onRelease(int x, int y);
}
