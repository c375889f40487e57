/*
 * Full-screen canvas that drives the app: its own thread asks for a repaint about every 50 ms.
 * paint clears the screen to black and hands drawing to EventDispatcher.renderFrame, and every key
 * and pointer callback is forwarded to AppConfig.dispatcher. The MIDlet constructor starts the
 * loop at once; the no-argument constructor starts no thread.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends Canvas implements Runnable
{
	public MIDlet midlet;
	private Thread thread;

	public MainCanvas(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		thread = new Thread(this);
		thread.start();
	}

	
	public final void paint(Graphics g) {

		// The Graphics passed to each paint becomes the shared screen context that
		// EventDispatcher.renderFrame draws through.
		if(BaseScreen.graphics != g) {
			BaseScreen.graphics = g;
		}
		// Clip and clear cover the screen size stored in Assets, not the canvas's own reported
		// size.
		g.setClip(0, 0, Assets.screenWidth, Assets.screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, Assets.screenWidth, Assets.screenHeight); //清屏
		EventDispatcher.renderFrame();
	}

	public final void hideNotify() {
	}

	public final void showNotify() {
	}
	private static long lastFrameTime = 0;
	private static int frameDelay = 0;
	public final void run()
	{
		while (true)
		{
			lastFrameTime = System.currentTimeMillis();
			repaint();
			// serviceRepaints blocks until paint has run, so the measured time includes the whole
			// frame.
			serviceRepaints();
			frameDelay = (int)(System.currentTimeMillis() - lastFrameTime);
			// Capping at 50 keeps the sleep from going negative. A 30 ms frame sleeps 20 ms, and
			// an 80 ms frame sleeps 0.
			if(frameDelay > 50)
			{
				frameDelay = 50;
			}
			try
			{
				Thread.sleep(50 - frameDelay);
			}
			catch(Exception e)
			{
			}
		}
	}
	public final void keyPressed(int keyCode) {
	   AppConfig.dispatcher.onKeyPressed(keyCode);
	}

	public final void keyReleased(int keyCode) {
	   AppConfig.dispatcher.onKeyReleased(keyCode);
	}
	
	public final void pointerPressed(int x, int y)
	{
		AppConfig.dispatcher.onPointerPressed(x,y);
	}
	
	public final void pointerReleased(int x, int y)
	{
		AppConfig.dispatcher.onPointerReleased(x,y);
	}
	
	public final void pointerDragged(int x, int y)
	{
		AppConfig.dispatcher.onPointerDragged(x,y);
	}
	public MainCanvas()
	{
	}
}
