package unnamed;

import java.io.InputStream;

public final class AboutScreen extends Flags {
	private String[] lines = new String[0];
	private int scrollOffset = 0;
	private String version = "3.6.0";
	private int dragStart = 0;

	public AboutScreen() {
		try {
			InputStream in = getClass().getResourceAsStream("/about.txt");
			// skip the 3-byte UTF-8 byte order mark
			byte[] data = new byte[in.available() - 3];
			in.skip(3);
			in.read(data);
			String text = new String(data, "UTF-8").trim();
			if(text.indexOf("${Version}") >= 0) {
				text = text.substring(0, text.indexOf("${Version}")) + version + text.substring(text.indexOf("${Version}") + 10, text.length());
			}
			lines = GfxUtil.wrapText(text, Images2.screenWidth - 15);
		}
		catch (Exception e) {
			String ABOUT = "loadAbout:" + e.toString();
		}
	}

	public final void draw() {
		Flags.beginFrame();
		Flags.drawFrame();
		for(int i = 0; i < (Images2.screenWidth - 1) / 80 + 1; i++) {
			Flags.screenGraphics.drawImage(Images2.barImage, i*80, 0, 20);
		}
		Flags.screenGraphics.setColor(0xffffff);
		GfxUtil.drawText(Strings.texts[57], Images2.screenWidth / 2, 7, 17, Flags.screenGraphics);

		Flags.screenGraphics.setClip(0, 30, Images2.screenWidth, Images2.screenHeight - 65);
		Flags.screenGraphics.setColor(0xffffff);
		for(int i = 0; i < lines.length; i++) {
			if(i >= scrollOffset && i <= scrollOffset + (Images2.screenHeight - 70) / 20) {
				GfxUtil.drawText(lines[i].trim(), 10, 30 + (i - scrollOffset)*20, 20, Flags.screenGraphics);
			}
		}

		Flags.setSoftKeys("", Strings.texts[21]);
	}

	public final void scrollByKey(int key) {
		switch(key) {
			case -2:
				scrollOffset++;
				if(scrollOffset >= lines.length - (Images2.screenHeight - 70)/20) {
					scrollOffset = lines.length - (Images2.screenHeight - 70) / 20;
				}
				if(scrollOffset < 0) {
					scrollOffset = 0;
				}
				return;
			case -1:
				scrollOffset--;
				if(scrollOffset < 0) {
					scrollOffset = 0;
				}
				else {
					return;
				}
				return;
		}
	}

	public final void onSoftKey(int key) {
		switch (key) {
			case -7:
				if(parent != null) {
					parent.goBack();
				} else {
					AppConfig.current.goBack();
				}
			default:
				return;
		}
	}

	public final boolean onPointerPressed(int x, int y) {
		dragStart = scrollOffset;
		return true;
	}

	public final boolean onPointerDragged(int x, int y) {
		scrollOffset = dragStart - (y - pressY) / 20;
		if(scrollOffset >= lines.length - (Images2.screenHeight - 70)/20) {
			scrollOffset = lines.length - (Images2.screenHeight - 70) / 20;
		}
		if(scrollOffset < 0) {
			scrollOffset = 0;
		}
		return true;
	}

	public final boolean onPointerReleased(int x, int y) {
		if(y > Images2.screenHeight - Images2.barImage.getHeight() && x > Images2.screenWidth - 100) {
			onSoftKey(-7);
		}
		return true;
	}
}
