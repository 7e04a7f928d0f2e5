/*
 * Holds one process-wide store of music-player UI and playback settings: volume, seek position,
 * repeat and shuffle button states, sort grouping, the current file and album, and a few flags.
 * initSetting creates the single instance, getSetting returns it, and destroySetting resets its
 * fields and drops it. getSetting returns null before the first initSetting and after
 * destroySetting. The button-state methods cycle through enum values and also map them to integer
 * frame indices for drawing.
 */
package com.sylerex.music;

public class Setting {	
	
	
	private static Setting 	mSetting = null;
	
	private boolean			mFocusVideoWidgetFlag = false;
	private boolean			mIsListBack = false;
	/**
	 * Volume percent, default 100; getVoiceState treats exactly 0 as muted.
	 */
	private int 			mVolume = 100;
	private int 			mSecond = 0;
	private int 			mVoiceState = 0;
	/**
	 * -1 means no album index is chosen; both resetAllSettingData and resetMediaData put it back
	 * to -1.
	 */
	private int             mPlayAlbumIndex = -1;
	private ReplayState  	mReplayBtnState = ReplayState.e_ReplayBtn_ReplayOff;
	private RandomState 	mRandomBtnState = RandomState.e_RandomBtn_RandomOff;
	
	private String		    mCurrentFile = null;
	private GROUP_METHOD    mSortMode = GROUP_METHOD.REF_ALBUM;
			
	/**
	 * resetAllSettingData does not clear this, so only a fresh instance starts it at false again.
	 */
	private boolean 		mPlayListChanged = false;
	
	/**
	 * resetAllSettingData leaves this id unchanged; only a new instance starts it at -1.
	 */
	private long 			mCurrentAlbumId = -1;
	
	private Setting(){
	}
	
	/**
	 * Calling this again keeps the existing instance and all its current values.
	 */
	public static void initSetting(){		
		if(null == mSetting){			
			mSetting = new Setting();			
		}
	}
	
	public static Setting getSetting(){		
		return mSetting;		
	}
	
	/**
	 * Fields are reset before the reference is dropped, so a caller still holding the old instance
	 * sees defaults, not the last session's values.
	 */
	public static void destroySetting(){		
		if(null != mSetting){			
			mSetting.resetAllSettingData();			
			mSetting = null;			
		}
	}
	
	
	public void resetAllSettingData(){
		mFocusVideoWidgetFlag = false;
		mIsListBack = false;
		mVolume = 100;
		mSecond = 0;
		mVoiceState = 0;
		mReplayBtnState = ReplayState.e_ReplayBtn_ReplayOff;
		mRandomBtnState = RandomState.e_RandomBtn_RandomOff;
	
		mPlayAlbumIndex = -1;
		
		mCurrentFile = null;
		mSortMode = GROUP_METHOD.REF_ALBUM;
	}
	
	/**
	 * Clears only the position, album index and file; volume, button states and sort mode are
	 * kept.
	 */
	public void resetMediaData (){
		mSecond = 0;
		mPlayAlbumIndex = -1;
		mCurrentFile = null;
	}
	
	public void setFocusVideoWidget(boolean b) {
		mFocusVideoWidgetFlag = b;
	}
	
	public boolean getFocusVideoWidget() {
		return mFocusVideoWidgetFlag;
	}
	
	public void setBackformListState(boolean b) {
		mIsListBack = b;
	}
	
	public boolean getBackformListState() {
		return mIsListBack;
	}	
	
	public String getCurrentFile(){
		return mCurrentFile;
	}
	
	public void setCurrentFile(String fn) {
		if(null == mCurrentFile){
			mCurrentFile = new String();
		}
		mCurrentFile = fn;
	}
	
	/**
	 * Off gives frame 0 and On gives frame 1.
	 */
	public int getRandomBtnCurrentFrame() {
		return (mRandomBtnState == RandomState.e_RandomBtn_RandomOff) ? 0 : 1;
	}
	
	/**
	 * Switches between the two random states and returns the one just set.
	 */
	public RandomState randomNextBtnState() {
		if (mRandomBtnState == RandomState.e_RandomBtn_RandomOff) {
			mRandomBtnState = RandomState.e_RandomBtn_RandomOn;
		}
		else {
			mRandomBtnState = RandomState.e_RandomBtn_RandomOff;
		}
		return mRandomBtnState;
	}
	
	public RandomState getRandomState(){
		return mRandomBtnState;
	}
	
	public void setRandomState(RandomState eRandom){
		mRandomBtnState = eRandom;
	}
	
	/**
	 * 0 means off; any other value, including negatives, means on.
	 */
	public void setRandomState(int type){
		if (type == 0) {
			mRandomBtnState = RandomState.e_RandomBtn_RandomOff;
		}
		else {
			mRandomBtnState = RandomState.e_RandomBtn_RandomOn;
		}
	}
			
	/**
	 * Off gives 0, AllOn gives 1 and OneOn gives 2.
	 */
	public int getReplayBtnCurrentFrame() {		
		return (mReplayBtnState == ReplayState.e_ReplayBtn_ReplayOff) ? 0 : 
			(mReplayBtnState == ReplayState.e_ReplayBtn_ReplayAllOn) ? 1 : 2;
	}
	
