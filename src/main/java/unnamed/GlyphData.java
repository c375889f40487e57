package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

/**
 * The bitmap font of GfxUtil.drawText: 6x12 ASCII glyphs (9 bytes each from code 32) and 12x12 CJK
 * glyphs (18 bytes each from U+4E00), low bit first. They are read from the resources /font/ascii.bin
 * and /font/cjk.bin; when a file is missing its table is empty and GfxUtil draws those characters
 * with the device font.
 */
public final class GlyphData
{
	public static byte[] asciiBits = load("/font/ascii.bin");
	public static byte[] cjkBits = load("/font/cjk.bin");

	private static byte[] load(String name)
	{
		try
		{
			InputStream in = GlyphData.class.getResourceAsStream(name);
			if (in == null)
				return new byte[0];
			DataInputStream din = new DataInputStream(in);
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = din.read(buf)) > 0)
				out.write(buf, 0, n);
			din.close();
			return out.toByteArray();
		}
		catch (Exception e)
		{
			return new byte[0];
		}
	}
}
