package unnamed;

final class ProfileFetchThread extends Thread {

	private final Profile profile;

	ProfileFetchThread(Profile s) {
		profile = s;
	}

	public final void run() {
		Flags.busy = true;
		if (!AppConfig.userInfoLoaded) {
			// 正在连接
			boolean flag = AppConfig.connector.ensureConnected(false);
			if (!flag) {
				ServiceClient.clearCache();
				Images2.bgImage = Flags.loadImage("/img/bg.png");
				AppConfig.connector.reset();
				AppConfig.connector.state = 0;
				Flags.busy = false;
				return;
			}
			AppConfig.userInfoLoaded = true;
		}
		XmlNode xmlnode = new XmlNode();
		xmlnode.setTag("c");
		xmlnode.setAttr("k", "whois");
		ServiceClient.useUserUrl();
		xmlnode = ServiceClient.requestWithCache(xmlnode, false, null);
		if (xmlnode == null || xmlnode.child("srsh") == null) {
			Toast.show("\u83b7\u53d6\u6570\u636e\u5931\u8d25", 50);
			Flags.busy = false;
		} else if (!xmlnode.child("srsh").child("sc").text().trim().toUpperCase()
				.equals("OK")) {
			Toast.show(xmlnode.child("srsh").child("sc").text(), 50);
			Flags.busy = false;
			return;
		} else {
			XmlNode xmlnode1 = xmlnode.child("who");
			Profile.getProfile(profile).gender = xmlnode1.getAttr("gen", Profile.getProfile(profile).gender);
			Profile.getProfile(profile).birthday = xmlnode1.getAttr("bir", "1988-8-8");
			Profile.getProfile(profile).nickname = xmlnode1.getAttr("nm", Profile.getProfile(profile).nickname);
			AppConfig.account = xmlnode1.getAttr("user", AppConfig.account);
			AppConfig.mdn = xmlnode1.getAttr("mdn", "");
			Profile.getProfile(profile).level = xmlnode1.getInt("dit");
			Profile.getProfile(profile).signature = xmlnode1.getAttr("sig", Profile.getProfile(profile).signature);
			Profile.getProfile(profile).userState = xmlnode1.getAttr("us", Profile.getProfile(profile).userState);
			Profile.getProfile(profile).pushSetting = xmlnode1.getAttr("ps", Profile.getProfile(profile).pushSetting);
			if (Profile.getProfile(profile).birthday.trim().equals("")) {
				Profile.getProfile(profile).birthday = "1988-8-8";
			}
			Profile.getProfile(profile).setBirthday(Profile.getProfile(profile).birthday);
			Profile.getProfile(profile).applyProfile();
			AppConfig.applyConfig();
			AppConfig.saveConfig();
		}
		Flags.busy = false;
	}
}
