/*
 * Draws one list row as a left label and a right-aligned subtitle, with an optional icon before
 * the label. A focused row gets a capped highlight bar, and a label too wide for it slides back
 * and forth over repeated paint calls. An unfocused row gets a frame and static gray text.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ListItem extends ListItemBase {
	/**
	 * Clip height in pixels for the label and the subtitle.
	 */
	private int itemHeight = 25;

	/**
	 * Horizontal shift of the focused label, 0 or below; it is kept while the row is unfocused and
	 * resumes from there when focus returns.
	 */
	private int scrollOffset = 0;

	/**
	 * Step added to scrollOffset on even frames, flipped between -1 and +1 at each end. Example
	 * with screen width 240 and a 250 px label: the offset falls to -61, where 250-61 < 190, then
	 * climbs back to 1 and turns again.
	 */
	private int scrollDirection = -1;

	public ListItem() {
		type = 33;
	}

	public ListItem(String label, String rightLabel) {
		type = 33;
		this.label = label;
		subtitle = rightLabel;
	}

	@Override // unnamed.ListItemBase
	public final void paint(Graphics graphics, int y, boolean focused) {
		int labelWidth;
		// Saved here and restored at the end, because both branches narrow the clip for the text.
		BaseScreen.saveClip();
		if (focused) {
			// scroll a label that is too wide, every second frame
			if ((labelWidth = GfxUtil.measureWidth(label)) > Assets.screenWidth - 55) {
				if (EventDispatcher.frameCount % 2 == 0) {
					scrollOffset += scrollDirection;
					if (scrollOffset > 0 || labelWidth + scrollOffset < Assets.screenWidth - 50) {
						scrollDirection = -scrollDirection;
					}
				}
			}
			// Left cap, mirrored right cap at width-20, then (width-40)/20 tiles 20 px apart
			// between them; at width 240 that is 10 tiles from x 20 to 220.
			graphics.drawImage(Assets.ss1Image, 0, y, Graphics.TOP | Graphics.LEFT);
			graphics.drawRegion(Assets.ss1Image, 0, 0, Assets.ss1Image.getWidth(), Assets.ss1Image.getHeight(), Sprite.TRANS_MIRROR,
					Assets.screenWidth - 20, y, Graphics.TOP | Graphics.LEFT);
			for (int i = 0; i < (Assets.screenWidth - 40) / 20; i++) {
				graphics.drawImage(Assets.ss2Image, 20 + (i * 20), y, Graphics.TOP | Graphics.LEFT);
			}
			if (icon != null) {
				graphics.drawImage(icon, 6, y + 9, Graphics.TOP | Graphics.LEFT);
			}
			if (icon == null) {
				// The label clip ends 40 px short of the right edge so the label cannot run under
				// the subtitle; with an icon it starts 15 px further right.
				BaseScreen.clipRect(10, y, Assets.screenWidth - 50, itemHeight);
			} else {
				BaseScreen.clipRect(25, y, Assets.screenWidth - 65, itemHeight);
			}
			// White (0xFFFFFF) text for the focused row.
			graphics.setColor(16777215);
			GfxUtil.drawText(label, (icon == null ? 11 : 26) + scrollOffset, y + 10, Graphics.TOP | Graphics.LEFT, graphics);
			// Back to the saved clip before setting a wider one for the right-aligned subtitle.
			BaseScreen.restoreClip();
			BaseScreen.clipRect(10, y, Assets.screenWidth - 20, itemHeight);
			GfxUtil.drawText(subtitle, Assets.screenWidth - 9, y + 10, Graphics.TOP | Graphics.RIGHT, graphics);
		} else {
			BaseScreen.drawFrame(2, y, Assets.screenWidth - 4, 32);
			if (icon != null) {
				graphics.drawImage(icon, 5, y + 9, Graphics.TOP | Graphics.LEFT);
			}
			BaseScreen.clipRect(10, y, Assets.screenWidth - 20, itemHeight);
			// Light gray (0xCCCCCC) for an unfocused row; here the label sits 1 px left of its
			// focused position and is not scrolled.
			graphics.setColor(13421772);
			if (icon == null) {
				BaseScreen.clipRect(10, y, Assets.screenWidth - 50, itemHeight);
			} else {
				BaseScreen.clipRect(25, y, Assets.screenWidth - 65, itemHeight);
			}
			GfxUtil.drawText(label, icon == null ? 10 : 25, y + 10, Graphics.TOP | Graphics.LEFT, graphics);
			BaseScreen.restoreClip();
			BaseScreen.clipRect(10, y, Assets.screenWidth - 20, itemHeight);
			GfxUtil.drawText(subtitle, Assets.screenWidth - 10, y + 10, Graphics.TOP | Graphics.RIGHT, graphics);
		}
		BaseScreen.restoreClip();
	}
}
