/*
 * Holds the screen size, background colour and images that the screens and dialogs share.
 * loadImages fills the images from /img resources in one pass. loadBackground and
 * releaseBackground let the background alone be dropped and loaded again. Each field keeps its
 * default until something assigns it, so AlertDialog falls back to a fixed bar height while
 * barImage is null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Shared screen size and images. The 240 x 320 defaults match the fixed tap coordinates used by
 * the dialog.
 */
public final class Assets {
	/**
	 * AlertDialog wraps its text at width minus 40 and draws its panel at width minus 20. It
	 * treats a tap right of width minus 100 as the right soft key, which is x > 140 at the default
	 * 240.
	 */
	public static int screenWidth = 240;

	/**
	 * AlertDialog caps its panel at height minus bar height minus 30. With no bar image that is
	 * 320 - 25 - 30 = 265 at the default, and its soft-key strip is then y > 295.
	 */
	public static int screenHeight = 320;

	public static int bgColor = 15658734;

	/**
	 * Image fields stay null until loadImages assigns them.
	 */
	public static Image bgImage = null;

	public static Image a3Image = null;

	public static Image tabImage = null;

	public static Image tabSelectedImage = null;

	public static Image bImage = null;

	public static Image sjImage = null;

	public static Image xhImage = null;

	public static Image sxImage = null;

	public static Image dqImage = null;

	public static Image rlbImage = null;

	public static Image rlfImage = null;

	public static Image rldImage = null;

	public static Image rleImage = null;

	public static Image lb2Image = null;

	public static Image mk1Image = null;

	public static Image ss1Image = null;

	public static Image ss2Image = null;

	public static Image sb1Image = null;

	public static Image sb2Image = null;

	public static Image ttImage = null;

	public static Image lgpwImage = null;

	public static Image icon01Image = null;

	public static Image dlsImage = null;

	public static Image shImage = null;

	/**
	 * Its height sets the bottom margin of AlertDialog; while the field is null the dialog uses
	 * 25.
	 */
	public static Image barImage = null;

	public static Image ppImage = null;

	public static Image pnImage = null;

	public static Image pp2Image = null;

	public static Image pn2Image = null;

	public static Image psImage = null;

	public static Image pgImage = null;

	public static Image lbImage = null;

	public static Image abImage = null;

	public static Image addImage = null;

	public static Image mokImage = null;

	public static Image mok2Image = null;

	public static Image mbkImage = null;

	public static Image mbk2Image = null;

	public static Image mmnImage = null;

	public static Image mmn2Image = null;

	public static Image mexImage = null;

	public static Image mex2Image = null;

	public static Image vbImage = null;

	public static Image mtImage = null;

	public static Image mmImage = null;

	public static Image selectImage = null;

	public static Image mbImage = null;

	public static Image downImage = null;

	public static Image idownImage = null;

	public static Image iheartImage = null;

	public static Image ilistImage = null;

	public static Image imanImage = null;

	public static Image imusicImage = null;

	/**
	 * Used with iplayImage as the icons of the "添加到" menu: istarImage marks each user playlist and
	 * iplayImage marks the play queue.
	 */
	public static Image istarImage = null;

	public static Image istardImage = null;

	public static Image iplayImage = null;

	public static Image imusicbImage = null;

	public static Image iieImage = null;

	public static Image iselImage = null;

	public static Image idownpImage = null;

