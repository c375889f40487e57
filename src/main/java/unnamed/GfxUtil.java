/*
 * Measures, wraps and draws text and filters images. Text uses the small system font or, when
 * customFontEnabled is set, a built-in bitmap font with 6-px ASCII and 12-px CJK glyphs in 12-px
 * rows. wrapText relies on measureWidth, so wrapping and drawing follow the same flag. drawText
 * fills one shared 12x12 ARGB buffer per glyph and passes it to drawRGB, so the static buffers are
 * reused by every call.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GfxUtil {
    /**
     * Scratch pixels for one glyph, rebuilt for each char drawn; its width of 12 is also the scan
     * length given to drawRGB.
     */
    private static int[] glyphBuffer  = new int[12 * 12];
    /**
     * Never written, so it stays all transparent (0) and is copied over glyphBuffer to clear it.
     */
    private static int[] blankBuffer = new int[12 * 12];
    /**
     * Used for measuring whenever the custom font is off; drawText fetches the same font again
     * when drawing.
     */
    private static Font  defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public static boolean customFontEnabled = false;

    static {
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    /**
     * Splits at each '\n' and wherever the run would grow wider than maxWidth. The result
     * always has at least one entry: empty text gives one empty line, and a trailing '\n' gives an
     * empty last line.
     */
    public static String[] wrapText(String text, int maxWidth) {
        // start is where the current line begins and len how many chars it holds so far; each pass
        // looks at one more char.
        int start = 0;
        int len   = 0;
        Vector chunks = new Vector();

        while (true) {
            // Reaching the end always adds the pending run, even an empty one, which is why the
            // result is never empty.
            if (start + len >= text.length()) {
                chunks.addElement(text.substring(start, start + len));
                String[] result = new String[chunks.size()];
                for (int i = 0; i < result.length; i++)
                    result[i] = (String) chunks.elementAt(i);
                return result;
            }
            char ch = text.charAt(start + len);
            if (ch == '\n') {
                chunks.addElement(text.substring(start, start + len));
                // Skips the '\n' itself, so it never appears in any line.
                start += len + 1;
                len = 0;
            } else if (measureWidth(text.substring(start, start + len + 1)) > maxWidth) {
                // The width is measured with the current char, so a char that would take the run
                // over maxWidth starts the next line. With the custom font and
                // maxWidth 20, "abcdef" yields "abc" (18 px), then "def".
                chunks.addElement(text.substring(start, start + len));
                // start is not moved past the current char, so that char begins the next line.
                start += len;
                len = 0;
            } else {
                len++;
            }
        }
    }

    /**
     * With the custom font, widths are counted rather than measured: 6 px for each char below 128
     * and 12 px for any other, so "ab中" gives 24.
     */
    public static int measureWidth(String text) {
        if (!customFontEnabled)
            return defaultFont.stringWidth(text);
        int total = 0;
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++)
            total += chars[i] < 128 ? 6 : 12;
        return total;
    }

    /**
     * The custom path adjusts x and y for the anchor itself and then always places each glyph from
     * its top-left corner.
     */
    public static void drawText(String text, int x, int y, int anchor, Graphics g) {
        if (!customFontEnabled) {
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            g.drawString(text, x, y - 2, anchor);
            return;
        }

        // The clip is read once, and glyph pixels outside it are never set, so they stay
        // transparent.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        char[] chars = text.toCharArray();
        int totalW = 0;
        // Forces full opacity, because getColor returns RGB with no alpha and drawRGB is called
        // with processAlpha true.
        int color  = 0xFF000000 | g.getColor();

        for (int i = 0; i < chars.length; i++)
            totalW += chars[i] < 128 ? 6 : 12;

        // The box is 12 px tall, so BOTTOM and BASELINE both lift y by the full height and VCENTER
        // by half. Drawing "ab" with RIGHT at x 100 starts at x 88.
        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
            x -= totalW;
        if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
            x -= totalW >> 1;
        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM)
            y -= 12;
        if ((anchor & Graphics.BASELINE) == Graphics.BASELINE)
            y -= 12;
        if ((anchor & Graphics.VCENTER) == Graphics.VCENTER)
            y -= 6;

        int xo = 0;
        for (int ci = 0; ci < chars.length; ci++) {
            // Clears the buffer so pixels of the previous glyph do not remain.
            System.arraycopy(blankBuffer, 0, glyphBuffer, 0, 12 * 12);
            char ch = chars[ci];
            int advance;

            if (ch < 128) {
                advance = 6;
                try {
                    for (int row = 0; row < 12; row++) {
                        if (y + row >= clipY && y + row <= clipY + clipH)
                            for (int col = 0; col < 6; col++) {
                                if (x + xo + col >= clipX && x + xo + col <= clipX + clipW) {
                                    // ASCII glyphs are 6x12 bits, 72 bits packed low bit first
                                    // into 9 bytes per char, starting from space (32). For 'A'
                                    // (65), row 1 col 2 is bit 8, read from byte (65-32)*9+1 = 298
                                    // with mask 1.
                                    int bit = row * 6 + col;
                                    if ((GlyphData.asciiBits[(ch - 32) * 9 + (bit >> 3)] & (1 << (bit % 8))) > 0)
                                        glyphBuffer[row * 12 + col] = color;
                                }
                            }
                    }
                    // Even a 6-px ASCII glyph is drawn as the full 12-px-wide buffer; its right
                    // half stays transparent.
                    g.drawRGB(glyphBuffer, 0, 12, x + xo, y, 12, 12, true);
                } catch (Exception ex) {
                    // Any failure, such as a char outside the bitmap table, falls back to the
                    // current system font.
                    g.drawChar(ch, x + xo, y, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                advance = 12;
                try {
                    for (int row = 0; row < 12; row++) {
                        if (y + row >= clipY && y + row <= clipY + clipH)
                            for (int col = 0; col < 12; col++) {
                                if (x + xo + col >= clipX && x + xo + col <= clipX + clipW) {
                                    int bit = row * 12 + col;
                                    // CJK glyphs are 12x12 bits, 144 bits in 18 bytes per char,
                                    // indexed from U+4E00. A char below that range gives a
                                    // negative index and ends in the catch.
                                    if ((GlyphData.cjkBits[(ch - 0x4E00) * 18 + (bit >> 3)] & (1 << (bit % 8))) > 0)
                                        glyphBuffer[row * 12 + col] = color;
                                }
                            }
                    }
                    g.drawRGB(glyphBuffer, 0, 12, x + xo, y, 12, 12, true);
                } catch (Exception ex) {
                    // The fallback centres the char on the 12-px cell and puts its baseline at the
                    // bottom of the cell.
                    g.drawChar(ch, x + xo + 6, y + 12, Graphics.BASELINE | Graphics.HCENTER);
                }
            }
            // The advance matches measureWidth, so drawn text lines up with the width used for
            // anchoring.
            xo += advance;
        }
    }

    /**
     * Rotates each pixel's hue by offset degrees, keeps its alpha and returns a new image; the
     * source image is not changed. The hue is worked out in integer tenths of a degree from the
     * max, the min and the saturation.
     */
    public static Image adjustHue(Image img, int offset) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] pixels = new int[w * h];
        img.getRGB(pixels, 0, w, 0, 0, w, h);

        for (int i = 0; i < pixels.length; i++) {
            int alpha = 0, hue = 0;
            int argb = pixels[i];
            alpha = argb >>> 24;
            int r = argb >> 16 & 0xFF;
            int g = argb >> 8 & 0xFF;
            int b = argb & 0xFF;
            // Finds the largest channel; hue is only a scratch variable here and is reset before
            // it holds a real hue.
            if (r >= g && r >= b)
                hue = r;
            else if (g >= r && g >= b)
                hue = g;
            else if (b >= r && b >= g)
                hue = b;
            int max = hue;
            hue = 0;
            if (r <= g && r <= b)
                hue = r;
            else if (g <= r && g <= b)
                hue = g;
            else if (b <= r && b <= g)
                hue = b;
            int min = hue;
            hue = 0;
            int rotatedHue;
            int saturation;
            // Black stays black, and greys (saturation 0) keep their value, because rotating a
            // colourless pixel changes nothing.
            if (max == 0) {
                b = 0;
                g = 0;
                r = 0;
            } else if ((saturation = (max - min) * 100 / max) == 0) {
                b = max;
                g = max;
                r = max;
            } else {
                // hue in tenths of a degree (0..3599)
                if (r == max)
                    hue = (g - b) * 600 / (max - min);
                else if (g == max)
                    hue = 1200 + (b - r) * 600 / (max - min);
                else if (b == max)
                    hue = 2400 + (r - g) * 600 / (max - min);
                // offset is in whole degrees and is scaled to tenths. A single wrap of 3600 fixes
                // results that overshoot by less than a full turn, including the negative hues the
                // red branch gives when blue exceeds green.
                if ((rotatedHue = hue + offset * 10) < 0)
                    rotatedHue += 3600;
                if (rotatedHue >= 3600)
                    rotatedHue -= 3600;
                if (saturation == 0) {
                    b = max;
                    g = max;
                    r = max;
                } else {
                    // There are six 60-degree sectors, with fraction 0..99 inside a sector. rotatedHue =
                    // 900 gives sector 1 and fraction 50. low equals the original min; rising and
                    // falling ramp between low and max.
                    int sector = rotatedHue / 600;
                    int fraction = rotatedHue / 6 - sector * 100;
                    // low is the HSV minimum: max 200 with saturation 75 gives 50.
                    int low = max * (100 - saturation) / 100;
                    // falling goes from max down toward low as fraction rises, and rising goes
                    // from low up toward max; with max 200, saturation 75 and fraction 50, both
                    // are 125.
                    int falling = max * (10000 - saturation * fraction) / 10000;
                    int rising = max * (10000 - saturation * (100 - fraction)) / 10000;
                    switch (sector) {
                        case 0:
                            r = max;
                            g = rising;
                            b = low;
                            break;
                        case 1:
                            r = falling;
                            g = max;
                            b = low;
                            break;
                        case 2:
                            r = low;
                            g = max;
                            b = rising;
                            break;
                        case 3:
                            r = low;
                            g = falling;
                            b = max;
                            break;
                        case 4:
                            r = rising;
                            g = low;
                            b = max;
                            break;
                        case 5:
                            r = max;
                            g = low;
                            b = falling;
                            break;
                    }
                }
            }
            // Each channel is masked back to 8 bits when the pixel is repacked.
            pixels[i] = (alpha & 0xFF) << 24 | (r & 0xFF) << 16 | (g & 0xFF) << 8 | b & 0xFF;
        }

        return Image.createRGBImage(pixels, img.getWidth(), img.getHeight(), true);
    }

    public static Image toGrayscale(Image img) {
        int w      = img.getWidth();
        int h      = img.getHeight();
        int[] pixels = new int[w * h];
        img.getRGB(pixels, 0, w, 0, 0, w, h);

        for (int i = 0; i < pixels.length; i++) {
            int a    = pixels[i] >>> 24;
            // The weights 299, 587 and 114 add up to 1000, but the sum is divided by 2000, so the
            // grey is half the luminance: white becomes 127.
            int luma = ((pixels[i] >> 16 & 0xFF) * 299 + ((pixels[i] >> 8) & 0xFF) * 587 + (pixels[i] & 0xFF) * 114) / 2000;
            pixels[i] = a << 24 | luma << 16 | luma << 8 | luma;
        }

        return Image.createRGBImage(pixels, img.getWidth(), img.getHeight(), true);
    }
}
