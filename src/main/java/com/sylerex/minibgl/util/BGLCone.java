/*
 * Cone given by an apex position, a unit axis and an angle from the axis, with cached sine and
 * cosine, tested for overlap with a BGLSphere.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglVector;

public class BGLCone {
		
	BGLFloatVector mAxis;	// A normalized, and pointing in the same direction as viewing vector.
	BGLFloatVector mPosition;
	float mFOV;	//radians
	
	/**
	 * Kept in step with mFOV by the constructors and setFOV; intersect reads only these.
	 */
	float mSin, mCos;	//pre-compute sin and cos value. 
	
	public BGLCone() {
		mAxis = new BGLFloatVector();
		mPosition = new BGLFloatVector();
		mFOV = 0.0f;
		mSin = 0.0f;
		mCos = 1.0f;
	}
	
	public BGLCone(BGLFloatVector axis, BGLFloatVector pos, float fov) {
		mAxis = axis;
		mPosition = pos;
		mFOV = fov;
		
		mSin = (float)Math.sin(fov);
		mCos = (float)Math.cos(fov);
	}
	public BGLCone(BglVector axis, BglVector pos, float fov) {
		mAxis = new BGLFloatVector(axis);
		mPosition = new BGLFloatVector(pos);
		mFOV = fov;
		mSin = (float)Math.sin(fov);
		mCos = (float)Math.cos(fov);
	}
	
	public void move(float distance) {
		mPosition.move(distance);
	}
	
	public boolean intersect(BGLSphere s) {
		BGLFloatVector D, U;
		float dsqr, e;
		
		// Moves the apex back along the axis by radius/sin, so the widened cone holds every point
		// within radius of the original cone, and the sphere center is tested against it.
		D = new BGLFloatVector(mPosition).substract(mAxis.getScaledVector(s.mRadius / mSin));
		U = new BGLFloatVector(s.mCenter).substract(D);
		dsqr = U.dot(U);
		e = mAxis.dot(U);
		if(e > 0 && e * e >= mCos * dsqr * mCos) {
			// The center is in the widened cone; if it also lies in the region behind the original
			// apex, the sphere touches only when the center is within radius of the apex.
			U = s.mCenter.getSubstract(mPosition);
			dsqr = U.dot(U);
			e = -mAxis.dot(U);
			if(e > 0 && e * e >= mSin * dsqr * mSin)
				return dsqr <= (s.mRadius * s.mRadius);
			return true;
		}
		return false;
		
	}
	
	public void setFOV(float fov) {
		this.mFOV = fov;
		mSin = (float)Math.sin(fov);
		mCos = (float)Math.cos(fov);
	}
	
	public String toString() {
		return "pos = " + mPosition + ", axis = " + mAxis + ", fov = " + Math.toDegrees(mFOV);
	}
	
}
