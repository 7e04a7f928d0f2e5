package com.sylerex.opengles;

/**
 * 
 * Bounding box of an object: its minimum and maximum corners.
 *
 */
public class BglBoundBox {
	/**
	 * Each corner is its own vector, so changing one leaves the other as it was.
	 */
	public BglVector	m_BB_Min	= new BglVector();
	public BglVector	m_BB_Max	= new BglVector();

	/**
	 * Empty constructor
	 */
	public BglBoundBox() {
	}
}
