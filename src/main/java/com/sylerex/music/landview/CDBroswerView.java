/*
 * Drives the landscape CD-browsing screen. It takes a scene object from the UI manager and runs
 * key-frame animations on it for entering, exiting, and opening or closing a playlist overlay.
 * Each finished animation becomes a state message posted to the parent controller. Touches go
 * first to three image buttons (play, list, sort), then become CD slides and fling roll counts,
 * but only while the object is an ObjectCDBroswer that is not animating. List widgets are built
 * and destroyed on the UI thread through runOnUiThread, while key frames and button states change
 * on the calling thread.
 */
package com.sylerex.music.landview;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLImage;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.animation.BGLAnimation;
import com.sylerex.minibgl.util.animation.BGLKeyFrameAnimation;
import com.sylerex.music.MusicPosition;
import com.sylerex.music.MusicViewController;
import com.sylerex.music.Setting;
import com.sylerex.music.UIObjectList;
import com.sylerex.music.engine.MusicMediaManager;
import com.sylerex.music.engine.MusicUIManager;
import com.sylerex.music.util.Util;

import java.util.ArrayList;

public class CDBroswerView extends MusicView implements BGLAnimation.AnimatingCallback {

	private static final String TAG = "CDBroswerView";
	/**
	 * Fetched lazily from the UI manager singleton inside renderImage and drawn only while
	 * mIsShowMask is true.
	 */
	private BGLImage mMaskImage = null;
	private BGLKeyFrameAnimation mEnterAnim;
	private BGLKeyFrameAnimation mExitAnim;
	private BGLKeyFrameAnimation mExitListAnim;
	private BGLKeyFrameAnimation mEnterListAnim;
	
	/**
	 * Touch-tracking state captured on ACTION_DOWN and read back on MOVE and UP.
	 */
	private float mOldx;
	private float mOldy;
	private boolean mClick;
	private long mOldTime;
	/**
	 * Starts as the empty object and is replaced by the CD object in showView and playUnAblumAnim;
	 * the casts elsewhere depend on that swap.
	 */
	private BGLObject mObject = null;
	/**
	 * Index order is fixed by createMusicBtn: 0 is play, 1 is list, 2 is sort, and the get(0) and
	 * get(2) calls rely on it.
	 */
	private ArrayList<BGLImageButton> mButtons = new ArrayList<BGLImageButton>(4);

	private boolean mTouchEable = false;
	private boolean mIsShowMask = true;

	/**
	 * Stays null until renderImage first positions the mask, so the position and scale are applied
	 * only once.
	 */
	private int[] mMaskPos = null;
	/**
	 * Makes sure hideText is called at most once, since nothing shown resets it.
	 */
	private boolean mHideText = false;

	public CDBroswerView(BGLWorld world, ResCombineManager manager,
			MusicViewController cont) {
		super(world, manager, cont);
		// The UI manager must be set up before getObject is asked for any object.
		mMusicUIManager.setMusicUIManager(cont.getWorld(), manager, cont, true);
		mObject = mMusicUIManager.getObject(MusicUIManager.ObjectName.Object_Empty);
		mObject.setVisibility(1);
		Util.LOG(2, TAG, "h=" + mParentController.getHeight() + " w="
				+ mParentController.getWidth());

		initAnimation();
		// Buttons must exist before updatePlayButton and setPlayButtonEnable, because both index
		// into mButtons.
		createMusicBtn();
		// notify play state changed first
		updatePlayButton();
		// if the current album has no songs, disable the play button.
		if (mMusicAlbumManager.getCurrentAlbumSongCount() == 0) {
			// With no songs in the current album, the play button is dimmed to half alpha and
			// ignores touches.
			setPlayButtonEnable(false);
		} else {
			setPlayButtonEnable(true);
		}

	}

