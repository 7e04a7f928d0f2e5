/*
 * Groups references to named child nodes of the CD, album and bar models so other code can reach
 * them directly. MusicUIManager.initObjectHandler fills the fields, and the constructor only sizes
 * the two tube arrays to MusicCommondef.CDOBJECTS, leaving their entries null until then.
 */
package com.sylerex.music.engine;

import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.music.MusicCommondef;

public class ObjectHandlerStructure {
	/**
	 * Entry i holds the CD model's node named Tube with number i + 2; mAlbumCDbject holds the same
	 * names from the album model.
	 */
	public BGLObject[] mFocuseCDbject;
	
	public BGLObject[] mAlbumCDbject;

	public BGLObject mMiddleTitleTextObject;
	public BGLObject mLeftTitleTextObject;
	public BGLObject mRightTitleTextObject;
	
	public BGLObject mMiddleSubTitleTextObject;
	public BGLObject mLeftSubTitleTextObject;
	public BGLObject mRightSubTitleTextObject;
	
	public BGLObject mMiddleSecTitleTextObject;
	public BGLObject mMiddleSecSubTitleTextObject;
	
	public BGLObject mRandomBtn;
	public BGLObject mReplayBtn;
	public BGLObject mNextBtn;
	public BGLObject mPreviousBtn;
	public BGLObject mPlayBtn;
	
	public BGLObject mAlbumSongTextObject;
	public BGLObject mVoiceIcon;
	public BGLObject mTimeText;
	
	public ObjectHandlerStructure() {
		
		mFocuseCDbject = new BGLObject[MusicCommondef.CDOBJECTS];
		mAlbumCDbject = new BGLObject[MusicCommondef.CDOBJECTS];
	}
}
