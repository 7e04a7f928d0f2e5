/*
 * Steps an object's key frame across a frame range as interpolated time advances. When the
 * animation ends, it leaves the object at the end frame if fill-after is set, otherwise at the
 * start frame.
 */
package com.sylerex.minibgl.util.animation;

import com.sylerex.minibgl.util.BGLObject;

public class BGLKeyFrameAnimation extends BGLAnimation<BGLObject> {
	private int mStartFrame;
	private int mEndFrame;
	private int mFrameCount;

	public BGLKeyFrameAnimation(final int startFrame, final int endFrame) {
		mStartFrame = startFrame;
		mEndFrame = endFrame;
		mFrameCount = mEndFrame - mStartFrame;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, BGLObject obj) {
		// Rounds to the nearest whole frame: a range of 0 to 10 at time 0.34 gives 3.4, so frame
		// 3.
		final int frame = mStartFrame + Math.round(mFrameCount * interpolatedTime);
		obj.setKeyFrame(frame);
	}

	@Override
	protected void applyEndTransformation(BGLObject obj) {
		obj.setKeyFrame(isFillAfter() ? mEndFrame : mStartFrame);
	}
}