	/**
	 * Enter and exit run key frames 0 to 50 and 50 to 0 over 2000 ms; the list animations run 175
	 * to 185 and back over 500 ms. Only the exit animation registers this view as its animating
	 * callback, so the text hiding in onPostAnimating is tied to the exit.
	 */
	private void initAnimation() {
		mEnterAnim = new BGLKeyFrameAnimation(0, 50);
		mEnterAnim.setInterpolator(new LinearInterpolator());
		mEnterAnim.setDuration(2000);
		mEnterAnim.setFillAfter(true);
		mEnterAnim.setAnimationListener(this);

		mExitAnim = new BGLKeyFrameAnimation(50, 0);
		mExitAnim.setInterpolator(new LinearInterpolator());
		mExitAnim.setDuration(2000);
		mExitAnim.setFillAfter(true);
		mExitAnim.setAnimationListener(this);
		mExitAnim.setAnimatingCallback(this);

		mEnterListAnim = new BGLKeyFrameAnimation(175, 185);
		mEnterListAnim.setInterpolator(new LinearInterpolator());
		mEnterListAnim.setDuration(500);
		mEnterListAnim.setFillAfter(true);
		mEnterListAnim.setAnimationListener(this);

		mExitListAnim = new BGLKeyFrameAnimation(185, 175);
		mExitListAnim.setInterpolator(new LinearInterpolator());
		mExitListAnim.setDuration(500);
		mExitListAnim.setFillAfter(true);
		mExitListAnim.setAnimationListener(this);

	}

	public void destory() {
		super.destory();

		mEnterAnim = null;
		mExitAnim = null;
		mEnterListAnim = null;
		mExitListAnim = null;

		mMaskImage = null;

		if (!mButtons.isEmpty()) {
			mButtons.clear();
			mButtons = null;
		}
	}

	@Override
	public void onAnimationStart(BGLAnimation<?> animation) {
		mParentController.setTouchEnable(false);
		if ((animation == mEnterAnim) || (animation == mExitAnim)) {
			mIsShowMask = false;
		}
	}

