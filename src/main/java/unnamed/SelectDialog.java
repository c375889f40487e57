/*
 * A modal list drawn over the current screen, with all its state in static fields, so only one can
 * be open at a time. A caller fills it through show and then blocks in waitForClose on its own
 * thread. Meanwhile the UI thread passes keys and taps to handleKey and pointerReleased and
 * repaints through paint. A pick or a cancel clears visible, which frees the caller to read
 * confirmed and getSelected. Up to four entries show at once, and optional per-entry descriptions
 * appear above the list for the entry in focus.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class SelectDialog {
	/**
	 * Row pitch in pixels, used both for drawing and for mapping a tap to a row.
	 */
	private static final int ENTRY_HEIGHT = 25;

	/**
	 * Rows shown at once; longer lists scroll so that the selection stays within top..top+3.
	 */
	private static final int VISIBLE_COUNT = 4;

	/**
	 * Result of the last close, true for a pick and false for a cancel; show does not reset it.
	 */
	public static boolean confirmed = false;

	private static int selected = 0;

	/**
	 * Index of the first visible entry.
	 */
	private static int top = 0;

	private static String[] items = null;

	/**
	 * Wrapped description lines of the entry in focus, taken from pages again on every paint.
	 */
	private static String[] lines = null;

	/**
	 * One String[] of wrapped description lines per entry, or null when no descriptions were
	 * given; also set to null on close.
	 */
	private static Vector pages = null;

	private static String leftText = "";

	/**
	 * An empty rightText turns off cancelling by key and by tap.
	 */
	private static String rightText = "";

	/**
	 * Optional line above the list; null leaves it out, along with the extra 25 px of panel.
	 */
	private static String hint = "";

	/**
	 * Volatile because waitForClose polls it on another thread while the handlers clear it.
	 */
	public static volatile boolean visible = false;

	/**
	 * Press position, compared with the release position to tell a tap from a drag.
	 */
	private static int touchX = 0;

	private static int touchY = 0;

	/**
	 * Resets scrolling and selection to the first entry and makes the dialog visible. Descriptions
	 * are used only when there is exactly one per entry, each wrapped to the screen width minus
	 * 40; otherwise pages stays null and paint draws the plain list.
	 */
	public static void show(String[] entries, String leftLabel, String rightLabel, String hintText, String[] descriptions) {
		top = 0;
		selected = 0;
		items = entries;
		leftText = leftLabel;
		rightText = rightLabel;
		hint = hintText;
		pages = new Vector();
		// one wrapped description per entry, shown above the list
		if (descriptions != null && entries.length == descriptions.length) {
			for (int i = 0; i < descriptions.length; i++) {
				pages.addElement(GfxUtil.wrapText(descriptions[i], Assets.screenWidth - 40));
			}
			// The first page shows until paint picks the one that matches the selection.
			lines = (String[]) pages.elementAt(0);
		} else {
			pages = null;
		}
		visible = true;
	}

	/**
	 * Plain list with no hint and no descriptions.
	 */
	public static void show(String[] entries, String leftLabel, String rightLabel) {
		show(entries, leftLabel, rightLabel, null, null);
	}

	/**
	 * Blocks the calling thread, polling every 100 ms, until a handler clears visible. Returns
	 * true when an entry was picked.
	 */
	public static boolean waitForClose() {
		while (visible) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		return confirmed;
	}

	/**
	 * Index into the entries given to show; it names the picked entry after waitForClose returns
	 * true.
	 */
	public static int getSelected() {
		return selected;
	}

	public static void paint(Graphics graphics) {
		if (!visible) {
			return;
		}
		// Example: with screen height 320, a 30 px bar and four rows, the list spans y 180 to 280
		// at 25 px a row. A hint, when given, sits on a baseline at 175 inside a panel that starts
		// 25 px higher, at 155.
		int rowCount = Math.min(items.length, VISIBLE_COUNT);
		if (pages == null) {
			BaseScreen.saveClip();
			graphics.setClip(7, ((Assets.screenHeight - 10) - Assets.barImage.getHeight()) - (rowCount * ENTRY_HEIGHT),
					Assets.screenWidth - 15, rowCount * ENTRY_HEIGHT);
			if (hint == null) {
				BaseScreen.drawPanel(7, ((Assets.screenHeight - 10) - Assets.barImage.getHeight()) - (rowCount * ENTRY_HEIGHT),
						Assets.screenWidth - 15, rowCount * ENTRY_HEIGHT);
			} else {
				BaseScreen.drawPanel(7, ((Assets.screenHeight - 35) - Assets.barImage.getHeight()) - (rowCount * ENTRY_HEIGHT),
						Assets.screenWidth - 15, (rowCount * ENTRY_HEIGHT) + ENTRY_HEIGHT);
				graphics.setColor(16777215);
				GfxUtil.drawText(hint, Assets.screenWidth / 2,
						((Assets.screenHeight - 15) - Assets.barImage.getHeight()) - (rowCount * ENTRY_HEIGHT), Graphics.BASELINE | Graphics.HCENTER,
						graphics);
			}
			// In the same example the highlight is clipped to a 21 px band at y 182 plus 25 per
			// row below top. Its images are drawn from 7 px higher, so only their middle part
			// shows.
			graphics.setClip(8, ((Assets.screenHeight - 8) - Assets.barImage.getHeight()) - (rowCount * ENTRY_HEIGHT)
					+ ((selected - top) * ENTRY_HEIGHT), Assets.screenWidth - 17, 21);
			graphics.drawImage(Assets.ss1Image, 1, ((Assets.screenHeight - 15) - Assets.barImage.getHeight())
					- (rowCount * ENTRY_HEIGHT) + ((selected - top) * ENTRY_HEIGHT), Graphics.TOP | Graphics.LEFT);
			graphics.drawRegion(Assets.ss1Image, 0, 0, Assets.ss1Image.getWidth(), Assets.ss1Image.getHeight(), Sprite.TRANS_MIRROR,
					Assets.screenWidth - 1, ((Assets.screenHeight - 15) - Assets.barImage.getHeight())
							- (rowCount * ENTRY_HEIGHT) + ((selected - top) * ENTRY_HEIGHT),
					Graphics.TOP | Graphics.RIGHT);
			for (int i = 0; i < (Assets.screenWidth - 40) / 20; i++) {
				graphics.drawImage(Assets.ss2Image, 20 + (i * 20), ((Assets.screenHeight - 15) - Assets.barImage
						.getHeight()) - (rowCount * ENTRY_HEIGHT) + ((selected - top) * ENTRY_HEIGHT), Graphics.TOP | Graphics.LEFT);
			}
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.setClip(7, ((Assets.screenHeight - 10) - Assets.barImage.getHeight()) - (rowCount * ENTRY_HEIGHT),
					Assets.screenWidth - 15, rowCount * ENTRY_HEIGHT);
			// Rows show entries top..top+rowCount-1, with each text top 7 px below the start of
			// its row.
			for (int i = 0; i < rowCount; i++) {
				graphics.setColor(16777215);
				GfxUtil.drawText(items[i + top], 20, ((Assets.screenHeight - 3) - Assets.barImage.getHeight())
						- (rowCount * ENTRY_HEIGHT) + (i * ENTRY_HEIGHT), Graphics.TOP | Graphics.LEFT, graphics);
			}
			BaseScreen.restoreClip();
			// Up and down arrows mark a list that scrolls; with a hint they sit at a fixed x of
			// 220, and the upper one 25 px higher.
			if (items.length > VISIBLE_COUNT) {
				if (hint == null) {
					graphics.drawRegion(Assets.iplayImage, 0, 0, 15, 15, Sprite.TRANS_MIRROR_ROT90, Assets.screenWidth - 20, (Assets.screenHeight - 122)
							- Assets.barImage.getHeight(), Graphics.TOP | Graphics.LEFT);
					graphics.drawRegion(Assets.iplayImage, 0, 0, 15, 15, Sprite.TRANS_ROT90, Assets.screenWidth - 20, (Assets.screenHeight - 14)
							- Assets.barImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawRegion(Assets.iplayImage, 0, 0, 15, 15, Sprite.TRANS_MIRROR_ROT90, 220, (Assets.screenHeight - 147)
							- Assets.barImage.getHeight(), Graphics.TOP | Graphics.LEFT);
					graphics.drawRegion(Assets.iplayImage, 0, 0, 15, 15, Sprite.TRANS_ROT90, 220, (Assets.screenHeight - 14)
							- Assets.barImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				}
			}
		} else {
			// The description of the entry in focus sets how far the panel grows upward: 20 px per
			// line plus 6.
			lines = (String[]) pages.elementAt(selected);
			BaseScreen.saveClip();
			graphics.setClip(7, ((Assets.screenHeight - 10) - Assets.barImage.getHeight()) - (rowCount * ENTRY_HEIGHT)
					- (lines.length * 20) - 6, Assets.screenWidth - 15, (rowCount * ENTRY_HEIGHT) + (lines.length * 20) + 6);
			if (hint == null) {
				BaseScreen.drawPanel(7, ((Assets.screenHeight - 10) - Assets.barImage.getHeight()) - (rowCount * ENTRY_HEIGHT)
						- (lines.length * 20) - 6, Assets.screenWidth - 15, (rowCount * ENTRY_HEIGHT) + (lines.length * 20) + 6);
			} else {
				BaseScreen.drawPanel(7, ((Assets.screenHeight - 35) - Assets.barImage.getHeight()) - (rowCount * ENTRY_HEIGHT)
						- (lines.length * 20) - 6, Assets.screenWidth - 15, (rowCount * ENTRY_HEIGHT) + (lines.length * 20) + 25 + 6);
				graphics.setColor(16777215);
				GfxUtil.drawText(hint, Assets.screenWidth / 2,
						((Assets.screenHeight - 15) - Assets.barImage.getHeight()) - (rowCount * ENTRY_HEIGHT), Graphics.BASELINE | Graphics.HCENTER,
						graphics);
			}
			graphics.setClip(8, ((Assets.screenHeight - 8) - Assets.barImage.getHeight()) - (rowCount * ENTRY_HEIGHT)
					+ ((selected - top) * ENTRY_HEIGHT), Assets.screenWidth - 17, 21);
			graphics.drawImage(Assets.ss1Image, 1, ((Assets.screenHeight - 15) - Assets.barImage.getHeight())
					- (rowCount * ENTRY_HEIGHT) + ((selected - top) * ENTRY_HEIGHT), Graphics.TOP | Graphics.LEFT);
			graphics.drawRegion(Assets.ss1Image, 0, 0, Assets.ss1Image.getWidth(), Assets.ss1Image.getHeight(), Sprite.TRANS_MIRROR,
					Assets.screenWidth - 1, ((Assets.screenHeight - 15) - Assets.barImage.getHeight())
							- (rowCount * ENTRY_HEIGHT) + ((selected - top) * ENTRY_HEIGHT),
					Graphics.TOP | Graphics.RIGHT);
			for (int i = 0; i < (Assets.screenWidth - 40) / 20; i++) {
				graphics.drawImage(Assets.ss2Image, 20 + (i * 20), ((Assets.screenHeight - 15) - Assets.barImage
						.getHeight()) - (rowCount * ENTRY_HEIGHT) + ((selected - top) * ENTRY_HEIGHT), Graphics.TOP | Graphics.LEFT);
			}
			graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
			graphics.setClip(7, ((Assets.screenHeight - 10) - Assets.barImage.getHeight()) - (rowCount * ENTRY_HEIGHT)
					- (lines.length * 20) - 6, Assets.screenWidth - 15, (rowCount * ENTRY_HEIGHT) + (lines.length * 20) + 6);
			graphics.setColor(10066329);
			graphics.drawLine(7, ((Assets.screenHeight - 3) - Assets.barImage.getHeight())
					- (rowCount * ENTRY_HEIGHT) - 6, Assets.screenWidth - 5, ((Assets.screenHeight - 3) - Assets.barImage
					.getHeight()) - (rowCount * ENTRY_HEIGHT) - 6);
			for (int i = 0; i < rowCount; i++) {
				// Only this layout colors the selected entry yellow (0xFFE400); the plain list
				// relies on the highlight bar alone.
				if (i == selected - top) {
					graphics.setColor(16770048);
				} else {
					graphics.setColor(16777215);
				}
				GfxUtil.drawText(items[i + top], 20, ((Assets.screenHeight - 3) - Assets.barImage.getHeight())
						- (rowCount * ENTRY_HEIGHT) + (i * ENTRY_HEIGHT), Graphics.TOP | Graphics.LEFT, graphics);
			}
			graphics.setColor(13750737);
			// Description lines in light gray (0xD1D1D1), 20 px apart, the last one starting 20 px
			// above the divider.
			for (int i = 0; i < lines.length; i++) {
				GfxUtil.drawText(lines[i], 20, (((Assets.screenHeight - 3) - Assets.barImage.getHeight())
						- (rowCount * ENTRY_HEIGHT) - (lines.length * 20)) + (i * 20) - 6, Graphics.TOP | Graphics.LEFT, graphics);
			}
			BaseScreen.restoreClip();
			if (items.length > VISIBLE_COUNT) {
				if (hint == null) {
					graphics.drawRegion(Assets.iplayImage, 0, 0, 15, 15, Sprite.TRANS_MIRROR_ROT90, Assets.screenWidth - 20, (Assets.screenHeight - 122)
							- Assets.barImage.getHeight(), Graphics.TOP | Graphics.LEFT);
					graphics.drawRegion(Assets.iplayImage, 0, 0, 15, 15, Sprite.TRANS_ROT90, Assets.screenWidth - 20, (Assets.screenHeight - 14)
							- Assets.barImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				} else {
					graphics.drawRegion(Assets.iplayImage, 0, 0, 15, 15, Sprite.TRANS_MIRROR_ROT90, 220, (Assets.screenHeight - 147)
							- Assets.barImage.getHeight(), Graphics.TOP | Graphics.LEFT);
					graphics.drawRegion(Assets.iplayImage, 0, 0, 15, 15, Sprite.TRANS_ROT90, 220, (Assets.screenHeight - 14)
							- Assets.barImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				}
			}
		}
		// Soft-key labels are drawn in both layouts, after the clip is restored.
		BaseScreen.drawSoftKeys(leftText, rightText);
	}

	/**
	 * -1 and -2 move up and down with wrap-around, -7 cancels, and -5 and -6 pick. Keys are
	 * ignored while hidden, and any exception is shown as a toast.
	 */
	public static void handleKey(int keyCode) {
		try {
			if (visible) {
				switch (keyCode) {
				case -1:
					// Example with six entries: up from 0 wraps to 5, and top moves from 0 to 2,
					// so rows 2 to 5 are shown.
					selected--;
					if (selected < 0) {
						selected = items.length - 1;
					}
					if (items.length > VISIBLE_COUNT) {
						if (top > selected) {
							top = selected;
						}
						if (top < selected - (VISIBLE_COUNT - 1)) {
							top = selected - (VISIBLE_COUNT - 1);
						}
					}
					return;
				case -7:
					// Ignored when rightText is empty, so such a dialog can only be closed by a pick.
					if (!rightText.equals("")) {
						confirmed = false;
						visible = false;
						pages = null;
						break;
					}
					break;
				case -6:
				case -5:
					confirmed = true;
					visible = false;
					pages = null;
					return;
				case -2:
					// Moving down past the last entry wraps to 0, and the first check below then
					// pulls top back to 0.
					selected++;
					if (selected >= items.length) {
						selected = 0;
					}
					if (items.length > VISIBLE_COUNT) {
						if (top > selected) {
							top = selected;
						}
						if (top < selected - (VISIBLE_COUNT - 1)) {
							top = selected - (VISIBLE_COUNT - 1);
						}
					}
					return;
				}
				// Any other key is ignored.
				return;
			}
		} catch (Exception e) {
			Toast.show(new StringBuffer().append("Confirm error:").append(e.toString()).toString(), 50);
		}
	}

	public static void pointerPressed(int x, int y) {
		touchX = x;
		touchY = y;
	}

	public static void pointerReleased(int x, int y) {
		// only a tap, not a drag
		if (Math.abs(x - touchX) < 15 && Math.abs(y - touchY) < 15) {
			// In the bottom 25 px strip, the left 100 px pick and the right 100 px cancel when
			// rightText is set.
			if (y > Assets.screenHeight - 25) {
				// Where the screen is narrower than 200 px the two 100 px zones overlap; the
				// cancel check runs second, and its result stands.
				if (x < 100) {
					confirmed = true;
					visible = false;
					pages = null;
				}
				if (x > Assets.screenWidth - 100 && !rightText.equals("")) {
					confirmed = false;
					visible = false;
					pages = null;
				}
			}
			// Row hit area: x 7 to 225 and the rowCount*25 px above screen height minus 35. With
			// height 320 and four rows that is y 185 to 284, so a tap at y 240 maps to top +
			// (240-185)/25 = top + 2.
			int rowCount = Math.min(items.length, VISIBLE_COUNT);
			if (x >= 7 && x <= 225 && y >= ((Assets.screenHeight - 35) - (rowCount * ENTRY_HEIGHT))
					&& y < Assets.screenHeight - 35) {
				// Without descriptions, a tap picks and closes. With them, tapping another entry
				// only selects it, and tapping the selected one closes. Both close through
				// handleKey(-5), which sets confirmed.
				if (pages == null) {
					selected = top + ((y - ((Assets.screenHeight - 35) - (rowCount * ENTRY_HEIGHT))) / ENTRY_HEIGHT);
					handleKey(-5);
				} else if (selected == top
						+ ((y - ((Assets.screenHeight - 35) - (rowCount * ENTRY_HEIGHT))) / ENTRY_HEIGHT)) {
					handleKey(-5);
				} else {
					selected = top
							+ ((y - ((Assets.screenHeight - 35) - (rowCount * ENTRY_HEIGHT))) / ENTRY_HEIGHT);
				}
			}
			// Fixed 16 px boxes at x 220..235 for the scroll arrows. They act only on lists longer
			// than four and go through handleKey, which ignores them once the dialog has closed.
			if (items.length > VISIBLE_COUNT) {
				if (x >= 220 && x <= 235 && y >= 173 && y <= 188) {
					handleKey(-1);
				}
				if (x >= 220 && x <= 235 && y >= 281 && y <= 296) {
					handleKey(-2);
				}
			}
		}
	}
}
