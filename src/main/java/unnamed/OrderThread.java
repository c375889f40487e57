/*
 * Places an order for one product on its own thread while the busy flag is set. Whatever purchase
 * returns, the same toast is shown and, if returnOnFinish is set, the parent screen is shown
 * again, or the online screen when there is no parent.
 */
package unnamed;

final class OrderThread extends Thread {
	private final String productId;

	private final BuyScreen order;

	OrderThread(BuyScreen screen, String id) {
		order = screen;
		productId = id;
	}

	@Override // java.lang.Thread
	public final void run() {
		try {
			BaseScreen.busy = true;
			BaseScreen.progress = 0;
			if (order.purchase(productId, order.songName) == 1) {
				Toast.show("订购失败,请重试", 50);
				if (order.returnOnFinish) {
					if (order.parent == null) {
						AppConfig.onlineScreen.show();
					} else {
						order.parent.show();
					}
				}
			} else {
				Toast.show("订购失败,请重试", 50);
				if (order.returnOnFinish) {
					if (order.parent == null) {
						AppConfig.onlineScreen.show();
					} else {
						order.parent.show();
					}
				}
			}
		} catch (Exception e) {
			new StringBuffer().append("makeOrder:").append(e).toString();
		} finally {
			BaseScreen.busy = false;
		}
	}
}
