package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Modal message box with up to two soft-key buttons, drawn over everything but SelectDialog. All its
 * state is static, so only one can be open at a time. The left label confirms, the right label
 * cancels; an empty label means that button is not offered. A worker thread opens it with show and
 * then blocks in isConfirmed until a key or tap closes it.
 */
public final class AlertDialog {
	private static final int LINE_HEIGHT = 20;

	public static boolean visible = false;

	/** Set when the dialog closes through the left (OK) choice; read it after visible has gone false. */
	private static boolean confirmed = false;

	private static String[] lines = null;

	private static String leftText = "";

	private static String rightText = "";

	private static int touchX = 0;

	private static int touchY = 0;

	/**
	 * Wraps the text to the panel width and opens the dialog. Pass "" for a label to leave that
	 * button out.
	 */
	public static void show(String text, String leftLabel, String rightLabel) {
		lines = GfxUtil.wrapText(text, Assets.screenWidth - 40);
		leftText = leftLabel == null ? "" : leftLabel;
		rightText = rightLabel == null ? "" : rightLabel;
		confirmed = false;
		visible = true;
	}

	/**
	 * Blocks the calling thread, polling every 100 ms, until the dialog closes. Returns true when
	 * the left (OK) choice was taken.
	 */
	public static boolean isConfirmed() {
		while (visible) {
			try {
				Thread.sleep(100);
			} catch (Exception e) {
			}
		}
		return confirmed;
	}

	private static void close(boolean ok) {
		confirmed = ok;
		visible = false;
	}

	public static void paint(Graphics graphics) {
		if (!visible) {
			return;
		}
		int barH = Assets.barImage == null ? 25 : Assets.barImage.getHeight();
		int h = lines.length * LINE_HEIGHT + 20;
		if (h > Assets.screenHeight - barH - 30) {
			h = Assets.screenHeight - barH - 30;
		}
		int w = Assets.screenWidth - 20;
		int x = 10;
		int y = (Assets.screenHeight - barH - h) / 2;
		BaseScreen.saveClip();
		graphics.setClip(x, y, w, h);
		BaseScreen.drawPanel(x, y, w, h);
		graphics.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		graphics.setColor(16777215);
		graphics.setClip(x, y, w, h);
		for (int i = 0; i < lines.length; i++) {
			GfxUtil.drawText(lines[i], x + 10, y + 10 + i * LINE_HEIGHT, Graphics.TOP | Graphics.LEFT, graphics);
		}
		BaseScreen.restoreClip();
		BaseScreen.drawSoftKeys(leftText, rightText);
	}

	/**
	 * -6 (left soft key) and -5 (fire) confirm when a left label is shown; -7 (right soft key)
	 * cancels when a right label is shown. A dialog with only a right label also closes on -5.
	 */
	public static void handleKey(int keyCode) {
		if (!visible) {
			return;
		}
		switch (keyCode) {
		case -6:
			if (!leftText.equals("")) {
				close(true);
			}
			break;
		case -5:
			if (!leftText.equals("")) {
				close(true);
			} else {
				close(false);
			}
			break;
		case -7:
			if (!rightText.equals("")) {
				close(false);
			}
			break;
		}
	}

	public static void pointerPressed(int x, int y) {
		touchX = x;
		touchY = y;
	}

	/**
	 * A tap (not a drag) in the bottom 25 px strip acts as the soft key on that side: the left
	 * 100 px as -6, the right 100 px as -7.
	 */
	public static void pointerReleased(int x, int y) {
		if (Math.abs(x - touchX) < 15 && Math.abs(y - touchY) < 15) {
			if (y > Assets.screenHeight - 25) {
				if (x < 100) {
					handleKey(-6);
				} else if (x > Assets.screenWidth - 100) {
					handleKey(-7);
				}
			}
		}
	}
}
