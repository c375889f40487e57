package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Two-line song row of an online list or of the search results: the title (label) on the first
 * line, the singer and the description on the second, and the server's "dv" value
 * ("text|number", e.g. "Plays|120") at the right of the first line.
 */
public final class SongItem extends ListItemBase {
	/** Singer name (tps/snm, or snm in search results). */
	public String singer = "";
	/** Short description (ds). */
	public String description = "";
	/** Text part of dv. */
	public String detailLabel = "";
	/** Number part of dv. */
	public int detailValue = 0;
	/** Set for search results that have a playable source. */
	public boolean playable = false;
	/** Source name of a search result (src). */
	public String source = "";

	public SongItem() {
		this.label = "";
		this.height = 40;
		this.icon = Assets.imusicImage;
	}

	public final void paint(Graphics g, int y, boolean focused) {
		BaseScreen.saveClip();
		BaseScreen.clipRect(0, y, Assets.screenWidth, height);
		if (focused) {
			// Highlight tiles over both lines.
			for (int i = 0; i < Assets.screenWidth / 20 + 1; i++) {
				g.drawImage(Assets.ss2Image, i * 20, y, Graphics.TOP | Graphics.LEFT);
				g.drawImage(Assets.ss2Image, i * 20, y + height / 2, Graphics.TOP | Graphics.LEFT);
			}
		} else {
			BaseScreen.drawFrame(2, y, Assets.screenWidth - 4, height);
		}
		if (icon != null) {
			g.drawImage(icon, 6, y + (height - icon.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
		int textX = icon == null ? 10 : 12 + icon.getWidth();

		String detail = "";
		if (detailLabel != null && detailLabel.length() > 0) {
			detail = detailLabel + ":" + detailValue;
		}
		int detailWidth = detail.length() > 0 ? GfxUtil.measureWidth(detail) + 10 : 0;

		BaseScreen.clipRect(textX, y, Assets.screenWidth - textX - 10 - detailWidth, height);
		g.setColor(focused ? 0xffffff : 0xcccccc);
		GfxUtil.drawText(label == null ? "" : label, textX, y + 4, Graphics.TOP | Graphics.LEFT, g);
		BaseScreen.restoreClip();

		BaseScreen.clipRect(textX, y, Assets.screenWidth - textX - 10, height);
		g.setColor(0x999999);
		String second = singer == null ? "" : singer;
		if (description != null && description.length() > 0) {
			second = second.length() > 0 ? second + "  " + description : description;
		}
		GfxUtil.drawText(second, textX, y + 22, Graphics.TOP | Graphics.LEFT, g);
		if (detailWidth > 0) {
			g.setColor(focused ? 0xffcc00 : 0x999999);
			GfxUtil.drawText(detail, Assets.screenWidth - 10, y + 4, Graphics.TOP | Graphics.RIGHT, g);
		}
		BaseScreen.restoreClip();
	}
}
