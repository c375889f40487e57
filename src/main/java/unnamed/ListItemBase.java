package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One row of a ScrollPanel. Rows that are not visible take no space and are skipped by the
 * selection; rows that are not focusable are still drawn. height is the row's share of the list.
 */
public abstract class ListItemBase
{
	public boolean visible = true;
	public boolean focusable = true;
	public int height = 25;
	public Image icon = null;
	public String label = "";
	/** Second text of the row, drawn at its right side. */
	public String subtitle = "";
	public int type = 0;

	/** Draws the row with its top at y; focused is true for the panel's selected row. */
	public abstract void paint(Graphics g, int y, boolean focused);
}
