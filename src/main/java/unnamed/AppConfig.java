package unnamed;
/**
 * The program's shared state: the canvas, the dispatcher, every screen, and the settings that
 * the screens read and save.
 */
public final class AppConfig
{
	public static MainCanvas mainCanvas;
	public static EventDispatcher dispatcher;
	/** Every screen; only the first active one is drawn and gets input. */
	public static BaseScreen[] screens;

	public static SplashScreen splash;
	public static MusicBrowser libraryScreen;
	public static LyricCanvas lyricScreen;
	public static MusicPlayerScreen playerScreen;
	public static OnlineListScreen onlineScreen;
	public static SearchScreen searchScreen;
	public static LoginScreen loginScreen;
	public static AccountScreen accountScreen;
	public static AboutScreen aboutScreen;
	public static PrivacyScreen privacyScreen;
	public static DownloadManager downloadManager;
	public static BuyScreen buyScreen;

	/** host[:port] of the music service, from the MIDlet's Music-Host property; every service address derives from it. */
	public static String serviceHost = "";
	/** From the JAD; sent with every error report and request. */
	public static String channel = "";
	public static String licenceId = "";
	public static String deviceType = "";
	/** The logged-in user's id, "" when nobody is logged in. */
	public static String userId = "";

	/** Record store of the guest's data and of the settings. */
	public static String storeName = "music";
	/** False once the service info was refused: every service address then reads as "". */
	public static boolean online = true;
	/** Connection mode found by the first probe: true = straight to the host, false = through proxyHost. */
	public static boolean directConnection = false;
	public static boolean probeStarted = false;
	/** The operator's WAP gateway, which gets the real host in X-Online-Host. */
	public static String proxyHost = "";
	/** Probe the proxy first instead of the host (flipped after a 30 s probe time-out). */
	public static boolean useAltServer = false;
	public static String userAgent = "DM3.6.0.00_J2ME_000X000";
	/** Number that payment SMS go to (service info sms/sd). */
	public static String smsTarget = "";
	/** Charging is on unless the service info says chargflag=1. */
	public static boolean isChargeEnable = true;
	public static boolean chargeRequired = true;
	/** Validity period text from the service info (si/pers, si/pere). */
	public static String pers = "";

	public static boolean isOnline() {
		return online;
	}
	public static void setPers(String value) {
		pers = value;
	}
	/** Called once when a probe has found the connection mode. */
	public static void onNetworkReady() {
	}
	/** The header node sent first in every request: who asks, and with which client. */
	public static XmlNode requestHeader() {
		XmlNode header = new XmlNode();
		header.setName("h");
		header.setAttr("uid", userId);
		header.setAttr("ver", userAgent);
		header.setAttr("ch", channel);
		header.setAttr("lic", licenceId);
		return header;
	}

	/** Lite build (from the JAD): fewer library rows and menu items. */
	public static boolean lite = false;
	/** Folders (file:/// URLs ending in "/") that the library scan visits. */
	public static String[] scanPaths = new String[0];
	/** Read ID3v2 tags during a scan; otherwise title and artist come from the file name. */
	public static boolean readTags = true;
	/** Set once a full library scan has been started. */
	public static boolean scanStarted = false;
	/** Direction of the last list sync: SYNC_UPLOAD (to the cloud) or SYNC_RESTORE (from it). */
	public static int syncSource = 0;
	public static final int SYNC_UPLOAD = 1;
	public static final int SYNC_RESTORE = 2;

	/** Player volume, 0..100 in steps of 10. */
	public static int volume = 60;
	/** Song options: show the album picture, fetch lyrics online, fetch album pictures, save while listening. */
	public static boolean albumArtOn = true;
	public static boolean lyricOn = true;
	public static boolean downloadArtOn = true;
	public static boolean saveAsOn = false;
	/** The "save while listening" option is offered at all (edition setting). */
	public static boolean saveAsEnabled = true;
	/** Streaming restricted: no online lyric/picture fetch, purchase tip once a stream is buffered. */
	public static boolean localOnly = false;
	/** The paid edition: payment info, help/about submenu, key 1 opens the download menu. */
	public static boolean paidVersion = false;
	/** Streamed songs are fetched as one file; every end of media ends the song. */
	public static boolean stopAtEnd = false;
	public static boolean paused = false;

	/** Set while a purchase re-check is pending; ReloadThread clears it when it runs. */
	public static boolean reloading = false;
	/** The ring-tone client: the online popups offer ring-tone downloads and 30-second trials instead of playing. */
	public static boolean isPremium = false;
	/** Set when the song's "rol" page must not open by itself. */
	public static boolean trialUsed = false;
	/** Folders 167445 and 214523 check the charge state once in the background. */
	public static boolean autoCheckEnabled = false;
	/** The 30-second trials play the song alone, without putting it in the play queue. */
	public static boolean trialPlaysAlone = false;

