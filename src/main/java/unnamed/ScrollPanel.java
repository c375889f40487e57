/*
 * Paints the visible rows inside a clipped band, keeps the selected row in view, and maps key and
 * pointer input onto selection and scroll offset. paint records the band's top and height, and
 * clampScroll, onPress, onDrag and isSelectedAt all read them, so input is judged against the last
 * painted layout. onPress also totals the visible content height that onDrag uses to bound
 * dragging.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Vertical list of ListItemBase rows. scrollY is the content offset and stays at or below zero;
 * selected indexes into items.
 */
public final class ScrollPanel {
    public Vector items = new Vector();
    public int selected = 0;
    public int scrollY = 0;

    private int top = 0;
    private int height = 0;
    private int contentHeight = 0;

    private int pressY = 0;
    private int scrollStart = 0;

    /**
     * Holds the selection as it was before the latest press, so isSelectedAt can tell a tap on the
     * row that was already selected.
     */
    private int pressedIndex = -1;
    private boolean dragging = false;

    public ScrollPanel()
    {
        selected = 0;
    }

    /**
     * Only visible rows take up height. A row is drawn only when its top lies between 50 pixels
     * above the band and the band's bottom.
     */
    public final void paint(int y, int width, int viewHeight, Graphics g) {
        top = y;
        height = viewHeight;
        BaseScreen.resetClip();
        g.setClip(0, y, width, viewHeight);
        int h = 0;
        if (items == null)
            return;
        for (int i = 0; i < items.size(); i++)
        {
            ListItemBase item;
            if ((item = (ListItemBase)items.elementAt(i)).visible)
            {
                if (scrollY + h >= -50 && scrollY + h <= height)
                    item.paint(g, y + scrollY + h, selected == i);
                h += item.height;
            }
        }

        // The scrollbar marker moves over height − 25 pixels. With a band of 200, content of 400
        // and scrollY of −200, it sits 200 × 175 / 200 = 175 pixels below the top.
        if (h > height)
            g.drawImage(Assets.lbImage, Assets.screenWidth - 3, top - scrollY * (height - 25) / (h - height), Graphics.TOP | Graphics.LEFT);
        // Clamping after drawing means any scroll correction shows on the next frame.
        clampScroll();
    }

    /**
     * Shifts scrollY by the least amount that brings the selected row's top and bottom inside the
     * band. The row's top is the sum of the heights of all rows before it. With rows 30 high,
     * selected row 5, a band of 100 and scrollY 0, selectedTop is 150 and scrollY becomes 100 −
     * 150 − 30 = −80.
     */
    private void clampScroll() {
        if (items.size() <= 0)
            return;
        int selectedTop = 0;
        for (int j = 0; j < selected; j++)
            selectedTop += ((ListItemBase)items.elementAt(j)).height;
        if (scrollY + selectedTop < 0)
            scrollY = -selectedTop;
        if (scrollY + selectedTop + ((ListItemBase)items.elementAt(selected)).height > height)
            scrollY = height - selectedTop - ((ListItemBase)items.elementAt(selected)).height;
    }

    /**
     * Steps the selection back one row, wrapping from the first row to the last and skipping rows
     * that are not visible, then scrolls it into view.
     */
    public final void selectPrev() {
        do
        {
            if (items.size() <= 0)
                break;
            int count = 0;
            for (int j = 0; j < items.size(); j++)
            {
                if (((ListItemBase)items.elementAt(j)).visible)
                    count--;
                if (!((ListItemBase)items.elementAt(j)).focusable)
                    count--;
            }

            if (count == 0)
                return;
            do
            {
                if (--selected < 0)
                    selected = items.size() - 1;
            } while (!((ListItemBase)items.elementAt(selected)).visible);
            clampScroll();
            return;
        } while (true);
    }

    /**
     * Steps the selection forward one row, wrapping from the last row to the first and skipping
     * rows that are not visible, then scrolls it into view.
     */
    public final void selectNext() {
        do
        {
            if (items.size() <= 0)
                break;
            int count = 0;
            for (int j = 0; j < items.size(); j++)
            {
                if (((ListItemBase)items.elementAt(j)).visible)
                    count++;
                if (!((ListItemBase)items.elementAt(j)).focusable)
                    count++;
            }

            if (count == 0)
                return;
            do
            {
                selected = ((selected + 1 >= items.size()) ? 0 : selected + 1);
            } while (!((ListItemBase)items.elementAt(selected)).visible);
            clampScroll();
            return;
        } while (true);
    }

    /**
     * Gives the selected row's bottom edge relative to the band top: the heights of the rows up to
     * and including it, plus scrollY.
     */
    public final int getSelectedBottom() {
        int bottom = 0;
        for (int j = 0; j <= selected; j++)
            bottom += ((ListItemBase)items.elementAt(j)).height;

        return bottom + scrollY;
    }

    /**
     * Presses outside the band are ignored. Otherwise the start of a possible drag is recorded,
     * and the visible row under the pointer becomes selected. contentY converts the screen y into
     * content space. A point exactly on a boundary belongs to the upper row, because the test uses
     * <=.
     */
    public final void onPress(int y) {
        if (y < top)
            return;
        if (y > height + top)
            return;
        dragging = false;
        pressY = y;
        scrollStart = scrollY;
        pressedIndex = selected;
        int contentY = y - scrollY - top;
        int itemTop = 0;
        int itemIndex = 0;
        int index;
        // find the visible item under the pointer
        while (true)
        {
            if (itemIndex >= items.size())
            {
                index = -1;
                break;
            }
            ListItemBase item;
            if ((item = (ListItemBase)items.elementAt(itemIndex)).visible)
            {
                if (contentY >= itemTop && contentY <= itemTop + item.height)
                {
                    index = itemIndex;
                    break;
                }
                itemTop += item.height;
            }
            itemIndex++;
        }
        contentHeight = 0;
        if (items.size() <= 0)
            contentHeight = 0;
        for (int i = 0; i < items.size(); i++)
            if (((ListItemBase)items.elementAt(i)).visible)
                contentHeight += ((ListItemBase)items.elementAt(i)).height;

        if (index >= 0)
            selected = index;
    }

    /**
     * Scrolling starts only once the pointer has moved more than 10 pixels from the press, and
     * that move itself does not scroll. After that, the offset follows the pointer and is clamped
     * between height − contentHeight and 0, so content of 400 in a band of 200 allows −200 to 0.
     * Content shorter than the band ends at 0.
     */
    public final void onDrag(int y) {
        if (y < top)
            return;
        if (y > height + top)
            return;
        if (dragging)
        {
            scrollY = scrollStart + (y - pressY);
            if (scrollY - height < -contentHeight)
                scrollY = height - contentHeight;
            if (scrollY > 0)
                scrollY = 0;
        }
        if (!dragging && Math.abs(y - pressY) > 10)
            dragging = true;
    }

    /**
     * True only for a point inside the band and above the end of the content, and only when the
     * press landed on the row that was already selected.
     */
    public final boolean isSelectedAt(int y) {
        if (y < top || y > height + top) {
            return false;
        }
        if (y > top + scrollY + contentHeight) {
            return false;
        } else {
            return pressedIndex == selected;
        }
    }
}
