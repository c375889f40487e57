package unnamed;

import java.util.Vector;

/**
 * One element of the XML tree exchanged with the service and kept in the record stores.
 * Every value is a child element with text: setAttr("ver","3") appends <ver>3</ver>.
 */
public class XmlNode
{
	public String name;
	public String text = "";
	public Vector children = new Vector();

	public XmlNode()
	{
	}

	public XmlNode(String name)
	{
		this.name = name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	/** appends the child <key>value</key>; the value is written as given (it may be a CDATA section) */
	public XmlNode setAttr(String key, String value)
	{
		XmlNode node = new XmlNode(key);
		node.text = value == null ? "" : value;
		children.addElement(node);
		return node;
	}

	public void addChild(XmlNode node)
	{
		if (node != null)
			children.addElement(node);
	}

	/** the first child with that name, or null */
	public XmlNode child(String key)
	{
		for (int i = 0; i < children.size(); i++)
		{
			XmlNode node = (XmlNode) children.elementAt(i);
			if (key.equals(node.name))
				return node;
		}
		return null;
	}

	/** all children with that name, never null */
	public Vector getChildren(String key)
	{
		Vector result = new Vector();
		for (int i = 0; i < children.size(); i++)
		{
			XmlNode node = (XmlNode) children.elementAt(i);
			if (key.equals(node.name))
				result.addElement(node);
		}
		return result;
	}

	public String text()
	{
		return text == null ? "" : text;
	}

	/** the text of the child with that name, or the default */
	public String getAttr(String key, String defaultValue)
	{
		XmlNode node = child(key);
		return node != null ? node.text() : defaultValue;
	}

	public int size()
	{
		return children.size();
	}

	public XmlNode childAt(int index)
	{
		return (XmlNode) children.elementAt(index);
	}
}
