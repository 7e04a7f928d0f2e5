package com.sylerex.opengles;

/**
 * 
 * This class provides a way to manipulate the ambient light of a world.
 *
 */
public class BglAmbientLight {
	public BglColorRGB	m_Color			= new BglColorRGB();	// Color/intensity of the light.
	/**
	 * Scales m_Color's intensity. It starts at 65536, which is 1 << 16.
	 */
	public int	m_Multiplier		= 65536;		// Multiplier on light's intensity.

	/**
	 * Empty constructor
	 */
	public BglAmbientLight() {
	}
}
