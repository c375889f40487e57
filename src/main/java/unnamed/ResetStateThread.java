package unnamed;

final class ResetStateThread extends Thread
{
  private final PhoneBindListener state;

  ResetStateThread(PhoneBindListener state)
  {
    this.state = state;
  }

  public final void run()
  {
    PhoneBindListener.getScreen(this.state).returnPage = PhoneBindListener.getScreen(this.state).page;
    PhoneBindListener.getScreen(this.state).page = 4;
    LoginScreen.findMode = "s";
    PhoneBindListener.getScreen(this.state).focusIndex = 0;
  }
}
