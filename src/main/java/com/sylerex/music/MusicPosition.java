/*
 * Maps layout coordinates designed on a 1024x600 landscape reference screen onto the real screen.
 * setScreen() stores the screen's long side as width and short side as height, plus one uniform
 * scale factor; until it is called, the 1024x600 defaults make every mapping the identity. get()
 * scales x by the width ratio and y by the height ratio separately, and scales w and h as well
 * when asked. The element getters choose a reference array by width tier (above 1024, above 800,
 * or the rest) and pass it to get().
 */
package com.sylerex.music;

import android.util.Log;

public class MusicPosition {	
	
	////////////////////////////////////////////////////////////////////////
	// save screen size
	////////////////////////////////////////////////////////////////////////
	public static final int SCREEN_WIDTH = 1024;
	public static final int SCREEN_HIGHT = 600;
	
	////////////////////////////////////////////////////////////////////////
	// for mask returned
	////////////////////////////////////////////////////////////////////////
	private static final int SORT_L[] = {890, 512, 0x10000, 0x10000};      // 1024
	private static final int SORT_XL[] = {890, 504, 0x10000, 0x10000};     // XL
	private static final int SORT_N[] = {890, 494, 0x10000, 0x10000};

	private static final int CDCOVER_MASK_X = 0;
	private static final int CDCOVER_MASK_Y = 399;
    private static final int CDCOVER_MASK_L[] = {0, 399, 0x10000, 0x10000};
    private static final int CDCOVER_MASK_N[] = {-50, 399, 0x10000, 0x10000};
    private static final int CDCOVER_MASK_XL[] = {0, 381, 0x10000, 0x10000};

	private static final int PLAYBTN_X = 50;
	private static final int PLAYBTN_Y = 491;    // 1024 and XL
	private static final int PLAYBTN[] = {50, 491, 0x10000, 0x10000};      // 1024 and XL
	private static final int PLAYBTN_N[] = {50, 481, 0x10000, 0x10000};
	
	private static final int LISTBTN_X = 771;
	private static final int LISTBTN_Y = 491;    // 1024 and XL
	private static final int LISTBTN[] = {771, 491, 0x10000, 0x10000};
    private static final int LISTBTN_N[] = {751, 471, 0x10000, 0x10000};

    private static final int LISTBTN_RIGHT_X = 963;
 	private static final int LISTBTN_RIGHT[] = {963, 491, 0x10000, 0x10000};
    private static final int LISTBTN_RIGHT_N[] = {953, 481, 0x10000, 0x10000};
	
	private static final int SORTBTN_X = 837;
	private static final int SORTBTN_Y = 491;    // 1024 and xl
	private static final int SORTBTN[] = {837, 491, 0x10000, 0x10000};
	private static final int SORTBTN_N[] = {817, 471, 0x10000, 0x10000};
	
	private static final int HOMEBTN[] = {0, 0, 0x10000, 0x10000};
	private static final int HOMEBTN_BYFOCUS_X = 0;
	private static final int HOMEBTN_BYFOCUS_Y = 0;
	
	private static final int BACKBTN_BYALBUM_X = 964;
	private static final int BACKBTN_BYALBUM_Y = 0;  
	private static final int BACKBTN[] = {964, 0, 0x10000, 0x10000};
	private static final int BACKBTN_N[] = {954, 0, 0x10000, 0x10000};
	
	private static final int CD03_MSK_X = 0;
	private static final int CD03_MSK_Y = 29;    // 1024 and xl
	private static final int CD03[] = {0, 29, 0x10000, 0x10000};
	
	private static final int CD04_MSK_X = 30;	 // 1024 and xl
	private static final int CD04_MSK_Y = 63;
	private static final int CD04[] = {30, 63, 0x10000, 0x10000};
	
	private static final int CD05_MSK_X = 149;
	private static final int CD05_MSK_Y = 95;    // 1024 and xl
	private static final int CD05[] = {149, 95, 0x10000, 0x10000};
	
	private static final int CD06_MSK_X = 325;
	private static final int CD06_MSK_Y = 102;   // 1024 and xl
	private static final int CD06[] = {325, 102, 0x10000, 0x10000};
	
	private static final int CD07_MSK_X = 549;   // 1024 and xl
	private static final int CD07_MSK_Y = 95;
	private static final int CD07[] = {549, 95, 0x10000, 0x10000};
	
	private static final int CD08_MSK_X = 723;   // 1024 and xl
	private static final int CD08_MSK_Y = 63;
	private static final int CD08[] = {723, 63, 0x10000, 0x10000};
	