	/** Storage roots (file:/// URLs ending in "/"): 0 phone memory, 1 memory card; downloads go to the selected one. */
	public static String[] storagePaths = new String[] { "file:///root1/" };
	public static int storageIndex = 0;
	/** The session of the logged-in user, "" when none. */
	public static String sessionId = "";
	public static boolean loggedIn = false;
	/** Store name of the download lists while nobody is logged in. */
	public static String guestId = "guest";
	/** Downloads are authorised by DownloadState (the download charge server) instead of BuyScreen.purchase. */
	public static boolean authEnabled = false;
	/** SMS centre number sent with a purchase request, when known. */
	public static String smsCenter = "";
	/** Reported with payments (PAYMENT_ROAD). */
	public static String deviceId = "";
	public static String deviceBrand = "";
	/** No payment reports are sent. */
	public static boolean skipReports = false;

	/** The saved account name and password (the password only with rememberPassword or autoLogin). */
	public static String account = "";
	public static String userPassword = "";
	public static boolean autoLogin = false;
	public static boolean rememberPassword = false;
	/** The bound phone number and email of the account ("" or " " when none). */
	public static String phone = "";
	public static String email = "";
	/** Device identity sent with the login requests ("ic" is a random 6-digit code made once). */
	public static String clientCode = "";
	public static String imei = "";
	public static String imsi = "";
	/** Source code of the installation, sent with a registration. */
	public static String sourceCode = "";
	/** Which login page opens first ("0" login, "1" register), and whether the welcome page is due. */
	public static String startMode = "0";
	public static boolean firstRun = true;
	public static boolean needsRefresh = false;
	public static boolean debug = false;

	/** "yyyy-m-d" (also with '/' or '.') to milliseconds at local midnight; 0 when unreadable. */
	public static long parseDate(String date) {
		try {
			String text = date.trim().replace('/', '-').replace('.', '-');
			int first = text.indexOf('-');
			int second = text.indexOf('-', first + 1);
			java.util.Calendar calendar = java.util.Calendar.getInstance();
			calendar.set(java.util.Calendar.YEAR, Integer.parseInt(text.substring(0, first)));
			calendar.set(java.util.Calendar.MONTH, Integer.parseInt(text.substring(first + 1, second)) - 1);
			calendar.set(java.util.Calendar.DAY_OF_MONTH, Integer.parseInt(text.substring(second + 1)));
			calendar.set(java.util.Calendar.HOUR_OF_DAY, 0);
			calendar.set(java.util.Calendar.MINUTE, 0);
			calendar.set(java.util.Calendar.SECOND, 0);
			calendar.set(java.util.Calendar.MILLISECOND, 0);
			return calendar.getTime().getTime();
		} catch (Exception e) {
			return 0L;
		}
	}

