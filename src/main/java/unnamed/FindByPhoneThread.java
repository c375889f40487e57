/*
 * Switches the login screen to page 4 in find mode "s". The previous page is saved in returnPage
 * so it can be restored, and focus goes back to the first item.
 */
package unnamed;

final class FindByPhoneThread extends Thread
{
  private final FindByPhoneListener listener;

  FindByPhoneThread(FindByPhoneListener listener)
  {
    this.listener = listener;
  }

  public final void run()
  {
    FindByPhoneListener.getScreen(this.listener).returnPage = FindByPhoneListener.getScreen(this.listener).page;
    FindByPhoneListener.getScreen(this.listener).page = 4;
    LoginScreen.findMode = "s";
    FindByPhoneListener.getScreen(this.listener).focusIndex = 0;
  }
}
