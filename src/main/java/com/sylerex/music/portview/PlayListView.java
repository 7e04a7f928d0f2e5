/*
 * Portrait playback screen: after inflation it binds nine image buttons, a time bar, a volume bar,
 * title lines, a cover image with a mirrored copy, and a song list, then keeps them in sync with
 * the album manager, media manager and Setting singletons. Refreshes come from updateAllInfo (on
 * inflate and whenever the view is shown), from setReceive for broadcast intents, and from a
 * handler runnable that repolls elapsed time every 4 ms while the view is shown and playback is
 * stPlaying. Button clicks are routed by their index in mBtn through startBtnClickEvent. The list
 * toggle swaps the song list with the cover and notifies the hosting MusicActivity. destory nulls
 * the managers and child views, so no refresh or click handler may run after it.
 */
package com.sylerex.music.portview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sylerex.music.Constants;
import com.sylerex.music.MusicActivity;
import com.sylerex.music.R;
import com.sylerex.music.Setting;
import com.sylerex.music.engine.MusicAlbumManager;
import com.sylerex.music.engine.MusicMediaManager;
import com.sylerex.music.engine.MusicMediaManager.MediaState;
import com.sylerex.music.engine.MusicTextureHandler;
import com.sylerex.music.landview.MusicView;
import com.sylerex.music.util.BitmapUtils;
import com.sylerex.music.util.MusicUtils;
import com.sylerex.music.util.Util;

