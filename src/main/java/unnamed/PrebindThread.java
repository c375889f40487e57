/*
 * Sends a prebind request for a phone number on its own thread, holding BaseScreen.busy until it
 * is done. When the status code contains "OK" in any case, it stores and saves the phone and shows
 * an alert. Otherwise it shows the status code as a toast.
 */
package unnamed;

final class PrebindThread extends Thread {
	private final String phone;

	PrebindThread(String phone) {
		this.phone = phone;
	}

	public final void run() {
		BaseScreen.busy = true;
		XmlNode request = new XmlNode();
		request.setName("c");
		request.setAttr("k", "prebind");
		request.setAttr("f", "s");
		request.setAttr("em", "");
		request.setAttr("pn", this.phone);
		ServiceClient.useUserUrl();
		XmlNode response = ServiceClient.requestWithCache(request, false, null);
		// A missing response or status child clears busy and ends without any message.
		if (response == null || response.child("srsh") == null) { BaseScreen.busy = false; return; }
		XmlNode status = response.child("srsh");
		String statusCode = status.getAttr("sc", "");
		if(statusCode.toUpperCase().indexOf("OK") >= 0) {
			AppConfig.phone = this.phone;
			AppConfig.saveSession();
			AppConfig.saveConfig();
			BaseScreen.busy = false;
			// busy is cleared before the alert is shown.
			AlertDialog.show("已将验证短信发送到" + this.phone + "，请查收。", "确定", "");
		} else {
			BaseScreen.busy = false;
			Toast.show(statusCode, 50);
		}

	}
}
