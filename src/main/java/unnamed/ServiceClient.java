/*
 * Holds the service endpoint URLs and sends XML requests to whichever one was selected last. A
 * caller picks an endpoint with a use method or setUrl, which write the shared currentUrl, and
 * then calls request or requestWithCache. The request's children are wrapped with the app header,
 * encoded and posted through one HttpClient; the reply is unwrapped, decompressed if needed and
 * decoded. parseResponse reads a configuration reply and replaces endpoint URLs and several
 * AppConfig flags, which steers later requests.
 */
package unnamed;

import java.util.Vector;

public final class ServiceClient
{
  public static String serverHost = AppConfig.serviceHost;
  public static String baseUrl = "http://" + AppConfig.serviceHost + "/serviceinfo/";
  private static String chargeUrl = "http://" + AppConfig.serviceHost + "/chargefe/";
  private static String chargeRingUrl = "";
  /**
   * Shared by every caller; it is set to empty when offline rather than keeping the previous
   * endpoint.
   */
  private static String currentUrl = "";
  private static String userUrl;
  private static String musicUrl;
  public static String mupUrl;
  public static String dmupUrl;
  public static String imageProxyUrl;
  public static String lyricUrl;
  private static String searchUrl;
  private static String syncUrl;
  public static String rtlUrl;
  public static String nrtlUrl;
  private static HttpClient requester;
  /**
   * Holds CacheEntry objects in insertion order, so index 0 is the oldest and is evicted first.
   */
  private static Vector responseCache;

  public static XmlNode request(XmlNode request)
  {
    return requestWithCache(request, false, null);
  }

  public static void useChargeUrl()
  {
    if (!AppConfig.isOnline())
    {
      currentUrl = "";
      return;
    }
    currentUrl = chargeUrl;
  }

  public static void useRingChargeUrl()
  {
    if (!AppConfig.isOnline())
    {
      currentUrl = "";
      return;
    }
    currentUrl = chargeRingUrl;
  }

  public static void useMusicUrl()
  {
    if (!AppConfig.isOnline())
    {
      currentUrl = "";
      return;
    }
    currentUrl = musicUrl;
  }

  public static void setUrl(String url)
  {
    if (!AppConfig.isOnline())
    {
      currentUrl = "";
      return;
    }
    currentUrl = url;
  }

  public static void useUserUrl()
  {
    if (!AppConfig.isOnline())
    {
      currentUrl = "";
      return;
    }
    currentUrl = userUrl;
  }

  public static void useSyncUrl()
  {
    if (!AppConfig.isOnline())
    {
      currentUrl = "";
      return;
    }
    currentUrl = syncUrl;
  }

  public static void useSearchUrl()
  {
    if (!AppConfig.isOnline())
    {
      currentUrl = "";
      return;
    }
    currentUrl = searchUrl;
  }

