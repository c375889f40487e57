package unnamed;

/** Percent-encoding of a text's UTF-8 bytes (letters, digits and - _ . * stay; space becomes %20). */
public final class UrlEncoder
{
	public static String encode(String text)
	{
		if (text == null)
			return "";
		byte[] data = utf8(text);
		String digits = "0123456789ABCDEF";
		StringBuffer sb = new StringBuffer(data.length * 3);
		for (int i = 0; i < data.length; i++)
		{
			int c = data[i] & 0xFF;
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_' || c == '.' || c == '*')
			{
				sb.append((char) c);
			}
			else
			{
				sb.append('%');
				sb.append(digits.charAt(c >> 4));
				sb.append(digits.charAt(c & 15));
			}
		}
		return sb.toString();
	}

	/** the text's UTF-8 bytes (the platform's encoding where UTF-8 is missing) */
	static byte[] utf8(String text)
	{
		try
		{
			return text.getBytes("UTF-8");
		}
		catch (Exception e)
		{
			return text.getBytes();
		}
	}
}
