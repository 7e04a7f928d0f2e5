/*
 * Draws a 2D image button whose images come from a resource file, scales it from a 1024x600 design
 * layout to the controller size, and turns touches into a click callback. The constructor loads
 * the normal image of state 0, derives a uniform fixed-point scale from it, places the button and
 * loads an optional hit mask. Touch handling swaps between the normal and pressed images and calls
 * back on an up inside that follows a down inside. Image names come in pairs, normal then pressed,
 * one pair per state.
 */
package com.sylerex.music.landview;

import android.util.Log;
import android.view.MotionEvent;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLImage;
import com.sylerex.music.MusicViewController;
import com.sylerex.music.util.BitSetMap;
import com.sylerex.music.util.Util;
import com.sylerex.opengles.BglImageInfo;
import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.MiniBgl;

public class BGLImageButton {
    
	private static final String TAG = "BGLImageButton";
	
	/**
	 * Invoked from onTouchEvent when an up lands on the button after a down on it.
	 */
	public interface ButtonOnClick {
        void onClick();
    }

	private enum State {
		btn_state_null,
		btn_state_down
	}

	private State mState = State.btn_state_null;

	private BGLImage mCurrentImage = null;
	private BitSetMap mpBitSetMap;
	private ResCombineManager mResCombineManager = null;
	private String mButtonImageName = null;
	private String mButtonDownImageName = null;
	private String mResourceFileName = null;
	private ButtonOnClick mCallback = null;

	private int mCrrentState = 0;
	private int mX = 0;
	private int mY = 0;
	private int mAlpha = 65536;
	/**
	 * Scales are 16.16 fixed point, where 65536 means 1.0.
	 */
	private int mScaleX = 65536;
	private int mScaleY = 65536;
	private int mW;
	private int mH;
	private int mStateNumber;
	private float mScaleWidth = 1f;
	private float mScaleHeight = 1f;
	private boolean mTouchEnable = true;
	private String mMskName;
	private float mSetAlpha = 1f;
        
	private String[] mButtonImageList;
        
	public void setTouchEnable(boolean isTouchEnable) {
            mTouchEnable = isTouchEnable;
        }

	public BGLImage getBGLImage() {
            return mCurrentImage;
        }

	public void setVisibility(boolean visible) {
            if (mCurrentImage != null) {
                mCurrentImage.setVisibility(visible);
            }
        }

	public BGLImageButton(ResCombineManager manager, String resourceFileName,
			String[] butImageName, int stateNumber, String mskName,
			ButtonOnClick butListener, MusicViewController controller, int x,
			int y) {
		mResCombineManager = manager;
		mResourceFileName = resourceFileName;
		mMskName = mskName;
		
		mButtonImageList = butImageName;
		// Entries 0 and 1 are the normal and pressed images of state 0, so the array needs at
		// least two names.
		mButtonImageName = butImageName[0];
		mButtonDownImageName = butImageName[1];
		
		mStateNumber = stateNumber;
		mCallback = butListener;

		setScaleRate(controller.getHeight(), controller.getWidth());

		mResCombineManager.selectBglResourceFile(mResourceFileName);
		mCurrentImage = new BGLImage(mButtonImageName);
		mResCombineManager.selectBglResourceFile(null);
		
        final BglImageInfo info = mCurrentImage.getImageInfo();
        mW = info.m_width;
        mH = info.m_height;
		
		// On a 1280x720 screen the factors are 1.25 and 1.2. A 100x50 image then gives
		// 125*65536/100 = 81920 and 60*65536/50 = 78643, and the smaller value is kept below.
		mScaleX = (int) (mW * mScaleWidth) * 65536
				/ mW;
		mScaleY = (int) (mH * mScaleHeight) * 65536
				/ mH;

		// use the smaller factor for both axes
		if (mScaleX > mScaleY) {
			mScaleX = mScaleY;
		} else {
			mScaleY = mScaleX;
		}

		// This division undoes the multiply in setPosition, so x and y here are screen pixels: 640
		// / 1.25 = 512, and 512 * 1.25 = 640.
		setPosition((int) (x / mScaleWidth), (int) (y / mScaleHeight));

		initMask();
	}