	private static final int CD09_MSK_X = 825;   // 1024 and xl
	private static final int CD09_MSK_Y = 29;
	private static final int CD09[] = {825, 29, 0x10000, 0x10000};
	
	private static final int RANDOMBTN_BYALBUM_MSK_X = 79;   // 1024 and xl
	private static final int RANDOMBTN_BYALBUM_MSK_Y = 108;
	private static final int RANDOMBTN[] = {79, 108, 0x10000, 0x10000};
	
	private static final int REPLAYBTN_BYALBUM_MSK_X = 104;  // 1024 and xl
	private static final int REPLAYBTN_BYALBUM_MSK_Y = 357;
	private static final int REPLAYBTN[] = {104, 357, 0x10000, 0x10000};
	
	private static final int NEXTBTN_BYALBUM_MSK_X = 285;   // 1024 and xl
	private static final int NEXTBTN_BYALBUM_MSK_Y = 162;
	private static final int NEXTBTN[] = {285, 162, 0x10000, 0x10000};
	
	private static final int PREVIOUSBTN_BYALBUM_MSK_X = 25;   // 1024 and xl
	private static final int PREVIOUSBTN_BYALBUM_MSK_Y = 160;
	private static final int PREVIOUSBTN[] = {25, 160, 0x10000, 0x10000};
	
	private static final int PLAYBTN_BYALBUM_MSK_X = 142;
	private static final int PLAYBTN_BYALBUM_MSK_Y = 212;
	private static final int PLAYBTN_BYALBUM[] = {142, 212, 0x10000, 0x10000};
	
	private static final int SEEKBAR_X = 651;				// 1024
	private static final int SEEKBAR_Y = 420;				// 1024
	private static final int SEEKBAR_W = 278;
	private static final int SEEKBAR_WL = 278;		// 1024
	private static final int SEEKBAR_H = 26;
	private static final int SEEKBAR_L[] = {651, 420, 0x10000, 0x10000};
	private static final int SEEKBAR_XL[] = {651, 417, 0x10000, 0x10000};  
	private static final int SEEKBAR_N[] = {651, 417, 0x10000, 0x10000};   
	
	private static final int VOLUMEBAR_Y = 454;				// 1024
	private static final int VOLUMEBAR_L[] = {651, 454, 0x10000, 0x10000};
	private static final int VOLUMEBAR_XL[] = {651, 448, 0x10000, 0x10000};
	private static final int VOLUMEBAR_N[] = {651, 448, 0x10000, 0x10000};
	
	private static final int LIST_X = 563;
	private static final int LIST_Y = 28;
	private static final int LIST_LEFT_X = 313;
	
	private static final int LIST[] = {563, 28, 400, 490};
	private static final int LIST_LEFT[] = {313, 28, 400, 490};
	
	private static final int BUSYCURSOR_X = 450;
	private static final int BUSYCURSOR_Y = 200;
	private static final int BUSYCURSOR_L[] = {450, 200, 0x10000, 0x10000};
	private static final int BUSYCURSOR_XL[] = {462, 223, 0x10000, 0x10000}; 
	private static final int BUSYCURSOR_N[] = {435, 185, 0x10000, 0x10000};
	
	private static final int NODATA_IMAGE_X = 286;
	private static final int NODATA_IMAGE_Y = 76;    // 1024 and xl
	private static final int NODATA_IMAGE[] = {286, 76, 0x10000, 0x10000};
	private static final int NODATA_IMAGE_L[] = {236, 26, 0x10000, 0x10000};
	
	private static final int NODATA_TEXT_X = 0;			// 1024 and xl
	private static final int NODATA_TEXT_Y = 296;
	private static final int NODATA_TEXT[] = {0, 296, 0x10000, 0x10000};
	private static final int NODATA_TEXT_L[] = {0, 296, 0x10000, 0x10000};
	
	private static final int SORTTEXT_X = 890;			// 1024 and xl
	private static final int SORTTEXT_BYFOCUS_Y = 512;
   
   	/**
   	 * Never reassigned in this class, so every getter passing it scales w and h.
   	 */
   	private static boolean mIsScale = true;
	private static int mWidth = SCREEN_WIDTH;
	private static int mHeight = SCREEN_HIGHT;
	private static float mRadioX = 1.0f;
	private static float mRadioY = 1.0f;
	
