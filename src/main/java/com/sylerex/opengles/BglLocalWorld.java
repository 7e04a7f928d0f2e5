package com.sylerex.opengles;

/**
 *	Local coordinate frame: a base point and X, Y, Z axes.
 */
public class BglLocalWorld {
	public BglVector m_Base = new BglVector(0, 0, 0);
	public BglVector m_X = new BglVector(0, 0, 0);
	public BglVector m_Y = new BglVector(0, 0, 0);
	public BglVector m_Z = new BglVector(0, 0, 0);

	/**
	 * Copies the base and axes of the given frame into this one.
	 * @param ucs : the source frame
	 */
	public void setAs(BglLocalWorld ucs) {
		this.m_Base.setAs(ucs.m_Base);
		this.m_X.setAs(ucs.m_X);
		this.m_Y.setAs(ucs.m_Y);
		this.m_Z.setAs(ucs.m_Z);
	}
}
