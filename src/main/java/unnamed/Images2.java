package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Shared screen size and images. The 240 x 320 defaults match the fixed tap coordinates used by
 * the dialog.
 */
public final class Images2 {
	public static int screenWidth = 240;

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
			bgImage = Painter.loadImage("/img/bg.png");
			a3Image = Painter.loadImage("/img/a3.png");
			tabImage = Painter.loadImage("/img/t.png");
			tabSelectedImage = Painter.loadImage("/img/ts.png");
			sjImage = Painter.loadImage("/img/sj.png");
			xhImage = Painter.loadImage("/img/xh.png");
			sxImage = Painter.loadImage("/img/sx.png");
			dqImage = Painter.loadImage("/img/dq.png");
			bImage = Painter.loadImage("/img/b.png");
			rlbImage = Painter.loadImage("/img/rlb.png");
			rleImage = Painter.loadImage("/img/rle.png");
			rlfImage = Painter.loadImage("/img/rlf.png");
			rldImage = Painter.loadImage("/img/rld.png");
			lb2Image = Painter.loadImage("/img/lb2.png");
			mk1Image = Painter.loadImage("/img/mk1.png");
			ss1Image = Painter.loadImage("/img/ss1.png");
			ss2Image = Painter.loadImage("/img/ss2.png");
			sb1Image = Painter.loadImage("/img/sb1.png");
			sb2Image = Painter.loadImage("/img/sb2.png");
			ttImage = Painter.loadImage("/img/tt.png");
			lgpwImage = Painter.loadImage("/img/lgpw.png");
			icon01Image = Painter.loadImage("/img/icon01.png");
			dlsImage = Painter.loadImage("/img/dls.png");
			shImage = Painter.loadImage("/img/sh.png");
			barImage = Painter.loadImage("/img/bar.png");
			ppImage = Painter.loadImage("/img/pp.png");
			pnImage = Painter.loadImage("/img/pn.png");
			pp2Image = Painter.loadImage("/img/pp2.png");
			pn2Image = Painter.loadImage("/img/pn2.png");
			psImage = Painter.loadImage("/img/ps.png");
			pgImage = Painter.loadImage("/img/pg.png");
			lbImage = Painter.loadImage("/img/lb.png");
			abImage = Painter.loadImage("/img/ab.png");
			addImage = Painter.loadImage("/img/add.png");
			downImage = Painter.loadImage("/img/down.png");
			mokImage = Painter.loadImage("/img/mok.png");
			mok2Image = Painter.loadImage("/img/mok2.png");
			mbkImage = Painter.loadImage("/img/mbk.png");
			mbk2Image = Painter.loadImage("/img/mbk2.png");
			mexImage = Painter.loadImage("/img/mex.png");
			mex2Image = Painter.loadImage("/img/mex2.png");
			mmnImage = Painter.loadImage("/img/mmn.png");
			mmn2Image = Painter.loadImage("/img/mmn2.png");
			vbImage = Painter.loadImage("/img/vb.png");
			selectImage = Painter.loadImage("/img/menu/select.png");
			mtImage = Painter.loadImage("/img/mt.png");
			mmImage = Painter.loadImage("/img/mm.png");
			mbImage = Painter.loadImage("/img/mb.png");
			idownImage = Painter.loadImage("/img/idown.png");
			Painter.loadImage("/img/ifolder.png");
			iheartImage = Painter.loadImage("/img/iheart.png");
			ilistImage = Painter.loadImage("/img/ilist.png");
			imanImage = Painter.loadImage("/img/iman.png");
			imusicImage = Painter.loadImage("/img/imusic.png");
			Painter.loadImage("/img/ipage.png");
			istarImage = Painter.loadImage("/img/istar.png");
			istardImage = Painter.loadImage("/img/istard.png");
			iplayImage = Painter.loadImage("/img/iplay.png");
			imusicbImage = Painter.loadImage("/img/imusicb.png");
			iieImage = Painter.loadImage("/img/iie.png");
			iselImage = Painter.loadImage("/img/isel.png");
			idownpImage = Painter.loadImage("/img/idownp.png");
			Painter.loadImage("/img/iphone.png");
			Painter.loadImage("/img/imail.png");
			Painter.loadImage("/img/iuser.png");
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
		bgImage = Painter.loadImage("/img/bg.png");
	}

	public static void releaseBackground() {
		bgImage = null;
	}
}
