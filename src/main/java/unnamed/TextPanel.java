/*
 * Non-focusable text widget. The text is wrapped at 230 pixels, the width grows to the widest
 * wrapped line and the height is 20 pixels per line. Lines are drawn 20 pixels apart with a
 * 5-pixel left inset.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPanel extends Widget
{

	private String []lines = null;

	/**
	 * This constructor leaves lines null, so draw paints nothing.
	 */
	public TextPanel() { type = 1;
	focusable = false;
	}

	public TextPanel(String text)
	{
		type = 1;
		lines = GfxUtil.wrapText(text, 230);
		for(int i = 0; i < lines.length; i++)
		{
			// width only ever grows here, starting from whatever value Widget gave it.
			if(GfxUtil.measureWidth(lines[i]) > width)
			{
				width = GfxUtil.measureWidth(lines[i]);
			}
		}
		height = 20 * lines.length;
		focusable = false;
	}
	
	public final void draw(Graphics g, int x, int y)
	{
		if(lines != null)
		{
			for(int i = 0; i < lines.length; i++)
			{
				GfxUtil.drawText(lines[i], x + 5, y + i * 20, Graphics.TOP | Graphics.LEFT, g);
			}

		}
	}

}
