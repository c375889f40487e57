package unnamed;
import java.io.IOException;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
/**
 * Base of every screen that EventDispatcher draws and feeds input to, with the drawing state
 * that all screens share: the screen Graphics, the busy overlay and its progress, the soft-key
 * bar and the clip helpers. Only the first active screen in AppConfig.screens is drawn.
 */
public abstract class BaseScreen
{
	public static Graphics graphics;
	/** The busy overlay is drawn and input is held back while this is set. */
	public static boolean busy = false;
	public static int progress = 0;
	/** Set when the user cancelled the busy state with the right soft key. */
	public static boolean cancelled = false;
	public static boolean cancelable = true;
	public static boolean leftSoftDown = false;
	public static boolean rightSoftDown = false;
	private static int clipX, clipY, clipW, clipH;

	public boolean active = false;
	public int touchStartX, touchStartY, touchX, touchY;
	/** The screen that the back key returns to. */
	public BaseScreen parent;

	/** Makes this the one active screen. */
	public void show() {
		if (AppConfig.screens != null) {
			for (int i = 0; i < AppConfig.screens.length; i++) {
				AppConfig.screens[i].active = false;
			}
		}
		active = true;
	}
	public abstract void render();
	public void handleKey(int key) {
	}
	public void handleKeyReleased(int key) {
	}
	public boolean pointerPressed(int x, int y) {
		return true;
	}
	public boolean pointerDragged(int x, int y) {
		return true;
	}
	public boolean pointerReleased(int x, int y) {
		return true;
	}
	public boolean consumeTap(int x, int y) {
		return false;
	}

	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			throw new RuntimeException(path + ":" + e);
		}
	}
	public static void resetClip() {
		graphics.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
	}
	public static void drawBackground() {
		resetClip();
		if (Assets.bgImage != null) {
			graphics.drawImage(Assets.bgImage, Assets.screenWidth / 2, Assets.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			graphics.setColor(Assets.bgColor);
			graphics.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight);
		}
	}
	/** The top bar: the tab strip tiled over the given width. */
	public static void drawTitleBar(int x, int w, int h) {
		graphics.setClip(x, 0, w, h);
		if (Assets.tabImage != null) {
			for (int i = x; i < x + w; i += Math.max(1, Assets.tabImage.getWidth())) {
				graphics.drawImage(Assets.tabImage, i, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		resetClip();
	}
	public static void clipFromTop(int x, int w, int h) {
		graphics.setClip(x, 0, w, h);
	}
	public static void drawSoftKeys(String left, String right) {
		resetClip();
		int barH = Assets.barImage == null ? 25 : Assets.barImage.getHeight();
		int y = Assets.screenHeight - barH;
		if (Assets.barImage != null) {
			for (int i = 0; i < Assets.screenWidth; i += Math.max(1, Assets.barImage.getWidth())) {
				graphics.drawImage(Assets.barImage, i, y, Graphics.TOP | Graphics.LEFT);
			}
		}
		graphics.setColor(leftSoftDown ? 0xffcc00 : 0xffffff);
		graphics.drawString(left, 4, Assets.screenHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
		graphics.setColor(rightSoftDown ? 0xffcc00 : 0xffffff);
		graphics.drawString(right, Assets.screenWidth - 4, Assets.screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}
	/** The waiting panel with the progress bar, and the cancel label when cancelable. */
	public static void drawBusyOverlay() {
		int w = Assets.screenWidth - 40, x = 20, y = Assets.screenHeight / 2 - 20;
		drawPanel(x, y, w, 40);
		graphics.setColor(0x33cc33);
		graphics.fillRect(x + 8, y + 24, (w - 16) * Math.max(0, Math.min(progress, 100)) / 100, 6);
		graphics.setColor(0xffffff);
		graphics.drawString("请稍候 " + progress + "%", x + w / 2, y + 4, Graphics.TOP | Graphics.HCENTER);
		if (cancelable) {
			drawSoftKeys("", Strings.texts[48]);
		}
	}
	public static void drawPanel(int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);
		graphics.setColor(0x202020);
		graphics.fillRect(x, y, w, h);
		graphics.setColor(0x808080);
		graphics.drawRect(x, y, w - 1, h - 1);
	}
	/** A dark box that the caller draws in next, in the colour it had set. */
	public static void fillBar(int x, int y, int w, int h) {
		int color = graphics.getColor();
		graphics.setClip(x, y, w, h);
		graphics.setColor(0x303030);
		graphics.fillRect(x, y, w, h);
		graphics.setColor(color);
	}
	public static void saveClip() {
		clipX = graphics.getClipX();
		clipY = graphics.getClipY();
		clipW = graphics.getClipWidth();
		clipH = graphics.getClipHeight();
	}
	public static void restoreClip() {
		graphics.setClip(clipX, clipY, clipW, clipH);
	}
	public static void clipRect(int x, int y, int w, int h) {
		graphics.clipRect(x, y, w, h);
	}
	public static void drawFrame(int x, int y, int w, int h) {
		graphics.setColor(0x808080);
		graphics.drawRect(x, y, w - 1, h - 1);
	}
	public static boolean cursorBlink() {
		return (EventDispatcher.frameCount / 5) % 2 == 0;
	}
}
