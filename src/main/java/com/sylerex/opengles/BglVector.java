package com.sylerex.opengles;

/**
 * <p>This class represents a vector in 3D.</p> 
 * 
 */
public class BglVector {

	private int m_x = 0;
	private int m_y = 0;
	private int m_z = 0;

	/**
	 * Empty constructor, provides a way to initialize a vector
	 */
	public BglVector() {
	}

	/**
	 * constructor, create a vector with the given value.
	 * 
	 * @param x	:	value on x
	 * @param y	:	value on y
	 * @param z	:	value on z
	 */
	public BglVector(int x, int y, int z) {
		setXYZ(x, y, z);
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param vector : the vector that is copied
	 */
	public BglVector(BglVector vector) {
		this.m_x = vector.m_x;
		this.m_y = vector.m_y;
		this.m_z = vector.m_z;
	}

	/**
	 * Set all value(x,y,z) to specified value.
	 * 
	 * @param fix_x
	 *            : new value on x
	 * @param fix_y
	 *            : new value on y
	 * @param fix_z
	 *            : new value on z
	 * @return the result vector
	 */
	public BglVector setXYZ(int fix_x, int fix_y, int fix_z) {
		this.m_x = fix_x;
		this.m_y = fix_y;
		this.m_z = fix_z;
		return this;
	}

	/**
	 * Get the x value of this vector
	 * 
	 * @return the vector's x
	 */
	public int getX() {
		return this.m_x;
	}

	/**
	 * Get the y value of this vector
	 * 
	 * @return the vector's y
	 */
	public int getY() {
		return this.m_y;
	}

	/**
	 * Get the z value of this vector
	 * 
	 * @return the vector's z
	 */
	public int getZ() {
		return this.m_z;
	}

	
	/**
	 * set the x value of this vector
	 * 
	 * @param x : the value to set
	 * @return : this vector
	 */
	public BglVector setX(int x) {
		this.m_x = x;
		return this;
	}
	
	/**
	 * set the y value of this vector
	 * 
	 * @param y : the value to set
	 * @return : this vector
	 */
	public BglVector setY(int y) {
		this.m_y = y;
		return this;
	}


	/**
	 * set the z value of this vector
	 * 
	 * @param z : the value to set
	 * @return : this vector
	 */
	public BglVector setZ(int z) {
		this.m_z = z;
		return this;
	}

	/**
	 * scale the vector by a constant
	 * 
	 * @param cons
	 *            : the scalar value
	 * @return result vector
	 */
	public BglVector scale(int cons) {
		this.m_x *= cons;
		this.m_y *= cons;
		this.m_z *= cons;

		return this;
	}

	
	/**
	 * Set this vector as src
	 * 
	 * @param src
	 *            : the source vector
	 * @return this vector
	 */
	public BglVector setAs(BglVector src) {
		this.m_x = src.m_x;
		this.m_y = src.m_y;
		this.m_z = src.m_z;
		return this;
	}

	/**
	 * Normalize this vector in place.
	 * 
	 * @return this vector
	 */
	public BglVector normalize() {
		MiniBgl.bglNormalize(this);
		return this;
	}

	/**
	 * Get the vector length
	 * 
	 * @return vector length (in float)
	 */
	public float length() {
		return MiniBgl.EGL_FloatFromFixed(MiniBgl.Vlen(this));
	}

	/**
	 * Get the difference of this vector and op as a new vector
	 * 
	 * @param op
	 *            : the vector to subtract
	 * @return new vector (this - op)
	 */
	public BglVector getSubstract(BglVector op) {
		BglVector out = new BglVector();
		MiniBgl.Vmm(this, op, out);
		return out;
	}

	/**
	 * Subtract op from this vector in place
	 * 
	 * @param op
	 *            : the vector to subtract, ignored if null
	 * @return this vector
	 */
	public BglVector subtract(BglVector op) {
		// A null op leaves the vector as it is instead of failing.
		if(op != null){
			MiniBgl.Vmm(this, op, this);
		}
		return this;
	}
	
	/**
	 * Get the dot product of this vector and op
	 * 
	 * @param op
	 *            : the other vector
	 * @return dot product
	 */
	public int dot(BglVector op) {
		return MiniBgl.Vdot(this, op);
	}

	/**
	 * Get the resultant vector after cross operation
	 * 
	 * @param op , the second vector
	 * @return resultant vector after vector cross operation
	 */
	public BglVector cross(BglVector op) {
		// The result goes into a fresh vector rather than into this one.
		BglVector out = new BglVector();
		
		MiniBgl.Vcross(this, op, out);
		
		return out;
	}

	/**
	 * Add a value to the vector's m_x (m_x = m_x + val)
	 * 
	 * @param val	:	the value to added to the vector's m_x
	 * @return this provides way to fluent interface
	 * 
	 */
	public BglVector addX(int val){
		this.m_x += val;
		return this;
	}
	
	/**
	 * Add a value to the vector's m_y (m_y = m_y + val)
	 * 
	 * @param val	:	the value to added to the vector's m_y
	 * @return this provides way to fluent interface
	 * 
	 */
	public BglVector addY(int val){
		this.m_y += val;
		return this;
	}
	
	/**
	 * Add a value to the vector's m_z (m_z = m_z + val)
	 * 
	 * @param val	:	the value to added to the vector's m_z
	 * @return this provides way to fluent interface
	 * 
	 */
	public BglVector addZ(int val){
		this.m_z += val;
		return this;
	}
	
	// this += dir * fScale
	public BglVector addScaleVector(BglVector dir, float fScale) {
		// fScale is converted to fixed point once, and the same value is used for all three
		// components.
		int scale = MiniBgl.EGL_FixedFromFloat(fScale) ;
		this.m_x += MiniBgl.EGL_Mul(dir.m_x, scale);
		this.m_y += MiniBgl.EGL_Mul(dir.m_y, scale);
		this.m_z += MiniBgl.EGL_Mul(dir.m_z, scale);
		return this;
	}
	// out = this + dir * fScale
	public void addScaleVector(BglVector dir, float fScale, BglVector out) {
		int scale = MiniBgl.EGL_FixedFromFloat(fScale) ;
		out.m_x = this.m_x + MiniBgl.EGL_Mul(dir.m_x, scale);
		out.m_y = this.m_y + MiniBgl.EGL_Mul(dir.m_y, scale);
		out.m_z = this.m_z + MiniBgl.EGL_Mul(dir.m_z, scale);
	}

	/**
	 * Negate the vector
	 * @return this provides way to fluent interface
	 */
	public BglVector negate(){
		// Integer.MIN_VALUE stays unchanged on negation, because int negation wraps.
		this.m_x = -this.m_x;
		this.m_y = -this.m_y;
		this.m_z = -this.m_z;
		return this;
	}
	
	/**
	 * string representation of the vector
	 */
	@Override
	public String toString()
	{
		return "(" + MiniBgl.EGL_FloatFromFixed(this.m_x) + ", "
		       + MiniBgl.EGL_FloatFromFixed(this.m_y) + ", "
		       + MiniBgl.EGL_FloatFromFixed(this.m_z) + ")";
	}

	/**
	 * Same as addX, addY and addZ together, but returns nothing, so calls cannot be chained.
	 */
	public void moveBy(int fix_x, int fix_y, int fix_z) {
		m_x += fix_x;
		m_y += fix_y;
		m_z += fix_z;
	}
}
