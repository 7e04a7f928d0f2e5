/*
 * Drives the landscape playback screen in a BGL 3D scene. It animates the album object, camera and
 * background between key frames 0 and 78 on enter and exit, and between 85 and 95 when the
 * playlist opens or closes. Animation end callbacks re-enable touch and post the next state
 * message to the controller, so state changes follow the animations. Touches on the seek and
 * volume bars map to a 0–50 frame, stored doubled as a 0–100 percent in Setting, and renderImage
 * reads those percents back on each frame to draw the bars. The UIObjectList is built and
 * destroyed only inside runOnUiThread tasks, while the scene fields are changed directly.
 */
package com.sylerex.music.landview;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLImage;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.animation.BGLAlphaAnimation;
import com.sylerex.minibgl.util.animation.BGLAnimation;
import com.sylerex.minibgl.util.animation.BGLKeyFrameAnimation;
import com.sylerex.minibgl.util.animation.camera.BGLCameraKeyFrameAnimation;
import com.sylerex.music.MusicPosition;
import com.sylerex.music.MusicViewController;
import com.sylerex.music.Setting;
import com.sylerex.music.UIObjectList;
import com.sylerex.music.engine.MusicMediaManager;
import com.sylerex.music.engine.MusicUIManager;
import com.sylerex.music.util.BGLImageEx;
import com.sylerex.music.util.Util;
import com.sylerex.opengles.BglRect;
import com.sylerex.opengles.BglVector;

import java.util.ArrayList;

public class PlaybackView extends MusicView {

	private static final String TAG = "CDBroswerView";
	private BGLObject mObject;


	//	动画
	private BGLAnimation<BGLCamera> mCameraEnterAnim;
	private BGLAnimation<BGLCamera> mCameraExitAnim;
	private BGLKeyFrameAnimation mEnterAlbumAnim;
	private BGLAlphaAnimation mEnterBGAnim;
	private BGLKeyFrameAnimation mExitAlbumAnim;
	private BGLAlphaAnimation mExitBGAnim;
	private BGLKeyFrameAnimation mEnterListAnim;
	private BGLKeyFrameAnimation mExitListAnim;

	// 底部界面
	private BGLImage mBGImage;
	// 存放UI坐标
	private BGLObject mTimeText;
	private BGLObject mVolumeText;
	private BGLImageEx mSeekBar;
	/**
	 * Filled on the first renderBackgroundImage call; null means the background image has not been
	 * positioned yet.
	 */
	private int[] mBGPos;
	private int[] mSeekBarPos;
	private int[] mVolumePos;
	private int mDataAlpha = 0x10000;	    // fix opengl
	/**
	 * Frame index for the bar image, recomputed twice in each renderImage call, first for the seek
	 * bar and then for the volume bar.
	 */
	private int mBarFrame;
	/**
	 * Gates touch handling and bar drawing; set when the enter animation ends or showView runs,
	 * cleared by playExit.
	 */
	private boolean mIsBarVisiable = false;
	private BGLObject mTimeTextBar;
	private BGLObject mVolumeBar;
	/**
	 * m_left and m_top hold the bar origin, while m_right and m_bottom hold the scaled width and
	 * height, not the far edges.
	 */
	private BglRect mSeekRect = new BglRect();
	private BglRect mVolumeRect = new BglRect();
	private enum TouchState
	{
		ea_Null, ea_Volume, ea_Seek, ea_Play, ea_NextPrevious,
	};
	/**
	 * Set by mouseDown from the bar that was hit and reset by mouseUp, so moves only act on the
	 * bar the press began on.
	 */
	private TouchState mAction = TouchState.ea_Null;
	/**
	 * Last touch x, used by mouseMove to skip events with no horizontal change.
	 */
	private int mX;
	private boolean mIsSeekPaused;

	/**
	 * 操作按钮
	 */
	private ArrayList<BGLImageButton> mButtons = new ArrayList<BGLImageButton>(3);
	private boolean mTouchEable;

