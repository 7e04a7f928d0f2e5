package com.sylerex.opengles;

/**
 * 
 * Camera description a new camera is made from.
 *
 */
public class BglCamera {
	/**
	 * Empty constructor
	 */
	public BglCamera() {
	}
}