	/**
	 * Returns false if any load throws. Images before the failing one keep their new values, and
	 * later ones keep what they had. Files loaded without keeping the result can still fail the
	 * whole load.
	 */
	public static boolean loadImages() {
		try {
			// The return value does not say which file failed, so a caller that needs one
			// particular image still has to check that field for null.
			bgImage = BaseScreen.loadImage("/img/bg.png");
			a3Image = BaseScreen.loadImage("/img/a3.png");
			tabImage = BaseScreen.loadImage("/img/t.png");
			tabSelectedImage = BaseScreen.loadImage("/img/ts.png");
			sjImage = BaseScreen.loadImage("/img/sj.png");
			xhImage = BaseScreen.loadImage("/img/xh.png");
			sxImage = BaseScreen.loadImage("/img/sx.png");
			dqImage = BaseScreen.loadImage("/img/dq.png");
			bImage = BaseScreen.loadImage("/img/b.png");
			rlbImage = BaseScreen.loadImage("/img/rlb.png");
			rleImage = BaseScreen.loadImage("/img/rle.png");
			rlfImage = BaseScreen.loadImage("/img/rlf.png");
			rldImage = BaseScreen.loadImage("/img/rld.png");
			lb2Image = BaseScreen.loadImage("/img/lb2.png");
			mk1Image = BaseScreen.loadImage("/img/mk1.png");
			ss1Image = BaseScreen.loadImage("/img/ss1.png");
			ss2Image = BaseScreen.loadImage("/img/ss2.png");
			sb1Image = BaseScreen.loadImage("/img/sb1.png");
			sb2Image = BaseScreen.loadImage("/img/sb2.png");
			ttImage = BaseScreen.loadImage("/img/tt.png");
			lgpwImage = BaseScreen.loadImage("/img/lgpw.png");
			icon01Image = BaseScreen.loadImage("/img/icon01.png");
			dlsImage = BaseScreen.loadImage("/img/dls.png");
			shImage = BaseScreen.loadImage("/img/sh.png");
			barImage = BaseScreen.loadImage("/img/bar.png");
			ppImage = BaseScreen.loadImage("/img/pp.png");
			pnImage = BaseScreen.loadImage("/img/pn.png");
			pp2Image = BaseScreen.loadImage("/img/pp2.png");
			pn2Image = BaseScreen.loadImage("/img/pn2.png");
			psImage = BaseScreen.loadImage("/img/ps.png");
			pgImage = BaseScreen.loadImage("/img/pg.png");
			lbImage = BaseScreen.loadImage("/img/lb.png");
			abImage = BaseScreen.loadImage("/img/ab.png");
			addImage = BaseScreen.loadImage("/img/add.png");
			downImage = BaseScreen.loadImage("/img/down.png");
			mokImage = BaseScreen.loadImage("/img/mok.png");
			mok2Image = BaseScreen.loadImage("/img/mok2.png");
			mbkImage = BaseScreen.loadImage("/img/mbk.png");
			mbk2Image = BaseScreen.loadImage("/img/mbk2.png");
			mexImage = BaseScreen.loadImage("/img/mex.png");
			mex2Image = BaseScreen.loadImage("/img/mex2.png");
			mmnImage = BaseScreen.loadImage("/img/mmn.png");
			mmn2Image = BaseScreen.loadImage("/img/mmn2.png");
			vbImage = BaseScreen.loadImage("/img/vb.png");
			// Unlike every other image here, this one is loaded from the /img/menu/ folder.
			selectImage = BaseScreen.loadImage("/img/menu/select.png");
			mtImage = BaseScreen.loadImage("/img/mt.png");
			mmImage = BaseScreen.loadImage("/img/mm.png");
			mbImage = BaseScreen.loadImage("/img/mb.png");
			idownImage = BaseScreen.loadImage("/img/idown.png");
			BaseScreen.loadImage("/img/ifolder.png");
			iheartImage = BaseScreen.loadImage("/img/iheart.png");
			ilistImage = BaseScreen.loadImage("/img/ilist.png");
			imanImage = BaseScreen.loadImage("/img/iman.png");
			imusicImage = BaseScreen.loadImage("/img/imusic.png");
			BaseScreen.loadImage("/img/ipage.png");
			istarImage = BaseScreen.loadImage("/img/istar.png");
			istardImage = BaseScreen.loadImage("/img/istard.png");
			iplayImage = BaseScreen.loadImage("/img/iplay.png");
			imusicbImage = BaseScreen.loadImage("/img/imusicb.png");
			iieImage = BaseScreen.loadImage("/img/iie.png");
			iselImage = BaseScreen.loadImage("/img/isel.png");
			idownpImage = BaseScreen.loadImage("/img/idownp.png");
			// These three are the last loads, so if one of them fails, every stored image is
			// already assigned and the method still returns false.
			BaseScreen.loadImage("/img/iphone.png");
			BaseScreen.loadImage("/img/imail.png");
			BaseScreen.loadImage("/img/iuser.png");
			return true;
		} catch (Exception e) {
			new StringBuffer().append("loadImage:").append(e).toString();
			return false;
		}
	}

	/**
	 * releaseBackground sets bgImage to null and this reloads it, so code that paints it must
	 * allow for null in between.
	 */
	public static void loadBackground() {
		// This call has no catch, so an exception from BaseScreen.loadImage reaches the caller and
		// bgImage keeps its old value.
		bgImage = BaseScreen.loadImage("/img/bg.png");
	}

	public static void releaseBackground() {
		// Only this reference is dropped; the image's memory can be reclaimed once no other
		// reference holds it.
		bgImage = null;
	}
}
