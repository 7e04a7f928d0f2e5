/*
 * Plain holder for one button's data: resource and mask file names, mask position, frame counts, a
 * type code and an optional click callback. The constructor sets all of them, and they stay public
 * and mutable.
 */
package com.sylerex.music.util;

public class BtnInfoExStructure
{
	public		String[]	mResourceFn;

	public		String	mMskFn;
	
	public		String	mName;
	
	public		int		mIndex = 0;
	
	/** X-coordinate of a mask file **/
	public		int		mMskX = 0;
	
	/** Y-coordinate of a mask file **/
	public		int		mMskY = 0;
	
	/** Total frames of the image **/
	public		int		mFrames = 0;
	
	/**
	 * Stored as passed; nothing here checks it against mFrames.
	 */
	public		int		mCurrentFrame = 0;
	
	public		int		mButtonType = 0;
	
	public		ButtonOnClick  mClickFunction = null;
	
	/**
	 * Constructor.
	 */
	public BtnInfoExStructure (String[] ResourceFn, String MskFn, String Name, int Index, int MskX, int MskY, int Frames, int CurrentFrame, int ButtonType, ButtonOnClick ClickFunction){
		
		// Keeps the caller's array reference, so later changes to that array show here.
		mResourceFn = ResourceFn;
		mMskFn = MskFn;
		mName = Name;
		mIndex = Index;
		mMskX = MskX;
		mMskY = MskY;
		mFrames = Frames;
		mCurrentFrame = CurrentFrame;
		mButtonType = ButtonType;
		mClickFunction = ClickFunction;
	}

}