  /**
   * With useCache, an entry whose key equals cacheKey and whose value is non-null is returned
   * without any network call; a null cached value counts as a miss.
   */
  public static XmlNode requestWithCache(XmlNode request, boolean useCache, String cacheKey)
  {
    XmlNode result = null;
    try
    {
      if (useCache)
      {
        XmlNode cached = null;
        for (int j = 0; j < responseCache.size(); j++)
        {
          if (!((CacheEntry)responseCache.elementAt(j)).key.equals(cacheKey))
            continue;
          cached = ((CacheEntry)responseCache.elementAt(j)).value;
          break;
        }
        result = cached;
        if (cached != null)
          return result;
      }
      XmlNode envelope = new XmlNode();
      envelope.setName("c");
      envelope.addChild(AppConfig.requestHeader());
      // Only the children of request are copied, after the header, into the new c envelope.
      for (int i = 0; i < request.size(); i++)
      {
        envelope.addChild(request.childAt(i));
      }
      byte[] body = XmlCodec.encode(envelope);
      byte[] reply = requester.request(currentUrl, body, true);
      byte[] payload;
      // a leading 0 or 1 marks a plain or gzipped payload; otherwise look for the gzip magic
      if ((reply[0] == 0) || (reply[0] == 1))
      {
        payload = new byte[reply.length - 1];
        System.arraycopy(reply, 1, payload, 0, payload.length);
        if (reply[0] == 1)
          payload = Gzip.unzip(payload);
      }
      else if (((reply[0] & 0xFF) == 31) && ((reply[1] & 0xFF) == 139))
      {
        payload = Gzip.unzip(reply);
      }
      else
      {
        payload = reply;
      }

      if (payload != null)
        result = XmlCodec.decode(payload);
      // The cache is written even when result is null: an existing key is overwritten in place,
      // and otherwise a new entry is appended.
      if (useCache)
      {
        boolean found = false;
        for (int k = 0; k < responseCache.size(); k++)
        {
          if (((CacheEntry)responseCache.elementAt(k)).key.equals(cacheKey))
          {
            ((CacheEntry)responseCache.elementAt(k)).value = result;
            found = true;
            break;
          }
        }
        if (!found)
        {
          CacheEntry entry = new CacheEntry();
          entry.key = cacheKey;
          entry.value = result;
          responseCache.addElement(entry);
          System.gc();
          // evict the oldest entries while memory is low
          while ((Runtime.getRuntime().freeMemory() < 512000L) && (responseCache.size() > 0))
          {
            responseCache.removeElementAt(0);
            System.gc();
          }
        }
      }
      ErrorReporter.flush();
    }
    catch (Exception exception)
    {
      new StringBuffer().append("getListZip:").append(exception).toString();
    }
    return result;
  }

