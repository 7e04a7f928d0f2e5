package com.sylerex.opengles;

/**
 * 
 * Handle of an engine object (world, object, camera, image, texture, material).
 * The engine writes the handle when it creates or finds the object.
 *
 */
public class BglHandle {
	int	mHandle	= 0;	// Handle given by the engine, 0 before.

	/**
	 * Empty constructor
	 */
	public BglHandle() {
	}

	/**
	 * Returns the engine's handle, or 0 if the engine has not written one yet.
	 */
	public int getHandle() {
		return mHandle;
	}
}
