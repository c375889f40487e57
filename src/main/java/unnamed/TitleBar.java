/*
 * Paints a 25-px title row: a tiled background, an optional icon, the label and a subtitle centred
 * in an 80x22 frame at the right. Labels longer than ten chars are cut to nine plus "...". When
 * the row is focused, highlight tiles fill the frame and the subtitle is white; otherwise it is
 * grey.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TitleBar extends ListItemBase {
    public TitleBar() {
        this.height = 25;
    }

    public final void paint(Graphics g, int y, boolean focused) {
        BaseScreen.saveClip();
        BaseScreen.clipRect(0, y, Assets.screenWidth, 25);

        // Draw titlebar background tiles
        for (int i = 0; i < Assets.screenWidth / 320 + 1; i++)
            g.drawImage(Assets.a3Image, i * 320, y, Graphics.TOP | Graphics.LEFT);

        if (focused) {
            // The frame is drawn first, and the highlight tiles go over it inside a tighter clip.
            BaseScreen.drawFrame(Assets.screenWidth - 90, y + 2, 80, 22);
            // The highlight clip is 2 px inside the frame. 4 tiles of 20 px cover its 80 px.
            BaseScreen.clipRect(Assets.screenWidth - 88, y + 4, 77, 18);
            // Focus highlight tiles inside the frame
            for (int i = 0; i < 4; i++)
                g.drawImage(Assets.ss2Image, Assets.screenWidth - 90 + i * 20, y - 5, Graphics.TOP | Graphics.LEFT);
            // Drops the highlight clip and clips to the row again so the icon and label can be
            // drawn.
            BaseScreen.restoreClip();
            BaseScreen.clipRect(0, y, Assets.screenWidth, 25);
            if (icon != null)
                g.drawImage(icon, 5, y + 5, Graphics.TOP | Graphics.LEFT);
            BaseScreen.clipRect(10, y, Assets.screenWidth - 20, 25);
            g.setColor(0xcccc00);
            // A label of 11 or more chars becomes its first nine chars plus "...", 12 chars in
            // all.
            if (label.length() > 10)
                GfxUtil.drawText(label.substring(0, 9) + "...", icon == null ? 11 : 26, y + 7,
                        Graphics.TOP | Graphics.LEFT, g);
            else
                GfxUtil.drawText(label, icon == null ? 11 : 26, y + 7,
                        Graphics.TOP | Graphics.LEFT, g);
            g.setColor(0xffffff);
            GfxUtil.drawText(subtitle, Assets.screenWidth - 49, y + 7,
                    Graphics.TOP | Graphics.HCENTER, g);
        } else {
            if (icon != null)
                g.drawImage(icon, 5, y + 5, Graphics.TOP | Graphics.LEFT);
            BaseScreen.drawFrame(Assets.screenWidth - 90, y + 2, 80, 22);
            BaseScreen.restoreClip();
            BaseScreen.clipRect(10, y, Assets.screenWidth - 20, 25);
            g.setColor(0xcccc00);
            if (label.length() > 10)
                GfxUtil.drawText(label.substring(0, 9) + "...", icon == null ? 11 : 26, y + 7,
                        Graphics.TOP | Graphics.LEFT, g);
            else
                GfxUtil.drawText(label, icon == null ? 11 : 26, y + 7,
                        Graphics.TOP | Graphics.LEFT, g);
            g.setColor(0x999999);
            GfxUtil.drawText(subtitle, Assets.screenWidth - 50, y + 7,
                    Graphics.TOP | Graphics.HCENTER, g);
        }
        // Restores the clip saved at the start of paint.
        BaseScreen.restoreClip();
    }
}
