/*
 * Fades an animatable's alpha from a start to an end value as BGLAnimation feeds interpolated time
 * into it. When the animation ends, alpha settles at the end value if fill-after is set, otherwise
 * back at the start value.
 */
package com.sylerex.minibgl.util.animation;

import com.sylerex.minibgl.util.BGLAbstractAnimatable;

public class BGLAlphaAnimation extends BGLAnimation<BGLAbstractAnimatable> {
	private float mStartAlpha;
	private float mEndAlpha;
	private float mAlphaDelta;

	public BGLAlphaAnimation(final float startAlpha, final float endAlpha) {
		mStartAlpha = startAlpha;
		mEndAlpha = endAlpha;
		mAlphaDelta = mEndAlpha - mStartAlpha;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, BGLAbstractAnimatable t) {
		// Start 0.2 and end 1.0 give a delta of 0.8, so interpolated time 0.5 yields 0.6.
		final float alpha = mStartAlpha + (mAlphaDelta * interpolatedTime);
		t.setAlpha(alpha);
	}

	@Override
	protected void applyEndTransformation(BGLAbstractAnimatable t) {
		t.setAlpha(isFillAfter() ? mEndAlpha : mStartAlpha);
	}
}