  /**
   * Returns true once every section is processed. Any exception, including one from a missing
   * child inside a section that is present, sets AppConfig.online to false and returns false.
   */
  public static boolean parseResponse(XmlNode response)
  {
    try
    {
      XmlNode header = response.child("srsh");
      if (header != null)
      {
        // A srsh header must contain sc with text exactly OK, ignoring case; other text is shown
        // as a toast before failing.
        if (header.child("sc") == null)
          throw new Exception("");
        if (!header.child("sc").text().toUpperCase().equals("OK"))
        {
          Toast.show(header.child("sc").text(), 50);
          throw new Exception("");
        }
      }
      XmlNode info = response.child("si");
      if (info != null)
      {
        // Missing pers or pere elements are tolerated here without failing the whole parse.
        try
        {
          AppConfig.setPers(info.child("pers").text().trim());
          AppConfig.setPers(info.child("pere").text().trim());
        }
        catch (Exception ignored)
        {
        }
        info.child("url").text();
        new HttpClient();
      }
      XmlNode update = response.child("upd");
      if (update != null)
      {
        int forced = 0;
        // Only an fce child with text exactly 1 starts the forced update thread; anything else
        // starts the soft one.
        if ((update.child("fce") != null) && (update.child("fce").text().equals("1")))
          forced = 1;
        String description = update.getAttr("des", "");
        String url = update.getAttr("url", "");
        if (forced == 0)
          new SoftUpdateThread(description, url).start();
        else
          new ForceUpdateThread(description, url).start();
      }
      XmlNode sms = response.child("sms");
      if ((sms != null) && (sms.child("sd") != null))
      {
        AppConfig.smsTarget = sms.child("sd").text().trim();
        // Keeps only the part before the first comma, so a,b becomes a; a leading comma gives
        // index 0 and leaves the value unchanged.
        if (AppConfig.smsTarget.indexOf(',') > 0)
        {
          AppConfig.smsTarget.substring(AppConfig.smsTarget.indexOf(',') + 1, AppConfig.smsTarget.length());
          AppConfig.smsTarget = AppConfig.smsTarget.substring(0, AppConfig.smsTarget.indexOf(','));
        }
      }
      XmlNode services = response.child("mus");
      if (services != null)
      {
        Vector entries = services.getChildren("md");
        // Each md entry whose mn matches a name with a field here overwrites that URL; unknown
        // names are ignored, and a later duplicate wins.
        for (int j = 0; j < entries.size(); j++)
        {
          XmlNode entry = (XmlNode)entries.elementAt(j);
          String name = entry.child("mn").text();
          if (name.equals("DuomiMUSIC"))
            musicUrl = entry.child("url").text();
          if (name.equals("DuomiSEARCH"))
            searchUrl = entry.child("url").text();
          if (name.equals("DuomiLYRIC"))
            lyricUrl = entry.child("url").text();
          if (name.equals("DuomiSYNC"))
            syncUrl = entry.child("url").text();
          if (name.equals("DuomiRADIO"))
            entry.child("url").text();
          if (name.equals("DuomiUSER"))
            userUrl = entry.child("url").text();
          if (name.equals("DuomiREPORT"))
            entry.child("url").text();
          if (name.equals("DuomiDATASEND"))
            entry.child("url").text();
          if (name.equals("DuomiRTL"))
            rtlUrl = entry.child("url").text();
          if (name.equals("DuomiNRTL"))
            nrtlUrl = entry.child("url").text();
          if (name.equals("DuomiCHARGFE"))
            chargeUrl = entry.child("url").text();
          if (name.equals("DuomiCHARGFE-RING"))
            chargeRingUrl = entry.child("url").text();
          if (name.equals("IPX"))
            imageProxyUrl = entry.child("url").text();
          if (name.equals("MUP"))
            mupUrl = entry.child("url").text();
          if (name.equals("DMUP"))
            dmupUrl = entry.child("url").text();
          if (name.equals("UPL"))
            entry.child("url").text();
        }
      }
      XmlNode charge = response.child("charg");
      XmlNode chargeFlag;
      // A chargflag of exactly 1 after trimming disables charging and clears chargeRequired; a
      // missing charg section or any other value enables charging.
      if ((charge == null) || ((chargeFlag = charge.child("chargflag")) == null) || (!chargeFlag.text().trim().equals("1")))
      {
        AppConfig.isChargeEnable = true;
      }
      else
      {
        AppConfig.isChargeEnable = false;
        AppConfig.chargeRequired = false;
      }
      return true;
    }
    catch (Exception exception)
    {
      AppConfig.online = false;
    }
    return false;
  }

  public static void clearCache()
  {
    if (responseCache == null)
      return;
    responseCache.removeAllElements();
    System.gc();
  }

  /**
   * Sets default endpoints built from serverHost, used until parseResponse replaces them; rtlUrl
   * and nrtlUrl stay empty until supplied. The field initializers above run first, so serverHost
   * is already set.
   */
  static
  {
    new StringBuffer().append("http://").append(serverHost).append("/appreport/action.do?uid=").toString();
    userUrl = "http://" + serverHost + "/appuser/action.do?uid=";
    new StringBuffer().append("http://").append(serverHost).append("/imageproxynew/scaleImage?url=").toString();
    musicUrl = "http://" + serverHost + "/appmusic/action.do?uid=";
    mupUrl = "http://" + serverHost;
    dmupUrl = "http://" + serverHost;
    imageProxyUrl = "http://" + serverHost + "/imageproxynew/scaleImage?url=";
    lyricUrl = "http://" + serverHost + "/appmusic/action.do?uid=";
    new StringBuffer().append("http://").append(serverHost).append("/appmusic/action.do?uid=").toString();
    searchUrl = "http://" + serverHost + "/appmusic/action.do?uid=";
    new StringBuffer().append("http://").append(serverHost).append("/appreport/action.do?uid=").toString();
    syncUrl = "http://" + serverHost + "/appmusic/action.do?uid=";
    rtlUrl = "";
    nrtlUrl = "";
    requester = new HttpClient();
    responseCache = new Vector();
  }
}
