/*
 * Paints a popup list of up to nine 30-px rows centred on the screen and handles touch input on
 * it. In mode 0 it shows items and scrolls them by topIndex, with arrow images when there are more
 * than nine. In mode 1 it paints the selected item's sub-items through a fresh ListMenu. A touch
 * runs onPress, then any onDrag, then onRelease: the press records lastTouchY and selects the row
 * under the finger, a drag moves topIndex by whole rows, and the release confirms through
 * handleKey(-5) or cancels.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class ListMenu extends MenuBase {
    private int scrollOffset = 0;
    /**
     * Index of the first item shown; it stays 0 while there are nine items or fewer.
     */
    private int topIndex     = 0;
    /**
     * Y of the last touch. A drag moves it by whole rows only, so leftover movement carries into
     * the next onDrag.
     */
    private int lastTouchY   = 0;

    public final void paintMenu(Graphics g) {
        if (!visible) return;
        int listH;
        int startY;
        g.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
        if (this.mode == 0) {
            listH  = this.items.length * 30;
            // Centres the block but keeps it below the 25-px top margin: on a 320-px screen, 12
            // items (360 px) give -20, which is clamped to 25.
            startY = (Assets.screenHeight - listH) / 2;
            if (startY < 25)
                startY = 25;
            if (this.items.length > 9) {
                if (this.topIndex > 0)
                    g.drawRegion(Assets.pgImage, 0, 0, 26, 26, Sprite.TRANS_ROT270,
                            Assets.screenWidth - 25, 25,
                            Graphics.TOP | Graphics.HCENTER);
                if (this.topIndex < this.items.length - 9)
                    g.drawRegion(Assets.pgImage, 0, 0, 26, 26, Sprite.TRANS_ROT90,
                            Assets.screenWidth - 25, Assets.screenHeight - 25,
                            Graphics.BOTTOM | Graphics.HCENTER);
            }
            int itemCount = this.items.length;
            if (itemCount > 9)
                itemCount = 9;
            if (this.items.length > 0)
                g.drawImage(Assets.mtImage, Assets.screenWidth / 2, startY, Graphics.TOP | Graphics.HCENTER);
            // The frame is a top cap, itemCount-2 middle pieces and a bottom cap, each 30 px tall;
            // a single item shows only the top cap.
            for (int i = 0; i < itemCount - 2; i++)
                g.drawImage(Assets.mmImage, Assets.screenWidth / 2,
                        startY + 30 + i * 30, Graphics.TOP | Graphics.HCENTER);
            if (itemCount > 1)
                g.drawImage(Assets.mbImage, Assets.screenWidth / 2,
                        startY + itemCount * 30 - 30, Graphics.TOP | Graphics.HCENTER);
            g.setColor(Assets.bgColor);
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            for (int i = this.topIndex; i < this.items.length && i - this.topIndex < 9; i++) {
                // The selected row gets a highlight image and white text; other rows get light
                // grey text.
                if (this.selected == i) {
                    g.drawImage(Assets.lb2Image, Assets.screenWidth / 2,
                            startY + (i - this.topIndex) * 30, Graphics.TOP | Graphics.HCENTER);
                    g.setColor(0xffffff);
                } else {
                    g.setColor(0xe6e6e6);
                }
                GfxUtil.drawText(this.items[i].label, Assets.screenWidth / 2,
                        startY + (i - this.topIndex) * 30 + 9,
                        Graphics.TOP | Graphics.HCENTER, g);
                // Mark for checked items
                if (this.items[i].checked)
                    g.drawImage(Assets.iselImage,
                            Assets.screenWidth / 2 - GfxUtil.measureWidth(this.items[i].label) / 2 - 5,
                            startY + (i - this.topIndex) * 30 + 8,
                            Graphics.TOP | Graphics.RIGHT);
                // Item icon left of the label
                if (this.items[i].icon != null)
                    g.drawImage(this.items[i].icon,
                            Assets.screenWidth / 2 - GfxUtil.measureWidth(this.items[i].label) / 2 - 5,
                            startY + (i - this.topIndex) * 30 + 15,
                            Graphics.VCENTER | Graphics.RIGHT);
            }
        } else {
            // The sub-list is drawn as a main list of the selected item's sub-items.
            ListMenu subList = new ListMenu();
            // topIndex starts at 0 in the new ListMenu, so a sub-list always paints from its first
            // item.
            subList.items = this.items[this.selected].subItems;
            subList.selected = this.subSelected;
            subList.visible = true;
            subList.paintMenu(g);
        }
    }

    /**
     * Keeps a list of 20-px rows between the 25-px top and bottom margins. When the list is taller
     * than that space, the bottom clamp runs last and can push the offset below 25.
     */
    public final void setScrollOffset(int y) {
        this.scrollOffset = y;
        if (this.scrollOffset < 25)
            this.scrollOffset = 25;
        if (this.scrollOffset + this.items.length * 20 > Assets.screenHeight - 25)
            this.scrollOffset = Assets.screenHeight - 25 - this.items.length * 20;
    }

    public final void reset() {
        this.topIndex = 0;
        this.visible = true;
    }

    public final void cancel() {
        super.cancel();
    }

    public final void onPress(int x, int y) {
        this.lastTouchY = y;
        int listH = this.items.length * 30;
        // Repeats paintMenu's layout so a touch maps to the rows as drawn.
        int startY = (Assets.screenHeight - listH) / 2;
        if (startY < 25) startY = 25;
        int subListH = 0;
        int subStartY = 0;
        if (this.items[this.selected].subItems != null) {
            subListH  = this.items[this.selected].subItems.length * 30;
            subStartY = (Assets.screenHeight - subListH) / 2;
        }
        // The hit area is 172 px wide around the centre. A press at startY + 65 with topIndex 3
        // selects row 65/30 + 3 = 5.
        if (this.mode == 0 &&
                x >= Assets.screenWidth / 2 - 86 && x <= Assets.screenWidth / 2 + 86 &&
                y >= startY && y < startY + Math.min(this.items.length, 9) * 30)
            this.selected = (y - startY) / 30 + this.topIndex;
        if (this.mode == 1 &&
                x >= Assets.screenWidth / 2 - 86 && x <= Assets.screenWidth / 2 + 86 &&
                y >= subStartY && y < subStartY + subListH)
            this.subSelected = (y - subStartY) / 30;
    }

    public final void onDrag(int y) {
        // Lists with fewer than nine items do not scroll.
        if (this.items.length < 9) return;
        // Scrolls one item for each full 30 px moved. Dragging from lastTouchY 200 to 130 moves
        // topIndex by 2 and sets lastTouchY to 140, keeping the 10-px remainder.
        this.topIndex += (this.lastTouchY - y) / 30;
        this.lastTouchY -= (this.lastTouchY - y) / 30 * 30;
        if (this.topIndex < 0)
            this.topIndex = 0;
        // Keeps the last item on the ninth row; this check runs after the zero clamp, so it wins
        // when both apply.
        if (this.topIndex + 8 >= this.items.length)
            this.topIndex = this.items.length - 9;
    }

    /**
     * onPress has already selected the row under the finger, so releasing on that same row
     * confirms via handleKey(-5). Releasing on another row inside the list does nothing, and releasing
     * outside cancels.
     */
    public final void onRelease(int x, int y) {
        int listH = this.items.length * 30;
        int startY = (Assets.screenHeight - listH) / 2;
        if (startY < 25) startY = 25;
        int subListH = 0;
        int subStartY = 0;
        if (this.items[this.selected].subItems != null) {
            subListH  = this.items[this.selected].subItems.length * 30;
            subStartY = (Assets.screenHeight - subListH) / 2;
        }
        if (this.mode == 0) {
            if (x >= Assets.screenWidth / 2 - 86 && x <= Assets.screenWidth / 2 + 86 &&
                    y >= startY && y <= startY + listH) {
                if (this.selected == (y - startY) / 30 + this.topIndex) {
                    this.handleKey(-5);
                    return;
                }
            } else {
                super.cancel();
                return;
            }
        }
        if (this.mode == 1) {
            if (x >= Assets.screenWidth / 2 - 86 && x <= Assets.screenWidth / 2 + 86 &&
                    y >= subStartY && y <= subStartY + subListH) {
                if (this.subSelected == (y - subStartY) / 30) {
                    this.handleKey(-5);
                    return;
                }
            } else {
                super.cancel();
                return;
            }
        }
    }
}
