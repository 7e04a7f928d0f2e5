package com.sylerex.minibgl.util;

/**
 * Stand-in for the engine's render window, a rectangle of the surface that the scenes draw into.
 * The stand-in engine draws nothing, so a window only has to exist and be made active.
 */
public class BGLWindow {

	public BGLWindow(int x, int y, int width, int height, int flags) {
	}

	public void setActive() {
	}
}
