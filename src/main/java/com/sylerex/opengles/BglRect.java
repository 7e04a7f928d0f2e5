package com.sylerex.opengles;

/**
 * 
 * A rectangle in screen pixels.
 *
 */
public class BglRect {
	/**
	 * All four edges start at 0, an empty rectangle at the origin.
	 */
	public int	m_left		= 0;
	public int	m_top		= 0;
	public int	m_right		= 0;
	public int	m_bottom	= 0;

	/**
	 * Empty constructor
	 */
	public BglRect() {
	}
}