	/**
	 * initSubObject needs mObject, so mObject is fetched first. The volume rect reuses the seek
	 * bar size: with a seek bar width of 200 and scale 1.5, both rects get width 300.
	 */
	public PlaybackView(BGLWorld world, ResCombineManager manager, MusicViewController contoller) {
		super(world, manager, contoller);
		Util.LOG(2, TAG, "h=" + mParentController.getHeight() + " w=" + mParentController.getWidth());
		mObject = mMusicUIManager.getObject(MusicUIManager.ObjectName.Object_Album);

		initSubObject();
		initAnimation();

		mMusicTextureHandler.updateAlbumSongTexture();
		mMusicTextureHandler.updateTimeText(0);

		// seek bar and volume bar touch areas
		mSeekBarPos = MusicPosition.getSeekBarPos();
		int[] size = MusicPosition.getSeekBarSize();
		mSeekRect.m_left = mSeekBarPos[0];
		mSeekRect.m_top = mSeekBarPos[1];
		mSeekRect.m_right = (int)(size[0] * MusicPosition.getScaleX());
		mSeekRect.m_bottom = (int)(size[1] * MusicPosition.getScaleY());

		mVolumePos = MusicPosition.getVolumeBarPos();
		mVolumeRect.m_left = mVolumePos[0];
		mVolumeRect.m_top = mVolumePos[1];
		mVolumeRect.m_right = mSeekRect.m_right;
		mVolumeRect.m_bottom = mSeekRect.m_bottom;
		updatePlayButton();
		// With an empty current album the play button starts disabled.
		if (mMusicAlbumManager.getCurrentAlbumSongCount() == 0) {
			setPlayButtonEnable(false);
		} else {
			setPlayButtonEnable(true);
		}
	}


	/**
	 * Camera and album both move over key frames 0 to 78 in 2000 ms, so they stay in step, and
	 * fill-after holds the last frame. Only the album and list animations register this view as
	 * listener, so only they drive the callbacks.
	 */
	private void initAnimation()
	{
		mCameraEnterAnim = new BGLCameraKeyFrameAnimation(0, 78);
		mCameraEnterAnim.setInterpolator(new LinearInterpolator());
		mCameraEnterAnim.setDuration(2000);
		mCameraEnterAnim.setFillAfter(true);

		mCameraExitAnim = new BGLCameraKeyFrameAnimation(78, 0);
		mCameraExitAnim.setInterpolator(new LinearInterpolator());
		mCameraExitAnim.setDuration(2000);
		mCameraExitAnim.setFillAfter(true);

		mEnterAlbumAnim = new BGLKeyFrameAnimation(0, 78);
		mEnterAlbumAnim.setInterpolator(new LinearInterpolator());
		mEnterAlbumAnim.setDuration(2000);
		mEnterAlbumAnim.setFillAfter(true);
		mEnterAlbumAnim.setAnimationListener(this);

		mExitAlbumAnim = new BGLKeyFrameAnimation(78, 0);
		mExitAlbumAnim.setInterpolator(new LinearInterpolator());
		mExitAlbumAnim.setDuration(2000);
		mExitAlbumAnim.setFillAfter(true);
		mExitAlbumAnim.setAnimationListener(this);

		mEnterBGAnim = new BGLAlphaAnimation(0, 1);
		mEnterBGAnim.setInterpolator(new LinearInterpolator());
		mEnterBGAnim.setDuration(2000);
		mEnterBGAnim.setFillAfter(true);

		mExitBGAnim = new BGLAlphaAnimation(1, 0);
		mExitBGAnim.setInterpolator(new LinearInterpolator());
		mExitBGAnim.setDuration(2000);
		mExitBGAnim.setFillAfter(true);

		mEnterListAnim = new BGLKeyFrameAnimation(85, 95);
		mEnterListAnim.setInterpolator(new LinearInterpolator());
		mEnterListAnim.setDuration(500);
		mEnterListAnim.setFillAfter(true);
		mEnterListAnim.setAnimationListener(this);

		mExitListAnim = new BGLKeyFrameAnimation(95, 85);
		mExitListAnim.setInterpolator(new LinearInterpolator());
		mExitListAnim.setDuration(500);
		mExitListAnim.setFillAfter(true);
		mExitListAnim.setAnimationListener(this);

	}

