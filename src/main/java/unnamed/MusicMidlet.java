/*
 * Starts the program in two phases. startApp builds the dispatcher, the canvas, the images and
 * every screen, then shows the splash. A background thread then fetches the service info and loads
 * the saved data, so network and storage work does not hold up the first display.
 */
package unnamed;
import javax.microedition.io.file.FileSystemRegistry;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
/**
 * The program's MIDlet: creates the dispatcher, the canvas and every screen, shows the splash,
 * then loads the service info, the saved lists, tasks and profile, runs the start-up thread and
 * fills the online home page and the hot words.
 */
public final class MusicMidlet extends MIDlet implements Runnable
{
	private MainCanvas canvas;

	protected void startApp() {
		// startApp runs again when the MIDlet resumes after a pause; an existing canvas means
		// setup has already run, so the canvas is only shown again.
		if (canvas != null) {
			Display.getDisplay(this).setCurrent(canvas);
			return;
		}
		AppConfig.dispatcher = new EventDispatcher();
		FileSystemRegistry.addFileSystemListener(AppConfig.dispatcher);
		canvas = new MainCanvas(this);
		AppConfig.mainCanvas = canvas;
		Display.getDisplay(this).setCurrent(canvas);
		// The screen size is read once the canvas is current, before images and screens are built,
		// because these may use Assets.screenWidth and screenHeight (MenuItem's constructor does).
		Assets.screenWidth = canvas.getWidth();
		Assets.screenHeight = canvas.getHeight();
		AppConfig.loadConfig(this);
		Assets.loadImages();
		SplashScreen.loadLogo();
		AppConfig.splash = new SplashScreen();
		AppConfig.libraryScreen = new MusicBrowser();
		AppConfig.lyricScreen = new LyricCanvas();
		AppConfig.playerScreen = new MusicPlayerScreen();
		AppConfig.onlineScreen = new OnlineListScreen();
		AppConfig.searchScreen = new SearchScreen();
		AppConfig.loginScreen = new LoginScreen();
		AppConfig.accountScreen = new AccountScreen();
		AppConfig.aboutScreen = new AboutScreen();
		AppConfig.privacyScreen = new PrivacyScreen();
		AppConfig.downloadManager = new DownloadManager();
		AppConfig.buyScreen = new BuyScreen();
		// Collects the twelve screens into one array in this order, with the splash at index 0.
		AppConfig.screens = new BaseScreen[] { AppConfig.splash, AppConfig.libraryScreen, AppConfig.lyricScreen,
				AppConfig.playerScreen, AppConfig.onlineScreen, AppConfig.searchScreen, AppConfig.loginScreen,
				AppConfig.accountScreen, AppConfig.aboutScreen, AppConfig.privacyScreen, AppConfig.downloadManager,
				AppConfig.buyScreen };
		AppConfig.splash.show();
		// The rest of start-up runs on a new thread with this MIDlet as its Runnable, so startApp
		// returns while the splash is up.
		new Thread(this).start();
	}

	public void run() {
		XmlNode request = new XmlNode("c");
		request.setAttr("k", "serviceinfo");
		ServiceClient.setUrl(ServiceClient.baseUrl);
		ServiceClient.parseResponse(ServiceClient.request(request));
		AppConfig.downloadManager.loadTasks();
		AppConfig.accountScreen.loadInfo();
		CacheManager.loadSongs();
		// run is called directly rather than start, so the account start-up work finishes on this
		// thread before the hot words and home page load.
		new AccountStartupThread().run();
		AppConfig.searchScreen.loadHotWords();
		AppConfig.onlineScreen.loadHomepage();
	}

	protected void pauseApp() {
	}

	/**
	 * The unconditional flag is not checked, so the config and the download tasks are saved in
	 * either case.
	 */
	protected void destroyApp(boolean unconditional) {
		AppConfig.saveConfig();
		AppConfig.downloadManager.saveTasks();
	}
}
