/*
 * Screen shown when the current sort mode has nothing to list: it draws a background image, a
 * message picked for the sort mode, the sort label and a single sort button. The constructor hides
 * every shared UI object, builds the text texture, the fade animations and the button. The
 * controller then calls renderBackgroundImage and renderImage each frame and forwards touches,
 * which go to the button. A click cycles the sort mode, re-sorts the albums and posts the browser
 * loading state. When the exit fade ends, all four engine singletons are destroyed and the
 * activity is finished.
 */
package com.sylerex.music.landview;

import android.os.Message;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLImage;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.animation.BGLAlphaAnimation;
import com.sylerex.minibgl.util.animation.BGLAnimation;
import com.sylerex.music.MusicPosition;
import com.sylerex.music.MusicViewController;
import com.sylerex.music.R;
import com.sylerex.music.Setting;
import com.sylerex.music.UIObjectList;
import com.sylerex.music.engine.MusicAlbumManager;
import com.sylerex.music.engine.MusicMediaManager;
import com.sylerex.music.engine.MusicTextureHandler;
import com.sylerex.music.engine.MusicUIManager;
import com.sylerex.music.util.Util;

import java.util.ArrayList;

public class NoDataView extends MusicView {

	/** Debug TAG */
	private static final String TAG = "CDBroswerView";
	
	/** Enter animation for UI objects */
	private BGLAlphaAnimation mEnterAnim;
	
	/** Exit animation UI objects */
	private BGLAlphaAnimation mExitAnim;
			
	private BGLImage mMaskImage = null;
	
	private BGLObject mObject = null;
		
	private UIObjectList mUIList = null;
	
	private boolean mTouchEable;
	
	private ArrayList<BGLImageButton> mButtons = new ArrayList<BGLImageButton>(4);
	
	private BGLImage mNoDataImage;
	
	private int[] mNoDataPos;
		
	private String mNodataString = "No Data";
	
	private BGLImage mNoDataText;

	
	public NoDataView(BGLWorld world, ResCombineManager manager, MusicViewController controller) {
		super(world, manager, controller);
		// Hides the objects of other views so that only this screen's items are drawn.
		mMusicUIManager.hideAllObject();
		
		// The text texture is built from the default string; the localized message only replaces
		// mNodataString at the end of the constructor.
		mNoDataText = MusicTextureHandler.getMusicTextureHandler().getNoDataText(mNodataString);
		
		initAnimation();
		createMusicBtn();
		
		mNodataString = mParentController.getActivity().getString(R.string.str_msg_nodata);

	}
	

	@Override
	public void startEnterList() {
		
	}


	@Override
	public void startExitList() {
		
	}


	@Override
	public void handleWidgetMessage(Message msg) {
		
	}


	@Override
	public void playEnter() {
		
		// mNoDataImage is fetched lazily in renderBackgroundImage, so before the first background
		// render there is no image to animate yet.
		if (mNoDataImage != null)
		{
			mNoDataImage.startAnimation(mEnterAnim);
		}
		// mNoDataText is set in the constructor, so it is not null-checked here.
		mNoDataText.startAnimation(mEnterAnim);
		
	}


	@Override
	public void playExit() {
		if (mNoDataImage != null)
		{
			mNoDataImage.startAnimation(mExitAnim);
		}
		
		if (mNoDataText != null)
		{
			mNoDataText.startAnimation(mExitAnim);
		}
	}
	
	
	@Override
	public void showView() {
		
		// Picks the message for the current sort mode; any other mode keeps the previous string,
		// at first the generic no-data text. updateSortDisplay then brings the button state into
		// line.
		switch (Setting.getSetting().getSortMode())
		{
			case REF_ALBUM:
			{
				mNodataString = mParentController.getActivity().getString(R.string.str_msg_noalbum);
			}
			break;
				
			case REF_ARTIST:
			{
				mNodataString = mParentController.getActivity().getString(R.string.str_msg_noartist);
			}
			break;
				
			case REF_GENRE:
			{
				mNodataString = mParentController.getActivity().getString(R.string.str_msg_nogenres);
			}
			break;
				
			case REF_LIST:
			{
				mNodataString = mParentController.getActivity().getString(R.string.str_msg_nolist);
			}
			break;
			
			default:
			break;
		}
		
		updateSortDisplay();
		
	}
	
	
	@Override
	public void setShowList(boolean show) {
		
	}



