package unnamed;

final class StartupThread extends Thread
{
  private final StartupLoader owner;

  StartupThread(StartupLoader owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    AppConfig.started = true;
    StartupLoader.getLoader(this.owner).load(false);
  }
}
