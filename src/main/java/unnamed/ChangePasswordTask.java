/*
 * Changes the account password on its own thread. The new password is encrypted under a key made
 * from the old one and sent as a "changepasswd" request. On an OK status the new password and any
 * new session id are stored and saved.
 */
package unnamed;

final class ChangePasswordTask extends Thread {
	private final String oldPassword;
	private final String newPassword;

	ChangePasswordTask(String oldPassword, String newPassword) {
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	public final void run() {
		try {
			BaseScreen.busy = true;
			// The key is the first eight characters of the old password's hash.
			String key = HashUtil.hash(oldPassword).substring(0, 8);
			Encryptor encryptor = new Encryptor();
			encryptor.setKey(key);
			String encrypted = encryptor.encrypt("newpwd=" + this.newPassword);
			XmlNode request = new XmlNode();
			request.setName("c");
			request.setAttr("k", "changepasswd");
			request.setAttr("imei", AppConfig.imei);
			request.setAttr("imsi", AppConfig.imsi);
			request.setAttr("cpc", encrypted);
			ServiceClient.useUserUrl();
			XmlNode response = ServiceClient.requestWithCache(request, false, null);
			XmlNode status = response.child("srsh");
			String statusCode = status.getAttr("sc", "");
			// "OK" anywhere in the status, in any case, counts as success; otherwise the status
			// text itself is shown.
			if(statusCode.toUpperCase().indexOf("OK") >= 0) {
				Toast.show("修改成功", 50);
				AppConfig.userPassword = this.newPassword;
				String sid;
				if((sid = response.child("sid").text()) != null) {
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
			// Busy is cleared on success, a refused status or an exception alike.
			BaseScreen.busy = false;
		}

	}
}
