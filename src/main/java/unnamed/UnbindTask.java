/*
 * Runs on its own thread so it can wait for the user's answer. Once the user confirms, it sends a
 * "removebind" command to the server and applies the result. busy is set for the request and
 * cleared on each path out after confirmation.
 */
package unnamed;

final class UnbindTask extends Thread {
    private final UnbindPhoneAction owner;

    UnbindTask(UnbindPhoneAction owner) {
        this.owner = owner;
    }

    public final void run() {
        AlertDialog.show("解除绑定后，无法通过手机找回密码，确定解除绑定吗？", "确定", "取消");
        if (AlertDialog.isConfirmed()) {
            BaseScreen.busy = true;
            XmlNode request = new XmlNode();
            request.setName("c");
            request.setAttr("k", "removebind");
            ServiceClient.useUserUrl();
            XmlNode response = ServiceClient.requestWithCache(request, false, null);
            // A missing response or a missing srsh element ends the task without a message.
            if (response == null || response.child("srsh") == null) { BaseScreen.busy = false; return; }
            String result = response.child("srsh").getAttr("sc", "");
            // An sc value that contains OK in any case counts as success; any other value is shown
            // as a toast.
            if (result.toUpperCase().indexOf("OK") >= 0) {
                // The phone is marked unbound locally ("0" on the account, empty saved phone),
                // persisted, and the session saved.
                UnbindPhoneAction.getAccount(owner).phoneBound = "0";
                AppConfig.phone = "";
                UnbindPhoneAction.getAccount(owner).saveInfo();
                AppConfig.saveConfig();
                AppConfig.saveSession();
                BaseScreen.busy = false;
                AlertDialog.show("此手机号已和帐号解除绑定，可重新输入新的手机号进行绑定和验证。", "确定", "");
            } else {
                BaseScreen.busy = false;
                Toast.show(result, 50);
            }
        }
    }
}
