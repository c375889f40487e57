/*
 * Splash canvas that draws the background and, when loaded, the logo centred on screen. Anchor 3
 * is Graphics.HCENTER | VCENTER. Each paint counts a frame. On the 60th it drops the logo and
 * shows the home screen. loadLogo must run first, or only the background appears. Keys are
 * ignored.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Images extends BaseCanvas
{
    public static Image logo;
    
    public int frameCount;
    
    public Images() {
        this.frameCount = 0;
    }
    
    @Override
    public final void paint() {
        BaseCanvas.clearScreen();
        BaseCanvas.drawBackground();
        if (Images.logo != null) {
            BaseCanvas.graphics.drawImage(Images.logo, Screen.screenWidth / 2, Screen.screenHeight / 2, 3);
        }
        // the splash stays for 60 frames
        if (++this.frameCount >= 60) {
            Images.logo = null;
            App.homeScreen.show();
        }
    }
    
    @Override
    public final void handleKey(final int n) {
    }
    
    public static void loadLogo() {
        Images.logo = BaseCanvas.loadImage("/img/logo.png");
    }
}
