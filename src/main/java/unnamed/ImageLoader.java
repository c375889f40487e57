package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Loads the menu pictures (icons and the menu frame tiles) from /img/menu/ by file name.
 */
public final class ImageLoader
{
	/** Returns null when the file cannot be read, so a missing icon is simply not drawn. */
	public static Image load(String name) {
		try {
			return Image.createImage("/img/menu/" + name);
		} catch (Exception e) {
			return null;
		}
	}
}