	/**
	 * Orientation does not matter: 600x1024 and 1024x600 give the same result. Each ratio starts
	 * as real over reference size and both are then set to the smaller, e.g. 1280x800 gives 1.25
	 * and 1.333, so both become 1.25.
	 */
	public static void setScreen(int width, int height) {
		
		if (width>height) {
			mWidth = width;
			mHeight = height;
		} else {
			mWidth = height;
			mHeight = width;
		}
		
		mRadioX = (float)mWidth/SCREEN_WIDTH;
		mRadioY = (float)mHeight/SCREEN_HIGHT;
		
		if(mRadioX < mRadioY) {
			mRadioY = mRadioX;
		}  else {
			mRadioX = mRadioY;
		}

		// get() does not read these ratios; it scales each axis from mWidth and mHeight, so
		// positions can stretch unevenly while getScaleX() and getScaleY() report one uniform
		// factor.
		Log.e("", "x:" + mRadioX +"," + "y:" + mRadioY);
	}
	
	/**
	 * Returns the stored long side as a float; 1024 before setScreen() runs.
	 */
	public static float getWidth() {
		return mWidth;
	}
	
	public static float getHeight() {
		return mHeight;
	}
	
	public static float getScaleX() {
		return mRadioX;
	}
	
	public static float getScaleY() {
		return mRadioY;
	}
	
	/**
	 * pos must hold at least four entries, or an ArrayIndexOutOfBoundsException is thrown.
	 */
	public static int[] get(int[] pos, boolean mustScreen, float scale) {
		return get(pos[0], pos[1], pos[2], pos[3], mustScreen, scale);
	}
	
	public static int[] get(int[] pos, boolean mustScreen) {
		return get(pos[0], pos[1], pos[2], pos[3], mustScreen, 1f);
	}
	
	public static int[] get(int x, int y, int w, int h, boolean w_h) {
		return get(x, y, w, h, w_h, 1.0f);
	}
	
	/**
	 * x and y use integer math that truncates toward zero, e.g. x = 50 on a 1280-wide screen gives
	 * 64000 / 1024 = 62, and x = -50 on an 800-wide screen gives -39. w and h go through float
	 * math with the extra scale factor and are truncated by the cast; with w_h false they pass
	 * through unscaled.
	 */
	public static int[] get(int x, int y, int w, int h, boolean w_h, float scale){
		int[] wh = new int[4];
		
		wh[0] = mWidth * x / SCREEN_WIDTH;
		wh[1] = mHeight * y / SCREEN_HIGHT;

		if(w_h) {
		    wh[2] = (int) (w * scale * mWidth / SCREEN_WIDTH);
		    wh[3] = (int) (h * scale * mHeight / SCREEN_HIGHT);
		}
		
		else {
			wh[2] = w;
			wh[3] = h;
		}
		
		return wh;
	}
	
	/**
	 * Tiers by long side: 1280 takes SORT_XL, exactly 1024 takes SORT_L, and 800 falls to SORT_N
	 * because each test is strictly greater.
	 */
	public static int[] getSortTextPos() {
		if(mWidth > 1024) {
			return get(SORT_XL, mIsScale);
		} else if(mWidth > 800) {
			return get(SORT_L, mIsScale);
		} else {
			return get(SORT_N, mIsScale);
		}
	}
	
	/**
	 * Passes true directly rather than mIsScale, so sizes scale here as well.
	 */
	public static int[] getCDCoverMaskPos() {
		if(mWidth > 1024) {
			return get(CDCOVER_MASK_XL, true);
		} else if(mWidth > 800) {
			return get(CDCOVER_MASK_L, true);
		} else {
			return get(CDCOVER_MASK_N, true);
		}
	}
	
	/**
	 * Only two tiers: any width above 800, including above 1024, uses the same PLAYBTN array.
	 */
	public static int[] getPlayBtnPos() {
		if (mWidth > 800) {
			return get(PLAYBTN, mIsScale);
		}
		return get(PLAYBTN_N, mIsScale);
	}
	
	/**
	 * rightMode swaps in the right-side list button; size tier and side are chosen independently,
	 * giving four arrays.
	 */
	public static int[] getListBtnPos(boolean rightMode) {
		if (mWidth > 800) {
			if(rightMode) {
				return get(LISTBTN_RIGHT, mIsScale);
			}
			return get(LISTBTN, mIsScale);
		}
		
		if(rightMode) {
			return get(LISTBTN_RIGHT_N, mIsScale);
		}
		return get(LISTBTN_N, mIsScale);
	}
	
	public static int[] getSortBtnPos() {
		if (mWidth > 800) {
			return get(SORTBTN, mIsScale);
		}
		return get(SORTBTN_N, mIsScale);
	}
	
	public static int[] getHomeBtnPos() {
		return get(HOMEBTN, mIsScale);
	}
	
