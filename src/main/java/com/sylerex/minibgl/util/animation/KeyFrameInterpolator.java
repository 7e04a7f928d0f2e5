/*
 * Identity interpolator that also defines an even frame grid for BGLAnimation's zero-duration
 * mode, where frame number times the time step gives normalized time.
 */
package com.sylerex.minibgl.util.animation;

import android.view.animation.Interpolator;

public class KeyFrameInterpolator implements Interpolator {
	private int mCounts = 10;

	public KeyFrameInterpolator(final int count) {
		if (count < 2) {
			throw new RuntimeException("count should be bigger than or even to 2");
		}
		// Stores intervals, not frames: count 5 gives 4 intervals, so a step of 0.25.
		mCounts = count - 1;
	}

	@Override
	public float getInterpolation(float input) {
		return input;
	}

	public float getTimeStep() {
		return 1.0f / mCounts;
	}

	public int getDurationFrameCount() {
		return mCounts;
	}
}