	/**
	 * Reads the settings that the MIDlet's properties give (the service host, channel, licence,
	 * device and edition), finds the storage roots, then reads the saved settings.
	 */
	public static void loadConfig(javax.microedition.midlet.MIDlet midlet) {
		serviceHost = property(midlet, "Music-Host", serviceHost);
		proxyHost = property(midlet, "Music-Proxy", serviceHost);
		channel = property(midlet, "Music-Channel", channel);
		licenceId = property(midlet, "Music-Licence-Id", licenceId);
		deviceType = property(midlet, "Music-Device-Type", String.valueOf(System.getProperty("microedition.platform")));
		sourceCode = property(midlet, "Music-Source", sourceCode);
		startMode = property(midlet, "Music-Start-Mode", startMode);
		paidVersion = flag(midlet, "Music-Paid", paidVersion);
		lite = flag(midlet, "Music-Lite", lite);
		isPremium = flag(midlet, "Music-Ring", isPremium);
		saveAsEnabled = flag(midlet, "Music-Save-As", saveAsEnabled);
		localOnly = flag(midlet, "Music-Local-Only", localOnly);
		stopAtEnd = flag(midlet, "Music-Stop-At-End", stopAtEnd);
		trialPlaysAlone = flag(midlet, "Music-Trial-Alone", trialPlaysAlone);
		trialUsed = flag(midlet, "Music-No-Roll", trialUsed);
		autoCheckEnabled = flag(midlet, "Music-Auto-Check", autoCheckEnabled);
		authEnabled = flag(midlet, "Music-Charge-Auth", authEnabled);
		skipReports = flag(midlet, "Music-No-Reports", skipReports);
		debug = flag(midlet, "Music-Debug", debug);
		findRoots();
		RecordStorage rs = new RecordStorage(storeName);
		XmlNode config = XmlCodec.decode(rs.read("config"));
		XmlNode session = XmlCodec.decode(rs.read("session"));
		rs.close();
		volume = Integer.parseInt(config.getAttr("vol", String.valueOf(volume)));
		MusicPlayerScreen.playMode = Integer.parseInt(config.getAttr("mode", String.valueOf(MusicPlayerScreen.playMode)));
		storageIndex = Math.min(Integer.parseInt(config.getAttr("sto", String.valueOf(storageIndex))), storagePaths.length - 1);
		albumArtOn = config.getAttr("art", albumArtOn ? "1" : "0").equals("1");
		lyricOn = config.getAttr("lrc", lyricOn ? "1" : "0").equals("1");
		downloadArtOn = config.getAttr("dart", downloadArtOn ? "1" : "0").equals("1");
		saveAsOn = config.getAttr("save", saveAsOn ? "1" : "0").equals("1");
		useAltServer = config.getAttr("alt", useAltServer ? "1" : "0").equals("1");
		firstRun = config.getAttr("first", firstRun ? "1" : "0").equals("1");
		clientCode = config.getAttr("ic", clientCode);
		imei = config.getAttr("imei", imei);
		userId = session.getAttr("uid", userId);
		sessionId = session.getAttr("sid", sessionId);
		account = session.getAttr("acc", account);
		userPassword = session.getAttr("pwd", userPassword);
		autoLogin = session.getAttr("auto", autoLogin ? "1" : "0").equals("1");
		rememberPassword = session.getAttr("rem", rememberPassword ? "1" : "0").equals("1");
		phone = session.getAttr("mdn", phone);
		email = session.getAttr("em", email);
	}
	private static String property(javax.microedition.midlet.MIDlet midlet, String name, String value) {
		String text = midlet.getAppProperty(name);
		return text == null ? value : text.trim();
	}
	private static boolean flag(javax.microedition.midlet.MIDlet midlet, String name, boolean value) {
		String text = midlet.getAppProperty(name);
		return text == null ? value : text.trim().equals("1") || text.trim().equalsIgnoreCase("true");
	}
	/** The card roots become the storage paths and the folders the library scan visits. */
	private static void findRoots() {
		java.util.Vector roots = new java.util.Vector();
		try {
			java.util.Enumeration e = javax.microedition.io.file.FileSystemRegistry.listRoots();
			while (e.hasMoreElements()) {
				roots.addElement("file:///" + e.nextElement());
			}
		} catch (Exception e) {
		}
		if (roots.size() > 0) {
			storagePaths = new String[roots.size()];
			roots.copyInto(storagePaths);
			scanPaths = storagePaths;
			storageIndex = Math.min(storageIndex, storagePaths.length - 1);
		}
	}
	/** Leaves the program: mode 1 asks first, mode 0 quits at once. */
	public static void exit(int mode) {
		if (mode == 1) {
			new ExitConfirmThread().start();
		} else {
			quit();
		}
	}
	public static void quit() {
		saveConfig();
		downloadManager.saveTasks();
		mainCanvas.midlet.notifyDestroyed();
	}
	/** Called when a memory card comes or goes. */
	public static void refresh() {
		findRoots();
		saveConfig();
	}
	public static void saveConfig() {
		XmlNode config = new XmlNode("config");
		config.setAttr("vol", String.valueOf(volume));
		config.setAttr("mode", String.valueOf(MusicPlayerScreen.playMode));
		config.setAttr("sto", String.valueOf(storageIndex));
		config.setAttr("art", albumArtOn ? "1" : "0");
		config.setAttr("lrc", lyricOn ? "1" : "0");
		config.setAttr("dart", downloadArtOn ? "1" : "0");
		config.setAttr("save", saveAsOn ? "1" : "0");
		config.setAttr("alt", useAltServer ? "1" : "0");
		config.setAttr("first", firstRun ? "1" : "0");
		config.setAttr("ic", clientCode);
		config.setAttr("imei", imei);
		write("config", config);
	}
	/** Saves the account: the user, the session, and the password only when it is to be kept. */
	public static void saveSession() {
		XmlNode session = new XmlNode("session");
		session.setAttr("uid", userId);
		session.setAttr("sid", sessionId);
		session.setAttr("acc", account);
		session.setAttr("pwd", rememberPassword || autoLogin ? userPassword : "");
		session.setAttr("auto", autoLogin ? "1" : "0");
		session.setAttr("rem", rememberPassword ? "1" : "0");
		session.setAttr("mdn", phone);
		session.setAttr("em", email);
		write("session", session);
	}
	private static void write(String key, XmlNode node) {
		RecordStorage rs = new RecordStorage(storeName);
		rs.write(key, XmlCodec.encode(node));
		rs.close();
	}
}
