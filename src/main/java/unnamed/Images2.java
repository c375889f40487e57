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
			bgImage = Flags.loadImage("/img/bg.png");
			a3Image = Flags.loadImage("/img/a3.png");
			tabImage = Flags.loadImage("/img/t.png");
			tabSelectedImage = Flags.loadImage("/img/ts.png");
			sjImage = Flags.loadImage("/img/sj.png");
			xhImage = Flags.loadImage("/img/xh.png");
			sxImage = Flags.loadImage("/img/sx.png");
			dqImage = Flags.loadImage("/img/dq.png");
			bImage = Flags.loadImage("/img/b.png");
			rlbImage = Flags.loadImage("/img/rlb.png");
			rleImage = Flags.loadImage("/img/rle.png");
			rlfImage = Flags.loadImage("/img/rlf.png");
			rldImage = Flags.loadImage("/img/rld.png");
			lb2Image = Flags.loadImage("/img/lb2.png");
			mk1Image = Flags.loadImage("/img/mk1.png");
			ss1Image = Flags.loadImage("/img/ss1.png");
			ss2Image = Flags.loadImage("/img/ss2.png");
			sb1Image = Flags.loadImage("/img/sb1.png");
			sb2Image = Flags.loadImage("/img/sb2.png");
			ttImage = Flags.loadImage("/img/tt.png");
			lgpwImage = Flags.loadImage("/img/lgpw.png");
			icon01Image = Flags.loadImage("/img/icon01.png");
			dlsImage = Flags.loadImage("/img/dls.png");
			shImage = Flags.loadImage("/img/sh.png");
			barImage = Flags.loadImage("/img/bar.png");
			ppImage = Flags.loadImage("/img/pp.png");
			pnImage = Flags.loadImage("/img/pn.png");
			pp2Image = Flags.loadImage("/img/pp2.png");
			pn2Image = Flags.loadImage("/img/pn2.png");
			psImage = Flags.loadImage("/img/ps.png");
			pgImage = Flags.loadImage("/img/pg.png");
			lbImage = Flags.loadImage("/img/lb.png");
			abImage = Flags.loadImage("/img/ab.png");
			addImage = Flags.loadImage("/img/add.png");
			downImage = Flags.loadImage("/img/down.png");
			mokImage = Flags.loadImage("/img/mok.png");
			mok2Image = Flags.loadImage("/img/mok2.png");
			mbkImage = Flags.loadImage("/img/mbk.png");
			mbk2Image = Flags.loadImage("/img/mbk2.png");
			mexImage = Flags.loadImage("/img/mex.png");
			mex2Image = Flags.loadImage("/img/mex2.png");
			mmnImage = Flags.loadImage("/img/mmn.png");
			mmn2Image = Flags.loadImage("/img/mmn2.png");
			vbImage = Flags.loadImage("/img/vb.png");
			selectImage = Flags.loadImage("/img/menu/select.png");
			mtImage = Flags.loadImage("/img/mt.png");
			mmImage = Flags.loadImage("/img/mm.png");
			mbImage = Flags.loadImage("/img/mb.png");
			idownImage = Flags.loadImage("/img/idown.png");
			Flags.loadImage("/img/ifolder.png");
			iheartImage = Flags.loadImage("/img/iheart.png");
			ilistImage = Flags.loadImage("/img/ilist.png");
			imanImage = Flags.loadImage("/img/iman.png");
			imusicImage = Flags.loadImage("/img/imusic.png");
			Flags.loadImage("/img/ipage.png");
			istarImage = Flags.loadImage("/img/istar.png");
			istardImage = Flags.loadImage("/img/istard.png");
			iplayImage = Flags.loadImage("/img/iplay.png");
			imusicbImage = Flags.loadImage("/img/imusicb.png");
			iieImage = Flags.loadImage("/img/iie.png");
			iselImage = Flags.loadImage("/img/isel.png");
			idownpImage = Flags.loadImage("/img/idownp.png");
			Flags.loadImage("/img/iphone.png");
			Flags.loadImage("/img/imail.png");
			Flags.loadImage("/img/iuser.png");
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
		bgImage = Flags.loadImage("/img/bg.png");
	}

	public static void releaseBackground() {
		bgImage = null;
	}
}
