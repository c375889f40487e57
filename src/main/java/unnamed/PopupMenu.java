/*
 * A grid menu drawn as a strip just above the bottom bar, with four cells per row and at most two
 * rows per page. Items are appended with addItem, and paint lays out the current page. Key or
 * pointer input moves focused, and activating it advances the page, swaps in an item's submenu, or
 * hides the menu and runs the item's action. paint stores width, top and height, and the pointer
 * hit test reuses them, so taps are mapped with the layout of the last paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PopupMenu
{
  /**
   * Stays null until the first addItem, and paint and the input handlers read its length, so items
   * must be added before the menu is shown.
   */
  private MenuItem[] items = null;
  public  boolean    visible = false;

  /**
   * Used as a tile sheet: paint treats getColumns and getRows as the tile width and height and
   * picks one of nine tile types per cell.
   */
  private static final LyricsParser backgroundTile = new LyricsParser("menuback.png");
  private static Image moreIcon = ImageLoader.load("more.png");

  private int page = 0;
  /**
   * -1 means no cell is focused. Otherwise it is an absolute index into items, not an offset
   * within the page.
   */
  private int focused = -1;
  private int top     = 0;
  private int width    = 0;
  private int height   = 0;

  public final void paint(Graphics g)
  {
    if (!visible) {
      return;
    }
    this.width = Assets.screenWidth;
    // (page << 1 << 2) - page is page * 7, the page's first item: each page but the
    // last holds 7 items and the next-page cell. Rows round up, so 6 items on page 0 give 2 rows
    // and a height of 92.
    int rows = (this.items.length - ((this.page << 1 << 2) - this.page)) / 4;
    if ((this.items.length - ((this.page << 1 << 2) - this.page)) % 4 != 0)
      rows++;
    // A page shows at most 8 cells, which is two rows of four.
    if (rows > 2)
      rows = 2;

    // Each row is 46 pixels high, the same step the item layout and itemIndexAt use.
    this.height = (rows * 46);

    // Tile counts round up. With a hypothetical 32-pixel tile, a width of 240 gives 7 full tiles
    // plus one more, so 8.
    int tilesX = this.width / backgroundTile.getColumns();
    if (this.width % backgroundTile.getColumns() != 0)
      tilesX++;
    int tilesY = this.height / backgroundTile.getRows();
    if (this.height % backgroundTile.getRows() != 0)
      tilesY++;

    // Placed directly above the bottom bar; itemIndexAt measures rows from this top.
    this.top = (Assets.screenHeight - this.height - Assets.barImage.getHeight());

    for (int i = 0; i < tilesX; i++)
      for (int j = 0; j < tilesY; j++)
      {
        // Tile types form a 3 by 3 grid in row order: 0 to 2 top, 3 to 5 middle, 6 to 8 bottom,
        // with 4 as the interior. When there is a single row of tiles, the top-row cases are
        // tested first and win.
        int tileType = 4;
        if ((i == 0) && (j == 0))
          tileType = 0;
        else if ((i == tilesX - 1) && (j == 0))
          tileType = 2;
        else if ((i == 0) && (j == tilesY - 1))
          tileType = 6;
        else if ((i == tilesX - 1) && (j == tilesY - 1))
          tileType = 8;
        else if (j == 0)
          tileType = 1;
        else if (j == tilesY - 1)
          tileType = 7;
        else if (i == 0)
          tileType = 3;
        else if (i == tilesX - 1)
          tileType = 5;

        g.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
        backgroundTile.draw(g, 0 + i * backgroundTile.getColumns(), this.top + j * backgroundTile.getRows(), tileType, this.top, this.width, this.height);
      }
    g.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
    // Three column separators, each a pair of lines in two greys, run down the whole strip, even
    // where a row has fewer items.
    for (int j = 1; j < 4; j++)
    {
      g.setColor(6710886);
      g.drawLine(0 + j * MenuItem.cellWidth, this.top + 2, 0 + j * MenuItem.cellWidth, this.top + this.height - 2);
      g.setColor(2236962);
      g.drawLine(0 + j * MenuItem.cellWidth + 1, this.top + 2, 0 + j * MenuItem.cellWidth + 1, this.top + this.height - 2);
    }
    for (int j = 1; j < rows; j++)
    {
      g.setColor(6710886);
      g.drawLine(2, this.top + j * 46, 0 + this.width - 2, this.top + j * 46);
      g.setColor(2236962);
      g.drawLine(2, this.top + j * 46 + 1, 0 + this.width - 2, this.top + j * 46 + 1);
    }
    g.setColor(Assets.bgColor);

    // The page shows up to 8 cells from start, but pages advance by 7, because a full page's
    // eighth cell becomes the "more" cell. With 10 items, page 0 shows items 0 to 6 plus "more" in
    // place of item 7, and page 1 starts at 7 and shows items 7 to 9.
    int start = (this.page << 1 << 2) - this.page;
    int end = start + 8;
    for (int i = start; i < end; i++) {
      // Returning ends paint as soon as items run out.
      if (i >= this.items.length)
        return;
      int x = 0 + (i - start) % 4 * MenuItem.cellWidth;
      int y = this.top + (i - start) / 4 * 46;
      // The focused cell is filled with repeated selectImage copies, clipped to its interior.
      if (this.focused == i)
      {
        g.setClip(x + 2, y + 2, MenuItem.cellWidth - 3, 44);
        for (int k = 0; k < (MenuItem.cellWidth - 3) / Assets.selectImage.getWidth() + 1; k++)
          g.drawImage(Assets.selectImage, x + 1 + k * Assets.selectImage.getWidth(), y, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
      }
      String label = this.items[i].label;
      Image icon = this.items[i].icon;
      boolean checked = this.items[i].checked;
      // the last cell of a full page leads to the next page
      if ((i == end - 1) && (i < this.items.length - 1))
      {
        icon = moreIcon;
        label = "更多";
        checked = false;
      }
      g.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
      // The check mark's top-right corner goes in the cell corner.
      if (icon != null)
        g.drawImage(icon, x + (MenuItem.cellWidth >> 1), y, Graphics.TOP | Graphics.HCENTER);
      g.setColor(16777215);
      // Each label's baseline sits 2 pixels above the bottom edge of its row.
      GfxUtil.drawText(label, x + (MenuItem.cellWidth >> 1), this.top + ((i - start) / 4 + 1) * 46 - 2, Graphics.BOTTOM | Graphics.HCENTER, g);
      if (checked)
        g.drawImage(Assets.iselImage, x + MenuItem.cellWidth - 2, y + 2, Graphics.TOP | Graphics.RIGHT);
    }
  }

  /**
   * Copies into an array one slot longer, so call order is display order.
   */
  public final void addItem(MenuItem item)
  {
    if (this.items == null) {
      this.items = new MenuItem[1];
      this.items[0] = item;
      return;
    }

    MenuItem[] oldItems = this.items;
    this.items = new MenuItem[oldItems.length + 1];
    System.arraycopy(oldItems, 0, this.items, 0, oldItems.length);
    this.items[(this.items.length - 1)] = item;
  }

  /**
   * -1 and -2 move focus back or forward by one row of 4, and a first press with nothing focused
   * only focuses item 0. -3 and -4 step by one within the current page, from start to end, where
   * end is clamped to the last item; with 5 items on page 0, end is 4. -5 activates the focused
   * item. -6 and -7 hide the menu.
   */
  public final void handleKey(int key)
  {
    int start = (this.page << 1 << 2) - this.page;
    int end = start + 8;
    if (end >= this.items.length)
      end = this.items.length - 1;
    switch (key) {
    case -1:
      if (this.focused < 0) {
        this.focused = 0; return; }
      if (this.focused - 4 >= 0)
        this.focused -= 4; break;
    case -2:
      if (this.focused < 0) {
        this.focused = 0; return; }
      if (this.focused + 4 < this.items.length)
        this.focused += 4; break;
    case -3:
      this.focused -= 1;
      if (this.focused < start) {
        this.focused = start;
        return; } break;
    case -4:
      this.focused += 1;
      if (this.focused > end) {
        this.focused = end;
        return; } break;
    case -5:
      activate();
      // Focus moves to the first cell of whichever page is now current, so after activate advances
      // from page 0 it becomes 7.
      this.focused = (this.page << 1 << 2) - this.page;
      return;
    case -6:
      this.visible = false;
      break;
    case -7:
      this.visible = false; } 
  }

  private int itemIndexAt(int x, int y) {
    if ((x < 0) || (x > 0 + this.width) || (y < this.top) || (y > this.top + this.height)) {
      return -1;
    }

    // The index is row × 4 + column + page × 7. A press in the second row and third column of page
    // 1 gives 4 + 2 + 7 = 13. The result can exceed the item count, and activate ignores such
    // indexes.
    return (y - this.top) / 46 * 4 + x / MenuItem.cellWidth + (this.page << 1 << 2) - this.page;
  }

  public final void onPress(int x, int y)
  {
    this.focused = itemIndexAt(x, y);
  }

  /**
   * A release counts as a tap only on the same cell as the press. If both the press and the
   * release fall outside the strip, the menu hides. Mismatched cells just clear the focus, and
   * focus is also cleared after an activation.
   */
  public final void onRelease(int x, int y)
  {
    int index = itemIndexAt(x, y);
    if ((this.focused < 0) && (index < 0)) {
      this.visible = false;
      return;
    }
    if (this.focused != index) {
      this.focused = -1;
      return;
    }
    this.focused = index;
    activate();
    this.focused = -1;
  }

  /**
   * Hides the menu on a tap in the left or right 100 pixels of the bottom 25 pixels.
   */
  public final void dismissIfOutside(int x, int y)
  {
    if (y > Assets.screenHeight - 25)
    {
      if (x < 100)
        this.visible = false;
      if (x > Assets.screenWidth - 100)
        this.visible = false;
    }
  }

  /**
   * The "more" cell sits at (page + 1) × 8 − page − 1, which is page × 7 + 7: index 7 on page 0
   * and 14 on page 1. It only advances the page when later items exist. A submenu replaces items
   * outright and restarts at page 0, keeping no link to the parent list. visible is cleared before
   * the action runs.
   */
  private void activate()
  {
    if ((this.focused < 0) || (this.focused >= this.items.length))
      return;
    if (this.focused == (this.page + 1 << 2 << 1) - this.page - 1 && this.focused < this.items.length - 1)
    {
      this.page += 1;
      return;
    }
    if (this.items[this.focused].subItems != null)
    {
      this.page = 0;
      this.items = this.items[this.focused].subItems;
      return;
    }
    this.visible = false;
    this.items[this.focused].action.execute();
  }
}
