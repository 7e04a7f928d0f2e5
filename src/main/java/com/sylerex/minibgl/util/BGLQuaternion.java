/*
 * Holds a quaternion as a scalar part mS and a vector part mV. inverse and both multiply overloads
 * change this object and return it, so calls can be chained. getInverse builds a new quaternion
 * and leaves this one as it is. Multiplying by a vector treats that vector as a quaternion whose
 * scalar part is zero.
 */
package com.sylerex.minibgl.util;

public class BGLQuaternion {
	private static final String TAG = "BGLQuaternion";
	private float mS;
	private BGLFloatVector mV;
	
	protected BGLQuaternion(){
		
	}
	public BGLQuaternion(float s, BGLFloatVector v){
		mS = s;
		mV = new BGLFloatVector(v);
	}
	
	public BGLQuaternion(float x, float y, float z, float w){
		mS = w;
		mV = new BGLFloatVector(x, y, z); 
	}

	public BGLQuaternion inverse(){
		mV.scale(-1);
		return this;
	}
	
	public BGLQuaternion getInverse(){
		BGLQuaternion q = new BGLQuaternion();
		q.mS = mS;
		q.mV = mV.getNegate();
		return q;
	}
	
	public BGLQuaternion multiply(BGLFloatVector v2){		
		BGLFloatVector sv2 = v2.getScale(mS);
		mS = -mV.dot(v2);
		mV.cross(v2).add(sv2);
		
		return this;
	}

	public BGLQuaternion multiply(BGLQuaternion q){
		BGLFloatVector sv2 = q.mV.getScale(mS);
		// The scalar part of the product needs the old mS and mV, so it is taken before either is
		// overwritten below.
		float s = mS * q.mS - mV.dot(q.mV);
		BGLFloatVector cv = mV.getCrossProduct(q.mV);
		mV.scale(q.mS).add(cv).add(sv2);
		mS = s;
		return this;
	}
	
	public BGLFloatVector getVector()
	{
		return mV;
	}
	
	@Override
	public String toString() {
			return "v = " + mV + ", s = " + mS;
	}
}
