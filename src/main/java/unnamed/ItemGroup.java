/*
 * Stacks child widgets vertically. Adding a child widens the group to the widest child and adds
 * that child's height to the group's height. When framed, draw fills a blue backdrop 10 px wider
 * than the content and draws a white line under each child. It pulls the fill and the lines up 7
 * px with the bitmap font and 2 px otherwise.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemGroup extends Widget {
    private Widget[] children = null;
    public  String    title   = "";

    public ItemGroup() {
        this.type     = 2;
        this.framed = true;
    }

    /**
     * A null child is ignored; otherwise the array is copied into a new one that is one slot
     * longer.
     */
    public final void addChild(Widget child) {
        if (child == null) return;
        Widget[] list;
        if (this.children == null) {
            list = new Widget[1];
            list[0] = child;
        } else {
            list = new Widget[this.children.length + 1];
            System.arraycopy(this.children, 0, list, 0, this.children.length);
            list[this.children.length] = child;
        }
        this.children = list;
        if (child.width > this.width)
            this.width = child.width;
        this.height += child.height;
    }

    public final void draw(Graphics g, int x, int y) {
        int offset;
        int i;
        if (this.framed) {
            g.setColor(0x6666ff);
            if (GfxUtil.customFontEnabled)
                g.fillRect(x, y, this.width + 10, this.height - 7);
            else
                g.fillRect(x, y, this.width + 10, this.height - 2);
            g.setColor(16777215);
            offset = 0;
            // draw expects at least one child to have been added.
            for (i = 0; i < this.children.length; i++) {
                this.children[i].draw(g, x, y + offset);
                offset += this.children[i].height;
                if (GfxUtil.customFontEnabled)
                    g.drawLine(x, (y + offset) - 7, x + this.width + 10, (y + offset) - 7);
                else
                    g.drawLine(x, (y + offset) - 2, x + this.width + 10, (y + offset) - 2);
            }
        } else {
            g.setColor(0x6666ff);
            offset = 0;
            for (i = 0; i < this.children.length; i++) {
                this.children[i].draw(g, x, y + offset);
                offset += this.children[i].height;
            }
        }
        g.setColor(16777215);
    }
}