	@Override
	public void onAnimationStart(BGLAnimation<?> animation) {
		
		
	}


	/**
	 * release the managers and finish the activity when the exit animation ends
	 */
	@Override
	public void onAnimationEnd(BGLAnimation<?> animation) {
		
		// Both animations report to this listener, so only the exit fade triggers teardown. The
		// managers are destroyed before finish() is called.
		if (animation == mExitAnim)
		{
			MusicAlbumManager.destroyMusicAlbumManager();
			MusicTextureHandler.destroyMusicTextureHandler();
			MusicUIManager.destroyMusicUIManager();
			MusicMediaManager.destroyMusicMediaManager();
			mParentController.getActivity().finish();
			
		}
	}


	public void onAnimationRepeat(BGLAnimation<?> animation) {
		
	}

	
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Every button sees each event together with the camera for hit testing; returning false
		// leaves the event unconsumed.
		for (int i = 0; i < mButtons.size(); i++)
			mButtons.get(i).onTouchEvent(mParentController.getCamera(), event);
		
		return false;
	}

	public void renderBackgroundImage(){
		
		// Setup is spread over frames. Call 1 finds no image and fetches it, call 2 reads the
		// position without drawing, and from call 3 on the image is positioned and drawn.
		if (mNoDataImage != null)
		{
			if (mNoDataPos == null)
			{
				mNoDataPos = MusicPosition.getNoDataImagePos();
				mNoDataPos = MusicPosition.getNoDataImagePos();
			}else
			{
				MusicUIManager.setBGLImage(mNoDataImage, mNoDataPos);
				mNoDataImage.draw();
			}
				
				
		}else
		{
			// The UI manager can be null once onAnimationEnd has destroyed it.
			if (MusicUIManager.getMusicUIManager() != null)
			{
				mNoDataImage = MusicUIManager.getMusicUIManager().getNoDataImage();
			}
		}
		
		super.renderBackgroundImage();
	};
	
	
	public void renderImage()
	{
		// The message is drawn every frame from the current mNodataString, so showView's choice
		// appears on the next frame.
		mMusicTextureHandler.drawNoDataText(mNodataString);
		mMusicTextureHandler.drawSortText();

		
		for (int i = 0; i < mButtons.size(); i++) {
			mButtons.get(i).draw();
		}
	}
	
	public void control(){
		super.control();
	}
	
	
	/**
	 * create sort button
	 */
	private void createMusicBtn()
	{
		/** Sort Button */

		String[] SortFiles = {
				"2dQs3.tga",
				"2dQs3p.tga",
				"2dQs1.tga",
				"2dQs1p.tga",
				"2dQs2.tga",
				"2dQs2p.tga",
				"2dQs4.tga",
				"2dQs4p.tga",
				"2dQs5.tga",
				"2dQs5p.tga",
		};
		
		BGLImageButton.ButtonOnClick SortOnClick = new BGLImageButton.ButtonOnClick() {
			public void onClick() {
				Util.LOG(2, TAG, "SortOnClick");
				buttonSortClick();
			}
		};
		
		// Elements 0 and 1 give the button position, and elements 2 and 3 its scale.
		int nSortPos[] = MusicPosition.getSortBtnPos(); 
		BGLImageButton sortBut = new BGLImageButton(mManager, "MUSICPLAYER.B3Z",
				SortFiles, 5, "2DQS1.MSK", SortOnClick, mParentController,
				nSortPos[0], nSortPos[1]);	
		sortBut.setScale(nSortPos[2], nSortPos[3]);
		mButtons.add(sortBut);
	}
	
	/**
	 * when click sort button
	 */
	private void buttonSortClick()
	{
		// The order matters: the setting flips first, so the sort text and the album manager see
		// the new mode before the loading state is posted.
		Setting.getSetting().changeSortMode();
		mMusicTextureHandler.updateSortText();
		mMusicAlbumManager.changeSortMode();
		mParentController.postMessage(MSG_STATE_CDBROSWER_LOADING, this);
				
		switch (Setting.getSetting().getSortMode())
		{
			case REF_ALBUM:
			{				
				mButtons.get(0).setState(1);
			}
			break;
				
			case REF_ARTIST:
			{
				mButtons.get(0).setState(2);
			}
			break;
				
			case REF_GENRE:
			{
				mButtons.get(0).setState(3);
			}
			break;
				
			case REF_LIST:
			{
				mButtons.get(0).setState(4);
			}
			break;
			
			default:
			break;
		}
		
		
		MusicMediaManager.MediaState state = MusicMediaManager.getMusicMediaManager().getMediaState();
		// If playback is not stopped, it is stopped when the list changes, and the play button is
		// told to refresh.
		if (state != MusicMediaManager.MediaState.stStopped)
		{
			MusicMediaManager.getMusicMediaManager().stopActionFunc();
			mParentController.postMessage(MSG_UPDATE_PLAYBUTTON, this);
		}
	}
	
	@Override
	public void setTouchEnable(boolean enable) {
		
	}
	
	/**
	 * Re-sorts using the mode already set, without changing it and without stopping playback, then
	 * refreshes the label and the button.
	 */
	public void updateSortMode()
	{	
		mMusicAlbumManager.changeSortMode();
		mParentController.postMessage(MSG_STATE_CDBROSWER_LOADING, this);
		
		updateSortDisplay();
		
	}
	
	private void updateSortDisplay()
	{
		mMusicTextureHandler.updateSortText();
		// Maps ALBUM to 1, ARTIST to 2, GENRE to 3 and LIST to 4; any other mode leaves the button
		// state as it was.
		switch (Setting.getSetting().getSortMode())
		{
			case REF_ALBUM:
			{				
				mButtons.get(0).setState(1);
			}
			break;
				
			case REF_ARTIST:
			{
				mButtons.get(0).setState(2);
			}
			break;
				
			case REF_GENRE:
			{
				mButtons.get(0).setState(3);
			}
			break;
				
			case REF_LIST:
			{
				mButtons.get(0).setState(4);
			}
			break;
			
			default:
			break;
		}
				
	}
	
	@Override
	public void setOrientation(int orientation) {
			
	}
	
	public void onMetaChanged(){}; 
	
	
	@Override
	public void updatePlayButton() {
		
	}
	
	
	@Override
	public void setPlayButtonEnable(boolean enable) {
		
	}


	@Override
	public void onPlayStateChange() {
		
	}


	/**
	 * Replaces the base version with a no-op, so nothing is posted to the UI thread.
	 */
	@Override
	public void updateList() {
		
	};
	

	private  void initAnimation()
	{
		// Linear fade from 0 to 1 over 500 ms; setFillAfter keeps the final alpha after the
		// animation ends.
		mEnterAnim = new BGLAlphaAnimation(0.0f, 1.0f);
		mEnterAnim.setInterpolator(new LinearInterpolator());
		mEnterAnim.setDuration(500);
		
		mEnterAnim.setFillAfter(true);
		mEnterAnim.setAnimationListener(this);
		
		
		// Mirror fade from 1 to 0; its end, checked by identity in onAnimationEnd, closes the
		// activity.
		mExitAnim = new BGLAlphaAnimation(1.0f, 0.0f);
		mExitAnim.setInterpolator(new LinearInterpolator());
		mExitAnim.setDuration(500);
		mExitAnim.setFillAfter(true);
		
		mExitAnim.setAnimationListener(this);
	}
	
	
	@Override
	public void destory()
	{
		super.destory();
		mEnterAnim = null;
		mExitAnim = null;
	}
	
	
	

}
