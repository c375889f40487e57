package unnamed;

import java.util.Vector;

/**
 * Runs the SMS payment that DownloadState.startPayment opened, one PaymentDialog step after the
 * other: (1) create the order, (2) send the payment messages, (3) ask the charge server again
 * until it confirms. Each step is marked done or failed in the dialog. After a confirmed payment
 * the download menu that asked for it is opened again (DownloadState.pendingAction).
 */
final class QueryThread extends Thread {
	/** The dialog step to start at. */
	private final int step;

	QueryThread(int step) {
		this.step = step;
	}

	public final void run() {
		boolean paid = false;
		try {
			PaymentDialog.selected = this.step;
			// (1) the order
			XmlNode request = new XmlNode();
			request.setName("c");
			request.setAttr("k", "order");
			request.setAttr("ctpid", DownloadState.strategyId);
			request.setAttr("ctid", DownloadState.productId);
			request.setAttr("songid", DownloadState.paySongId == null ? "" : DownloadState.paySongId);
			useChargeUrl();
			XmlNode response = ServiceClient.requestWithCache(request, false, null);
			String orderId = "";
			if (response != null && response.child("oid") != null) {
				orderId = response.child("oid").text().trim();
			}
			PaymentDialog.setResult(orderId.length() > 0);
			if (orderId.length() == 0) {
				throw new Exception("order");
			}
			PaymentDialog.selectNext();
			// (2) the messages; every one must go out
			Vector messages = DownloadState.paySms.getChildren("sm");
			boolean sent = messages.size() > 0;
			for (int i = 0; sent && i < messages.size(); i++) {
				XmlNode message = (XmlNode) messages.elementAt(i);
				sent = HttpClient.sendSms(message.child("no").text(), message.child("text").text());
			}
			PaymentDialog.setResult(sent);
			if (!sent) {
				PaymentDialog.extraTexts[1] = " \u77ed\u4fe1\u53d1\u9001\u5931\u8d25";
				throw new Exception("sms");
			}
			PaymentDialog.selectNext();
			// (3) the charge server confirms once it has the messages; asked up to 3 times
			for (int i = 0; i < 3 && !paid; i++) {
				Thread.sleep(3000L);
				paid = "0".equals(DownloadState.query(DownloadState.paySongId, DownloadState.payMode));
			}
			PaymentDialog.setResult(paid);
			if (paid) {
				Toast.show("\u8d2d\u4e70\u6210\u529f", 50);
			} else {
				// The messages are out; the order is kept so that the next purchase confirms it.
				if (DownloadState.paySongId != null) {
					OrderStore.saveOrder(DownloadState.paySongId, orderId);
				}
				Toast.show("\u4ed8\u8d39\u5df2\u6210\u529f\uff0c\u8bf7\u8fd4\u56de\u91cd\u65b0\u4e0b\u8f7d", 50);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.show("\u652f\u4ed8\u5931\u8d25", 50);
		} finally {
			ServiceClient.useMusicUrl();
			try {
				Thread.sleep(1500L);
			} catch (InterruptedException e) {
			}
			PaymentDialog.visible = false;
			DownloadState.state = 0;
			DownloadState.reset();
		}
		if (paid) {
			reopenDownloadMenu();
		}
	}

	private static void useChargeUrl() {
		if ("1".equals(DownloadState.payMode)) {
			ServiceClient.useRingChargeUrl();
		} else {
			ServiceClient.useChargeUrl();
		}
	}

	/** Opens again the download menu whose query asked for the payment; it now offers the files. */
	private static void reopenDownloadMenu() {
		DownloadState.mode = DownloadState.payMode;
		switch (DownloadState.pendingAction) {
		case 1:
			AppConfig.searchScreen.downloadSelected();
			break;
		case 2:
			AppConfig.onlineScreen.downloadSelected();
			break;
		case 3:
			AppConfig.playerScreen.searchAndDownload(null);
			break;
		default:
			break;
		}
	}
}
