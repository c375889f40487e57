/*
 * Player menu "payment info" (paid edition): checks on a VipCheckThread whether the user already
 * pays for the VIP service, and offers the payment when not.
 */
package unnamed;

final class PayInfoAction implements SyncCallback {
   public final void execute() {
      (new VipCheckThread(this)).start();
   }

   static PayInfoAction get(PayInfoAction action) {
      return action;
   }

   /** The user is a paying VIP: the automatic payment check of the charged lists is not needed. */
   final void clearAccount() {
      DownloadState.needsCheck = false;
   }
}