public class PlayListView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String TAG = "PlayListView";
	/**
	 * Button indices are both slots in mBtn and cases in startBtnClickEvent. The order matters
	 * because onClick treats every index above BTN_VOL_UP (repeat, prev, play, next, random) as a
	 * playback control that is disabled when the album is empty.
	 */
	private static final int BTN_BACK = 0;
	private static final int BTN_TOLIST = BTN_BACK + 1;
	private static final int BTN_VOL_DOWN = BTN_TOLIST + 1;
	private static final int BTN_VOL_UP = BTN_VOL_DOWN + 1;
	private static final int BTN_REPEAT = BTN_VOL_UP + 1;
	private static final int BTN_PREV = BTN_REPEAT + 1;
	private static final int BTN_PLAY = BTN_PREV + 1;
	private static final int BTN_NEXT = BTN_PLAY + 1;
	private static final int BTN_RANDOM = BTN_NEXT + 1;
	/**
	 * Sized BTN_RANDOM + 1 = 9, so indices 0 to 8 each have a slot; setupView fills them.
	 */
	private ImageView[] mBtn = new ImageView[BTN_RANDOM + 1];
	private SeekBar mSeekTime;

	private SeekBar mSeekVol;

	private TextView mTextLine1;
	private TextView mTextLine2;
	private TextView mTextLine2s;
	private TextView mTextTime;
	private ImageView mAlbum;
	private ImageView mAlbums;
	private int mAlbumSize;
	private ListView mSongList;
	private SongListAdapter mAdapter;

	/**
	 * One bitmap is shown by both mAlbum and mAlbums; setAlbumViewInfo and destory recycle it
	 * before replacing or dropping it.
	 */
	private Bitmap mCurrentCDCoverBitmap;

	/**
	 * Bound to the constructing thread's looper; it carries the time-polling runnable and the
	 * delayed playback-complete refresh.
	 */
	private final Handler mHandler = new Handler();

	/**
	 * False when the current album has no songs; updateAllInfo sets it and onClick reads it.
	 */
	private boolean mPlayClickEnable = true;

	/**
	 * Every progress change, including ones made by code such as setSeekVol or the volume buttons,
	 * updates the mute icon on the UI thread, then stores the percent in Setting and applies it to
	 * the media manager on a new background thread.
	 */
	private SeekBar.OnSeekBarChangeListener mVolChange = new SeekBar.OnSeekBarChangeListener() {
		public void onStopTrackingTouch(SeekBar seekBar) {
		}

		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromuser) {
			if (seekBar == PlayListView.this.mSeekVol) {
				updateVolButIcon(progress);
				new Thread() {
					@Override
					public void run() {
						Setting.getSetting().setVolume(progress);
						mMediaManager.setVolumeByPercent(progress);
					}

				}.start();
			}
		}
	};

	private MusicAlbumManager mAlbumManager = MusicAlbumManager.getMusicAlbumManager();
	private MusicMediaManager mMediaManager = MusicMediaManager.getMusicMediaManager();
	private Setting mSetting = Setting.getSetting();

	private String mArtist;
	private String mAlbumString;
	private String mTrack;
	private int mRandom;

	/**
	 * Child views are looked up only in onFinishInflate, so no view field may be used before
	 * inflation finishes.
	 */
	public PlayListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mSetting = Setting.getSetting();
	}

	/**
	 * Recycles the cover bitmap and drops the references to the managers, adapter, listeners and
	 * child views; any later refresh or click handler would dereference these nulled fields.
	 */
	public void destory() {
		if (mCurrentCDCoverBitmap != null) {
			mCurrentCDCoverBitmap.recycle();
			mCurrentCDCoverBitmap = null;
		}

		mAlbumManager = null;
		mMediaManager = null;
		mSetting = null;
		if (mAdapter != null) {
			mAdapter.destory();
			mAdapter = null;
		}
		if (mAlbum != null) {
			mAlbum.destroyDrawingCache();
			mAlbum = null;
		}
		if (mAlbums != null) {
			mAlbums.destroyDrawingCache();
			mAlbums = null;
		}
		mAlbumCover = null;

		if (mBtn != null) {
			for (int i = 0; i < mBtn.length; i++) {
				mBtn[i].destroyDrawingCache();
				mBtn[i] = null;
			}
		}

		mSeekTime = null;

		mSeekVol = null;

		mSetting = null;

		mSongList = null;

		mTextLine1 = null;
		mTextLine2 = null;
		mTextLine2s = null;

		mTimeChange = null;

		mVolChange = null;
	}

	/**
	 * Calls updatePlayTime, which reposts this same runnable, so together they form the polling
	 * loop.
	 */
	private final Runnable mUpdateRunable = new Runnable() {
		public void run() {
			updatePlayTime();
		}

	};

	/**
	 * Updates the bar and the mm:ss text, then removes any queued copy before reposting, so at
	 * most one copy stays pending from here. The loop ends once the view is hidden or playback
	 * leaves stPlaying.
	 */
	protected void updatePlayTime() {
		setSeekTime();
		setTimeText();
		mHandler.removeCallbacks(mUpdateRunable);
		if (isShown() && mMediaManager.getMediaState() == MediaState.stPlaying) {
			mHandler.postDelayed(mUpdateRunable, 4);
		}
	}

	private void updatePlayInfo(Intent intent) {
		// mTrack is cleared first, so a call without an intent falls through to the fallbacks
		// below. artist and album extras are only stored.
		mTrack = null;
		if (intent != null) {
			Bundle b = intent.getExtras();
			mArtist = b.getString("artist");
			mAlbumString = b.getString("album");
			mTrack = b.getString("track");
		}

		if (mSongList.getVisibility() == INVISIBLE) {

			mTextLine1.setText(mAlbumManager.getTitleInfo());

			// The track name falls back first to the texture handler's current short name, then to
			// the album manager's current song.
			if (mTrack == null) {
				MusicTextureHandler handler = MusicTextureHandler.getMusicTextureHandler();
				if (handler != null) {
					mTrack = handler.mCurrentSongShorName;
				}

				if (mTrack == null) {
					mTrack = mAlbumManager.getCurrentSongShortName();
				}
			}

			mTextLine2.setText(mTrack);

			mTextLine2s.setText(mTrack);
		} else {
			mTextLine1.setText(mAlbumManager.getSubTitleInfo());
			mTextLine2.setText(mAlbumManager.getTitleInfo());
			mTextLine2s.setText(mAlbumManager.getTitleInfo());
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		this.setupView();
		mSeekVol.setOnSeekBarChangeListener(mVolChange);
		mSeekTime.setOnSeekBarChangeListener(mTimeChange);
		updateAllInfo();
	}

	/**
	 * A percent of 0 shows the mute image on the volume-down button; any other value shows the
	 * normal image.
	 */
	private void updateVolButIcon(int vol) {
		if (vol == 0)
			mBtn[BTN_VOL_DOWN].setImageResource(R.drawable.play_butmnosound);
		else
			mBtn[BTN_VOL_DOWN].setImageResource(R.drawable.ic_play_vol_down_btn);
	}

	@Override
	protected void onDetachedFromWindow() {
		// After this, updatePlayButton and the random/repeat updaters skip their work through
		// their null checks, and setAlbumViewInfo fetches the album manager again.
		this.mAlbumManager = null;

		this.mMediaManager = null;
		// Also drops a pending playback-complete refresh, which would run with the managers gone.
		mHandler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Being shown reruns the full refresh; being hidden resets to album mode and stops the
		// time polling.
		if (visibility == View.VISIBLE) {
			updateAllInfo();
		} else {
			mSongList.setVisibility(View.INVISIBLE);
			mAlbum.setVisibility(View.VISIBLE);
			mAlbumCover.setVisibility(View.VISIBLE);
			mHandler.removeCallbacks(mUpdateRunable);
		}
		super.onVisibilityChanged(changedView, visibility);

	}

	/**
	 * Full refresh of the button images (which also starts polling when playing), cover, time,
	 * volume, list-toggle image and title lines, followed by the empty-album check below.
	 */
	public void updateAllInfo() {
		this.updateMediaButState();

		this.setAlbumViewInfo();
		this.updatePlayTime();
		this.setSeekTime();
		this.setSeekVol();
		if (mSongList.getVisibility() == INVISIBLE)
			this.mBtn[BTN_TOLIST].setImageResource(R.drawable.ic_play_tolist_btn);
		else
			this.mBtn[BTN_TOLIST].setImageResource(R.drawable.ic_play_toalbum_btn);
		this.updatePlayInfo(null);

		// With a count of 0, the playback controls are dimmed to alpha 100 and mPlayClickEnable
		// goes false, so onClick ignores indices 4 to 8. Otherwise they return to alpha 255.
		int count = mAlbumManager.getCurrentAlbumSongCount();
		if (count == 0) {
			mPlayClickEnable = false;
			mBtn[BTN_PLAY].setAlpha(100);
			mBtn[BTN_NEXT].setAlpha(100);
			mBtn[BTN_PREV].setAlpha(100);

			mBtn[BTN_RANDOM].setAlpha(100);
			mBtn[BTN_REPEAT].setAlpha(100);
			mTextLine2.setText("");
			mTextLine2s.setText("");
		} else {
			mPlayClickEnable = true;
			mBtn[BTN_PLAY].setAlpha(255);
			mBtn[BTN_NEXT].setAlpha(255);
			mBtn[BTN_PREV].setAlpha(255);

			mBtn[BTN_RANDOM].setAlpha(255);
			mBtn[BTN_REPEAT].setAlpha(255);
		}
	}

	private void updateMediaButState() {
		updatePlayButton();
		updateRandomButton();
		updateRepeatButton();
	}

	/**
	 * While playing, schedules polling, shows the pause image and highlights the playing row; in
	 * any other state, stops polling and shows the play image.
	 */
	private void updatePlayButton() {
		if (mMediaManager != null) {
			MediaState mediastate = mMediaManager.getMediaState();
			if (mediastate == MediaState.stPlaying) {
				mHandler.postDelayed(mUpdateRunable, 4);
				mBtn[BTN_PLAY].setImageResource(R.drawable.ic_play_pause_btn);
				updatePlayIndex();

			} else {
				mHandler.removeCallbacks(mUpdateRunable);
				mBtn[BTN_PLAY].setImageResource(R.drawable.ic_play_play_btn);
			}
		}
	}

	/**
	 * A random frame of 1 in Setting means on; any other value means off.
	 */
	private void updateRandomButton() {
		if (mMediaManager != null) {

			if (mSetting.getRandomBtnCurrentFrame() == 1) {
				mBtn[BTN_RANDOM].setImageResource(R.drawable.ic_play_random_on_btn);
			} else {
				mBtn[BTN_RANDOM].setImageResource(R.drawable.ic_play_random_off_btn);
			}
		}
	}

	/**
	 * A repeat frame of 0 shows off, 1 shows repeat-all, and any other value shows the repeat-once
	 * image.
	 */
	private void updateRepeatButton() {
		if (mMediaManager != null) {
			int frame = mSetting.getReplayBtnCurrentFrame();
			if (frame == 0) {
				mBtn[BTN_REPEAT].setImageResource(R.drawable.ic_play_repeat_off_btn);
			} else if (frame == 1) {
				mBtn[BTN_REPEAT].setImageResource(R.drawable.ic_play_repeat_all_btn);
			} else {
				mBtn[BTN_REPEAT].setImageResource(R.drawable.ic_play_repeat_once_btn);
			}
		}
	}

	/**
	 * Finds children by id and sets this view as the click listener of all nine buttons. The
	 * layout must contain every id, or setOnClickListener throws on a null.
	 */
	private void setupView() {
		mBtn[BTN_BACK] = (ImageView) this.findViewById(R.id.play_btn_back);
		mBtn[BTN_TOLIST] = (ImageView) this.findViewById(R.id.play_btn_tolist);
		mBtn[BTN_VOL_DOWN] = (ImageView) this.findViewById(R.id.play_btn_vol_down);
		mBtn[BTN_VOL_UP] = (ImageView) this.findViewById(R.id.play_btn_vol_up);
		mBtn[BTN_REPEAT] = (ImageView) this.findViewById(R.id.play_btn_repeat);
		mBtn[BTN_PREV] = (ImageView) this.findViewById(R.id.play_btn_pre);
		mBtn[BTN_PLAY] = (ImageView) this.findViewById(R.id.play_btn_play);
		mBtn[BTN_NEXT] = (ImageView) this.findViewById(R.id.play_btn_next);
		mBtn[BTN_RANDOM] = (ImageView) this.findViewById(R.id.play_btn_random);
		for (int i = 0; i < mBtn.length; i++) {
			mBtn[i].setOnClickListener(this);
		}
		mTextLine1 = (TextView) this.findViewById(R.id.play_txt_line1);
		mTextLine2 = (TextView) this.findViewById(R.id.play_txt_line2);
		mTextLine2s = (TextView) this.findViewById(R.id.play_txt_line2_s);
		mAlbum = (ImageView) this.findViewById(R.id.play_album);
		mAlbums = (ImageView) this.findViewById(R.id.play_albums);
		// The context must be a MusicActivity, or the cast throws. mAlbumSize is the smaller
		// screen side: for 480x800 it is 480, giving a pivot i of 240.
		int w = ((MusicActivity) getContext()).getWidth();
		int h = ((MusicActivity) getContext()).getHeight();
		mAlbumSize = (w > h ? h : w);
		int i = mAlbumSize / 2;

		// flip the second album image vertically around its center
		Matrix m = new Matrix();
		// With i = 240, a point at y = 0 moves to -240, flips to 240 and ends at 480, while y =
		// 480 ends at 0, so the image is mirrored within a 480-pixel square.
		m.preTranslate(-i, -i);
		m.postScale(1f, -1f);
		m.postTranslate(i, i);
		mAlbums.setImageMatrix(m);
		mAlbumCover = (ImageView) this.findViewById(R.id.play_whiteboard);

		mTextTime = (TextView) this.findViewById(R.id.play_txt_time);
		mSeekTime = (SeekBar) this.findViewById(R.id.play_seek_time);
		mSeekVol = (SeekBar) this.findViewById(R.id.play_seek_vol);
		mSongList = (ListView) this.findViewById(R.id.play_list);
		// The list starts hidden, so the screen opens in album mode; setShowList and
		// onVisibilityChanged switch between the modes.
		mSongList.setVisibility(View.INVISIBLE);
		mAdapter = new SongListAdapter(getContext());
		mSongList.setAdapter(mAdapter);
		mSongList.setOnItemClickListener(this);

	}

	private ImageView mAlbumCover;

	/**
	 * Clicks are ignored entirely while the media manager reports a file opening. With an empty
	 * album, indices 4 to 8 return early, while back, list toggle and the volume buttons stay
	 * active.
	 */
	public void onClick(View v) {

		if (!MusicMediaManager.getMusicMediaManager().getIsMediaFileOpening()) {
			for (int i = 0; i < mBtn.length; i++) {
				if (v == mBtn[i]) {
					if (!mPlayClickEnable && i > BTN_VOL_UP)
						return;
					Log.i("PlayListView", "onClick i = " + i);
					this.startBtnClickEvent(i);
				}
			}
		}

	}

	/**
	 * If the media manager is present and not stopped, uses the playing artwork from MusicUtils,
	 * or a default chosen from the service's album id. If it is stopped or the field is null, uses
	 * the album manager's big picture. Any remaining null gets a default for the current art album
	 * id. The old bitmap is recycled first.
	 */
	public void setAlbumViewInfo() {

		if (mAlbumManager == null)
			mAlbumManager = MusicAlbumManager.getMusicAlbumManager();
		if (mCurrentCDCoverBitmap != null) {
			mCurrentCDCoverBitmap.recycle();
			mCurrentCDCoverBitmap = null;
		}

		if (mMediaManager != null) {

			if (mMediaManager.getMediaState() != MediaState.stStopped) {
				mCurrentCDCoverBitmap = MusicUtils.getPortPlayingArtwork(getContext());
				if (mCurrentCDCoverBitmap == null) {
					// Stays -1 if getAlbumId throws RemoteException, and getDefoBitmap then uses
					// Util.getDefoIndexByAid(-1).
					long aid = -1;
					try {
						aid = MusicUtils.sService.getAlbumId();
					} catch (RemoteException e) {

					}
					mCurrentCDCoverBitmap = getDefoBitmap(aid);

				}
			} else
				mCurrentCDCoverBitmap = mAlbumManager.getBigAlbumPicture();
		} else {
			mCurrentCDCoverBitmap = mAlbumManager.getBigAlbumPicture();

		}
		if (mCurrentCDCoverBitmap == null) {
			mCurrentCDCoverBitmap = getDefoBitmap(mAlbumManager.getCurrentArtAlbumId());

		}

		mAlbum.setImageBitmap(mCurrentCDCoverBitmap);
		mAlbums.setImageBitmap(mCurrentCDCoverBitmap);

	}

	/**
	 * Util.getDefoIndexByAid picks the image: an index of 1 decodes cd00_2, 2 decodes cd00_3, and
	 * any other index decodes cd00_1. If decoding throws, cd03_1 is decoded instead, and a failure
	 * there propagates. The context must be an Activity.
	 */
	private Bitmap getDefoBitmap(long aid) {
		int defoIndex = Util.getDefoIndexByAid(aid);
		try {
			if (defoIndex == 1) {
				return BitmapUtils.decodeResource(R.drawable.cd00_2, (Activity) this.getContext());
			} else if (defoIndex == 2) {
				return BitmapUtils.decodeResource(R.drawable.cd00_3, (Activity) this.getContext());
			} else {
				return BitmapUtils.decodeResource(R.drawable.cd00_1, (Activity) this.getContext());
			}

		} catch (Exception e) {
			return BitmapUtils.decodeResource(R.drawable.cd03_1, (Activity) this.getContext());

		}
	}

	/**
	 * Reads the stored percent. When it differs from the bar's progress, setProgress fires
	 * mVolChange, which writes the same value back on a background thread.
	 */
	public void setSeekVol() {
		int vol = Setting.getSetting().getVolume();
		mSeekVol.setProgress(vol);
		updateVolButIcon(vol);
	}

	/**
	 * The position comes as a percent; negative values are clamped to 0 before they are shown.
	 */
	public void setSeekTime() {
		int second = this.mMediaManager.getCurrentPositionByPercent();
		if (second < 0)
			second = 0;
		mSeekTime.setProgress(second);
	}

	/**
	 * Converts elapsed milliseconds to zero-padded minutes and seconds. For example, 125000 ms
	 * gives 125 s, which shows as "02:05". Minutes are not capped, so 6000 s shows "100:00".
	 */
	public void setTimeText() {
		int time = (int) mMediaManager.getCurrentPlayTime() / 1000;
		int m = time / 60;
		int s = time % 60;
		String ms = String.valueOf(m);
		String ss = String.valueOf(s);
		if (m < 10) {
			ms = "0" + ms;
		}
		if (s < 10) {
			ss = "0" + ss;
		}
		mTextTime.setText(ms + ":" + ss);
	}

	public void updatePlayState() {

	};

	private SeekBar.OnSeekBarChangeListener mTimeChange = new SeekBar.OnSeekBarChangeListener() {
		// True only when onStartTrackingTouch paused playback that was playing.
		private boolean pause;

		// Resumes playback and polling only when the drag's start paused them.
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (pause) {
				pause = false;
				mHandler.postDelayed(mUpdateRunable, 4);
				mMediaManager.playActionFunc();
			}
		}

		// Pauses playing playback and polling while dragging, and onStopTrackingTouch resumes only
		// if this pause happened, so a paused song stays paused. If playback was stopped, touching
		// the bar starts playback instead.
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (mMediaManager.getMediaState() != MediaState.stStopped) {
				pause = mMediaManager.getMediaState() == MediaState.stPlaying;
				mHandler.removeCallbacks(mUpdateRunable);
				mMediaManager.pauseActionFunc();
			} else {
				mMediaManager.playActionFunc();
			}
		}

		// Only user drags seek: the percent is applied to the media manager, saved in Setting and
		// shown as text. Calls from setSeekTime during polling pass fromuser as false and do not
		// seek.
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromuser) {
			Log.i("PlayListView", "music time change isfromUser :" + fromuser);
			if (fromuser) {
				mMediaManager.setCurrentPositionByPercent(progress);
				Setting.getSetting().setSecondPercent(progress);
				mMediaManager.setCurrentPositionByPercent(progress);
				setTimeText();
			}
		}
	};

	/**
	 * Maps a button index from mBtn to its handler; any other index does nothing.
	 */
	private void startBtnClickEvent(int i) {
		switch (i) {
		case BTN_BACK:
			this.backBtnClick();
			break;
		case BTN_TOLIST:
			this.tolistBtnClick();
			break;
		case BTN_VOL_DOWN:
			this.volDownBtnClick();
			break;
		case BTN_VOL_UP:
			this.volUpBtnClick();
			break;
		case BTN_REPEAT:
			this.repeatBtnClick();
			break;
		case BTN_PREV:
			this.prevBtnClick();
			break;
		case BTN_PLAY:
			this.playBtnClick();
			break;
		case BTN_NEXT:
			this.nextBtnClick();
			break;
		case BTN_RANDOM:
			this.randomBtnClick();
			break;

		default:
			break;
		}
	}

	private void backBtnClick() {

		// In album mode, Back asks the activity for the CD browser; in list mode, it returns to
		// album mode and tells the activity the playlist is hidden.
		if (mSongList.getVisibility() == INVISIBLE) {
			((MusicActivity) this.getContext())
					.setControllerView(MusicView.MSG_STATE_CDBROSWER);
		} else {
			this.setShowList(false);
			((MusicActivity) this.getContext())
					.setControllerView(MusicView.MSG_HIDE_PLAYLIST);
		}
	}

	/**
	 * Showing reloads the short names into the adapter, highlights the playing row, and hides the
	 * cover images. The visibility is set before updatePlayInfo, which picks its text mode from
	 * it.
	 */
	public void setShowList(boolean isshow) {
		if (isshow) {
			String[] songlist = mAlbumManager.getSongShortNameList();
			mAdapter.setList(songlist);
			updatePlayIndex();
			mSongList.setVisibility(View.VISIBLE);
			mAlbum.setVisibility(View.INVISIBLE);
			mAlbumCover.setVisibility(View.INVISIBLE);
			mBtn[BTN_TOLIST].setImageResource(R.drawable.ic_play_toalbum_btn);
		} else {
			mSongList.setVisibility(View.INVISIBLE);
			mAlbum.setVisibility(View.VISIBLE);
			mAlbumCover.setVisibility(View.VISIBLE);
			mBtn[BTN_TOLIST].setImageResource(R.drawable.ic_play_tolist_btn);
		}
		this.updatePlayInfo(null);
	}

	private void tolistBtnClick() {

		// Toggles between list and album mode and reports the new mode to the activity.
		if (mSongList.getVisibility() == INVISIBLE) {
			this.setShowList(true);
			((MusicActivity) this.getContext())
					.setControllerView(MusicView.MSG_SHOW_PLAYLIST);
		} else {
			this.setShowList(false);
			((MusicActivity) this.getContext())
					.setControllerView(MusicView.MSG_HIDE_PLAYLIST);

		}

	}

	/**
	 * Steps down by 10 and clamps at 0; for example, 5 becomes -5 and then 0, which also shows the
	 * mute image. setProgress then triggers mVolChange, which stores the value and applies it
	 * again.
	 */
	private void volDownBtnClick() {

		int vol = mMediaManager.getVolumeByPercent();
		vol -= 10;
		if (vol < 0)
			vol = 0;
		mMediaManager.setVolumeByPercent(vol);
		mSeekVol.setProgress(vol);
		updateVolButIcon(vol);
	}

	/**
	 * Steps up by 10 and clamps at 100; for example, 95 becomes 105 and then 100.
	 */
	private void volUpBtnClick() {

		int vol = mMediaManager.getVolumeByPercent();
		vol += 10;
		if (vol > 100)
			vol = 100;
		mMediaManager.setVolumeByPercent(vol);
		mSeekVol.setProgress(vol);
		updateVolButIcon(vol);
	}

	private void repeatBtnClick() {

		// Both images are refreshed because Setting is the source of the repeat and random frames.
		MusicMediaManager.getMusicMediaManager().rePlayActionFunc();
		this.updateRepeatButton();
		this.updateRandomButton();

	}

	private void prevBtnClick() {
		// The action is skipped when there are no albums, but the play button and cover refresh
		// either way.
		if (MusicAlbumManager.getMusicAlbumManager().getAlbumCount() != 0)
			MusicMediaManager.getMusicMediaManager().previousActionFunc();
		this.updatePlayButton();
		this.setAlbumViewInfo();
	}

	private void playBtnClick() {
		// Any exception from playActionFunc is swallowed, so the play button and cover still
		// refresh.
		try {

			MusicMediaManager.getMusicMediaManager().playActionFunc();
		} catch (Exception e) {

		}

		this.updatePlayButton();
		this.setAlbumViewInfo();
	}

	private void nextBtnClick() {
		if (MusicAlbumManager.getMusicAlbumManager().getAlbumCount() != 0)
			MusicMediaManager.getMusicMediaManager().nextActionFunc();

		this.updatePlayButton();
		this.setAlbumViewInfo();
	}

	private void randomBtnClick() {

		MusicMediaManager.getMusicMediaManager().randomActionFunc();
		this.updateRepeatButton();
		this.updateRandomButton();

	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// The tapped row position is used as the song index in both managers, then the rows are
		// redrawn.
		MusicMediaManager.getMusicMediaManager().playSongByIndex(position);
		MusicAlbumManager.getMusicAlbumManager().setCurrentSong(position);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * A metadata change refreshes time, cover, text, play button and highlighted row. A state
	 * change refreshes only the text and play button. Playback complete waits 100 ms before a full
	 * refresh. Other actions are ignored.
	 */
	public void setReceive(Intent intent) {
		String action = intent.getAction();
		if (action.equals("com.sylerex.music.metachanged")) {
			updatePlayTime();
			setAlbumViewInfo();
			updatePlayInfo(intent);
			updatePlayButton();
			updatePlayIndex();
		} else if (action.equals("com.sylerex.music.playstatechanged")) {
			updatePlayInfo(intent);
			updatePlayButton();
		} else if (action.equals("com.sylerex.music.playbackcomplete")) {

			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					updatePlayTime();
					updatePlayInfo(null);
					updatePlayButton();
					setAlbumViewInfo();
					updatePlayIndex();
				}

			}, 100);

		}
	}

	/**
	 * Reads the singletons directly rather than the fields, which onDetachedFromWindow nulls.
	 * Outside stPlaying, index -1 is passed to the adapter and the list selection.
	 */
	private void updatePlayIndex() {
		int index = -1;
		MusicMediaManager mediaManager = MusicMediaManager.getMusicMediaManager();
		if (null != mediaManager && MediaState.stPlaying == mediaManager.getMediaState()) {
			MusicAlbumManager albumManager = MusicAlbumManager.getMusicAlbumManager();
			index = albumManager.getCurrentSong();
			Log.d("PlayListView", "mPlayingIndexRunable >> stPlaying >> index = " + index);
		} else {
			Log.d("PlayListView", "mPlayingIndexRunable >> NO stPlaying");
		}
		mAdapter.setPlaying(index);
		mSongList.setSelection(index);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Passes the ad_space layout to Constants.setPortAdView to fill.
	 */
	public void setAD() {
		RelativeLayout adspace = (RelativeLayout) this.findViewById(R.id.ad_space);
		Constants.setPortAdView(getContext(), adspace);

	}

}
