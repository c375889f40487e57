package unnamed;

final class RegisterTask extends Thread {
	private final String account;
	private final String newPassword;

	RegisterTask(String account, String newPassword) {
		this.account = account;
		this.newPassword = newPassword;
	}

	public final void run() {
		try {
			Flags.busy = true;
			String key = HashUtil.hash(account).substring(0, 8);
			Encryptor encryptor = new Encryptor();
			encryptor.setKey(key);
			String s = encryptor.encrypt("newpwd=" + this.newPassword);
			XmlNode request = new XmlNode();
			request.setCommand("c");
			request.set("k", "changepasswd");
			request.set("imei", AppConfig.imei);
			request.set("imsi", AppConfig.imsi);
			request.set("cpc", s);
			ServiceClient.useUserUrl();
			XmlNode response = ServiceClient.requestWithCache(request, false, null);
			XmlNode status = response.child("srsh");
			String statusCode = status.getString("sc", "");
			if(statusCode.toUpperCase().indexOf("OK") >= 0) {
				Toast.show("修改成功", 50);
				AppConfig.password = this.newPassword;
				String sid;
				if((sid = response.child("sid").getText()) != null) {
					AppConfig.sessionId = sid;
				}

				AppConfig.saveSession();
				AppConfig.saveConfig();
			} else {
				Toast.show(statusCode, 50);
			}
		} catch (Exception e) {
			Toast.show("修改失败", 50);
		} finally {
			Flags.busy = false;
		}

	}
}
