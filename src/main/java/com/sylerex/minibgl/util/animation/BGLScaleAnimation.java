/*
 * Scales an object from a start vector to an end vector, interpolating each axis separately. The
 * difference vector is computed once in the constructor. When the animation ends, the end scale is
 * applied whatever the fill-after setting.
 */
package com.sylerex.minibgl.util.animation;

import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLObject;

public class BGLScaleAnimation extends BGLAnimation<BGLObject> {
	private boolean isAbsolute = true;
	private BGLFloatVector mStartScale;
	private BGLFloatVector mEndScale;
	private BGLFloatVector mDVec;

	public BGLScaleAnimation(final BGLFloatVector startScale,
			final BGLFloatVector endScale, final boolean absolute) {
		mStartScale = startScale;
		mEndScale = endScale;
		mDVec = endScale.getSubstract(startScale);
		isAbsolute = absolute;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, BGLObject obj) {
		// Each axis is start plus difference times time: start 1, end 3 and time 0.25 give 1 + 2 ×
		// 0.25 = 1.5.
		float sx = mStartScale.getX() + (mDVec.getX() * interpolatedTime);
		float sy = mStartScale.getY() + (mDVec.getY() * interpolatedTime);
		float sz = mStartScale.getZ() + (mDVec.getZ() * interpolatedTime);
		obj.setScale(sx, sy, sz);
	}

	@Override
	protected void applyEndTransformation(BGLObject obj) {
		obj.setScale(mEndScale.getX(), mEndScale.getY(), mEndScale.getZ());
	}
}
