/*
 * Runs the startup account sequence off the UI thread. It trims the saved phone number and makes
 * sure a client code and a device id exist and are stored. It then either logs in again with the
 * saved user or preregisters a new one with the service. The code and id are filled in first
 * because both preregistration requests send them. Both paths end by loading the saved account,
 * and the player screen opens only if nothing has set the login screen's parent.
 */
package unnamed;

import java.util.Random;

final class AccountStartupThread extends Thread {

	AccountStartupThread() {
	}

	public final void run() {
		if (AppConfig.phone != null && AppConfig.phone.length() > 0) {
			// 删除前面的+86
			if (AppConfig.phone.startsWith("+86")) {
				// "+86" is cut first and any leading "+" that remains is cut next, so "+8612"
				// becomes "12" and "+4412" becomes "4412".
				AppConfig.phone = AppConfig.phone.substring(3, AppConfig.phone.length());
			}
			if (AppConfig.phone.startsWith("+")) {
				AppConfig.phone = AppConfig.phone.substring(1, AppConfig.phone.length());
			}

			if (AppConfig.phone.startsWith("130") || AppConfig.phone.startsWith("131")
					|| AppConfig.phone.startsWith("132") || AppConfig.phone.startsWith("155")
					|| AppConfig.phone.startsWith("156") || AppConfig.phone.startsWith("186")) {
			}
		}
		// The code comes from the saved config ("ic"), so it is made on a first start and then
		// reused. Each of the six digits is Math.abs of a remainder by 9, so it lies in 0..8,
		// giving for example "305718".
		if (AppConfig.clientCode.equals("")) {
			Random r = new Random();
			int a = Math.abs(r.nextInt() % 9);
			int b = Math.abs(r.nextInt() % 9);
			int c = Math.abs(r.nextInt() % 9);
			int d = Math.abs(r.nextInt() % 9);
			int e = Math.abs(r.nextInt() % 9);
			int f = Math.abs(r.nextInt() % 9);
			AppConfig.clientCode = (new StringBuffer()).append("").append(a).append(b).append(c).append(d).append(e)
					.append(f).toString();
			AppConfig.saveConfig();
		}
		if (AppConfig.imei == null || AppConfig.imei.equals("")) {
			try {
				{
					byte[] data = FileStore.read("imei");
					if (data != null && data.length > 0) {
						AppConfig.imei = new String(data);
					}
				}
				if (AppConfig.imei == null || AppConfig.imei.equals("")) {
					// Built from "J2ME", the last 8 digits of the current time in ms and three
					// random digits 0..8. For example, time "1234567890123" gives "J2ME67890123"
					// and then, say, "J2ME67890123405". It is written to the "imei" file and to
					// the config so later starts keep it.
					String time = (new StringBuffer()).append("").append(System.currentTimeMillis()).toString();
					AppConfig.imei = (new StringBuffer()).append("J2ME")
							.append(time.substring(time.length() - 8, time.length())).toString();

					Random r = new Random();
					int a = Math.abs(r.nextInt() % 9);
					int b = Math.abs(r.nextInt() % 9);
					int c = Math.abs(r.nextInt() % 9);

					AppConfig.imei = (new StringBuffer()).append(AppConfig.imei).append(a).append(b).append(c)
							.toString();

					FileStore.write("imei", AppConfig.imei.getBytes());
					AppConfig.saveConfig();
				}

				// When the device reports an id through this property, that id replaces the one
				// read or made above. It is saved to the config only, not to the "imei" file.
				String nokiaImei = System.getProperty("com.nokia.mid.imei");
				if (nokiaImei != null && nokiaImei.trim().length() > 0) {
					AppConfig.imei = nokiaImei;
					AppConfig.saveConfig();
				}
			} catch (Exception e) {
			}
		}

		if (AppConfig.userId != null && !AppConfig.userId.trim().equals("")) {
			// 自动登录状态
			AppConfig.loginScreen.page = 0;
			// 自动登录
			if (AppConfig.autoLogin) {
				LoginScreen.account = AppConfig.account;
				LoginScreen.password = AppConfig.userPassword;
				// progress is reset before login so that the loop below waits on this login's
				// progress and not on a value left from earlier.
				BaseScreen.progress = 0;
				AppConfig.loginScreen.login(false);
				// 等待登录完成才关闭提示框
				while (true) {
					if (BaseScreen.progress >= 60) {
						break;
					}
					try {
						Thread.sleep(100L);
					} catch (Exception e) {
					}
				}
				LoginScreen.isLoggedIn();
				BaseScreen.busy = false;
			}

		} else {
			// 没有注册过的用户，去注册
			if (AppConfig.loginScreen != null) {
				AppConfig.loginScreen.show();
			}
			LoginScreen.createBackground(); // 显示背景
			try {
				// Preregistration takes two rounds. The first sends the device id and client code
				// and gets back "t" and "r". The second sends imsi, device id and client code,
				// plus "rc": the RSA encryption of "T=<t>&R=<r>" under the key set just before it.
				XmlNode request = new XmlNode(); // 注册XML
				request.setName("c");
				request.setAttr("k", "preregister");
				request.setAttr("imei", AppConfig.imei);
				request.setAttr("ic", AppConfig.clientCode);

				ServiceClient.useUserUrl();
				XmlNode response = ServiceClient.requestWithCache(request, false, null);
				String ticket = response.child("t").text();
				String random = response.child("r").text();
				request = new XmlNode();
				request.setName("c");
				request.setAttr("k", "addpreregister");
				request.setAttr("imsi", AppConfig.imsi);
				request.setAttr("imei", AppConfig.imei);
				request.setAttr("ic", AppConfig.clientCode);
				RsaEncryptor rsaEncryptor = new RsaEncryptor();
				rsaEncryptor
						.setKey(
								"00e242667cb96cfc7a4f8c1804027a65fb770a3305bc2f8a58282ddc1997dbc9af7b9a530ab605927dcc87cef3a6f5ba996fd1"
										+ "7d5922a108d6b507783ef1bac31182e908692ace2c849367147f685dfa783edd59324116eb5db5c890c27f4e504b8b6317b247fa8b37c6"
										+ "23f4f67b73f439842d9925ccc22a2daa7b832f88b9da1b", "10001");
				request.setAttr("rc", rsaEncryptor.encrypt((new StringBuffer()).append("T=").append(ticket).append("&R=")
						.append(random).toString()));
				ServiceClient.useUserUrl();
				response = ServiceClient.requestWithCache(request, false, null);
				// Success is any "srsh/sc" text that contains "OK" after upper-casing, so "ok"
				// counts too; the new user id and session are then saved along with the config.
				// Any exception drops the registration silently and startup goes on.
				if (response.child("srsh").child("sc").text().toUpperCase().indexOf("OK") >= 0) {
					AppConfig.userId = response.child("user").child("uid").text();
					AppConfig.sessionId = response.child("sid").text();
					if (AppConfig.debug) {
						System.out.println(AppConfig.userId);
						DownloadState.onAccountChanged(-1);
						System.out.println(AppConfig.userId);
					}
					AppConfig.saveSession();
					AppConfig.saveConfig();
				}
			} catch (Exception e) {
				(new StringBuffer()).append("prevReg:").append(e).toString();
			}
		}
		LoginScreen.loadSavedAccount();
		// 如果没有自动进入其他界面
		if (AppConfig.loginScreen.parent == null) {
			AppConfig.playerScreen.show();
		}
	}
}
