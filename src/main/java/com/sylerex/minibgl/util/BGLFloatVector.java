package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

import java.util.Arrays;

public class BGLFloatVector
{
	private static final String TAG = "BGLFloatVector";

	float mX;
	float mY;
	float mZ;

	public BGLFloatVector()
	{
		mX = 0;
		mY = 0;
		mZ = 0;
	}

	public BGLFloatVector(float x, float y, float z)
	{
		mX = x;
		mY = y;
		mZ = z;
	}

	public BGLFloatVector(BGLFloatVector vector)
	{
		mX = vector.mX;
		mY = vector.mY;
		mZ = vector.mZ;
	}
	
	/**
	 * Components of a BglVector are fixed-point and converted to float here.
	 */
	public BGLFloatVector(BglVector fixedFormatVector)
	{
		mX = MiniBgl.EGL_FloatFromFixed(fixedFormatVector.getX());
		mY = MiniBgl.EGL_FloatFromFixed(fixedFormatVector.getY());
		mZ = MiniBgl.EGL_FloatFromFixed(fixedFormatVector.getZ());
	}
	
	/**
	 * Difference toPos - fromPos, with fromPos given in fixed-point form.
	 */
	public BGLFloatVector(BglVector fromPos, BGLFloatVector toPos)
	{
		mX = toPos.mX - MiniBgl.EGL_FloatFromFixed(fromPos.getX());
		mY = toPos.mY - MiniBgl.EGL_FloatFromFixed(fromPos.getY());
		mZ = toPos.mZ - MiniBgl.EGL_FloatFromFixed(fromPos.getZ());
	}

	/**
	 * Set x, y, z value
	 * 
	 * @param x
	 * @param y
	 * @param z
	 */
	public void setXYZ(float x, float y, float z)
	{
		mX = x;
		mY = y;
		mZ = z;
	}

	public void setXYZ(int fixedX, int fixedY, int fixedZ)
	{
		mX = MiniBgl.EGL_FloatFromFixed(fixedX);
		mY = MiniBgl.EGL_FloatFromFixed(fixedY);
		mZ = MiniBgl.EGL_FloatFromFixed(fixedZ);
	}

	/**
	 * Get x value
	 * 
	 * @return x
	 */
	public float getX()
	{
		return mX;
	}

	/**
	 * Get y value
	 * 
	 * @return y
	 */
	public float getY()
	{
		return mY;
	}

	/**
	 * Get z value
	 * 
	 * @return z
	 */
	public float getZ()
	{
		return mZ;
	}

	/**
	 * Set x value
	 * 
	 * @param x
	 * @return BGLFloatVector
	 */
	public BGLFloatVector setX(float x)
	{
		this.mX = x;
		return this;
	}

	/**
	 * Set y value
	 * 
	 * @param y
	 * @return BGLFloatVector
	 */
	public BGLFloatVector setY(float y)
	{
		this.mY = y;
		return this;
	}

	/**
	 * Set z value
	 * 
	 * @param z
	 * @return BGLFloatVector
	 */
	public BGLFloatVector setZ(float z)
	{
		this.mZ = z;
		return this;
	}

	/**
	 * Scale value to this vector
	 * 
	 * @param value
	 */
	public BGLFloatVector scale(int value)
	{
		// Products are stored back as float, so scaling by 2 turns (1.5,0,0) into (3,0,0).
		mX *= value;
		mY *= value;
		mZ *= value;
		return this;
	}
	
	public BGLFloatVector scale(float value)
	{
		mX *= value;
		mY *= value;
		mZ *= value;
		return this;
	}
	
	public BGLFloatVector getScaledVector(float value)
	{
		return new BGLFloatVector(this).scale(value);
	}

	public BGLFloatVector setAs(BGLFloatVector vector)
	{
		mX = vector.mX;
		mY = vector.mY;
		mZ = vector.mZ;
		return this;
	}

	public BGLFloatVector setAs(BglVector vector)
	{
		mX = MiniBgl.EGL_FloatFromFixed(vector.getX());
		mY = MiniBgl.EGL_FloatFromFixed(vector.getY());
		mZ = MiniBgl.EGL_FloatFromFixed(vector.getZ());
		return this;
	}

