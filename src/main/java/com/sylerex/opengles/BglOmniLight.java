package com.sylerex.opengles;

/**
 * 
 * This class provides a way to manipulate the omni light.
 *
 */
public class BglOmniLight {
	public BglVector	m_Pos			= new BglVector();	// Position of the omni in world coordinates.
	public BglColorRGB	m_Color			= new BglColorRGB();		// Color/intensity of the omni (just like
														// material).
	public int	m_Multiplier		= 65536;		// Multiplier on light's intensity.
	public int	m_WorldHd			= 0;			// HierarchyData of world omni's in is
														// placed.
	public int	m_Range1			= 0;
	public int	m_Range2			= 0;			// Light attenuates between Range1 and
														// Range2.
	public int	m_Attenuation		= 0;			// How light attenuates
														// between Range1 and Range2.
														
	/**
	 * Empty constructor
	 */
	public BglOmniLight() {
	}
}