	/**
	 * Cycles Off → AllOn → OneOn → Off and returns the state just set.
	 */
	public ReplayState replayNextBtnState() {
		if (mReplayBtnState == ReplayState.e_ReplayBtn_ReplayOff) {
			mReplayBtnState = ReplayState.e_ReplayBtn_ReplayAllOn;
		}
		else if (mReplayBtnState == ReplayState.e_ReplayBtn_ReplayAllOn) {
			mReplayBtnState = ReplayState.e_ReplayBtn_ReplayOneOn;
		}
		else {
			mReplayBtnState = ReplayState.e_ReplayBtn_ReplayOff;
		}
		return mReplayBtnState;
	}
	
	public void setReplayState(ReplayState eReplay){
		mReplayBtnState = eReplay;
	}
	
	/**
	 * These integer codes do not match getReplayBtnCurrentFrame: 0 is off, 2 is AllOn, and any
	 * other value, 1 included, is OneOn.
	 */
	public void setReplayState(int type){
		if(type == 0){
			mReplayBtnState = ReplayState.e_ReplayBtn_ReplayOff;
		}else if(type == 2){
			mReplayBtnState = ReplayState.e_ReplayBtn_ReplayAllOn;
		}else{
			mReplayBtnState = ReplayState.e_ReplayBtn_ReplayOneOn;
		}
	}
	
	public ReplayState getReplayState(){
		return mReplayBtnState;
	}
	
	public int getVolume(){
		return mVolume;
	}
	
	public void setVolume(int volpercent){
		mVolume = volpercent;
	}
	
	public int getSecond(){
		return mSecond;
	}
	
	/**
	 * Stored into mSecond exactly as given, with no range check.
	 */
	public void setSecondPercent(int percent){
		mSecond = percent;
	}
	
	/**
	 * The result is bhitstate offset by 2 when volume is 0 and not offset otherwise. For example,
	 * volume 0 with bhitstate 1 gives 3, and volume 40 with bhitstate 1 gives 1. The result is
	 * also cached in mVoiceState.
	 */
	public int getVoiceState( int bhitstate ) {
		if( mVolume == 0 ) {
			mVoiceState = 2 + bhitstate;
		}
		else {
			mVoiceState = 0 + bhitstate;
		}
		return mVoiceState;
	}
	
	public void setPlayAlbumIndex(int index) {
		mPlayAlbumIndex = index;
	}
	
	public int getPlayAlbumIndex() {
		return mPlayAlbumIndex;
	}
	
	/**
	 * A new grouping makes the current file, album index and position meaningless, so
	 * resetMediaData clears them before the mode changes.
	 */
	public void setSortMode(GROUP_METHOD mode){	
		resetMediaData();
		mSortMode = mode;
	}
	
	public GROUP_METHOD getSortMode(){
		return mSortMode;
	}
	
	/**
	 * List gives frame 0, album 2, artist 4 and genre 6; the switch covers every mode, so the
	 * initial 0 only remains for REF_LIST.
	 */
	public int getSortModeFrame(){
		int frame = 0;
		 
		switch(mSortMode){
		case REF_ALBUM:
			frame=2;
			break;
		case REF_ARTIST:
			frame=4;
			break;
		case REF_GENRE:
			frame=6;
			break;
		case REF_LIST:
			frame=0;
			break;
		}		
		return frame;
	}
	
	/**
	 * Cycles Album → Artist → Genre → List → Album; unlike setSortMode, it does not call
	 * resetMediaData.
	 */
	public void changeSortMode(){
		switch(mSortMode){
		case REF_ALBUM:
			mSortMode = GROUP_METHOD.REF_ARTIST;
			break;
		case REF_ARTIST:
			mSortMode = GROUP_METHOD.REF_GENRE;
			break;
		case REF_GENRE:
			mSortMode = GROUP_METHOD.REF_LIST;
			break;
		case REF_LIST:
			mSortMode = GROUP_METHOD.REF_ALBUM;
			break;
		}
	}
	
	public void setPlayListChanged(){
		mPlayListChanged = true;			
	}
	
	public void clearPlayListChanged(){
		mPlayListChanged = false;			
	}
	
	public boolean getPlayListChanged(){
		return mPlayListChanged;			
	}
	
	public void setPlayAlbumId(long currentAlbumId) {
		mCurrentAlbumId =  currentAlbumId;
	}
	
	public long getPlayAlbumId() {
		return mCurrentAlbumId;
	}
	
	public enum PlayState {
		e_PlayBtn_Play,
		e_PlayBtn_Pause,
		e_PlayBtn_Stop,
	}
	
	public enum ReplayState {
		e_ReplayBtn_ReplayOff,
		e_ReplayBtn_ReplayAllOn,
		e_ReplayBtn_ReplayOneOn,
	}
	
	public enum RandomState {
		e_RandomBtn_RandomOff,
		e_RandomBtn_RandomOn,
	}
	
	public enum GROUP_METHOD { 
		REF_ALBUM,
		REF_ARTIST,
		REF_GENRE,
		REF_LIST 
	};
	
}
