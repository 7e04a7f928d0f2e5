package com.sylerex.opengles;

/**
 * 
 * A color with alpha, as a material takes it.
 *
 */
public class BglColorRGBA {
	/**
	 * Empty constructor
	 */
	public BglColorRGBA() {
	}
}
