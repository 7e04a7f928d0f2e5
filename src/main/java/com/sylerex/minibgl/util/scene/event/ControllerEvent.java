package com.sylerex.minibgl.util.scene.event;

/**
 * An event posted to a controller; it reaches the event handler registered as its target.
 */
public class ControllerEvent {
	/**
	 * Public fields with no checks; the meaning of each type value is not defined here.
	 */
	public int type;
	public Object target;
}
