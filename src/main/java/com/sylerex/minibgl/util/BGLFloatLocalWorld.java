/*
 * Float copy of a local coordinate frame: an origin and three axis vectors, each filled by setAs
 * from BglLocalWorld fields or from another frame.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglLocalWorld;

public class BGLFloatLocalWorld
{
	/**
	 * Allocated up front so the constructor and both setAs methods write into owned vectors; setAs
	 * returns this for chaining.
	 */
	BGLFloatVector	mBase	= new BGLFloatVector();
	BGLFloatVector	mX = new BGLFloatVector();
	BGLFloatVector	mY = new BGLFloatVector();
	BGLFloatVector	mZ = new BGLFloatVector();

	public BGLFloatLocalWorld(BglLocalWorld ucs)
	{
		mBase.setAs(ucs.m_Base);
		mX.setAs(ucs.m_X);
		mY.setAs(ucs.m_Y);
		mZ.setAs(ucs.m_Z);
	}

	public BGLFloatLocalWorld setAs(BGLFloatLocalWorld ucs)
	{
		mBase.setAs(ucs.mBase);
		mX.setAs(ucs.mX);
		mY.setAs(ucs.mY);
		mZ.setAs(ucs.mZ);
		return this;
	}

	public BGLFloatLocalWorld setAs(BglLocalWorld ucs)
	{
		mBase.setAs(ucs.m_Base);
		mX.setAs(ucs.m_X);
		mY.setAs(ucs.m_Y);
		mZ.setAs(ucs.m_Z);
		return this;
	}
}
