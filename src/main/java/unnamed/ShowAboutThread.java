package unnamed;

/**
 * Opens the About screen from the player menu ("关于"); its back key returns to the player.
 */
final class ShowAboutThread extends Thread
{
    public final void run() {
        AppConfig.aboutScreen.parent = AppConfig.playerScreen;
        AppConfig.aboutScreen.show();
    }
}