	@Override
	public void onAnimationEnd(BGLAnimation<?> animation) {
		if (animation != mExitAnim) {
			mIsShowMask = true;
		}
		mParentController.setTouchEnable(true);
		if (animation == mEnterAnim) {
			mParentController.postMessage(MSG_STATE_CDBROSWER_LOADING, null);
		} else if (animation == mExitAnim) {
			mParentController.getActivity().finish();
		} else if (animation == mEnterListAnim) {
			if (mObject instanceof ObjectCDBroswer) {
				((ObjectCDBroswer) mObject).setIsAniming(false);;
			}
			
			// Touches re-enabled above are switched off again, so the playlist state posted next
			// starts with touches disabled.
			mParentController.setTouchEnable(false);
			mParentController.postMessage(MSG_STATE_CDBROSWER_PLAYLIST, null);
		} else if (animation == mExitListAnim) {
			mParentController.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mUIList != null) {
						mUIList.destory();
						mUIList = null;
					}
				}
			});

			// Closing the list makes the sort button usable again, undoing startEnterList.
			mButtons.get(2).setAlpha(1.0f);
			mButtons.get(2).setTouchEnable(true);
			if (mObject instanceof ObjectCDBroswer) {
				((ObjectCDBroswer) mObject).setIsAniming(false);;
			}
			mParentController.postMessage(MSG_STATE_CDBROSWER, null);
		}
	}

	@Override
	public void onAnimationRepeat(BGLAnimation<?> arg0) {

	}

	/**
	 * Buttons stay hidden until showView sets mIsShowButton again.
	 */
	public void playEnter() {
		mObject.startAnimation(mEnterAnim);
		mIsShowButton = false;
	}

	@Override
	public void playExit() {
		mObject.startAnimation(mExitAnim);
		mIsShowButton = false;
	}

	@Override
	public void startEnterList() {
		mParentController.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mUIList != null) {
					mUIList.destory();
					mUIList = null;
				}
				mUIList = new UIObjectList(mParentController, CDBroswerView.this, true);
				mUIList.playEnter();
			}
		});
		mButtons.get(2).setAlpha(0.5f);
		mButtons.get(2).setTouchEnable(false);
		if (mObject instanceof ObjectCDBroswer) {
			((ObjectCDBroswer) mObject).setIsAniming(true);;
		}
		mObject.startAnimation(mEnterListAnim);
	}
	
	@Override
	public void startExitList() {
		mParentController.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mUIList != null) {
					mUIList.playExit();
				}
			}
		});
		if (mObject instanceof ObjectCDBroswer) {
			((ObjectCDBroswer) mObject).setIsAniming(true);;
		}
		mObject.startAnimation(mExitListAnim);
	}

	@Override
	public void showView() {
		if (mMusicAlbumManager.getAlbumCount() == 0) {
			mObject.setVisibility(0);
			mParentController.postMessage(MSG_STATE_NODATA, null);
		} else {
			mIsShowButton = true;
			mObject.setVisibility(0);
			mObject = mMusicUIManager.getObject(MusicUIManager.ObjectName.Object_CD);
			mObject.setKeyFrame(50);
			mParentController.getCamera().setKeyFrame(0);
			updateSortDisplay();
		}
	}

	/**
	 * Maps the sort mode to a sort button state, for example REF_ARTIST to 2. A mode with no case
	 * leaves the state as it was.
	 */
	private void updateSortDisplay() {
		mMusicTextureHandler.updateSortText();
		switch (Setting.getSetting().getSortMode()) {
		case REF_ALBUM:
			mButtons.get(2).setState(1);
			break;
		case REF_ARTIST:
			mButtons.get(2).setState(2);
			break;
		case REF_GENRE:
			mButtons.get(2).setState(3);
			break;
		case REF_LIST:
			mButtons.get(2).setState(4);
			break;

		default:
			break;
		}
	}

	/**
	 * Always returns false. Events are ignored while a media file is opening or while the CD
	 * object is animating, and the buttons see every other event first.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		if (mMusicMediaManager.getIsMediaFileOpening()) {
			Log.d(TAG, "MediaFileOpening");

			return false;
		} else if ((mObject instanceof ObjectCDBroswer)
				&& (!((ObjectCDBroswer) mObject).isAniming())) {

			for (int i = 0; i < mButtons.size(); i++) {
				mButtons.get(i)
						.onTouchEvent(mParentController.getCamera(), event);
			}

			float x = event.getX();
			float y = event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mOldx = x;
				mOldy = y;
				mOldTime = System.currentTimeMillis();
				mClick = true;
				break;
			case MotionEvent.ACTION_MOVE:
				// Offsets are measured from the ACTION_DOWN point, because mOldx is not updated on
				// MOVE; the slide receives the total drag so far.
				float dx = mOldx - x;
				float dy = mOldy - y;

				// A move of more than 5 pixels on either axis counts as a slide and cancels the
				// click.
				if (Math.abs(dx) > 5 || Math.abs(dy) > 5) {
					((ObjectCDBroswer) mObject).setMouseMoveSlideCD(dx);
					mClick = false;
				}

				break;
			case MotionEvent.ACTION_UP: {
				if (!mClick) {
					boolean needToCheckSpeed = ((ObjectCDBroswer) mObject)
							.finishSlideCD();
					float diffx = mOldx - x;

					long time = System.currentTimeMillis() - mOldTime;
					// The zero-time check avoids dividing by zero; speed is only used when
					// finishSlideCD asks for it.
					if (time != 0 && needToCheckSpeed == true) {

						// Speed is in pixels per millisecond. For example, a 600-pixel drag over
						// 200 ms gives 3.0, which sets mRollTimes to 3; 1.0 or less sets nothing.
						float speed = Math.abs(diffx) / time;

						if (speed > 1.0f) {
							int times = (int) speed;
							((ObjectCDBroswer) mObject).mRollTimes = times;
						}
					}

				}
				mClick = false;
				break;
			}

			default:
				break;
			}

		}
		return false;

	}

	/**
	 * Assumes the Object_CD object is an ObjectCDBroswer, as the cast requires.
	 */
	public void playUnAblumAnim() {
		mObject.setVisibility(0);
		mObject = mMusicUIManager.getObject(MusicUIManager.ObjectName.Object_CD);
		((ObjectCDBroswer) mObject).playExitAblumAnim();
	}

	private void createMusicBtn() {

		// Each source array holds twice as many file names as the state count passed with it: 4
		// for 2, 4 for 2, and 10 for 5.
		String[] playsource = { "2dQp1.tga", "2dQp1p.tga", "2dQp2.tga",
				"2dQp2p.tga" };
		String[] Listsource = { "2dQL1.tga", "2dQL1p.tga", "2dQL2.tga",
				"2dQL2p.tga" };
		String[] sortsource = { "2dQs3.tga", "2dQs3p.tga", "2dQs1.tga",
				"2dQs1p.tga", "2dQs2.tga", "2dQs2p.tga", "2dQs4.tga",
				"2dQs4p.tga", "2dQs5.tga", "2dQs5p.tga" };

		// play-pause

		BGLImageButton.ButtonOnClick playOnClick = new BGLImageButton.ButtonOnClick() {
			@Override
			public void onClick() {
				Util.LOG(2, TAG, "playOnClick");
				CDBroswerView.this.buttonPlayClick();
			}
		};

		// Position arrays hold x and y in slots 0 and 1 and the scale in slots 2 and 3.
		int[] playPos = MusicPosition.getPlayBtnPos();
		BGLImageButton playBut = new BGLImageButton(this.mManager,
				"MUSICPLAYER.B3Z", playsource, 2, "2DQP1.MSK", playOnClick,
				mParentController, playPos[0], playPos[1]);
		playBut.setScale(playPos[2], playPos[3]);
		mButtons.add(playBut);

		// List
		BGLImageButton.ButtonOnClick ListOnClick = new BGLImageButton.ButtonOnClick() {
			@Override
			public void onClick() {
				Util.LOG(2, TAG, "ListOnClick");
				CDBroswerView.this.buttonListClick();
			}
		};

		int[] listPos = MusicPosition.getListBtnPos(false);
		BGLImageButton listBut = new BGLImageButton(this.mManager,
				"MUSICPLAYER.B3Z", Listsource, 2, "2DQL1.MSK", ListOnClick,
				mParentController, listPos[0], listPos[1]);
		listBut.setScale(listPos[2], listPos[3]);
		mButtons.add(listBut);

		// sort
		BGLImageButton.ButtonOnClick SortOnClick = new BGLImageButton.ButtonOnClick() {
			@Override
			public void onClick() {
				Util.LOG(2, TAG, "SortOnClick");
				CDBroswerView.this.buttonSortClick();
			}
		};

		int[] sortPos = MusicPosition.getSortBtnPos();
		BGLImageButton sortBut = new BGLImageButton(this.mManager,
				"MUSICPLAYER.B3Z", sortsource, 5, "2DQS1.MSK", SortOnClick,
				mParentController, sortPos[0], sortPos[1]);
		sortBut.setScale(sortPos[2], sortPos[3]);
		// State 1 matches REF_ALBUM in updateSortDisplay.
		sortBut.setState(1);
		mButtons.add(sortBut);

	}

	@Override
	public void renderImage() {

		// While the mask is missing, or hidden by an animation, the else branch fetches it again
		// from the singleton each frame.
		if ((mMaskImage != null) && mIsShowMask) {
			if (mMaskPos == null) {
				mMaskPos = MusicPosition.getCDCoverMaskPos();
				mMaskImage.setPosition(
						new BGLFloatVector(mMaskPos[0], mMaskPos[1], 0), 0);
				// Scale factors above 1 use 1.25 by 1.35, below 1 use 0.85, and exactly 1 keeps
				// the image's own scale.
				if (MusicPosition.getScaleX() > 1) {
					mMaskImage.setScale(1.25f, 1.35f);
				} else if (MusicPosition.getScaleX() < 1) {
					mMaskImage.setScale(0.85f, 0.85f);
				}
			}
			mMaskImage.draw();
		} else {
			if (MusicUIManager.getMusicUIManager() != null) {
				mMaskImage = MusicUIManager.getMusicUIManager().getMaskImage();
			}
		}

		// Sort text and buttons are drawn only while mIsShowButton is set, which playEnter and
		// playExit clear.
		if (mIsShowButton == true) {

			mMusicTextureHandler.drawSortText();

			for (int i = 0; i < mButtons.size(); i++) {
				mButtons.get(i).draw();

			}

		}

	}

	public void control() {
		super.control();
	}

	@Override
	public void restoreResources() {
		// Play button state is refreshed before the base class restores resources.
		updatePlayButton();
		super.restoreResources();
	}

	public void handleWidgetMessage(Message msg) {
		switch (msg.what) {
		// The selected list row becomes the current song and starts playing; the list highlight is
		// then updated on the UI thread.
		case MSG_FILELIST_PLAYING: {
			if (mUIList != null) {
				int index = mUIList.getPlayIndex();
				Log.i(TAG, "index=" + index);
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
			updatePlayButton();
			break;
		}
		case MSG_UPDATE_PLAYBUTTON: {
			updatePlayButton();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * State 1 only while playing; any other media state shows state 0.
	 */
	public void updatePlayButton() {
		if (MusicMediaManager.MediaState.stPlaying == MusicMediaManager
				.getMusicMediaManager().getMediaState()) {
			mButtons.get(0).setState(1);
		} else {
			mButtons.get(0).setState(0);
		}

	}

	private void buttonHomeClick() {
		// Sends the user to the home screen through an ACTION_MAIN intent with CATEGORY_HOME.
		final Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		mParentController.getActivity().startActivity(intent);
	}

	private void buttonPlayClick() {
		// Ignored when there are no albums; otherwise toggles between pause and play.
		if (mMusicAlbumManager.getAlbumCount() != 0) {
			if (MusicMediaManager.MediaState.stPlaying == MusicMediaManager
					.getMusicMediaManager().getMediaState()) {
				MusicMediaManager.getMusicMediaManager().pauseActionFunc();
			} else {
				MusicMediaManager.getMusicMediaManager().playActionFunc();
			}
			updatePlayButton();
		}
	}

	private void buttonListClick() {
		// Whether a list exists decides if the enter or the exit playlist state is posted.
		if (mUIList == null) {
			mParentController.postMessage(MSG_STATE_ENTER_CDBROSWER_PLAYLIST, null);
		} else {
			mParentController.postMessage(MSG_STATE_EXIT_CDBROSWER_PLAYLIST, null);
		}
	}

	private void buttonSortClick() {
		// The setting is advanced first, so the sort text and the album manager read the new mode.
		// Playback is then stopped unless already stopped, and a play button refresh is posted.
		Setting.getSetting().changeSortMode();
		mMusicTextureHandler.updateSortText();

		mMusicAlbumManager.changeSortMode();
		mParentController.postMessage(MSG_STATE_CDBROSWER_LOADING, this);

		switch (Setting.getSetting().getSortMode()) {
		case REF_ALBUM:
			mButtons.get(2).setState(1);
			break;
		case REF_ARTIST:
			mButtons.get(2).setState(2);
			break;
		case REF_GENRE:
			mButtons.get(2).setState(3);
			break;
		case REF_LIST:
			mButtons.get(2).setState(4);
			break;

		default:
			break;
		}

		MusicMediaManager.MediaState state = MusicMediaManager.getMusicMediaManager()
				.getMediaState();
		if (state != MusicMediaManager.MediaState.stStopped) {
			MusicMediaManager.getMusicMediaManager().stopActionFunc();
			mParentController.postMessage(MSG_UPDATE_PLAYBUTTON, this);
		}

	}

	/**
	 * Reloads albums for the current mode without advancing it.
	 */
	public void updateSortMode() {
		mMusicAlbumManager.changeSortMode();
		mParentController.postMessage(MSG_STATE_CDBROSWER_LOADING, this);
		updateSortDisplay();
	}

	@Override
	public void setTouchEnable(boolean b) {
		mTouchEable = b;
		if (mObject instanceof ObjectCDBroswer) {
			((ObjectCDBroswer) mObject).setTouchEnable(b);
		}

	}

	@Override
	public void setOrientation(final int orientation) {
		if (mUIList != null) {
			mParentController.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {

					if (orientation == Configuration.ORIENTATION_PORTRAIT) {
						mUIList.setVisible(false);
					} else {
						mUIList.setVisible(true);
					}
				}
			});

		}
	}

	public void onMetaChanged() {
        updateList();
	}

	public void onPlayStateChange() {
		updateList();
	}

	@Override
	public void setShowList(boolean b) {
		if (b) {
			mParentController.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (mUIList != null) {
						mUIList.destory();
						mUIList = null;
					}
					mUIList = new UIObjectList(mParentController, CDBroswerView.this, true);
				}
			});

			mObject.setKeyFrame(185);
			mButtons.get(2).setAlpha(0.5f);
			mButtons.get(2).setTouchEnable(false);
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
			mButtons.get(2).setAlpha(1.0f);
			mButtons.get(2).setTouchEnable(true);
		}
		mTouchEable = !b;
	}

	@Override
	public void setPlayButtonEnable(boolean b) {
		if (b) {
			mButtons.get(0).setAlpha(1.0f);
			mButtons.get(0).setTouchEnable(true);
		} else {
			mButtons.get(0).setAlpha(0.5f);
			mButtons.get(0).setTouchEnable(false);
		}
	}

	@Override
	public void onPreAnimating(Object arg0) {
		
	}

	@Override
	public void onPostAnimating(Object arg0) {
		if ((mObject != null)) {
			if (mObject.getKeyFrame() < 36 && !mHideText) {
				mHideText = true;
				mMusicTextureHandler.hideText();
			}
		}
	}	
}
