package com.sylerex.opengles;

/**
 * 
 * A color, one byte a component (255 is stored as -1).
 *
 */
public class BglColorRGB {
	/**
	 * Java bytes are signed, so read a component as m_R & 0xFF to get 0 to 255.
	 */
	public byte	m_R	= 0;
	public byte	m_G	= 0;
	public byte	m_B	= 0;

	/**
	 * Empty constructor
	 */
	public BglColorRGB() {
	}
}
