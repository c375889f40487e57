package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * One-line row with a label at the left and a grey second label at the right: a song with its
 * artist in the library, or a paging row ("上一页(3)", "下一页(9)", the page indicator) in the
 * online lists. A row that is not focusable, like the page indicator, is drawn centred in grey.
 */
public final class PageItem extends ListItemBase {

	public PageItem(String label, String subtitle) {
		this.label = label;
		this.subtitle = subtitle;
		this.height = 25;
	}

	public final void paint(Graphics g, int y, boolean focused) {
		BaseScreen.saveClip();
		BaseScreen.clipRect(0, y, Assets.screenWidth, height);
		String text = label == null ? "" : label;
		String right = subtitle == null ? "" : subtitle;
		if (!focusable) {
			g.setColor(0x999999);
			GfxUtil.drawText(text, Assets.screenWidth / 2, y + 7, Graphics.TOP | Graphics.HCENTER, g);
			BaseScreen.restoreClip();
			return;
		}
		int textX = icon == null ? 10 : 25;
		int rightWidth = right.length() > 0 ? GfxUtil.measureWidth(right) + 10 : 0;
		if (focused) {
			// Highlight: the rounded ends of ss1 and ss2 tiles between them, as ListItem does.
			g.drawImage(Assets.ss1Image, 0, y, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(Assets.ss1Image, 0, 0, Assets.ss1Image.getWidth(), Assets.ss1Image.getHeight(), Sprite.TRANS_MIRROR,
					Assets.screenWidth - 20, y, Graphics.TOP | Graphics.LEFT);
			for (int i = 0; i < (Assets.screenWidth - 40) / 20; i++) {
				g.drawImage(Assets.ss2Image, 20 + (i * 20), y, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			BaseScreen.drawFrame(2, y, Assets.screenWidth - 4, height);
		}
		if (icon != null) {
			g.drawImage(icon, 6, y + 6, Graphics.TOP | Graphics.LEFT);
		}
		BaseScreen.clipRect(textX, y, Assets.screenWidth - textX - 10 - rightWidth, height);
		g.setColor(focused ? 0xffffff : 0xcccccc);
		GfxUtil.drawText(text, textX, y + 7, Graphics.TOP | Graphics.LEFT, g);
		BaseScreen.restoreClip();
		if (rightWidth > 0) {
			BaseScreen.clipRect(10, y, Assets.screenWidth - 20, height);
			g.setColor(0x999999);
			GfxUtil.drawText(right, Assets.screenWidth - 10, y + 7, Graphics.TOP | Graphics.RIGHT, g);
		}
		BaseScreen.restoreClip();
	}
}
