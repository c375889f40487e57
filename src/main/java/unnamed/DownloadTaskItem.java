package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

/**
 * Download task row: icon and name on the first line, a progress bar with the downloaded and
 * total sizes below it. progress and total are byte counts; total 0 means not yet known.
 */
public class DownloadTaskItem extends ListItemBase
{
	public int progress = 0;
	public int total = 0;

	public DownloadTaskItem() {
		height = 40;
	}

	public void paint(Graphics g, int y, boolean focused) {
		BaseScreen.saveClip();
		BaseScreen.clipRect(0, y, Assets.screenWidth, height);
		if (focused) {
			g.drawImage(Assets.ss1Image, 0, y, Graphics.TOP | Graphics.LEFT);
			g.drawRegion(Assets.ss1Image, 0, 0, Assets.ss1Image.getWidth(), Assets.ss1Image.getHeight(), Sprite.TRANS_MIRROR,
					Assets.screenWidth - 20, y, Graphics.TOP | Graphics.LEFT);
			for (int i = 0; i < (Assets.screenWidth - 40) / 20; i++) {
				g.drawImage(Assets.ss2Image, 20 + (i * 20), y, Graphics.TOP | Graphics.LEFT);
			}
		}
		if (icon != null) {
			g.drawImage(icon, 6, y + 5, Graphics.TOP | Graphics.LEFT);
		}
		BaseScreen.clipRect(0, y, Assets.screenWidth - 10, height);
		g.setColor(focused ? 16777215 : 13421772);
		// An icon moves the name 15 px right.
		GfxUtil.drawText(label, icon == null ? 10 : 25, y + 4, Graphics.TOP | Graphics.LEFT, g);
		BaseScreen.restoreClip();
		BaseScreen.saveClip();
		int barX = 10;
		int barW = Assets.screenWidth - 110;
		int barY = y + 26;
		g.setClip(0, y, Assets.screenWidth, height);
		g.setColor(0x808080);
		g.drawRect(barX, barY, barW, 6);
		if (total > 0) {
			g.setColor(0x33cc33);
			// long arithmetic: byte counts over 20 MB would overflow progress * barW.
			g.fillRect(barX + 1, barY + 1, (int) ((long) (barW - 1) * Math.min(progress, total) / total), 5);
		}
		g.setColor(focused ? 16777215 : 13421772);
		GfxUtil.drawText(sizeText(progress) + "/" + sizeText(total), Assets.screenWidth - 8, y + 21, Graphics.TOP | Graphics.RIGHT, g);
		BaseScreen.restoreClip();
	}

	/** Bytes as "0.0M" with one decimal, or "--" when unknown. */
	private static String sizeText(int bytes) {
		if (bytes <= 0) {
			return "--";
		}
		int tenths = (int) ((long) bytes * 10 / (1024 * 1024));
		return (tenths / 10) + "." + (tenths % 10) + "M";
	}
}
