package com.sylerex.opengles;

/**
 * 
 * An int that the engine writes as an out parameter.
 *
 */
public class BglInt {
	public int	mValue	= 0;

	/**
	 * Empty constructor
	 */
	public BglInt() {
	}

	public BglInt(int value) {
		mValue = value;
	}

	/**
	 * Returns 0 unless set by the constructor or written by the engine.
	 */
	public int getValue() {
		return mValue;
	}
}
