package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglVector;

/**
 * <p>A plane object that support basic operations for intersection with other
 * elements.</p>
 */
public class BGLPlane {
	private static final String TAG = "BGLPlane";
	
	/**
	 * <p>Plane normal.</p>
	 */
	BGLFloatVector	mNormal;
	
	/**
	 * <p>D term of the plane function, within the range of:</p>
	 * <p><center>N1.x*X + N1.y*Y + N1.z*Z + D = 0</center></p>
	 */
	float	mD;
	
	/**
	 * <p>A point on the plane.</p>
	 */
	BGLFloatVector	mPoint;
	
	/**
	 * <p>Construct a plane in 3D-space from a point and normal vector</p>
	 * @param pt A point on the plane
	 * @param normal The normal vector of the plane.
	 */
	public BGLPlane (BGLFloatVector pt, BGLFloatVector normal) {
		/*
			d is given by:

				d = -(a*x0 + b*y0 + c*z0)

				where:
					(x0, y0, z0) is a point on the plane
					a,b,c are the plane normal
		*/
		mNormal = normal;
		// The point and normal are stored by reference, so later changes to either argument move
		// this plane, and mD is not recomputed.
		mPoint	= pt;
		mD = -normal.dot (pt);
	}

	/**
	 * Both vectors are copied, so the plane does not follow later changes to the arguments.
	 */
	public BGLPlane (BglVector pt, BglVector normal) {
		/*
			d is given by:

				d = -(a*x0 + b*y0 + c*z0)

				where:
					(x0, y0, z0) is a point on the plane
					a,b,c are the plane normal
		*/
		mPoint = new BGLFloatVector(pt);
		mNormal = new BGLFloatVector(normal);
		mD = -mNormal.dot (mPoint);
	}

	/**
	 * <p>Construct a plane in 3D-space from a normal vector and a distance from the origin</p>
	 * @param normal A normal vector of the plane
	 * @param d	Distance from the origin
	 */
	public BGLPlane (BGLFloatVector normal, float d) {
		mD = d;
		mNormal = normal;
		// Only the normal is normalized; d is kept as given, as the distance from the origin along
		// the unit normal.
		mNormal.normalize ();
		// The stored point is where the plane crosses the z axis: for normal (0,0,1) and d = -2 it
		// is (0,0,2). A zero z component divides by zero.
		mPoint = new BGLFloatVector(0.f, 0.f, -d/normal.mZ);
	}
	
	/**
	 * <p>Get the point on the plane.</p>
	 * @return the point on the plane
	 */
	public BGLFloatVector getPoint () {
		return mPoint;
	}
	
	/**
	 * <p>Get the normal vector of the plane.</p>
	 * @return the normal vector
	 */
	public BGLFloatVector getNormal () {
		return mNormal;
	}
	
	/**
	 * <p>Get the D value of this planed.</p>
	 * @return a float value representing D in the plane equation A*x + B*y + C*z + D = 0
	 */
	public float getD () {
		return mD;
	}
	
	/**
	 * <p>Intersect the plane with a line and get the coordinate of the intersect point.</p>
	 * 
	 * @param line a line object
	 * @param pt the result output BGLFloatVector point
	 * @return the line parameter of the intersection point
	 */
	public float getIntersectionPointWithLine (BGLFloatLine line, BGLFloatVector pt) {
		float w, u, s;
		
		// The intersection parameter is s = n·(p0 - l0) / n·dir; with a direction parallel to the
		// plane u is zero and s becomes infinite or NaN.
		BGLFloatVector w0 = this.mPoint.getSubstract (line.getPoint());
		w = -mNormal.dot (w0);
		u = -mNormal.dot (line.getDirection());
		s = w / u;
		line.getPoint(s, pt);

		return s;
	}

	//把 plane 的參數分別填好，法線會自動正規化
	public void setPlaneEquation(float a, float b, float c, float d) {
		mNormal.setXYZ(a, b, c);
		// The point is set from the unscaled d, which is fine because scaling a,b,c,d by one
		// factor leaves the plane unchanged; c must not be zero.
		mPoint.setXYZ(0, 0, -d / c);
		float length_1 = 1/mNormal.length();
		// d and the normal are divided by the same length, so (0,0,2,4) becomes normal (0,0,1)
		// with d = 2.
		mD = d*length_1;
		mNormal.scale(length_1);
	}
	
	/**
	 * Signed value; it is a true distance only when the normal has unit length, and positive on
	 * the side the normal points to.
	 */
	public float distanceWithPoint(BGLFloatVector pt) {
		return mNormal.dot(pt) + mD;
	}
	
	
	/**
	 * 
	 * @param pt 要判斷的點
	 * @return 0 在正面，1 在表面上，2 在後方
	 */
	public int sideOfPlane(BGLFloatVector pt) {
		float distance = mNormal.dot(pt) + mD;
		// The exact comparison with zero means points only near the surface are reported as in
		// front or behind.
		if(distance > 0) return 0;
		else if(distance == 0) return 1;
		else return 2;
	}
	@Override
	public String toString() {
			return "normal = " + mNormal + ", d = " + mD;
	}
}
