/*
 * Sets the scan-started flag, then refreshes the library through the action's browser, passing
 * false.
 */
package unnamed;

final class FullScanThread extends Thread
{
  private final FullScanAction owner;

  FullScanThread(FullScanAction owner)
  {
    this.owner = owner;
  }

  public final void run()
  {
    AppConfig.scanStarted = true;
    FullScanAction.getBrowser(this.owner).refreshLibrary(false);
  }
}
