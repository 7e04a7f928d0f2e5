/*
 * Measures frames per second over windows longer than one second. start or reset stamps the
 * window's start. Each count call adds a frame, and once more than 1000 ms have passed it stores
 * frames*1000/elapsed and starts a new window. The TextView variant also posts the value to that
 * view's thread.
 */
package com.sylerex.music.util;

import android.widget.TextView;

public class FrameCounter {

	private static final String TAG = "FrameCounter";

	private long mTime = 0;
	private int mFrameCount = 0;
	private int mOutputSec = 0;

	private boolean mShowFPS = true;
	private float mFps;
	private TextView mTextView = null;

	public void start() {
		mTime = System.currentTimeMillis();
	}

	public void count() {
		mFrameCount++;

		long stoptime = System.currentTimeMillis();

		long diff = stoptime - mTime;
		if (diff > 1000) {
			if (mShowFPS)
				mFps = mFrameCount * 1000f / diff;

			mTime = stoptime;
			mFrameCount = 0;
			mOutputSec = 0;
		}
	}

	public void count(TextView tv) {
		mFrameCount++;

		long stoptime = System.currentTimeMillis();

		long diff = stoptime - mTime;
		if (diff > 1000) {
			if (mShowFPS) {
				mFps = (float) mFrameCount * 1000 / diff;
				mTextView = tv;
				// post runs the update on the view's thread. The task reads mTextView and mFps
				// when it runs, not when it is posted.
				tv.post(mShowFpsTask);
			}

			mTime = stoptime;
			mFrameCount = 0;
			mOutputSec = 0;
		}
	}

	private Runnable mShowFpsTask = new Runnable() {
		@Override
		public void run() {
			if (mTextView != null)
				mTextView.setText("FPS:" + mFps);
		}
	};

	public void reset() {
		mFrameCount = 0;
		mOutputSec = 0;
		mTime = System.currentTimeMillis();
	}

	@Override
	public String toString() {
		// mOutputSec is only ever set to 0, so this returns the frame count of the current window.
		return mOutputSec == 0 ? Integer.toString(mFrameCount) : Float
				.toString((float) mFrameCount / mOutputSec);
	}

	public void showFPS(boolean enable) {
		mShowFPS = enable;
	}

	public float getFps() {
		return mFps;
	}
}
