/*
 * Carries out payment for the order entry selected on a BuyScreen, taking the method from that
 * entry's XML. An sms child sends each listed message in turn and confirms the order once all have
 * gone; otherwise a thirdp child opens a web payment page built from session and order values.
 * However it ends, the finally block sends the payment report and clears the busy and cancelable
 * flags.
 */
package unnamed;

import java.util.Vector;

final class PaymentThread extends Thread {
	private final BuyScreen order;

	PaymentThread(BuyScreen screen) {
		order = screen;
	}

	@Override // java.lang.Thread
	public final void run() {
		try {
			BaseScreen.progress = 0;
			// The pay node of the entry currently selected in the order list decides which method
			// is used.
			XmlNode payNode = order.orderItems[order.orderList.selected].child("pay");
			XmlNode smsNode = payNode.child("sms");
			if (smsNode != null) {
				// createOrder runs before any message is sent, and roadIds gets a tag for the sms
				// path.
				BuyScreen.createOrder(order);
				BuyScreen.roadIds = new StringBuffer().append(BuyScreen.roadIds).append(".111").toString();
				Vector messages = smsNode.getChildren("sm");
				if (messages != null && messages.size() > 0) {
					for (int i = 0; i < messages.size(); i++) {
						XmlNode message = (XmlNode) messages.elementAt(i);
						String text = message.child("text").text();
						// The first message that fails stops the loop: the report is sent, the
						// flags are cleared and the matching screen is shown. The exception thrown
						// then leads to the payment-failed toast, and the finally block sends the
						// report again.
						if (!HttpClient.sendSms(message.child("no").text(), text)) {
							BuyScreen.roadIds = new StringBuffer().append(BuyScreen.roadIds).append(".1112").toString();
							BuyScreen.failureReason = "短信发送失败";
							BuyScreen.sendPaymentReport(order);
							BaseScreen.busy = false;
							BaseScreen.cancelable = true;
							if (order.parent == null || order.parent == AppConfig.onlineScreen) {
								AppConfig.onlineScreen.show();
								AppConfig.onlineScreen.recheckPayment();
								BuyScreen.reported = true;
							} else if (order.parent == AppConfig.searchScreen) {
								AppConfig.searchScreen.show();
								AppConfig.searchScreen.reloadDownloadMenu();
							}
							order.parent.show();
							throw new Exception("");
						}
					}
					// Reached only after every message was sent.
					BuyScreen.roadIds = new StringBuffer().append(BuyScreen.roadIds).append(".1111").toString();
					order.confirmPayment(BuyScreen.orderId, false);
					ServiceClient.useMusicUrl();
					BaseScreen.busy = false;
					BaseScreen.cancelable = true;
					if (order.parent == null || order.parent == AppConfig.onlineScreen) {
						AppConfig.onlineScreen.show();
						AppConfig.onlineScreen.recheckPayment();
						BuyScreen.reported = true;
					} else if (order.parent == AppConfig.searchScreen) {
						AppConfig.searchScreen.show();
						AppConfig.searchScreen.reloadDownloadMenu();
					}
					if (order.parent != null) {
						order.parent.show();
					}
				} else {
					// An sms node with no sm children is treated as a failure.
					throw new Exception("");
				}
			} else {
				XmlNode thirdPartyNode = payNode.child("thirdp");
				if (thirdPartyNode != null) {
					BuyScreen.roadIds = new StringBuffer().append(BuyScreen.roadIds).append(".112").toString();
					String url = thirdPartyNode.child("url").text().trim();
					StringBuffer stringBuffer = new StringBuffer(url);
					// 63 is the character code of '?'. If the URL already has a query string the
					// parameters are joined with '&', otherwise '?' starts one.
					if (url.indexOf(63) >= 0) {
						stringBuffer.append("&");
					} else {
						stringBuffer.append("?");
					}
					stringBuffer.append("sessionid=");
					stringBuffer.append(AppConfig.sessionId);
					stringBuffer.append("&ctid=");
					stringBuffer.append(BuyScreen.ctId);
					stringBuffer.append("&songid=");
					stringBuffer.append(order.songId);
					stringBuffer.append("&ctpid=");
					stringBuffer.append(BuyScreen.ctpId);
					stringBuffer.append("&v=");
					stringBuffer.append("DM3.6.0.00_J2ME_000X000");
					stringBuffer.append("&channel=");
					stringBuffer.append(AppConfig.channel);
					AppConfig.mainCanvas.midlet.platformRequest(stringBuffer.toString());
					BaseScreen.busy = false;
					BaseScreen.cancelable = true;
					// The payment outcome is not known here. After the dialog, the online screen
					// checks payment or the search screen reopens its download menu.
					AlertDialog.show("请在弹出网页内完成支付,支付宝支付可能会有延时,如果您已正确完成支付,仍无法下载歌曲,请您稍后重新启动下载", "", "确认");
					AlertDialog.isConfirmed();
					if (order.parent == null || order.parent == AppConfig.onlineScreen) {
						AppConfig.onlineScreen.show();
						AppConfig.onlineScreen.checkPayment(true);
					} else if (order.parent == AppConfig.searchScreen) {
						AppConfig.searchScreen.show();
						AppConfig.searchScreen.openDownloadMenu(true);
					}
					if (order.parent != null) {
						order.parent.show();
					}
				} else {
					// Neither sms nor thirdp is present, so no payment is tried, but the finally
					// block still sends the report.
					Toast.show("无法完成支付,支付方式不被支持", 50);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.show("支付失败", 50);
			new StringBuffer().append("pressOrder:").append(e).toString();
		} finally {
			BuyScreen.sendPaymentReport(order);
			BaseScreen.busy = false;
			BaseScreen.cancelable = true;
		}
	}
}
