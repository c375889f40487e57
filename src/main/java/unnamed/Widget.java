package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of the form elements (IconItem, ItemGroup, TextPanel): a box of width x height drawn at a
 * given position. ItemGroup stacks them and sizes itself from their width and height.
 */
public abstract class Widget
{
    public int width = 0;
    public int height = 0;
    /** 1 text, 2 group, 3 icon. */
    public int type = 0;
    public boolean focusable = true;
    /** Draw a filled frame with separators behind the children (ItemGroup). */
    public boolean framed = false;
    /** Gap in pixels kept around the element. */
    public int spacing = 0;

    public abstract void draw(Graphics g, int x, int y);
}
