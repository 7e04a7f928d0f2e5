package com.sylerex.opengles;

/**
 * 
 * A color with alpha in fixed point, as a line takes it.
 *
 */
public class BglColorRGBAx {
	/**
	 * Empty constructor
	 */
	public BglColorRGBAx() {
	}
}
