package unnamed;

final class VipCheckThread extends Thread {
	private final AccountHolder owner;

	VipCheckThread(AccountHolder owner) {
		this.owner = owner;
	}

	public final void run() {
		Flags.busy = true;
		DownloadState.pendingAction = 0;
		String result = DownloadState.authenticate(null, null);
		if(result != null) {
			if(result.equals("0")) {
				AccountHolder.get(this.owner).clearAccount();
				Toast.show("您已是付费VIP用户", 50);
			} else if(result.equals("-1")) {
				if(DownloadState.smsList == null && DownloadState.productOptions == null) {
					Toast.show("请稍后重试", 50);
				} else {
					DownloadState.startPurchase(null);
					if(PaymentDialog.visible) {
						PaymentDialog.startQuery(0);
					}
				}
			}
		}
		DownloadState.resetPayState();
		Flags.busy = false;
	}
}
