package com.sylerex.music.util;

import android.graphics.Rect;

import com.sylerex.minibgl.util.BGLAbstractAnimatable;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.opengles.BglImageInfo;
import com.sylerex.opengles.MiniBgl;

/** BGLImageEx is a wrapper class for Bgl image operations on multi-frame images.
 *
 */
public class BGLImageEx extends BGLAbstractAnimatable {
	private final static String TAG = "BGLImage";
	private boolean mImageLoaded;	
	private boolean mIsVisisble = true;
	
	/**
	 * Alpha is 16.16 fixed point: 65536 means fully opaque, so 0.5f from setAlpha becomes 32768.
	 */
	protected int mAlpha = 65536;
	protected int mAngle = 0;
	protected Rect mRect = new Rect(0, 0, 0, 0);
	protected int mTotalFrame = 0;
	protected int mCurrentFram = 0;
	
	/** Constructor.
	 * 
	 */
	public BGLImageEx() {
		mImageLoaded = false;
	}

	/**
	 * Constructor to load an image. 
	 * 
	 * @param imageFn a path of an image file
	 * @param totalFram total frames of the image
	 * @throws RuntimeException if the image cannot be loaded
	 */
	public BGLImageEx(String imageFn, int totalFram) {	
		// The native call fills in this object's handle; a non-zero return means the image did not
		// load.
		int ret = MiniBgl.bglNewImageEx(imageFn, totalFram, this);
		mTotalFrame = totalFram;
		mImageLoaded = ret == 0;		
				
		// The frame count is stored before the check, but a failed load throws, so no unloaded
		// instance escapes this constructor.
		if (!mImageLoaded)
			throw new RuntimeException("image : " + imageFn + " does not exist!");
	}
	
	/**
	 * Deletes the current image. 
	 * 
	 */
	public void delete() {
		// Guarded so that calling delete twice releases the native image only once.
		if (mImageLoaded) {
			MiniBgl.bglDeleteImage(this);
			mImageLoaded = false;
		}
	}
	
	/** Shows the current frame and advances to the next one, wrapping around. */
	public void frameControl() { 
		if(mImageLoaded){
			MiniBgl.bglSetImageFrame(this, mCurrentFram); 
			// Wraps back to frame 0 after the last one, so with 4 frames the shown sequence is
			// 0,1,2,3,0. A frame count of zero would make the modulo throw.
			mCurrentFram = (mCurrentFram + 1) % mTotalFrame; 
		}
	} 

	/** Sets a frame of the image according to an index.
	 *
	 * @param frame
	 *            the index of the frame to show
	 * 
	 */
	public void setImageFrame(int frame) { 
		if(mImageLoaded){
			MiniBgl.bglSetImageFrame(this, frame); 
		}
	} 
	
	/** Alpha value for the image
	 * 
	 * @param fA
	 * 		  a number between 0~1
	 */
	@Override
	public void setAlpha(float fA) {
		// Stored in the same fixed-point form that bglDrawImage expects; it is only applied at the
		// next draw.
		mAlpha = MiniBgl.EGL_FixedFromFloat(fA);
	}
	
	/** Sets visibility of the image
	 * 
	 * @param isVisable
	 * 		   { false to set the image invisible;
	 * 		    true to set the image visible }
	 */
	public void setVisibility(boolean isVisable) {
		mIsVisisble = isVisable;
	}
	
	/**
	 *
	 * @return true if the image has been loaded
	 */
	public boolean isLoaded() {
		return mImageLoaded;
	}

	/**
	 * Gets image's info such as widith and height.  
	 * 
	 * @return a BglImageInfo object, or null if no image is loaded
	 */
	public BglImageInfo getImageInfo() {
		BglImageInfo imageInfo = null;
		
		if (mImageLoaded) {
			imageInfo = new BglImageInfo();
			// A fresh info object is filled on each call, so callers may keep or change the
			// result.
			int ret = MiniBgl.bglGetImageInfo(this, imageInfo);
			
			if (ret != 0)
				throw new RuntimeException("get image info of handle : " + getHandle() + " failed!");
		}
	
		return imageInfo;
	}
	
	
	/** Draws the image with the current alpha, if it is loaded and visible.
	 * 
	 * @param dwCenterX X-coordinate
	 * @param dwCenterY Y-coordinate
	 * @param dwScaleX horizontal scale in fixed point format (65536 = 1.0)
	 * @param dwScaleY vertical scale in fixed point format (65536 = 1.0)
	 */
	public void draw(int dwCenterX, int dwCenterY, int dwScaleX, int dwScaleY) {
		if (mImageLoaded && mIsVisisble) {			
			// Animation advances only on frames that are actually drawn, so a hidden or unloaded
			// image does not animate.
			onAnimationControl();
			MiniBgl.bglDrawImage(this, dwCenterX, dwCenterY, dwScaleX, dwScaleY, mAlpha);			
		}
	}
	
	
	
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		
		if (o instanceof BGLImageEx) {
			BGLImageEx bglImage = (BGLImageEx)o;
			// Two wrappers are equal when they refer to the same native handle, whatever their
			// other fields hold.
			isEqual = (bglImage.getHandle() == this.getHandle());
		} else {
			isEqual = super.equals(o);
		}
		
		return isEqual;
	}

	@Override
	public void setPosition(BGLFloatVector vector, int dwMode) {
		// Coordinates are truncated toward zero, so 3.9 becomes 3; dwMode is ignored and only the
		// stored rect moves.
		int x = (int)vector.getX();
		int y = (int)vector.getY();
		mRect.offsetTo(x, y);		
	}


	@Override
	public void control() {
		onAnimationControl();		
	}
}
