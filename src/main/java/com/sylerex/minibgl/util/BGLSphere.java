/*
 * A sphere given by a center and a radius, used to test whether two spheres overlap.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglVector;

public class BGLSphere {
	BGLFloatVector mCenter;
	float mRadius;
	
	public BGLSphere(){
		mCenter = new BGLFloatVector();
		mRadius = 0;
	}
	
	/**
	 * The center is kept by reference, so a later change to the caller's vector also moves this
	 * sphere.
	 */
	public BGLSphere(BGLFloatVector center, float radius){
		mCenter = center;
		mRadius = radius;
	}
	public BGLSphere(BglVector center, float radius){
		mCenter = new BGLFloatVector(center);
		mRadius = radius;
	}
	
	public void move(float distance){
		mCenter.move(distance);
	}
	
	public BGLFloatVector getCenter(){
		return mCenter;
	}
	
	public boolean intersect(BGLSphere sphere){
		BGLFloatVector separatingVector = new BGLFloatVector(mCenter).substract(sphere.mCenter);
		float radiusSum = mRadius + sphere.mRadius; 
		// Squared lengths are compared, which avoids a square root. For example, centers 3 apart
		// with radii 1 and 2 give 9 < 9, which is false, so spheres that only touch do not count.
		return (separatingVector.squareLength() < radiusSum * radiusSum);
	}
	
	public void setSphere(BglVector center, float radius)
	{
		mCenter.setAs(center);
		mRadius = radius;
	}
	
	@Override
	public String toString(){
		return "center = " + mCenter + ", radius = " + mRadius;
	}
}
