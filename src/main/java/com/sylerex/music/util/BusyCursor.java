package com.sylerex.music.util;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.music.MusicPosition;
import com.sylerex.music.MusicViewController;
import com.sylerex.opengles.BglHandle;
import com.sylerex.opengles.BglImageInfo;
import com.sylerex.opengles.MiniBgl;

/**
 * Single shared busy indicator: a half-transparent background with a 12-frame loading animation
 * drawn over it.
 */
public class BusyCursor {

	private static BusyCursor mBusyCursor = null;
	private BglHandle mLoading = null;
	private BglHandle mBGImage = null;
	private boolean mbStart = false;
	private int mCurrentFram = 0;
	private int mBGWidth = 0;
	private int mBGHeight = 0;
	private int mX = 450;
	private int mY = 200;

	private int mBSWidth = 65536;
	private int mBSHeight = 65536;

	private BusyCursor() {
		int[] pos = MusicPosition.getBusyCursorPos();
		mX = pos[0];
		mY = pos[1];
	}

	public static void initBusyCursor() {
		// Creates the instance only once, so repeated calls keep the first screen position.
		if (mBusyCursor == null)
			mBusyCursor = new BusyCursor();
	}

	public static BusyCursor getBusyCursor() {
		return mBusyCursor;
	}

	public static void destroyBusyCursor() {
		if (mBusyCursor != null) {
			mBusyCursor.releaseBusyCursor();
			mBusyCursor = null;
		}
	}

	/**
	 * Loads the background image and the loading animation (12 frames)
	 * from the given resource file.
	 * 
	 * @param a_pShell
	 *            MusicViewController object.
	 * @param a_pResB3z_course
	 *            ResCombineManager object.
	 * @param a_pFilename
	 *            resource file to load the images from.
	 * @param a_pTheme
	 *            name of the background image.
	 * @param a_pImage
	 *            name of the loading animation image.
	 */

	public void createBusyCursor(MusicViewController a_pShell, ResCombineManager a_pResB3z_course, String a_pFilename,
			String a_pTheme, String a_pImage) {

		// the bitmaps which are needed.
		if (a_pFilename != null && a_pTheme != null && a_pImage != null) {

			mBGImage = new BglHandle();
			mLoading = new BglHandle();
			int Loading_FrameNum = 12;

			// The images are loaded from the chosen resource file, and the selection is then reset
			// to null so later loads are not affected.
			a_pResB3z_course.selectBglResourceFile(a_pFilename);
			MiniBgl.bglNewImage(a_pTheme, mBGImage);
			MiniBgl.bglNewImageEx(a_pImage, Loading_FrameNum, mLoading);
			a_pResB3z_course.selectBglResourceFile(null);

			BglImageInfo info = new BglImageInfo();
			MiniBgl.bglGetImageInfo(mBGImage, info);
			BglImageInfo cinfo = new BglImageInfo();
			MiniBgl.bglGetImageInfo(mLoading, cinfo);
		}
	}

	private void releaseBusyCursor() {
		// Destroy all the bitmap which has existed
		MiniBgl.bglDeleteImage(mBGImage);
		mBGImage = null;

		MiniBgl.bglDeleteImage(mLoading);
		mLoading = null;

		mbStart = false;
		mBGWidth = 0;
		mBGHeight = 0;
		mCurrentFram = 0;
	}

	public void startDraw() {
		mbStart = true;
	}

	public void stopDraw() {
		mbStart = false;
	}

	public void frameControl() {
		if (mbStart) {
			MiniBgl.bglSetImageFrame(mLoading, mCurrentFram);
			// Wraps after 12 frames, which matches the frame count used in createBusyCursor.
			mCurrentFram = (mCurrentFram + 1) % 12;
		}
	}

	public void drawImage() {
		if (mbStart) {
			// Background is drawn first at half alpha (32768) so the opaque spinner is drawn on
			// top of it.
			MiniBgl.bglDrawImage(mBGImage, 0, 0, mBSWidth, mBSHeight, 32768);
			MiniBgl.bglDrawImage(mLoading, mX, mY, mBSWidth, mBSHeight, 65536);
		}
		return;
	}

	public boolean isBusy() {
		return mbStart;
	}
}
