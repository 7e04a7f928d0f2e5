package com.sylerex.minibgl.util;

/**
 * This interface is used to define an object that supports animation.
 *
 */

public interface BGLAnimatable {
		
	/**
	 * Implementors may ignore any of these; a camera ignores alpha.
	 */
	public void setAlpha(float value);
	
	public void control();

	public void setPosition(BGLFloatVector p, int flags);
}
