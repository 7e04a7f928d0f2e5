package com.sylerex.minibgl.util;

/**
 * A rectangle of the render surface, in pixels, that the scenes draw into.
 */
public class BGLWindow {
	private static BGLWindow sActiveWindow = null;

	private int mX;
	private int mY;
	private int mWidth;
	private int mHeight;
	private int mFlags;

	public BGLWindow(int x, int y, int width, int height, int flags) {
		mX = x;
		mY = y;
		mWidth = width;
		mHeight = height;
		mFlags = flags;
	}

	/**
	 * Makes this the window drawn into; the one active before is dropped.
	 */
	public void setActive() {
		sActiveWindow = this;
	}
}
