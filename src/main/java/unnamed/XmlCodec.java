/*
 * Serializes an XmlNode tree to UTF-8 bytes and parses bytes back into a tree. encode walks the
 * tree through write and escape. decode strips a byte order mark and hands the string to parse,
 * which keeps a stack of open elements, turns attributes into child nodes through readAttributes
 * and resolves entities through entity. Any exception thrown while parsing yields an empty node
 * instead.
 */
package unnamed;

import java.util.Vector;

/**
 * Writes and reads the XML of the service requests, replies and stored records (UTF-8, no indentation).
 * Attributes are read as child elements, so <lis ver="1"/> and <lis><ver>1</ver></lis> read the same.
 */
public final class XmlCodec
{
	/**
	 * Falls back to the platform encoding only if UTF-8 is not supported.
	 */
	public static byte[] encode(XmlNode node)
	{
		StringBuffer sb = new StringBuffer();
		write(node, sb);
		try
		{
			return sb.toString().getBytes("UTF-8");
		}
		catch (Exception e)
		{
			return sb.toString().getBytes();
		}
	}

	/**
	 * A node without a name writes only its text and its children. Text that begins with a CDATA
	 * opener goes out unescaped, so setAttr values may carry raw markup.
	 */
	private static void write(XmlNode node, StringBuffer sb)
	{
		if (node == null)
			return;
		if (node.name != null)
			sb.append('<').append(node.name).append('>');
		String text = node.text();
		if (text.startsWith("<![CDATA["))
			sb.append(text);
		else
			escape(text, sb);
		for (int i = 0; i < node.children.size(); i++)
			write((XmlNode) node.children.elementAt(i), sb);
		if (node.name != null)
			sb.append("</").append(node.name).append('>');
	}