	public static int[] getBackBtnPos() {
		if (mWidth > 800) {
			return get(BACKBTN, mIsScale);
		}
		return get(BACKBTN_N, mIsScale);
	}
	
	/**
	 * Valid covers are 3 to 9; any other index, including 0 to 2, falls back to the CD03 position.
	 * Sizes get an extra 1.5 factor on top of the screen ratio, so 0x10000 on a 1024-wide screen
	 * becomes 98304.
	 */
	public static int[] getCDCover(int i) {
		int[] pos = null;
		switch(i) {
		case 3:
			pos = get(CD03, mIsScale, 1.5f);
			break;
		case 4:
			pos = get(CD04, mIsScale, 1.5f);
			break;
		case 5:
			pos = get(CD05, mIsScale, 1.5f);
			break;
		case 6:
			pos = get(CD06, mIsScale, 1.5f);
			break;
		case 7:
			pos = get(CD07, mIsScale, 1.5f);
			break;
		case 8:
			pos = get(CD08, mIsScale, 1.5f);
			break;
		case 9:
			pos = get(CD09, mIsScale, 1.5f);
			break;
		default:
			pos = get(CD03, mIsScale, 1.5f);
			break;
		}
		return pos;
	}
	
	// 1: play, 2: next, 3: previous, 4: random, 5: replay
	public static int[] getPlayControlBtnPos(int i) {
		int[] pos = null;

		switch(i) {
		case 1:
			pos = get(PLAYBTN_BYALBUM, mIsScale);
			break;
		case 2:
			pos = get(NEXTBTN, mIsScale);
			break;
		case 3:
			pos = get(PREVIOUSBTN, mIsScale);
			break;
		case 4:
			pos = get(RANDOMBTN, mIsScale);
			break;
		case 5:
			pos = get(REPLAYBTN, mIsScale);
			break;
		// Any value outside 1 to 5 yields the same position as 4.
		default:
			pos = get(RANDOMBTN, mIsScale);
			break;
		}
		
		return pos;
	}
	
	public static int[] getSeekBarPos() {
		
		if(mWidth > 1024) {
			return get(SEEKBAR_XL, true);
		} else if(mWidth > 800) {
			return get(SEEKBAR_L, true);
		} else {
			return get(SEEKBAR_N, true);
		}

	}
	
	/**
	 * Returns reference sizes without screen scaling; both width constants are 278, so the result
	 * is {278, 26} on any screen.
	 */
	public static int[] getSeekBarSize() {
		int[] pos = new int[2];
		
		if(mWidth > 1024) {
			pos[0] = SEEKBAR_WL;
		} else {
			pos[0] = SEEKBAR_W;
		}
		pos[1] = SEEKBAR_H;
		
		return pos;
	}
	
	public static int[] getVolumeBarPos() {
		if(mWidth > 1024) {
			return get(VOLUMEBAR_XL, true);
		} else if(mWidth > 800) {
			return get(VOLUMEBAR_L, true);
		} else {
			return get(VOLUMEBAR_N, true);
		}
	}
	
	/**
	 * List arrays carry a real size of 400x490, scaled with the position; on 1280x800 the right
	 * list becomes x 703, y 37, w 500, h 653.
	 */
	public static int[] getListPos(boolean left) {	
		int[] pos;
		if(left) {
			pos = get(LIST_LEFT, true);
		} else {
			pos = get(LIST, true);
		}
		return pos;
	}
	
	/**
	 * Same three tiers as the seek and volume bars; the scaled offsets are truncated, e.g. x 450
	 * on a 1280-wide screen gives 562.
	 */
	public static int[] getBusyCursorPos() {
		if(mWidth > 1024) {
			return get(BUSYCURSOR_XL, true);
		} else if(mWidth > 800) {
			return get(BUSYCURSOR_L, true);
		} else {
			return get(BUSYCURSOR_N, true);
		}
	}
	
	/**
	 * Only screens wider than 1024 use the {236, 26} variant; all others, including 1024, use
	 * {286, 76}.
	 */
	public static int[] getNoDataImagePos() {
		if(mWidth > 1024) {
			return get(NODATA_IMAGE_L, mIsScale);
		} else {
			return get(NODATA_IMAGE, mIsScale);
		}
	}
	
	/**
	 * Both arrays hold the same values, so the result does not depend on the tier.
	 */
	public static int[] getNoDataTextPos() {
		if(mWidth > 1024) {
			return get(NODATA_TEXT_L, mIsScale);
		} else {
			return get(NODATA_TEXT, mIsScale);
		}
	}

    
}
