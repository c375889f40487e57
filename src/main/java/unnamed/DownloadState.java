package unnamed;

import java.util.Vector;

/**
 * The download charge client: asks the charge server whether the user may download a song (or,
 * with no song id, whether the user is a paying VIP), keeps the download options of a "0" answer
 * and the payment routes of a "-1" answer, and starts paying. The SMS route runs step by step in
 * PaymentDialog (QueryThread); the web route opens the payment page in the browser.
 */
public final class DownloadState
{
	/** "1" asks for the ringtone of a song (ring charge server), anything else for the song. */
	public static String mode = "0";
	/**
	 * What to do again once a payment went through: 0 nothing (VIP check), 1 the search screen's
	 * download menu, 2 the online list's download menu, 3 the player's download menu.
	 */
	public static int pendingAction = 0;
	/** 0 idle, 2 while a payment runs. */
	public static int state = 0;
	/** The one automatic check per account of the charged lists (PageLoader) is still to do. */
	public static boolean needsCheck = true;
	/** Set when a re-download attempt has ended. */
	public static boolean retryDone = false;
	/** After a "0" answer: the download options, nodes with desc, url and type. */
	public static Vector results = new Vector();
	/** After a "-1" answer: the SMS payment route (pay/sms with sm{no,text} children), or null. */
	public static XmlNode primary = null;
	/** After a "-1" answer: the web payment route (pay/thirdp with url), or null. */
	public static XmlNode secondary = null;

	/** The payment being made; kept apart from the answer, which reset() clears. */
	static String paySongId = null;
	static String payMode = "0";
	static String strategyId = "";
	static String productId = "";
	static XmlNode paySms = null;

	private static String lastStrategyId = "";
	private static String lastProductId = "";

	/**
	 * Asks the charge server about the song (null: about the user). Returns "0" when the download
	 * is allowed (results holds the options), "-1" when it must be paid first (primary and
	 * secondary hold the ways to pay), "-2" when the server refused with a message, null when
	 * there was no answer.
	 */
	public static String query(String songId, String ringMode) {
		reset();
		String m = ringMode == null ? "0" : ringMode;
		try {
			XmlNode request = new XmlNode();
			request.setName("c");
			request.setAttr("k", "auth");
			request.setAttr("t", BuyScreen.payType);
			if (songId != null) {
				request.setAttr("s", songId);
			}
			request.setAttr("m", "1");
			if (m.equals("1")) {
				ServiceClient.useRingChargeUrl();
			} else {
				ServiceClient.useChargeUrl();
			}
			XmlNode response = ServiceClient.requestWithCache(request, false, null);
			ServiceClient.useMusicUrl();
			if (response == null) {
				Toast.show("\u8fde\u63a5\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5", 50);
				return null;
			}
			String sc = response.child("srsh").child("sc").text();
			if (!sc.trim().toUpperCase().startsWith("OK")) {
				Toast.show(sc, 50);
				return "-2";
			}
			XmlNode r = response.child("r");
			if (r == null) {
				return "-2";
			}
			if (r.text().trim().equals("0")) {
				XmlNode list = response.child("u");
				if (list != null) {
					results = list.getChildren("n");
				}
				return "0";
			}
			if (r.text().trim().equals("-1")) {
				XmlNode ctp = response.child("ctp");
				XmlNode ct = ctp.child("ct");
				lastStrategyId = ctp.getAttr("ctpid", "");
				lastProductId = ct.getAttr("ctid", "");
				XmlNode pay = ct.child("pay");
				if (pay != null) {
					primary = pay.child("sms");
					secondary = pay.child("thirdp");
				}
				return "-1";
			}
			return "-2";
		} catch (Exception e) {
			e.printStackTrace();
			ServiceClient.useMusicUrl();
			return null;
		}
	}

	/**
	 * Starts paying for the song of the last "-1" answer (null: the VIP service). The SMS route
	 * opens PaymentDialog; the caller then starts its steps with PaymentDialog.startQuery(0). The
	 * web route opens the payment page.
	 */
	public static void startPayment(String songId) {
		paySongId = songId;
		payMode = mode;
		strategyId = lastStrategyId;
		productId = lastProductId;
		paySms = primary;
		if (primary != null) {
			state = 2;
			PaymentDialog.open("1");
			return;
		}
		if (secondary != null) {
			String url = secondary.child("url").text().trim();
			StringBuffer address = new StringBuffer(url);
			address.append(url.indexOf('?') >= 0 ? "&" : "?");
			address.append("sessionid=").append(AppConfig.sessionId);
			address.append("&ctid=").append(productId);
			address.append("&songid=").append(songId == null ? "" : songId);
			address.append("&ctpid=").append(strategyId);
			address.append("&v=DM3.6.0.00_J2ME_000X000");
			address.append("&channel=").append(AppConfig.channel);
			try {
				AppConfig.mainCanvas.midlet.platformRequest(address.toString());
				Toast.show("\u8bf7\u5728\u5f39\u51fa\u7f51\u9875\u5185\u5b8c\u6210\u652f\u4ed8", 50);
			} catch (Exception e) {
				Toast.show("\u652f\u4ed8\u5931\u8d25", 50);
			}
		}
	}

	/** Forgets the last answer; a payment already started keeps its own data. */
	public static void reset() {
		results = new Vector();
		primary = null;
		secondary = null;
	}

	/** The user id changed: nothing of the previous account's answers or checks applies. */
	public static void onAccountChanged(int reason) {
		reset();
		needsCheck = true;
	}
}
