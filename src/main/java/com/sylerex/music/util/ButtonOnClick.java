package com.sylerex.music.util;

/**
 * Callback run when a button created from BtnInfoExStructure is clicked.
 */
public interface ButtonOnClick {

	/**
	 * This method is to handle button click event.
	 */
	public void onClick();
}
