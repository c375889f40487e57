/*
 * Splash canvas that draws the background and, when loaded, the logo centred on screen.
 * Each paint counts a frame. On the 60th it drops the logo and
 * shows the player screen. loadLogo must run first, or only the background appears. Keys are
 * ignored.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen
{
    public static Image logo;
    
    public int frameCount;
    
    public SplashScreen() {
        this.frameCount = 0;
    }
    
    @Override
    public final void render() {
        BaseScreen.resetClip();
        BaseScreen.drawBackground();
        if (SplashScreen.logo != null) {
            BaseScreen.graphics.drawImage(SplashScreen.logo, Assets.screenWidth / 2, Assets.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        // the splash stays for 60 frames
        if (++this.frameCount >= 60) {
            SplashScreen.logo = null;
            AppConfig.playerScreen.show();
        }
    }
    
    @Override
    public final void handleKey(final int key) {
    }
    
    public static void loadLogo() {
        SplashScreen.logo = BaseScreen.loadImage("/img/logo.png");
    }
}
