package unnamed;

/** Base64 (RFC 2045 alphabet, with padding) of a text's UTF-8 bytes; used for the lyric file name (fn). */
public final class Base64
{
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	public static String encode(String text)
	{
		if (text == null)
			return "";
		byte[] data = UrlEncoder.utf8(text);
		StringBuffer sb = new StringBuffer((data.length + 2) / 3 * 4);
		for (int i = 0; i < data.length; i += 3)
		{
			int b0 = data[i] & 0xFF;
			int b1 = i + 1 < data.length ? data[i + 1] & 0xFF : 0;
			int b2 = i + 2 < data.length ? data[i + 2] & 0xFF : 0;
			sb.append(ALPHABET.charAt(b0 >> 2));
			sb.append(ALPHABET.charAt(((b0 & 3) << 4) | (b1 >> 4)));
			sb.append(i + 1 < data.length ? ALPHABET.charAt(((b1 & 15) << 2) | (b2 >> 6)) : '=');
			sb.append(i + 2 < data.length ? ALPHABET.charAt(b2 & 63) : '=');
		}
		return sb.toString();
	}
}
