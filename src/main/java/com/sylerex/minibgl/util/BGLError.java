package com.sylerex.minibgl.util;

/**
 * Failure of an engine call made through the BGL classes.
 */
public class BGLError extends RuntimeException {
	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so engine calls need not catch or declare it.
	 */
	public BGLError(String detailMessage) {
		super(detailMessage);
	}

	public BGLError(String detailMessage, Throwable cause) {
		super(detailMessage, cause);
	}
}
