package com.sylerex.opengles;

/**
 * 
 * Size of a 2D image in pixels (one frame of a strip image).
 *
 */
public class BglImageInfo {
	/**
	 * Both stay 0 until they are written.
	 */
	public int	m_width		= 0;
	public int	m_height	= 0;

	/**
	 * Empty constructor
	 */
	public BglImageInfo() {
	}
}
