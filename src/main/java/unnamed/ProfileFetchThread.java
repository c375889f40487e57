package unnamed;

final class ProfileFetchThread extends Thread {

	private final RefreshAction profile;

	ProfileFetchThread(RefreshAction s) {
		profile = s;
	}

	public final void run() {
		BaseScreen.busy = true;
		if (!AppConfig.loggedIn) {
			// 正在连接
			boolean flag = AppConfig.loginScreen.login(false);
			if (!flag) {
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
		if (xmlnode == null || xmlnode.child("srsh") == null) {
			Toast.show("\u83b7\u53d6\u6570\u636e\u5931\u8d25", 50);
			BaseScreen.busy = false;
		} else if (!xmlnode.child("srsh").child("sc").text().trim().toUpperCase()
				.equals("OK")) {
			Toast.show(xmlnode.child("srsh").child("sc").text(), 50);
			BaseScreen.busy = false;
			return;
		} else {
			XmlNode xmlnode1 = xmlnode.child("who");
			RefreshAction.getProfile(profile).gender = xmlnode1.getAttr("gen", RefreshAction.getProfile(profile).gender);
			RefreshAction.getProfile(profile).birthday = xmlnode1.getAttr("bir", "1988-8-8");
			RefreshAction.getProfile(profile).nickname = xmlnode1.getAttr("nm", RefreshAction.getProfile(profile).nickname);
			AppConfig.account = xmlnode1.getAttr("user", AppConfig.account);
			AppConfig.phone = xmlnode1.getAttr("mdn", "");
			RefreshAction.getProfile(profile).region = xmlnode1.getAttr("dit", RefreshAction.getProfile(profile).region);
			RefreshAction.getProfile(profile).signature = xmlnode1.getAttr("sig", RefreshAction.getProfile(profile).signature);
			RefreshAction.getProfile(profile).verified = xmlnode1.getAttr("us", RefreshAction.getProfile(profile).verified);
			RefreshAction.getProfile(profile).phoneBound = xmlnode1.getAttr("ps", RefreshAction.getProfile(profile).phoneBound);
			if (RefreshAction.getProfile(profile).birthday.trim().equals("")) {
				RefreshAction.getProfile(profile).birthday = "1988-8-8";
			}
			RefreshAction.getProfile(profile).updateZodiac(RefreshAction.getProfile(profile).birthday);
			RefreshAction.getProfile(profile).saveInfo();
			AppConfig.saveSession();
			AppConfig.saveConfig();
		}
		BaseScreen.busy = false;
	}
}
