/*
 * Axis-aligned box given by a min and a max corner, tested against points given as floats or as
 * fixed-point vectors.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglBoundBox;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

/** 
 * Encloses a volume in space using a box which is
 * aligned to the x,y,z axis.
 * 
 */

public class BGLAABoundingBox {

	/**
	 * containPoint assumes each coordinate here is no greater than the matching one in mMaxPt.
	 */
	BGLFloatVector mMinPt;
	BGLFloatVector mMaxPt;
	
	/**
	 * Keeps the given vectors themselves, so later changes to them move the box.
	 */
	public BGLAABoundingBox(BGLFloatVector min, BGLFloatVector max) {
		mMaxPt = max;
		mMinPt = min;
	}
	
	public BGLAABoundingBox(BglVector min, BglVector max) { 
		mMaxPt = new BGLFloatVector(max);
		mMinPt = new BGLFloatVector(min);
	
	}
	
	public BGLAABoundingBox(BglBoundBox b) {
		mMaxPt = new BGLFloatVector(b.m_BB_Max);
		mMinPt = new BGLFloatVector(b.m_BB_Min);
	}
	public BGLAABoundingBox() {
		mMinPt = new BGLFloatVector();
		mMaxPt = new BGLFloatVector();
	}
	
	/**
	 * Bounds are inclusive: with min (0,0,0) and max (1,1,1), the point (1,0.5,0) is inside.
	 */
	public boolean containPoint(BGLFloatVector pt) {
		if(pt.mX < mMinPt.mX || pt.mX > mMaxPt.mX) return false;
		if(pt.mY < mMinPt.mY || pt.mY > mMaxPt.mY) return false;
		if(pt.mZ < mMinPt.mZ || pt.mZ > mMaxPt.mZ) return false;
		return true;
	}
	
	public boolean containPoint(BglVector pt) {
		// Converts the fixed-point coordinates to float before comparing them with the float
		// corners.
		float x = MiniBgl.EGL_FloatFromFixed(pt.getX());
		float y = MiniBgl.EGL_FloatFromFixed(pt.getY());
		float z = MiniBgl.EGL_FloatFromFixed(pt.getZ());
		
		if(x < mMinPt.mX || x > mMaxPt.mX) return false;
		if(y < mMinPt.mY || y > mMaxPt.mY) return false;
		if(z < mMinPt.mZ || z > mMaxPt.mZ) return false;
		return true;
	}
	
	public void setBoundingPoint(BglVector min, BglVector max) {
		mMinPt.setAs(min);
		mMaxPt.setAs(max);
	}
	
	public String toString() {
		return "min = " + mMinPt + ", max = " + mMaxPt;
	}
}