	@Override
	public void destory() {
		super.destory();
		mParentController.getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run() {
				if (mUIList != null) {
					mUIList.destory();
					mUIList = null;
				}
			}
		});
		mMusicTextureHandler.unBindSubjectTexture();
		mObject.clearAnimation();
		mParentController.getCamera().clearAnimation();
		mBGImage.clearAnimation();
		mObject = null;
		mParentController = null;
		mBGImage = null;
		mCameraEnterAnim = null;
		mEnterAlbumAnim = null;
		mEnterBGAnim = null;
		mCameraExitAnim = null;
		mExitAlbumAnim = null;
		mExitBGAnim = null;
		if (!mButtons.isEmpty()) {
			mButtons.clear();
			mButtons = null;
		}
	}



	@Override
	public void onAnimationStart(BGLAnimation<?> animation)
	{
		// Touch stays off at the controller while a listened animation runs.
		mParentController.setTouchEnable(false);
	}

	@Override
	public void onAnimationEnd(BGLAnimation<?> animation)
	{
		// Touch is re-enabled first and, for the list enter animation, disabled again before the
		// playlist state is posted.
		mParentController.setTouchEnable(true);
		if (animation == mEnterAlbumAnim) {
			mIsBarVisiable = true;
			mParentController.postMessage(MSG_STATE_PLAYBACK, null);
		} else if (animation == mExitAlbumAnim) {
			// Hides the album once it is back at key frame 0, then hands over to the CD browser
			// state.
			mObject.setVisibility(0);
			mParentController.postMessage(MSG_STATE_CDBROSWER, null);
		} else if (animation == mEnterListAnim) {
			mParentController.setTouchEnable(false);
			mParentController.postMessage(MSG_STATE_PLAYBACK_PLAYLIST, null);
		} else if (animation == mExitListAnim) {
			// The list built by startEnterList is torn down only here, after its exit animation
			// ends.
			mParentController.getActivity().runOnUiThread(new Runnable()
			{
				@Override
				public void run() {
					if (mUIList != null) {
						mUIList.destory();
						mUIList = null;
					}
				}
			});
			mParentController.postMessage(MSG_STATE_PLAYBACK, null);
		}

	}

	@Override
	public void onAnimationRepeat(BGLAnimation<?> animation)
	{
		// do nothing
	}

	@Override
	public void playEnter()
	{
		mObject.startAnimation(mEnterAlbumAnim);
		mParentController.getCamera().startAnimation(mCameraEnterAnim);
		mBGImage.startAnimation(mEnterBGAnim);
	}

	@Override
	public void playExit()
	{
		mObject.startAnimation(mExitAlbumAnim);
		mParentController.getCamera().startAnimation(mCameraExitAnim);
		mBGImage.startAnimation(mExitBGAnim);
		mIsBarVisiable = false;
	}

	@Override
	public void startEnterList() {
		// Any older list is destroyed before a new one is built. That happens on the UI thread,
		// while the album animation starts at once on this thread, so the two may begin at
		// different times.
		mParentController.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mUIList != null) {
					mUIList.destory();
					mUIList = null;
				}
				mUIList = new UIObjectList(mParentController, PlaybackView.this, false);
				mUIList.playEnter();
			}
		});
		mObject.startAnimation(mEnterListAnim);
	}

	@Override
	public void startExitList() {
		// Expects mUIList to exist, as after startEnterList or setShowList(true).
		mParentController.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mUIList.playExit();
			}
		});
		mObject.startAnimation(mExitListAnim);
	}

	@Override
	public void showView() {
		// Jumps straight to the end state of the enter animation (key frame 78, full alpha)
		// without playing it.
		mObject.setVisibility(1);
		mObject.setKeyFrame(78);
		mParentController.getCamera().setKeyFrame(78);
		mBGImage.setAlpha(1);
		// Buttons are built only on the first call; later calls log an error and keep the existing
		// buttons.
		createMusicBtn();
		mMusicTextureHandler.updateVoiceIcon(Setting.getSetting().getVoiceState(0));
		mIsBarVisiable = true;
		mTouchEable = true;
		mIsShowButton = true;
	}


	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Touch is ignored while the bars are hidden or a media file is opening. Every button sees
		// each event before the bar logic, and returning false leaves the event unconsumed.
		if (mIsBarVisiable && !mMusicMediaManager.getIsMediaFileOpening()) {
			for (int i = 0; i < mButtons.size(); i++) {
				mButtons.get(i).onTouchEvent(mParentController.getCamera(), event);
			}
			int x = (int)event.getX();
			int y = (int)event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mouseDown(x, y);
				break;
			case MotionEvent.ACTION_UP:
				mouseUp(x, y);
				break;
			case MotionEvent.ACTION_MOVE:
				mouseMove(x, y);
				break;
			}
		}
		return false;
	}

	/**
	 * Edges are inclusive: with rect_x 10 and rect_w 100, both x 10 and x 110 hit.
	 */
	public static boolean mouseDownInRect(int x, int y, int rect_x, int rect_y, int rect_w, int rect_h) {
		int top, left, right, bottom;
		top = rect_y;
		left = rect_x;
		right = rect_x + rect_w;
		bottom= rect_y + rect_h;
		return	(x <= right		&&	x >= left 	&&
				y <= bottom		&&	y >= top);
	}

	private void mouseDown(int x, int y) {
		mX = x;
		// The hit height is twice the bar height. Example: with width 300 and offsetX 150, frame
		// is 150*50/300 = 25, stored and applied as 50 percent.
		if	(mouseDownInRect(x, y, mVolumePos[0], mVolumePos[1], mVolumeRect.m_right, mVolumeRect.m_bottom * 2))
		{
			int frame, offsetX;
			offsetX = x - mVolumeRect.m_left;
			if (offsetX < 0) {
				frame = 0;
			} else if (offsetX >= mVolumeRect.m_right) {
				frame = 50;
			} else {
				frame = (offsetX * 50) / mVolumeRect.m_right;
			}
			Setting.getSetting().setVolume(frame << 1);
			mMusicMediaManager.setVolumeByPercent(frame << 1);
			mAction = TouchState.ea_Volume;
		} else if (Util.mouseDownInRect(x, y,
				mSeekBarPos[0], mSeekBarPos[1] - 12, mSeekRect.m_right, mSeekRect.m_bottom * 2)) {
			// Same mapping as volume, but the hit box starts 12 pixels above the bar and the media
			// position moves at once.
			int frame, offsetX;
			offsetX = x - mSeekRect.m_left;
			if (offsetX < 0) {
				frame = 0;
			} else if (offsetX >= mSeekRect.m_right) {
				frame = 50;
			} else {
				frame = (offsetX * 50) / mSeekRect.m_right;
			}
			Setting.getSetting().setSecondPercent(frame<<1);
			mMusicMediaManager.setCurrentPositionByPercent(frame<<1);
			mAction = TouchState.ea_Seek;
			// Seeking pauses playing playback while the finger is down; mouseUp resumes it with the
			// same toggle call only when this pause happened, so a paused song stays paused.
			mIsSeekPaused = mMusicMediaManager.getMediaState() == MusicMediaManager.MediaState.stPlaying;
			if	(mIsSeekPaused)
			{
				mMusicMediaManager.doPauseResumeActionFunc();
			}
		}
	}

	private void mouseMove(int x, int y) {
		// Seek drags only update the stored percent, which renderImage shows; the media position
		// moves in mouseUp. Volume drags apply at once.
		int move_x = x - mX;
		if (move_x != 0) {
			int frame, offsetX;

			if (mAction == TouchState.ea_Seek) {
				offsetX = x - mSeekRect.m_left;
				if (offsetX < 0) {
					frame = 0;
				} else if (offsetX >= mSeekRect.m_right) {
					frame = 50;
				} else {
					frame = (offsetX * 50) / mSeekRect.m_right;
				}
				Setting.getSetting().setSecondPercent(frame<<1);
			} else if (mAction == TouchState.ea_Volume) {
				offsetX = x - mVolumeRect.m_left;
				if (offsetX < 0) {
					frame = 0;
				} else if (offsetX >= mVolumeRect.m_right) {
					frame = 50;
				} else {
					frame = (offsetX * 50) / mVolumeRect.m_right;
				}
				Setting.getSetting().setVolume(frame << 1);
				mMusicMediaManager.setVolumeByPercent(frame << 1);
			}
		}
		mX = x;
	}

	private void mouseUp(int x, int y) {
		if (mAction == TouchState.ea_Seek) {
			// When playback is stopped, the position is set, the thread sleeps 100 ms, and
			// playback starts.
			if	(mMusicMediaManager.getMediaState() != MusicMediaManager.MediaState.stStopped)
			{
				// Seeks to the percent that dragging left in the setting, then resumes the
				// playback if mouseDown paused it.
				mMusicMediaManager.setCurrentPositionByPercent(Setting.getSetting().getSecond());
				mMusicTextureHandler.updateTimeText((int)mMusicMediaManager.getCurrentPlayTime());
				if (mIsSeekPaused) {
					mMusicMediaManager.doPauseResumeActionFunc();
				}
			} else {
				mMusicMediaManager.setCurrentPositionByPercent(Setting.getSetting().getSecond());
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				mMusicMediaManager.playActionFunc();
			}
		} else if (mAction == TouchState.ea_Volume) {
			// Re-applies the final volume and refreshes the speaker icon from the stored voice
			// state.
			mMusicMediaManager.setVolumeByPercent(Setting.getSetting().getVolume());
			mMusicTextureHandler.updateVoiceIcon(Setting.getSetting().getVoiceState(0));
		}
		mAction = TouchState.ea_Null;
	}

	@Override
	public void handleWidgetMessage(Message msg) {
		switch (msg.what) {
		case MSG_FILELIST_PLAYING:
			if (mUIList != null) {
				// Marks the list's selected song as current and plays it, then refreshes the list
				// highlight on the UI thread.
				int index = mUIList.getPlayIndex();
				Log.i(TAG, "index="+index);
				mMusicAlbumManager.setCurrentSong(index);
				mMusicMediaManager.playSongByIndex(index);
				mParentController.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The list may have been closed on the UI thread since the check above.
						if (mUIList != null) {
							mUIList.listSetIndex();
						}
					}
				});
			}
			// Runs whether or not a list is open.
			updatePlayButton();
			break;
		case MSG_UPDATE_PLAYBUTTON:
			updatePlayButton();
			break;
		default:
			break;
		}
	}

	@Override
	public void updatePlayButton()
	{
		// Resets the time text to 0 after the album object refreshes its play button.
		Log.d(TAG, "updatePlayButton");
		((ObjectAlbumCD)mObject).updatePlayButton();
		mMusicTextureHandler.updateTimeText(0);
	}

	@Override
	public void renderImage() {
		if (mIsShowButton) {
			for (int i = 0; i < mButtons.size(); i++) {
				mButtons.get(i).draw();
			}
		}
		// While playing, the stored percent follows the media, so the seek bar tracks playback.
		// During a seek drag mouseDown has paused playback, so the dragged value is kept.
		if (mMusicMediaManager.getMediaState() == MusicMediaManager.MediaState.stPlaying) {
			Setting.getSetting().setSecondPercent(mMusicMediaManager.getCurrentPositionByPercent());
		}
		if (mIsBarVisiable) {
			if (MusicMediaManager.getMusicMediaManager().getMediaState() != MusicMediaManager.MediaState.stStopped) {
				// 更新时间字符串
				mMusicTextureHandler.updateTimeText((int)mMusicMediaManager.getCurrentPlayTime());
			}

			// The percent is halved to a frame and capped at 49: 100 percent gives 50, drawn as
			// 49.
			mBarFrame = Setting.getSetting().getSecond() >> 1;
			mBarFrame = mBarFrame < 50 ? mBarFrame : 49;
			mSeekBar.setImageFrame(mBarFrame);
			// If the position is missing, it is fetched and this bar is skipped for one frame.
			if (mSeekBarPos != null) {
				mSeekBar.draw(mSeekBarPos[0], mSeekBarPos[1], mSeekBarPos[2], mSeekBarPos[3]);
			} else {
				mSeekBarPos = MusicPosition.getSeekBarPos();
			}

			mBarFrame = Setting.getSetting().getVolume() >> 1;
			mBarFrame = mBarFrame < 50 ? mBarFrame : 49;
			// The same seek bar image is redrawn at the volume position with the volume frame.
			mSeekBar.setImageFrame(mBarFrame);
			if (mVolumePos != null) {
				mSeekBar.draw(mVolumePos[0], mVolumePos[1], mVolumePos[2], mVolumePos[3]);
			} else {
				mVolumePos = MusicPosition.getVolumeBarPos();
			}
		}
	}

	@Override
	public void renderBackgroundImage() {
		if (mBGImage != null) {
			// The first call only positions and scales the background, with height stretched by
			// 1.1; drawing starts on the next call.
			if (mBGPos != null) {
				mBGImage.draw();
			} else {
				mBGPos = MusicPosition.get(0, 0, 0x10000, 0x10000, true);	    	// fix opengl
				MusicUIManager.setBGLImage(mBGImage, mBGPos);
				mBGImage.setScale(MusicPosition.getScaleX(), (float) (MusicPosition.getScaleY() * 1.1));
			}
		}
	}

	private void createMusicBtn() {
		// showView calls this each time, and the guard keeps the two buttons from being added
		// again.
		if (mButtons.size() > 0) {
			Log.e(TAG, "Music buttons create second time...");
		} else {
			String listFile[] =
				{
						"2dQL1.tga",
						"2dQL1p.tga",
						"2dQL2.tga",
						"2dQL2p.tga",
				};
			String backFile[] =
				{
						"back.tga",
						"backp.tga",
				};

			BGLImageButton.ButtonOnClick ListOnClick = new BGLImageButton.ButtonOnClick() {
				@Override
				public void onClick() {
					Util.LOG(2, TAG, "ListOnClick");
					buttonListClick();
				}
			};
			int[] listPos = MusicPosition.getListBtnPos(true);
			// The list button gets two image pairs and the back button one; both read from the
			// same resource pack, each with its own mask.
			BGLImageButton listBut = new BGLImageButton(mManager, "MUSICPLAYER.B3Z", listFile,
					2, "2DQL1.MSK", ListOnClick,
					mParentController, listPos[0], listPos[1]);
			listBut.setScale(listPos[2], listPos[3]);
			mButtons.add(listBut);

			BGLImageButton.ButtonOnClick BackOnClick = new BGLImageButton.ButtonOnClick() {
				@Override
				public void onClick() {
					Util.LOG(2, TAG, "BackOnClick");
					buttonBackClick();
				}
			};
			int[] bcakPos = MusicPosition.getBackBtnPos();
			BGLImageButton backBut = new BGLImageButton(mManager, "MUSICPLAYER.B3Z", backFile,
					1, "BACK.MSK", BackOnClick,
					mParentController, bcakPos[0], bcakPos[1]);
			backBut.setScale(bcakPos[2], bcakPos[3]);
			mButtons.add(backBut);
		}
	}

	private void initSubObject() {
		mTimeText = mMusicUIManager.getObject(MusicUIManager.ObjectName.Object_TimeText);
		mVolumeText = mMusicUIManager.getObject(MusicUIManager.ObjectName.Object_VolumeText);
		mSeekBar = mMusicUIManager.getSeekImage();
		mBGImage = MusicUIManager.getMusicUIManager().getBGImage();
		// The time and volume text objects are moved to the positions of the album's bar01 and
		// bar02 children.
		mTimeTextBar = mObject.getObjectByName("bar01", BGLObject.class);
		mVolumeBar = mObject.getObjectByName("bar02", BGLObject.class);
		BglVector volumeBarPosition = mVolumeBar.getPosition(1);
		BglVector seekBarPosition = mTimeTextBar.getPosition(1);
		mTimeText.setPosition(seekBarPosition, 1);
		mVolumeText.setPosition(volumeBarPosition, 1);
		mMusicUIManager.setObjectVisibility(MusicUIManager.ObjectName.Object_Aureole, false);
		// Hides EQ01 through EQ29: for i 0 the string "101" loses its first character, giving
		// "EQ01".
		for (int i = 0; i < 29; i++) {
			StringBuffer sb = new StringBuffer();
			sb.append("EQ");
			sb.append(String.valueOf(i+1+100).substring(1));
			mObject.getObjectByName(sb.toString(), BGLObject.class).setVisibility(0);
		}
	}

	private void buttonHomeClick() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		mParentController.getActivity().startActivity(intent);
	}

	private void buttonListClick() {
		// Toggles on list presence: with no list it posts the enter-playlist state, with a list
		// the exit state.
		if (mUIList == null) {
			mParentController.postMessage(MSG_STATE_ENTER_PLAYBACK_PLAYLIST, null);
		} else {
			mParentController.postMessage(MSG_STATE_EXIT_PLAYBACK_PLAYLIST, null);
		}
	}

	private void buttonBackClick() {
		mParentController.detectBackKey();
	}

	@Override
	public void setTouchEnable(boolean b)
	{
		mTouchEable = b;
	}

	@Override
	public void setOrientation(final int orientation)
	{
		// Does nothing when no list is open. Otherwise the list shows only outside portrait, and
		// the album buttons and song texture refresh.
		if (mUIList != null) {
			mParentController.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (orientation == Configuration.ORIENTATION_PORTRAIT)
					{
						mUIList.setVisible(false);
					}
					else
					{
						mUIList.setVisible(true);
					}
				}
			});
			((ObjectAlbumCD)mObject).updateRandomButton();
			((ObjectAlbumCD)mObject).updateRePlayButton();
			onMetaChanged();
		}
	}

	@Override
	public void onMetaChanged() {
		mMusicTextureHandler.updateAlbumSongTexture();
		updateList();
	}

	@Override
	public void onPlayStateChange() {
		updateList();
	}

	@Override
	public void setShowList(boolean show) {
		// Sets the album key frame directly, 185 with the list and 175 without, with no animation;
		// a shown list is created hidden.
		if (show) {
			mParentController.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mUIList != null) {
						mUIList.destory();
						mUIList = null;
					}
					mUIList = new UIObjectList(mParentController, PlaybackView.this, false);
					mUIList.setVisible(false);
				}
			});
			mObject.setKeyFrame(185);
		} else {
			mParentController.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mUIList != null) {
						mUIList.destory();
						mUIList = null;
					}
				}
			});
			mObject.setKeyFrame(175);
		}
		// Touch is turned off for this view while the list is shown.
		mTouchEable = !show;
	}

	@Override
	public void setPlayButtonEnable(boolean enable) {
		// Does nothing when mObject is null, as after destory, or is not an ObjectAlbumCD.
		if (mObject != null && mObject instanceof ObjectAlbumCD) {
			((ObjectAlbumCD)mObject).setPlayButtonEnable(enable);
		}

	}

}
