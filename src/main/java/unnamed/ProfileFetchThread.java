/*
 * Runs the account lookup on its own thread. It logs in if needed, sends a "whois" request through
 * ServiceClient, and copies the returned attributes into the profile held by the RefreshAction. It
 * then saves the profile, session and config. BaseScreen.busy is set for the whole run and cleared
 * on every exit path.
 */
package unnamed;

final class ProfileFetchThread extends Thread {

	private final RefreshAction action;

	ProfileFetchThread(RefreshAction refreshAction) {
		action = refreshAction;
	}

	public final void run() {
		BaseScreen.busy = true;
		if (!AppConfig.loggedIn) {
			// 正在连接
			if (!AppConfig.loginScreen.login(false)) {
				ServiceClient.clearCache();
				Assets.bgImage = BaseScreen.loadImage("/img/bg.png");
				AppConfig.loginScreen.show();
				AppConfig.loginScreen.page = 0;
				BaseScreen.busy = false;
				return;
			}
			AppConfig.loggedIn = true;
		}
		XmlNode xmlnode = new XmlNode();
		xmlnode.setName("c");
		xmlnode.setAttr("k", "whois");
		ServiceClient.useUserUrl();
		xmlnode = ServiceClient.requestWithCache(xmlnode, false, null);
		// A missing reply, or one without an "srsh" node, shows a toast and falls through to the
		// final busy reset.
		if (xmlnode == null || xmlnode.child("srsh") == null) {
			Toast.show("\u83b7\u53d6\u6570\u636e\u5931\u8d25", 50);
			BaseScreen.busy = false;
		} else if (!xmlnode.child("srsh").child("sc").text().trim().toUpperCase()
				.equals("OK")) {
			// A status other than "OK", compared trimmed and case-insensitively, is shown to the
			// user as it came, and nothing is stored.
			Toast.show(xmlnode.child("srsh").child("sc").text(), 50);
			BaseScreen.busy = false;
			return;
		} else {
			XmlNode who = xmlnode.child("who");
			// Each attribute falls back to the current profile value when absent. The exceptions
			// are birthday, which falls back to "1988-8-8", and phone, which becomes empty.
			RefreshAction.getProfile(action).gender = who.getAttr("gen", RefreshAction.getProfile(action).gender);
			RefreshAction.getProfile(action).birthday = who.getAttr("bir", "1988-8-8");
			RefreshAction.getProfile(action).nickname = who.getAttr("nm", RefreshAction.getProfile(action).nickname);
			AppConfig.account = who.getAttr("user", AppConfig.account);
			AppConfig.phone = who.getAttr("mdn", "");
			RefreshAction.getProfile(action).region = who.getAttr("dit", RefreshAction.getProfile(action).region);
			RefreshAction.getProfile(action).signature = who.getAttr("sig", RefreshAction.getProfile(action).signature);
			RefreshAction.getProfile(action).verified = who.getAttr("us", RefreshAction.getProfile(action).verified);
			RefreshAction.getProfile(action).phoneBound = who.getAttr("ps", RefreshAction.getProfile(action).phoneBound);
			// A blank birthday also gets the default, so updateZodiac always receives a date.
			if (RefreshAction.getProfile(action).birthday.trim().equals("")) {
				RefreshAction.getProfile(action).birthday = "1988-8-8";
			}
			RefreshAction.getProfile(action).updateZodiac(RefreshAction.getProfile(action).birthday);
			RefreshAction.getProfile(action).saveInfo();
			AppConfig.saveSession();
			AppConfig.saveConfig();
		}
		BaseScreen.busy = false;
	}
}
