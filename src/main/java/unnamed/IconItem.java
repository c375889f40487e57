package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconItem extends Widget
{
    public Image image = null;
    public String imageUrl = "";

    public IconItem() {
        this.type = 3;
        this.spacing = 20;
        this.focusable = false;
    }

    /**
     * Draws only the image, anchored top-left (20 is TOP | LEFT); the imageUrl isn't painted.
     */
    public final void draw(Graphics graphics, int x, int y) {
        if (this.image != null) {
            graphics.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
        }

    }
}
