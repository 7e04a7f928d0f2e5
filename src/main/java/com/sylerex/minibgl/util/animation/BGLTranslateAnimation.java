/*
 * Moves an object along a straight line from a start to an end position, passing the stored flag
 * to every setPosition call. When the animation ends, it places the object at the end position
 * regardless of fill-after.
 */
package com.sylerex.minibgl.util.animation;

import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLObject;

public class BGLTranslateAnimation extends BGLAnimation<BGLObject> {
	private BGLFloatVector mStartPos;
	private BGLFloatVector mEndPos;
	private int mFlag;
	private BGLFloatVector mDVec;

	public BGLTranslateAnimation(final BGLFloatVector startPos,
			final BGLFloatVector endPos, final int flag) {
		mStartPos = startPos;
		mEndPos = endPos;
		mFlag = flag;
		mDVec = endPos.getSubstract(startPos);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, BGLObject obj) {
		// The position is the difference scaled by interpolated time, plus the start: start
		// (0,0,0), end (4,2,0) and time 0.5 give (2,1,0).
		obj.setPosition(mDVec.getScale(interpolatedTime).add(mStartPos)
				.asBglVector(), mFlag);
	}

	@Override
	protected void applyEndTransformation(BGLObject obj) {
		obj.setPosition(mEndPos.asBglVector(), mFlag);
	}
}
