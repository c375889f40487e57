/*
 * Queries the payment state on a background thread while holding BaseScreen.busy. "0" clears the
 * owner's account and reports VIP status. "-1" starts payment when primary or secondary is set,
 * and starts a query if the payment dialog is visible; with neither set, it asks the user to
 * retry.
 */
package unnamed;

final class VipCheckThread extends Thread {
	private final PayInfoAction owner;

	VipCheckThread(PayInfoAction owner) {
		this.owner = owner;
	}

	public final void run() {
		BaseScreen.busy = true;
		DownloadState.pendingAction = 0;
		String result = DownloadState.query(null, null);
		if(result != null) {
			if(result.equals("0")) {
				PayInfoAction.get(this.owner).clearAccount();
				Toast.show("您已是付费VIP用户", 50);
			} else if(result.equals("-1")) {
				if(DownloadState.primary == null && DownloadState.secondary == null) {
					Toast.show("请稍后重试", 50);
				} else {
					DownloadState.startPayment(null);
					if(PaymentDialog.visible) {
						PaymentDialog.startQuery(0);
					}
				}
			}
		}
		// Any other result, or null, skips straight to this reset and the release of busy.
		DownloadState.reset();
		BaseScreen.busy = false;
	}
}
