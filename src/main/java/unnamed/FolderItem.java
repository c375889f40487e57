package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Folder (category) row of an online list: the name (label), the folder description (tpf/fd)
 * below it, and the address of the folder's picture (tpf/url), which FolderIconLoadThread fetches
 * into icon.
 */
public final class FolderItem extends ListItemBase {
	/** Folder description (tpf/fd). */
	public String detail = "";
	/** Picture address (tpf/url); empty when the folder has none. */
	public String url = "";

	public FolderItem() {
		this.label = "";
		this.height = 40;
		this.icon = Assets.ilistImage;
	}

	public final void paint(Graphics g, int y, boolean focused) {
		BaseScreen.saveClip();
		BaseScreen.clipRect(0, y, Assets.screenWidth, height);
		if (focused) {
			for (int i = 0; i < Assets.screenWidth / 20 + 1; i++) {
				g.drawImage(Assets.ss2Image, i * 20, y, Graphics.TOP | Graphics.LEFT);
				g.drawImage(Assets.ss2Image, i * 20, y + height / 2, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			BaseScreen.drawFrame(2, y, Assets.screenWidth - 4, height);
		}
		int textX = 10;
		if (icon != null) {
			// A downloaded picture is drawn at most 36 px high, centred in the row.
			g.drawImage(icon, 6, y + (height - Math.min(icon.getHeight(), height - 4)) / 2, Graphics.TOP | Graphics.LEFT);
			textX = 12 + Math.min(icon.getWidth(), 48);
		}
		BaseScreen.clipRect(textX, y, Assets.screenWidth - textX - 10, height);
		boolean twoLines = detail != null && detail.length() > 0;
		g.setColor(focused ? 0xffffff : 0xcccccc);
		GfxUtil.drawText(label == null ? "" : label, textX, twoLines ? y + 4 : y + 13, Graphics.TOP | Graphics.LEFT, g);
		if (twoLines) {
			g.setColor(0x999999);
			GfxUtil.drawText(detail, textX, y + 22, Graphics.TOP | Graphics.LEFT, g);
		}
		BaseScreen.restoreClip();
	}
}
