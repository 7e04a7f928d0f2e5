/*
 * Parametric line: the point plus the direction scaled by s, so s = 0 gives the point itself and s
 * = 1 the point plus one whole direction.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglVector;

public class BGLFloatLine
{
	private static final String TAG = "BGLFloatLine";

	private BGLFloatVector mPoint;
	private BGLFloatVector mDirection;

	/**
	 * Stores the given vectors, not copies; the BglVector constructor converts into new vectors
	 * instead.
	 */
	public BGLFloatLine(BGLFloatVector pt, BGLFloatVector dir)
	{
		mPoint = pt;
		mDirection = dir;
	}
	
	public BGLFloatLine(BglVector pt, BglVector dir)
	{
		mPoint = new BGLFloatVector(pt);
		mDirection = new BGLFloatVector(dir);
	}

	public BGLFloatVector getPoint()
	{
		return mPoint;
	}

	public BGLFloatVector getDirection()
	{
		return mDirection;
	}

	public BGLFloatVector getPoint(float s)
	{
		BGLFloatVector result = new BGLFloatVector(mPoint);
		result.addScaleVector(mDirection, s);
		return result;
	}

	public void getPoint(float s, BGLFloatVector result)
	{
		result.setAs(mPoint);
		result.addScaleVector(mDirection, s);
	}
}
