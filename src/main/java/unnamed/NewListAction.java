/*
 * Menu action that opens a text box, limited to 10 characters, for naming a new list; its listener
 * reaches the browser back through getOwner.
 */
package unnamed;

import javax.microedition.lcdui.Display;

final class NewListAction implements SyncCallback {
	private final MusicBrowser owner;

	NewListAction(MusicBrowser owner) {
		this.owner = owner;
	}

	public final void execute() {
		ListNameCommandListener listener = new ListNameCommandListener(this);
		this.owner.nameBox = new InputBox(listener);
		this.owner.nameBox.textBox.setMaxSize(10);
		Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(this.owner.nameBox.textBox);
	}

	static MusicBrowser getOwner(NewListAction action) {
		return action.owner;
	}
}
