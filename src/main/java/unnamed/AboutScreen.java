/*
 * Shows a scrollable about text read from a bundled resource, with the version put in place of a
 * placeholder and the text wrapped to the screen width. The constructor loads and wraps the text
 * once. render draws a title bar, then the lines that fit in the visible window. Keys and drags
 * keep scrollOffset between zero and the line count minus the visible rows. The right soft key, or
 * a tap at the bottom right, returns to the parent screen or else to the player screen.
 */
package unnamed;

import java.io.InputStream;
import javax.microedition.lcdui.Graphics;

public final class AboutScreen extends BaseScreen {
	private String[] lines = new String[0];
	private int scrollOffset = 0;
	private String version = "3.6.0";
	private int dragStart = 0;

	public AboutScreen() {
		try {
			InputStream in = getClass().getResourceAsStream("/about.txt");
			// skip the 3-byte UTF-8 byte order mark
			byte[] data = new byte[in.available() - 3];
			in.skip(3);
			in.read(data);
			in.close();
			String text = new String(data, "UTF-8").trim();
			if(text.indexOf("${Version}") >= 0) {
				// The placeholder is 10 characters long, so adding 10 resumes just after it; only
				// the first occurrence is replaced.
				text = text.substring(0, text.indexOf("${Version}")) + version + text.substring(text.indexOf("${Version}") + 10, text.length());
			}
			// Wrapped 15 pixels narrower than the screen, since lines are drawn starting at x=10.
			lines = GfxUtil.wrapText(text, Assets.screenWidth - 15);
		}
		catch (Exception e) {
			// On any failure the screen shows the exception text as its only line.
			lines = new String[] { "loadAbout:" + e.toString() };
		}
	}

	public final void render() {
		BaseScreen.resetClip();
		BaseScreen.drawBackground();
		// Tiles the bar image across the top at 80-pixel steps; a width of 240 gives (239/80)+1 =
		// 3 tiles.
		for(int i = 0; i < (Assets.screenWidth - 1) / 80 + 1; i++) {
			BaseScreen.graphics.drawImage(Assets.barImage, i*80, 0, Graphics.TOP | Graphics.LEFT);
		}
		BaseScreen.graphics.setColor(0xffffff);
		GfxUtil.drawText(Strings.texts[57], Assets.screenWidth / 2, 7, Graphics.TOP | Graphics.HCENTER, BaseScreen.graphics);

		BaseScreen.graphics.setClip(0, 30, Assets.screenWidth, Assets.screenHeight - 65);
		BaseScreen.graphics.setColor(0xffffff);
		for(int i = 0; i < lines.length; i++) {
			// Lines are 20 pixels apart from y=30; with a height of 320, (320-70)/20 = 12, so
			// lines scrollOffset through scrollOffset+12 are drawn and the clip trims any
			// overflow.
			if(i >= scrollOffset && i <= scrollOffset + (Assets.screenHeight - 70) / 20) {
				GfxUtil.drawText(lines[i].trim(), 10, 30 + (i - scrollOffset)*20, Graphics.TOP | Graphics.LEFT, BaseScreen.graphics);
			}
		}

		BaseScreen.drawSoftKeys("", Strings.texts[21]);
	}

	public final void handleKey(int key) {
		switch(key) {
			case -2:
				scrollOffset++;
				// The upper bound is the line count minus the visible rows; the zero check below
				// covers texts shorter than one screen.
				if(scrollOffset >= lines.length - (Assets.screenHeight - 70)/20) {
					scrollOffset = lines.length - (Assets.screenHeight - 70) / 20;
				}
				if(scrollOffset < 0) {
					scrollOffset = 0;
				}
				return;
			case -1:
				scrollOffset--;
				if(scrollOffset < 0) {
					scrollOffset = 0;
				}
				else {
					return;
				}
				return;
		}
	}

	public final void handleKeyReleased(int key) {
		switch (key) {
			case -7:
				if(parent != null) {
					parent.show();
				} else {
					AppConfig.playerScreen.show();
				}
			default:
				return;
		}
	}

	public final boolean pointerPressed(int x, int y) {
		// Remembers the offset at press time so that a drag moves relative to it.
		dragStart = scrollOffset;
		return true;
	}

	public final boolean pointerDragged(int x, int y) {
		// Each 20 pixels of vertical drag moves one line; dragging down (y growing) scrolls back
		// toward the top.
		scrollOffset = dragStart - (y - touchStartY) / 20;
		if(scrollOffset >= lines.length - (Assets.screenHeight - 70)/20) {
			scrollOffset = lines.length - (Assets.screenHeight - 70) / 20;
		}
		if(scrollOffset < 0) {
			scrollOffset = 0;
		}
		return true;
	}

	public final boolean consumeTap(int x, int y) {
		// A tap on the bottom bar's rightmost 100 pixels acts like the right soft key.
		if(y > Assets.screenHeight - Assets.barImage.getHeight() && x > Assets.screenWidth - 100) {
			handleKeyReleased(-7);
		}
		return true;
	}
}