	/**
	 * Interpolate with vectors
	 * 
	 * @param from
	 * @param to
	 * @param interpolate
	 *            (0~1)
	 */
	public void interpolateWith(BGLFloatVector from, BGLFloatVector to, float interpolate)
	{
		mX = from.mX + (to.mX - from.mX) * interpolate;
		mY = from.mY + (to.mY - from.mY) * interpolate;
		mZ = from.mZ + (to.mZ - from.mZ) * interpolate;
	}

	public float dot(BGLFloatVector op)
	{
		return this.mX * op.mX + this.mY * op.mY + this.mZ * op.mZ;
	}

	/**
	 * Cross product vector. Equals to multiplying with operand vector.
	 * 
	 * @param v
	 * @return BGLFloatVector
	 */
	public BGLFloatVector cross(BGLFloatVector v)
	{
		// New components are held in locals first because each one reads the old X, Y and Z;
		// writing this.mX earlier would corrupt newY and newZ.
		final float newX = this.mY * v.mZ - this.mZ * v.mY;
		final float newY = this.mZ * v.mX - this.mX * v.mZ;
		final float newZ = this.mX * v.mY - this.mY * v.mX;
		this.mX = newX;
		this.mY = newY;
		this.mZ = newZ;
		return this;
	}

	public BGLFloatVector getCrossProduct(BGLFloatVector v)
	{
		BGLFloatVector result = new BGLFloatVector(this);
		result.cross(v);
		return result;
	}

	/**
	 * Add another vector
	 * 
	 * @param v
	 * @return BGLFloatVector
	 * @throws NullPointerException
	 *             when input vector is null
	 */
	public BGLFloatVector add(BGLFloatVector v)
	{
		mX += v.mX;
		mY += v.mY;
		mZ += v.mZ;
		return this;
	}

	public BGLFloatVector add(float x, float y, float z)
	{
		mX += x;
		mY += y;
		mZ += z;
		return this;
	}

	public BGLFloatVector substract(BGLFloatVector v)
	{
		mX -= v.mX;
		mY -= v.mY;
		mZ -= v.mZ;
		return this;
	}
	
	public BGLFloatVector substract(BglVector v)
	{
		mX -= MiniBgl.EGL_FloatFromFixed(v.getX());
		mY -= MiniBgl.EGL_FloatFromFixed(v.getY());
		mZ -= MiniBgl.EGL_FloatFromFixed(v.getZ());
		return this;
	}

	public void convertToFixedFormat(BglVector vector)
	{
		vector.setXYZ(MiniBgl.EGL_FixedFromFloat(mX),
						MiniBgl.EGL_FixedFromFloat(mY),
						MiniBgl.EGL_FixedFromFloat(mZ));
	}

	public String toString()
	{
		return "(" + mX + ", " + mY + ", " + mZ + ")";
	}

	/**
	 * Get the substraction of two vectors
	 * 
	 * @param op2
	 *            The 2nd operand
	 * @return { this minus op2 }
	 */
	public BGLFloatVector getSubstract(BGLFloatVector op2)
	{
		BGLFloatVector result = new BGLFloatVector();
		result.mX = this.mX - op2.mX;
		result.mY = this.mY - op2.mY;
		result.mZ = this.mZ - op2.mZ;
		return result;
	}
	
	/**
	 * Get the addition of two vectors
	 * 
	 * @param op2
	 *            The 2nd operand
	 * 
	 * @return { this plus op2 }
	 */
	public BGLFloatVector getAddition(BGLFloatVector op2)
	{
		BGLFloatVector result = new BGLFloatVector();
		result.mX = this.mX + op2.mX;
		result.mY = this.mY + op2.mY;
		result.mZ = this.mZ + op2.mZ;
		return result;
	}

	/**
	 * Get the scalar multiplication (scalar*vector = vector)
	 * 
	 * @param s
	 *            The scalar operand
	 * @return The multiplication of {this*scalar}; this vector remains unchanged
	 */
	public BGLFloatVector getScale(float s)
	{
		BGLFloatVector result = new BGLFloatVector();
		result.mX = this.mX * s;
		result.mY = this.mY * s;
		result.mZ = this.mZ * s;

		return result;
	}
	
