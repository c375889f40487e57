package unnamed;

/** One entry of ServiceClient's in-memory reply cache ("ollist-<id>-start-<off>", "search-<kw>-start-<off>"). */
public class CacheEntry
{
	public String key;
	public XmlNode value;
}
