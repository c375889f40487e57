/*
 * Asks the user to confirm, then requests a verification email for the account from the user
 * service and reports the outcome as a toast.
 */
package unnamed;

final class EmailVerifyThread extends Thread
{
  EmailVerifyThread(VerifyAccountAction action)
  {
  }

  public final void run()
  {
    AlertDialog.show(new StringBuffer().append("验证帐号可以用于找回密码，点击确定后系统会发送验证邮件到您的邮箱。\n\n帐   号: ").append(AppConfig.account).toString(), "确定", "取消");
    if (!AlertDialog.isConfirmed())
      return;
    if (!AccountScreen.isEmailValid())
    {
      Toast.show("非邮箱帐号，不能验证。", 50);
      return;
    }
    // Allows at most one request per 1200 frames; a lastVerifyFrame of 0 means none was sent yet,
    // so there is no wait.
    if ((EventDispatcher.frameCount - AccountScreen.lastVerifyFrame < 1200) && (AccountScreen.lastVerifyFrame != 0))
    {
      Toast.show("请稍后再尝试验证帐号", 50);
      return;
    }
    BaseScreen.busy = true;
    XmlNode request = new XmlNode();
    request.setName("c");
    request.setAttr("k", "prebind");
    request.setAttr("f", "m");
    request.setAttr("em", AppConfig.account);
    request.setAttr("pn", "");
    ServiceClient.useUserUrl();
    // The stamp is taken before the request, so a failed attempt also starts the wait.
    AccountScreen.lastVerifyFrame = EventDispatcher.frameCount;
    XmlNode response = ServiceClient.requestWithCache(request, false, null);
    XmlNode header = (response == null) ? null : response.child("srsh");
    if (header == null)
    {
      BaseScreen.busy = false;
      return;
    }
    String status = header.getAttr("sc", "");
    // Any status containing OK, in any case, counts as success; otherwise the raw status text is
    // shown.
    if (status.toUpperCase().indexOf("OK") >= 0)
    {
      Toast.show("验证邮件发送成功", 50);
      BaseScreen.busy = false;
      return;
    }
    Toast.show(status, 50);
    BaseScreen.busy = false;
  }
}