        private void initMask() {
            mResCombineManager.selectBglResourceFile(mResourceFileName);

            if (mMskName != null) {
                BglInt size = new BglInt(0);
                byte[] Buf = null;

                MiniBgl.bglLoadResourceFile(mMskName, null, size);
                if (size.getValue() > 0) {
                    Buf = new byte[size.getValue()];
                    MiniBgl.bglLoadResourceFile(mMskName, Buf, size);
                }

                // For an empty mask, size is 0, Buf stays null, this array is empty and the loop
                // does not run.
                int[] newBuf = new int[size.getValue() / 4];

                // pack little-endian bytes into ints
                for (int i = 0; i < size.getValue() / 4; i++) {
                    int b = 0;
                    for (int j = 0; j < 4; j++) {
                        if (Buf[i * 4 + j] < 0) {
                            // A negative Java byte b stands for the unsigned value b + 256, so -1
                            // becomes 255 before it is shifted into byte slot j.
                            int a = Buf[i * 4 + j];
                            a = a + 128 + 128;
                            b = b | (a << j * 8);
                        } else {
                            b = b | (Buf[i * 4 + j] << j * 8);
                        }

                    }
                    newBuf[i] = b;
                }

                if (mpBitSetMap != null) {
                    mpBitSetMap.ClearAll();
                    mpBitSetMap = null;
                }

                mpBitSetMap = new BitSetMap();
                // The mask is tied to the current mX and mY, so every setPosition reloads it.
                Util.LoadBitSetMapFromMemory(mpBitSetMap, newBuf, mX, mY);

            }

            mResCombineManager.selectBglResourceFile(null);
        }

	private void setScaleRate(int h, int w) {
		mScaleWidth = w / 1024f;
		mScaleHeight = h / 600f;
	}

	/**
	 * Takes design coordinates on the 1024x600 layout and stores them as screen coordinates.
	 */
	public void setPosition(int x, int y) {

		mX = (int) (x * mScaleWidth);
		mY = (int) (y * mScaleHeight);

		initMask();
	}

	public void setScale(int x, int y) {
		mScaleX = x;
		mScaleY = y;
	}

	public void setAlpha(float alpha) {
		mSetAlpha = alpha;
		if (mCurrentImage.isLoaded()) {
			mCurrentImage.setAlpha(alpha);
		}
	}

	public void draw() {
		if (mCurrentImage.isLoaded()) {
			mCurrentImage.setPosition(new BGLFloatVector(mX, mY, 0), 0);
			mCurrentImage.setScale(mScaleX / 65536f, mScaleY / 65536f);
			mCurrentImage.draw();
		}
	}

	private void changeToNewImage(String imageName) {
		// The old image is deleted before the new one loads, and the alpha stored by setAlpha is
		// applied again so that it carries over to the new image.
		if (mCurrentImage != null) {
			mCurrentImage.delete();
			mCurrentImage = null;
		}
		mResCombineManager.selectBglResourceFile(mResourceFileName);
		mCurrentImage = new BGLImage(imageName);
		mCurrentImage.setAlpha(mSetAlpha);
		mResCombineManager.selectBglResourceFile(null);
	}

	public boolean onTouchEvent(BGLCamera camera, MotionEvent event) {

		// While touch is disabled, events are ignored and both the current image and the armed
		// state stay as they are.
		if (mTouchEnable == false) {
			return false;
		}

		int x = (int) event.getX();
		int y = (int) event.getY();

		int action = event.getAction();

		if (isHit(x, y)) {
			if (action == MotionEvent.ACTION_DOWN) {
				mState = State.btn_state_down;
				changeToNewImage(mButtonDownImageName);
			} else if (action == MotionEvent.ACTION_OUTSIDE) {
				changeToNewImage(mButtonImageName);
			} else if (action == MotionEvent.ACTION_UP) {
				changeToNewImage(mButtonImageName);
				if (mState == State.btn_state_down) {
					mCallback.onClick();
				}
				mState = State.btn_state_null;
			}
			return true;
		} else {
			// An up outside restores the normal image and disarms the click, so a later up inside
			// needs a new press on the button.
			if (action == MotionEvent.ACTION_UP) {
				changeToNewImage(mButtonImageName);
				mState = State.btn_state_null;
			}
		}
		return false;
	}

	public boolean isHit(int x, int y) {
		// The hit area is the image size times the scale, for example 100 * 78643 / 65536 = 119
		// pixels wide at the button position.
		return Util.mouseDownInRect(x, y, mX, mY, mW * mScaleX / 65536, mH * mScaleY / 65536);		
	}

	public void setState(int i) {
		if (i < mStateNumber && i >= 0) {
			// State i uses names 2i and 2i+1, so the list must hold 2 * mStateNumber names; an
			// armed press in mState is left unchanged.
			mButtonImageName = mButtonImageList[i*2];
			mButtonDownImageName = mButtonImageList[i*2+1];
			
			changeToNewImage(mButtonImageName);
				
		} else {
            Log.e(TAG, "setState error");
        }
	}
}