	/**
	 * Only &, < and > are escaped; quotes pass through because values are always written as
	 * element text and never inside attributes.
	 */
	private static void escape(String text, StringBuffer sb)
	{
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '&')
				sb.append("&amp;");
			else if (c == '<')
				sb.append("&lt;");
			else if (c == '>')
				sb.append("&gt;");
			else
				sb.append(c);
		}
	}

	/** the root element; an empty node for null, empty or unreadable data */
	public static XmlNode decode(byte[] data)
	{
		XmlNode root = new XmlNode();
		if (data == null || data.length == 0)
			return root;
		String s;
		try
		{
			int offset = 0;
			// skip a UTF-8 byte order mark
			if (data.length >= 3 && (data[0] & 0xFF) == 0xEF && (data[1] & 0xFF) == 0xBB && (data[2] & 0xFF) == 0xBF)
				offset = 3;
			s = new String(data, offset, data.length - offset, "UTF-8");
		}
		catch (Exception e)
		{
			s = new String(data);
		}
		try
		{
			// A null result, where no element was found, also falls back to the empty root.
			XmlNode top = parse(s);
			if (top != null)
				return top;
		}
		catch (Exception e)
		{
		}
		return root;
	}

	/**
	 * Returns the first top-level element as soon as its closing tag or its /> is read, and
	 * ignores anything after it. Any closing tag pops the innermost open element without checking
	 * its name. Text before the first element is dropped, because the buffer is cleared when the
	 * root opens.
	 */
	private static XmlNode parse(String s)
	{
		Vector stack = new Vector();
		XmlNode top = null;
		StringBuffer text = new StringBuffer();
		int len = s.length();
		int i = 0;
		while (i < len)
		{
			char c = s.charAt(i);
			if (c != '<')
			{
				if (c == '&')
				{
					int semi = s.indexOf(';', i);
					// An entity is replaced only if its name is at most nine characters and known
					// to entity; otherwise the & stays as plain text.
					String ent = (semi > i && semi - i <= 10) ? entity(s.substring(i + 1, semi)) : null;
					if (ent != null)
					{
						text.append(ent);
						i = semi + 1;
						continue;
					}
				}
				text.append(c);
				i++;
				continue;
			}
			if (s.startsWith("<![CDATA[", i))
			{
				int end = s.indexOf("]]>", i + 9);
				if (end < 0)
					end = len;
				text.append(s.substring(i + 9, end));
				// When there is no ]]>, end is len, so i moves past len and the loop stops.
				i = end + 3;
				continue;
			}
			if (s.startsWith("<!--", i))
			{
				int end = s.indexOf("-->", i + 4);
				i = end < 0 ? len : end + 3;
				continue;
			}
			if (s.startsWith("<?", i) || s.startsWith("<!", i))
			{
				int end = s.indexOf('>', i);
				i = end < 0 ? len : end + 1;
				continue;
			}
			int end = s.indexOf('>', i);
			if (end < 0)
				break;
			String tag = s.substring(i + 1, end);
			i = end + 1;
			if (tag.startsWith("/"))
			{
				// closing tag: hand the collected text to the open element
				if (stack.size() > 0)
				{
					XmlNode node = (XmlNode) stack.lastElement();
					closeText(node, text);
					stack.removeElementAt(stack.size() - 1);
					if (stack.size() == 0)
						return node;
				}
				text.setLength(0);
				continue;
			}
			// For <a/> the slash is cut off, so the name and attributes are read just as for <a>.
			boolean empty = tag.endsWith("/");
			if (empty)
				tag = tag.substring(0, tag.length() - 1);
			tag = tag.trim();
			// Example: the tag lis ver="1" gives the name lis (sp=3) and the attribute text
			// ver="1", which becomes the child <ver>1</ver>.
			int sp = 0;
			while (sp < tag.length() && tag.charAt(sp) > ' ')
				sp++;
			XmlNode node = new XmlNode(tag.substring(0, sp));
			readAttributes(tag.substring(sp), node);
			if (stack.size() > 0)
			{
				XmlNode parent = (XmlNode) stack.lastElement();
				// Text read since the last tag belongs to the parent. In <p>x<b/>y</p>, the x is
				// added before b is attached, and the y is added when p closes.
				appendText(parent, text);
				parent.children.addElement(node);
			}
			else if (top == null)
			{
				top = node;
			}
			text.setLength(0);
			if (empty)
			{
				if (stack.size() == 0)
					return node;
			}
			else
			{
				stack.addElement(node);
			}
		}
		// unclosed document: return what was read
		if (stack.size() > 0)
			closeText((XmlNode) stack.lastElement(), text);
		return top;
	}

	private static void appendText(XmlNode node, StringBuffer text)
	{
		if (text.length() > 0)
			node.text = node.text() + text.toString();
	}

	private static void closeText(XmlNode node, StringBuffer text)
	{
		appendText(node, text);
		// whitespace between child elements is not text
		if (node.children.size() > 0 && node.text().trim().length() == 0)
			node.text = "";
	}

	private static void readAttributes(String s, XmlNode node)
	{
		int i = 0;
		int len = s.length();
		while (i < len)
		{
			// Each key=value pair becomes a child through setAttr. An unquoted value ends at the
			// first blank or control character, and a quoted one ends at the matching quote or at
			// the end.
			int eq = s.indexOf('=', i);
			if (eq < 0)
				return;
			String key = s.substring(i, eq).trim();
			int q = eq + 1;
			while (q < len && s.charAt(q) <= ' ')
				q++;
			if (q >= len)
				return;
			char quote = s.charAt(q);
			String value;
			if (quote == '"' || quote == '\'')
			{
				int close = s.indexOf(quote, q + 1);
				if (close < 0)
					close = len;
				value = s.substring(q + 1, close);
				i = close + 1;
			}
			else
			{
				int close = q;
				while (close < len && s.charAt(close) > ' ')
					close++;
				value = s.substring(q, close);
				i = close;
			}
			node.setAttr(key, unescape(value));
		}
	}

	private static String unescape(String s)
	{
		if (s.indexOf('&') < 0)
			return s;
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while (i < s.length())
		{
			char c = s.charAt(i);
			if (c == '&')
			{
				int semi = s.indexOf(';', i);
				String ent = (semi > i && semi - i <= 10) ? entity(s.substring(i + 1, semi)) : null;
				if (ent != null)
				{
					sb.append(ent);
					i = semi + 1;
					continue;
				}
			}
			sb.append(c);
			i++;
		}
		return sb.toString();
	}

	/**
	 * Names such as #38 are read as decimal and #x26 as hexadecimal; any unknown or unparsable
	 * name gives null, so the callers keep the text.
	 */
	private static String entity(String name)
	{
		if (name.equals("amp"))
			return "&";
		if (name.equals("lt"))
			return "<";
		if (name.equals("gt"))
			return ">";
		if (name.equals("quot"))
			return "\"";
		if (name.equals("apos"))
			return "'";
		try
		{
			if (name.startsWith("#x") || name.startsWith("#X"))
				return String.valueOf((char) Integer.parseInt(name.substring(2), 16));
			if (name.startsWith("#"))
				return String.valueOf((char) Integer.parseInt(name.substring(1)));
		}
		catch (Exception e)
		{
		}
		return null;
	}
}
