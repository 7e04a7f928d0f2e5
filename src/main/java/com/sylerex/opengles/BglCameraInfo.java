package com.sylerex.opengles;

/**
 * 
 * State of a camera, in fixed point.
 *
 */
public class BglCameraInfo {
	/**
	 * Each vector is a separate object, so changing one leaves the others as they were. The clip
	 * fields start at 0.
	 */
	public BglVector	m_From		= new BglVector();	// Eye position.
	public BglVector	m_At		= new BglVector();	// Point looked at.
	public BglVector	m_Right		= new BglVector();	// Towards the right of the screen.
	public BglVector	m_Up		= new BglVector();	// Towards the top of the screen.
	public BglVector	m_Center	= new BglVector();	// Center of the screen.
	public int	m_Fov			= 0;		// Viewing angle in degrees.
	public int	m_Near_Clip		= 0;
	public int	m_Far_Clip		= 0;

	/**
	 * Empty constructor
	 */
	public BglCameraInfo() {
	}
}