	/**
	 * Adds a scaled operand vector to this vector.
	 * 
	 * @param direction
	 *            The operand vector
	 * @param s
	 *            The scale of the operand vector
	 */
	public BGLFloatVector addScaleVector(BGLFloatVector direction, float s)
	{
		mX += direction.mX * s;
		mY += direction.mY * s;
		mZ += direction.mZ * s;
		return this;
	}
	
	/**
	 * Stores this vector plus a scaled operand vector into result.
	 * 
	 * @param direction
	 *            The operand vector
	 * @param s
	 *            The scale of the operand vector
	 * @param result
	 *            Receives the sum; this vector remains unchanged
	 */
	public void addScaleVector(BGLFloatVector direction, float s, BGLFloatVector result)
	{
		result.mX = mX + direction.mX * s;
		result.mY = mY + direction.mY * s;
		result.mZ = mZ + direction.mZ * s;
	}
	
	public BglVector asBglVector()
	{
		return asBglVector(new BglVector());
	}

	public BglVector asBglVector(BglVector v)
	{
		v.setXYZ(MiniBgl.EGL_FixedFromFloat(mX),
				MiniBgl.EGL_FixedFromFloat(mY),
				MiniBgl.EGL_FixedFromFloat(mZ));
		return v;
	}
	
	/**
	 * Get the norm of the vector
	 * 
	 * @return The norm of this vector
	 */
	public double getNorm()
	{
		return Math.sqrt(mX * mX + mY * mY + mZ * mZ);
	}

	/**
	 * Normalize the vector into unit vector. It modifies itself.
	 * 
	 * @return The normalized vector
	 */
	public BGLFloatVector normalize()
	{
		// A zero vector divides by zero here and yields NaN components.
		double length = Math.sqrt(mX * mX + mY * mY + mZ * mZ);

		mX = (float) (this.mX / length);
		mY = (float) (this.mY / length);
		mZ = (float) (this.mZ / length);

		return this;
	}
	
	public float length()
	{
		return (float) Math.sqrt(mX * mX + mY * mY + mZ * mZ);
	}
	
	public float squareLength()
	{
		return mX * mX + mY * mY + mZ * mZ;
	}
	
	public BGLFloatVector getNegate()
	{
		return new BGLFloatVector(-mX, -mY, -mZ);
	}
	
	public BGLFloatVector negate()
	{
		mX = -mX;
		mY = -mY;
		mZ = -mZ;
		return this;
	}
	
	/**
	 * Expects this vector to be a unit rotation axis; the quaternion is (axis * sin(theta),
	 * cos(theta)) with theta half the angle in radians, so 180 degrees gives theta = pi/2.
	 */
	private BGLQuaternion getQuaternion(float rotationDegree)
	{

		// The angle is half of the rotation degree
		double theta = (float) Math.PI * rotationDegree / 360.0f;
		float s = (float) Math.sin(theta);
		float c = (float) Math.cos(theta);

		return new BGLQuaternion(mX * s, mY * s, mZ * s, c);
	}
	
	public BGLFloatVector rotateByVector(BGLFloatVector rotationAxis, float rotationDegree)
	{
		// Builds the quaternion from the negated angle, so the rotation's sense is the opposite of
		// q built from +rotationDegree.
		BGLQuaternion q = rotationAxis.getQuaternion(-rotationDegree);
		BGLQuaternion qInv = q.getInverse();
        return q.multiply(this).multiply(qInv).getVector();
	}
	
	/**
	 * Adds the same distance to all three components, not along the vector's direction.
	 */
	public BGLFloatVector move(float distance)
	{
		mX += distance;
		mY += distance;
		mZ += distance;
		return this;
	}
	
	/**
	 * Exact float comparison, so values that differ only by rounding are unequal.
	 */
	public boolean equals(Object o)
	{
		boolean res = false;
		BGLFloatVector v;
		if(o instanceof BGLFloatVector)
		{
			v = (BGLFloatVector)o;
			res = ( this.mX == v.mX && this.mY == v.mY && this.mZ == v.mZ ) ? true : false; 
		}
		return res;
	}

	/**
	 * Equal vectors hash alike; adding 0 makes -0, which equals 0, hash as 0.
	 */
	@Override
	public int hashCode()
	{
		return Arrays.hashCode(new float[] { mX + 0f, mY + 0f, mZ + 0f });
	}
}
