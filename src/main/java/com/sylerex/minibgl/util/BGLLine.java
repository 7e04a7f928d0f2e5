/*
 * Models a 3D line segment as a start point, a direction and a length, keeping the end point mAt
 * in step whenever the length or direction changes; the moveAlong methods shift both ends
 * together.
 */
package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglColorRGBAx;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

public class BGLLine {
	private static final String TAG = "BGLFloatLine";

	/**
	 * Holds the caller's vector itself, so the moveAlong methods change that object too.
	 */
	private BglVector mOrigin;
	private BglVector mAt;
	private BglVector mDirection;
	private float mLength;

	public BGLLine(final BglVector pt, final BglVector dir, final float length) {
		mOrigin = pt;
		mDirection = dir;
		mLength = length;
		mAt = getPoint(mLength);
	}

	public BGLLine(final BglVector pt, final BglVector at) {
		mOrigin = pt;
		mAt = at;
		// The length is read before normalize() is applied to mDirection in place.
		mDirection = mAt.getSubstract(mOrigin);
		mLength = mDirection.length();
		mDirection.normalize();
	}

	public BglVector getPoint() {
		return mOrigin;
	}

	public BglVector getDirection() {
		return mDirection;
	}

	public BglVector getAt() {
		return mAt;
	}

	public float getLength() {
		return mLength;
	}

	public void setLength(final float length) {
		mLength = length;
		// Only mAt moves; the start point stays fixed and the end is recomputed as mOrigin +
		// mDirection * length.
		mOrigin.addScaleVector(mDirection, mLength, mAt);
	}

	public BglVector getPoint(final float s) {
		final BglVector out = new BglVector();
		mOrigin.addScaleVector(mDirection, s, out);
		return out;
	}

	public void draw(final BglColorRGBAx color) {
		MiniBgl.bglDrawLine(mOrigin, color, mAt, color);
	}

	public void moveAlongX(final float x) {
		// Converts to the fixed-point integer that addX takes; both ends shift by the same amount,
		// so direction and length stay the same.
		final int sx = MiniBgl.EGL_FixedFromFloat(x);
		mOrigin.addX(sx);
		mAt.addX(sx);
	}

	public void moveAlongY(final float y) {
		final int sy = MiniBgl.EGL_FixedFromFloat(y);
		mOrigin.addY(sy);
		mAt.addY(sy);
	}

	public void moveAlongZ(final float z) {
		final int sz = MiniBgl.EGL_FixedFromFloat(z);
		mOrigin.addZ(sz);
		mAt.addZ(sz);
	}

	/**
	 * Sets the direction.
	 * 
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param z
	 *            the z
	 */
	public void setDirection(final int x, final int y, final int z) {
		mDirection.setXYZ(x, y, z);
		// The origin and length are kept; only the end point follows the new direction.
		mOrigin.addScaleVector(mDirection, mLength, mAt);
	}
}
