package unnamed;

final class StartupThread extends Thread
{
  private final FullScanAction owner;

  StartupThread(FullScanAction owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    AppConfig.scanStarted = true;
    FullScanAction.getLoader(this.owner).refreshLibrary(false);
  }
}
