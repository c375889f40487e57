package unnamed;

import javax.microedition.lcdui.Display;

final class ShowScreenListener implements SyncCallback {
	private final MusicBrowser owner;

	ShowScreenListener(MusicBrowser owner) {
		this.owner = owner;
	}

	public final void execute() {
		ListNameCommandListener listener = new ListNameCommandListener(this);
		this.owner.player = new InputBox(listener);
		this.owner.player.textBox.setMaxSize(10);
		Display.getDisplay(AppConfig.mainCanvas.midlet).setCurrent(this.owner.player.textBox);
	}

	static MusicBrowser get(ShowScreenListener listener) {
		return listener.owner;
	}
}
