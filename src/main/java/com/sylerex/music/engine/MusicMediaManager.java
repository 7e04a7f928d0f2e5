/*
 * Wraps a bound playback service and a shared Setting so the app's play, pause, seek, volume,
 * repeat and shuffle controls act on one play queue built from the current album.
 * initMusicMediaManager must run first, because createMusicMediaManager uses the stored activity
 * to start and bind the service. Binding is asynchronous, so mMediaPlaybackService stays null
 * until onServiceConnected, and until then most actions do nothing. openMediaFileFunc rebuilds the
 * queue only when the album changes or a reset is requested. mbPaused, mResetPlayList and mOpening
 * decide whether a later action resumes, rebuilds or is skipped.
 */
package com.sylerex.music.engine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sylerex.music.IMediaBgtPlaybackService;
import com.sylerex.music.MusicActivity;
import com.sylerex.music.Setting;
import com.sylerex.music.util.MusicUtils;
import com.sylerex.music.util.Util;

public class MusicMediaManager {
	private static final String TAG = "MusicMediaManager";

	/**
	 * Process-wide instance and its activity; both are set only by the first initMusicMediaManager
	 * call and cleared by destroyMusicMediaManager.
	 */
	private static MusicMediaManager mMusicMediaManager = null;
	private static MusicActivity mContext = null;

	/**
	 * Set only when doPauseResumeActionFunc itself pauses, so it resumes only playback it paused
	 * and leaves a user pause alone.
	 */
	private boolean mIsDoPauseResumeAction = false;
	/**
	 * Forces openMediaFileFunc to rebuild the queue even when the album has not changed; that
	 * method clears it on use.
	 */
	private boolean mResetPlayList = false;

	/**
	 * Guard against re-entering openMediaFileFunc while a rebuild is in progress.
	 */
	private boolean mOpening = false;

	private MusicAlbumManager mMusicAlbumManager = null;

	private AudioManager mAudioManager = null;
	private Setting mSetting = null;			// Declaration for Setting class in Music App
	private IMediaBgtPlaybackService mMediaPlaybackService = null;	// Declaration for media Service
	/**
	 * Records a pause made through this class, so playActionFunc resumes with play() instead of
	 * reopening the queue.
	 */
	private boolean mbPaused = false;
	/**
	 * Duration cached from the service; zero means unknown, and the percent conversions then
	 * return or seek to 0.
	 */
	private long mDuration = 0;
	/**
	 * Song ids passed to the service's open(); kept in a field because the runnable in
	 * updatePlayList reads it later.
	 */
	private long[] mList = null;
	private Handler mHandler = new Handler();

	private IOServiceUpdate mServiceListener = null;

	/**
	 * A second call is ignored, including its context, until destroyMusicMediaManager clears the
	 * instance.
	 */
	public static void initMusicMediaManager(MusicActivity context) {
		if (mMusicMediaManager == null) {
			mMusicMediaManager = new MusicMediaManager();
			mContext = context;
		}
	}

	public static MusicMediaManager getMusicMediaManager() {
		return mMusicMediaManager;
	}

	public static void destroyMusicMediaManager() {
		if (mMusicMediaManager != null) {
			mMusicMediaManager.releaseMusicMediaManager();
			mMusicMediaManager = null;
		}
	}

	/**
	 * get property manager
	 */
	public boolean createMusicMediaManager() {
		// Expects initMusicMediaManager to have stored mContext, which is used below to start and
		// bind the service.
		mSetting = Setting.getSetting();		// Music App setting
		mMusicAlbumManager = MusicAlbumManager.getMusicAlbumManager();

		Intent intent = new Intent();
		intent.setClassName("com.sylerex.music", "com.sylerex.music.MediaPlaybackService");
		mContext.startService(intent);	// Start playback service
		// The token keeps repeated calls from binding the same connection twice.
		if (mServiceToken == null) {
			mServiceToken = MusicUtils.bindToService(mContext, mServiceConn);	// for Communication between media Service and MainActivity in Music App
		}

		// The audio manager must be set before getVolumeByPercent runs, or that method returns its
		// default of 100 instead of the real level.
		mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);	// Music App Audio Object
		mSetting.setVolume(getVolumeByPercent());	// Synchronize with Music App Volume level
		return true;
	}

	/**
	 * release
	 */
	private void releaseMusicMediaManager() {
		// Unbinds first, then drops every reference; mContext is static, so the next instance
		// needs a fresh initMusicMediaManager.
		MusicUtils.unbindFromService(mServiceToken);

		mAudioManager = null;
		mMediaPlaybackService = null;
		mSetting = null;
		mContext = null;
		mMusicAlbumManager = null;
		mList = null;
		mHandler = null;
	}


	/**
	 * Toggles playback: a playing track pauses, a track paused through this class resumes, and any
	 * other case (no path, or stopped) opens the album queue with autoplay.
	 */
	public void playActionFunc() {
		Log.d(TAG, "playActionFunc >> start");
		if ( mMediaPlaybackService != null )
		{
			try {
				String filePath = mMediaPlaybackService.getPath();
				if ( filePath != null )
				{
					if ( mMediaPlaybackService.isPlaying() == true )
					{	// Service is playing
						mMediaPlaybackService.pause();
						mbPaused =  true;
						Log.d(TAG, "playActionFunc >> play => pause");
						return;
					}
					else if ( mbPaused == true )
					{	// Service is pause
						playMusic();
						mbPaused =  false;
						Log.d(TAG, "playActionFunc >> pause => play");
						return;
					}
				}

				openMediaFileFunc(true);
				Log.d(TAG, "playActionFunc >> openMediaFileFunc");
			}
			catch (RemoteException ex) {
				Util.printErrorLog(TAG, ex);
			}
		}
	}

	/// Pause playback, or resume it if it was paused by this method
	public void doPauseResumeActionFunc() {
		if ( mMediaPlaybackService != null )
		{
			try {
				if ( mMediaPlaybackService.isPlaying() == true )
				{	// Service is playing
					// mbPaused is left untouched, so this pause stays separate from the user's own
					// pause state.
					mIsDoPauseResumeAction = true;
					mMediaPlaybackService.pause();
				}
				else if ( mIsDoPauseResumeAction == true )
				{	// Service is pause
					mIsDoPauseResumeAction = false;
					mMediaPlaybackService.play();
				}
			}
			catch (RemoteException ex) {
				Util.printErrorLog(TAG, ex);
			}
		}
	}

	/**
	 * Sets mbPaused only when something was actually playing, so a later playActionFunc resumes
	 * instead of reopening.
	 */
	public void pauseActionFunc() {
		if ( mMediaPlaybackService != null )
		{
			try {
				if ( mMediaPlaybackService.isPlaying() == true )
				{	// Service is playing
					mMediaPlaybackService.pause();
					mbPaused =  true;
				}
			}
			catch (RemoteException ex) {
				Util.printErrorLog(TAG, ex);
			}
		}
	}

	/**
	 * First makes sure the queue matches the current album without autoplay, then records the
	 * queue position, and only then asks the service to advance.
	 */
	public void nextActionFunc() {
		if ( mMediaPlaybackService == null ) return;

		// An empty album leaves the service untouched.
		if (mMusicAlbumManager.getCurrentAlbumSongCount() == 0) {
			return;
		}

		openMediaFileFunc(false);

		try {
			// Stores the position from before next() runs; the album manager sees the new track
			// only when receiveMetaChangeMsg or checkPlayIndex sets it again.
			mMusicAlbumManager.setCurrentSong(mMediaPlaybackService.getQueuePosition());
			Log.d(TAG, "nextActionFunc >> Q length = " + mMediaPlaybackService.getQueue().length);
			// runOnUiThread runs the step at once on the UI thread and queues it from any other
			// thread.
			mContext.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try {
						mMediaPlaybackService.next();
					}
					catch (RemoteException ex) {
						Util.printErrorLog(TAG, ex);
					}
				}
			});
		} catch (RemoteException ex) {
			Util.printErrorLog(TAG, ex);
		}
	}

	/**
	 * Same sequence as nextActionFunc, ending in prev() instead of next().
	 */
	public void previousActionFunc() {
		if ( mMediaPlaybackService == null ) return;

		if (mMusicAlbumManager.getCurrentAlbumSongCount() == 0) {
			return;
		}

		openMediaFileFunc(false);

		try {
			mMusicAlbumManager.setCurrentSong(mMediaPlaybackService.getQueuePosition());
			mContext.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try {
						mMediaPlaybackService.prev();
					}
					catch (RemoteException ex) {
						Util.printErrorLog(TAG, ex);
					}
				}
			});
		} catch (RemoteException ex) {
			Util.printErrorLog(TAG, ex);
		}
	}

	/**
	 * Resets the progress percent and clears mbPaused, so the next playActionFunc reopens through
	 * openMediaFileFunc instead of resuming.
	 */
	public void stopActionFunc() {
		Log.d(TAG, "stopActionFunc >> ");
		if ( mMediaPlaybackService != null )
		{
			try {
				mMediaPlaybackService.stop();
				mSetting.setSecondPercent(0);
				mbPaused = false;
			}
			catch (RemoteException ex) {
				Util.printErrorLog(TAG, ex);
			}
		}
	}

	public void playSongByIndex(int index) {
		if ( mMediaPlaybackService != null )
		{
			openMediaFileFunc(false);
			Log.d(TAG, "playSongByIndex >> index = " + index);
			// The index is checked against the album's song count, not the queue.
			if (index >= 0 && index <= mMusicAlbumManager.getCurrentAlbumSongCount() - 1) {
				try {
					// If the album has 10 songs but the queue holds 8, index 9 passes the album
					// check, only logs here, and play() then starts whatever track the queue is
					// already on.
					if (index < mMediaPlaybackService.getQueue().length) {
						mMediaPlaybackService.setQueuePosition(index);
					} else {
						Log.e(TAG, "playSongByIndex >> OutOfIndex index = " + index);
					}
					mMediaPlaybackService.play();
					mbPaused = false;
				}
				catch (RemoteException ex) {
					Util.printErrorLog(TAG, ex);
				}
			}
		}
	}

	/**
	 * Clamps the percent to 0..99 so a seek never lands exactly at the end; with mDuration 200000,
	 * 50 seeks to 100000 and 150 is cut to 99 and seeks to 198000.
	 */
	public void setCurrentPositionByPercent(int Percent) {
		if ( mMediaPlaybackService != null )
		{
			if ( Percent < 0 ) {
				Percent = 0;
			}
			if ( Percent >= 100 ) {
				Percent = 99;
			}
			long position = 0;
			if (mDuration != 0) {
				position = (long)(Percent *(mDuration/100.0f));
			}
			try {
				mMediaPlaybackService.seek(position);
			} catch (RemoteException ex) {
				Util.printErrorLog(TAG, ex);
			}
		}
	}

	/**
	 * Depends on mDuration being refreshed elsewhere; position 30000 of 120000 gives 25. A remote
	 * error leaves position 0 and so returns 0.
	 */
	public int getCurrentPositionByPercent() {
		long position = 0;
		int nPercent = 0;

		if ( mMediaPlaybackService != null )
		{
			try {
				position = mMediaPlaybackService.position();
			} catch (RemoteException ex) {
				Util.printErrorLog(TAG, ex);
			}
			if ( mDuration != 0 )
				nPercent =(int)(100.0f * position / mDuration);
		}

		return nPercent;
	}

	/**
	 * Scales a percent onto the stream range: 50 of a maximum of 15 gives 7.5, truncated to 7; 150
	 * gives 22 and is clamped to 15. Flags 0 means no system volume UI is shown.
	 */
	public void setVolumeByPercent(int nVal) {
		if ( mAudioManager != null )
		{
			int iMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int iCur =(int)(((float)nVal * iMax) / 100.0f);
			if(iCur>iMax) iCur=iMax;
			if(iCur<0) iCur=0;
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, iCur, 0);
		}
	}

	/**
	 * Writes the stream's current level back unchanged.
	 */
	public void setVolumeByLevel() {
		if ( mAudioManager != null )
		{
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
		}
	}

	/**
	 * Returns 100 without an audio manager. Truncation here and in setVolumeByPercent loses
	 * precision: 50 becomes level 7 of 15, which reads back as 46.
	 */
	public int getVolumeByPercent() {
		int iVal = 100;

		if ( mAudioManager == null )
			iVal = 100;
		else
		{
			int iMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int iCur = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			iVal =(int)(100.0f * iCur / iMax);
		}

		return iVal;
	}

	public long getCurrentPlayTime() {
		long lRet = 0;
		if ( mMediaPlaybackService != null )
		{
			try {
				lRet = mMediaPlaybackService.position();
			} catch (RemoteException ex) {
				Util.printErrorLog(TAG, ex);
			}
		}

		return lRet;
	}

	/**
	 * Playing if the service says so; not playing but with a loaded path counts as paused; no
	 * service, no path or any exception counts as stopped.
	 */
	public MediaState getMediaState() {
		MediaState stRet = MediaState.stPlaying;
		if ( mMediaPlaybackService == null )
			stRet = MediaState.stStopped;
		else
		{
			try {
				if ( mMediaPlaybackService.isPlaying() == true )
					stRet = MediaState.stPlaying;
				else if ( mMediaPlaybackService.getPath() != null ) {
					stRet = MediaState.stPaused;
				} else {
					stRet = MediaState.stStopped;
				}
			} catch (RemoteException ex) {
				Util.printErrorLog(TAG, ex);
				stRet = MediaState.stStopped;

			} catch (Exception ex) {
				Util.printErrorLog(TAG, ex);
				stRet = MediaState.stStopped;
			}
		}
		return stRet;
	}


	/**
	 * Cycles repeat none → all → current → none and mirrors each step into Setting; remote errors
	 * are dropped silently.
	 */
	public void rePlayActionFunc() {
		if (mMediaPlaybackService != null) {
			try {
				int repeateMode = mMediaPlaybackService.getRepeatMode();
				Log.i(TAG, "rePlayActionFunc getRepeatMode=" + repeateMode);
				if (repeateMode == REPEAT_NONE) {
					mMediaPlaybackService.setRepeatMode(REPEAT_ALL);
					Setting.getSetting().setReplayState(Setting.ReplayState.e_ReplayBtn_ReplayAllOn);
				} else if (repeateMode == REPEAT_ALL) {
					mMediaPlaybackService.setRepeatMode(REPEAT_CURRENT);
					Setting.getSetting().setReplayState(Setting.ReplayState.e_ReplayBtn_ReplayOneOn);
					// Turning on repeat-one turns shuffle off, and randomActionFunc does the
					// reverse, so these two methods keep repeat-one and shuffle from being on
					// together.
					if ( mMediaPlaybackService.getShuffleMode() != SHUFFLE_NONE) {
						mMediaPlaybackService.setShuffleMode(SHUFFLE_NONE);
						Setting.getSetting().setRandomState(Setting.RandomState.e_RandomBtn_RandomOff);
					}
				} else {
					mMediaPlaybackService.setRepeatMode(REPEAT_NONE);
					Setting.getSetting().setReplayState(Setting.ReplayState.e_ReplayBtn_ReplayOff);
				}
			} catch (RemoteException ex) {
			}
		}
	}

	/**
	 * Toggles shuffle between off and normal; SHUFFLE_AUTO also counts as on and is switched off.
	 */
	public void randomActionFunc() {
		if ( mMediaPlaybackService != null )
		{
			try {
				int shuffleMode = mMediaPlaybackService.getShuffleMode();
				if (shuffleMode == SHUFFLE_NONE) {
					mMediaPlaybackService.setShuffleMode(SHUFFLE_NORMAL);
					Setting.getSetting().setRandomState(Setting.RandomState.e_RandomBtn_RandomOn);
					// Turning shuffle on lowers repeat-one to repeat-all, the counterpart of
					// rePlayActionFunc.
					if ( mMediaPlaybackService.getRepeatMode() == REPEAT_CURRENT) {
						mMediaPlaybackService.setRepeatMode(REPEAT_ALL);
						Setting.getSetting().setReplayState(Setting.ReplayState.e_ReplayBtn_ReplayAllOn);
					}
				} else if (shuffleMode == SHUFFLE_NORMAL || shuffleMode == SHUFFLE_AUTO) {
					mMediaPlaybackService.setShuffleMode(SHUFFLE_NONE);
					Setting.getSetting().setRandomState(Setting.RandomState.e_RandomBtn_RandomOff);
				} else {
					// An unknown mode is only logged, and neither the service nor Setting changes.
					Log.e("MediaPlaybackActivity", "Invalid shuffle mode: " + shuffleMode);
				}

			} catch (RemoteException ex) {
			}
		}

	}

	/**
	 * Copies the service's modes into Setting, the reverse of syncSetting. Duration and progress
	 * are refreshed only while playing, so a paused track keeps its last percent.
	 */
	public void receivePalyInfoSynMsg() {
		if ( mMediaPlaybackService != null )
		{
			try {
				int repeateMode = mMediaPlaybackService.getRepeatMode();
				int randomMode = mMediaPlaybackService.getShuffleMode();
				mSetting.setReplayState(repeateMode);
				mSetting.setRandomState(randomMode);

				if(mMediaPlaybackService.isPlaying() == true)
				{
					mDuration = mMediaPlaybackService.duration();
					mSetting.setSecondPercent(getCurrentPositionByPercent());
				}
			}
			catch (RemoteException ex) {
				Util.printErrorLog(TAG, ex);
			}
		}
	}

	/**
	 * After a track change it resets progress, reapplies the stored volume, and brings the current
	 * song, path, duration and album texture in line with the service.
	 */
	public void receiveMetaChangeMsg() {
		if ( mMediaPlaybackService != null )
		{
			mSetting.setSecondPercent(0);

			try {
				setVolumeByPercent(mSetting.getVolume());
				mMusicAlbumManager.setCurrentSong(mMediaPlaybackService.getQueuePosition());
				mSetting.setCurrentFile(mMediaPlaybackService.getPath());
				mDuration = mMediaPlaybackService.duration();
				MusicTextureHandler.getMusicTextureHandler().updateAlbumSongTexture();
			}
			catch (RemoteException ex) {
				Util.printErrorLog(TAG, ex);
			}
		}
	}

	/**
	 * Clears mbPaused, so after a track finishes the next playActionFunc reopens instead of
	 * resuming.
	 */
	public void receivePlayBackCompleteMsg() {
		if ( mMediaPlaybackService != null )
		{
			try {
				mMediaPlaybackService.stop();
				mbPaused = false;
			}
			catch (RemoteException ex) {
				Util.printErrorLog(TAG, ex);
			}
		}
	}

	/**
	 * When the queue position and the album manager's song differ and nothing is playing, the
	 * queue position wins. A remote error on the read leaves playindex at 0, which then selects
	 * the first song.
	 */
	public void checkPlayIndex() {
		if (mMediaPlaybackService != null) {
			int playindex = 0;
			try {
				playindex = mMediaPlaybackService.getQueuePosition();
			} catch (RemoteException ex) {
				Util.printErrorLog(TAG, ex);
			}
			int songindex = mMusicAlbumManager.getCurrentSong();
			if (playindex != songindex) {
				try {
					if(mMediaPlaybackService.isPlaying() == false)
					{
						mMediaPlaybackService.setQueuePosition(playindex);
						mMusicAlbumManager.setCurrentSong(playindex);
						mSetting.setCurrentFile(mMediaPlaybackService.getPath());
						mDuration = mMediaPlaybackService.duration();
					}
				}
				catch (RemoteException ex) {
					Util.printErrorLog(TAG, ex);
				}
			}
		}
	}

	/**
	 * Returns the audio id if the service's media file differs from the current file, otherwise -1.
	 */
	public long checkCurrentPlaySong() {
		if ( mMediaPlaybackService != null )
		{
			try {
				String path = mMediaPlaybackService.getPath();
				Log.d(TAG, "path = " + path);
				if (path != null) {
					// Compares against the path Setting last recorded; returns -1 for no service,
					// no path, the same path or a remote error.
					if (!path.equals(mSetting.getCurrentFile())) {
						long id = mMediaPlaybackService.getAudioId();
						Log.d(TAG, "id = " + id);
						return mMediaPlaybackService.getAudioId();
					}
				}
			}
			catch (RemoteException ex) {
				Util.printErrorLog(TAG, ex);
			}
		}
		return -1;
	}

	/**
	 * Only sets the flag; the rebuild happens on the next openMediaFileFunc call.
	 */
	public void resetPlayList() {
		mResetPlayList = true;
	}

	/**
	 * Reload the play queue from the current album, keeping the playback position.
	 */
	public boolean updatePlayList() {
		// Returns whether the service was playing before the reload; open() is not followed by
		// play() here, so the caller can use the result to restart.
		boolean isplay = false;
		try {
			// The queue length is read before the tracks are removed, so the removal spans the old
			// queue.
			int listCount = mMediaPlaybackService.getQueue().length;
			mList = null;
			mList = mMusicAlbumManager.getSongList();
			//check is play
			isplay = mMediaPlaybackService.isPlaying();
			//backup time
			final long time = mMediaPlaybackService.position();

			// The queue is emptied here, and the reopen runs later on the UI thread. The
			// duration, seek and path read follow it there, on the reopened queue.
			mMediaPlaybackService.removeTracks(0, listCount - 1);

			// Captured now, so the delayed reopen uses the song that was current when this method
			// ran.
			final int currentSong = mMusicAlbumManager.getCurrentSong();
			mContext.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try {
						mMediaPlaybackService.open(mList, currentSong);
						mDuration = mMediaPlaybackService.duration();
						mMediaPlaybackService.seek(time);

						mSetting.setCurrentFile(mMediaPlaybackService.getPath());
					}
					catch (RemoteException ex) {
						Util.printErrorLog(TAG, ex);
					}
				}
			});

			// Recorded at once, before the queued reopen, so an openMediaFileFunc call in between
			// sees the same album and does not rebuild again.
			mSetting.setPlayAlbumIndex(mMusicAlbumManager.getCurrentAlbum());
			// Marks the reopened queue as paused, so the next playActionFunc resumes it with
			// play() instead of opening it again.
			mbPaused = true;
		}
		catch (RemoteException ex) {
			Util.printErrorLog(TAG, ex);
		}
		return isplay;
	}

	public boolean getIsMediaFileOpening() {
		return mOpening;
	}

	/**
	 * Does nothing without a service or while a rebuild is already running. With current album 3
	 * and recorded play album 2, the queue is rebuilt; with album 2 and no reset, it only plays
	 * when isOpenPlay is true.
	 */
	public void openMediaFileFunc(boolean isOpenPlay) {
		if (mMediaPlaybackService != null && mOpening == false) {
			mOpening = true;
			// check Playlist is same
			int albumIndex = mMusicAlbumManager.getCurrentAlbum();
			int songIndex = mMusicAlbumManager.getCurrentSong();
			Log.d(TAG, "openMediaFileFunc >> albumIndex = " + albumIndex + " songIndex = " + songIndex);
			if (albumIndex != mSetting.getPlayAlbumIndex() || mResetPlayList == true) {
				// The reset flag is cleared before the rebuild, so a failing rebuild does not
				// retry on the next call because of it.
				mResetPlayList = false;
				Log.d(TAG, "openMediaFileFunc >> open >> start");
				mSetting.setSecondPercent(0);
				try {
					mMediaPlaybackService.stop();
					int listCount = mMediaPlaybackService.getQueue().length;

					mMediaPlaybackService.removeTracks(0, listCount - 1);
					mList = null;
					mList = mMusicAlbumManager.getSongList();
					// A null song list leaves the queue empty and the play album index unchanged,
					// so the next call tries to rebuild again.
					if (mList != null) {
						mMediaPlaybackService.open(mList, songIndex);
						if (isOpenPlay && mMusicAlbumManager.getCurrentAlbumSongCount() != 0) {
							playMusic();
						}
						// Duration is read and the position set to 0 after open, so progress
						// starts from the first track's start.
						mDuration = mMediaPlaybackService.duration();
						mMediaPlaybackService.seek(0);
						Setting.getSetting().setSecondPercent(0);
						setVolumeByPercent(mSetting.getVolume());
						mSetting.setCurrentFile(mMediaPlaybackService.getPath());
						mSetting.setPlayAlbumIndex(albumIndex);
					}
				} catch (RemoteException ex) {
					Util.printErrorLog(TAG, ex);
				} catch (Exception ex) {
					Util.printErrorLog(TAG, ex);
				}

			} else {
				if (isOpenPlay && mMusicAlbumManager.getCurrentAlbumSongCount() != 0) {
					playMusic();
				}
			}
			mOpening = false;
		}
	}



	/**
	 * Audio id of the service's current track, or -1 with no service or on a remote error.
	 */
	public long syncMusicPlaybackService() {
		if (mMediaPlaybackService != null ) {
			try {
				return mMediaPlaybackService.getAudioId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return -1;
	}


	public long getArtistId() {
		if (mMediaPlaybackService != null ) {
			try {
				return mMediaPlaybackService.getArtistId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return -1;
	}

	public long getAlbumId() {
		if (mMediaPlaybackService != null ) {
			try {
				return mMediaPlaybackService.getAlbumId();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		return -1;
	}


	/**
	 * Both error types are caught, so callers continue with their bookkeeping even when play()
	 * fails.
	 */
	private void playMusic() {
		try {
			mMediaPlaybackService.play();
		} catch (RemoteException ex) {
			Util.printErrorLog(TAG, ex);
		} catch (Exception ex) {
			Util.printErrorLog(TAG, ex);
		}
	}


	/**
	 * Only when stopped: forces a rebuild without autoplay and marks it paused, so the next
	 * playActionFunc resumes with play().
	 */
	public void updatePlayingQueue() {
		if (getMediaState() == MediaState.stStopped) {
			mbPaused = true;
			mResetPlayList = true;
			openMediaFileFunc(false);
		}
	}

	/**
	 * Pushes Setting's repeat and shuffle choices into the service when it connects; a state
	 * outside the listed cases leaves the service's mode as it is.
	 */
	private void syncSetting() throws RemoteException {
		switch (mSetting.getReplayState()) {
		case e_ReplayBtn_ReplayOff:
			mMediaPlaybackService.setRepeatMode(REPEAT_NONE);
			break;

		case e_ReplayBtn_ReplayAllOn:
			mMediaPlaybackService.setRepeatMode(REPEAT_ALL);

			break;
		case e_ReplayBtn_ReplayOneOn:
			mMediaPlaybackService.setRepeatMode(REPEAT_CURRENT);
			break;

		default:
			break;
		}


		switch (mSetting.getRandomState()) {
		case e_RandomBtn_RandomOff:
			mMediaPlaybackService.setShuffleMode(SHUFFLE_NONE);
			break;

		case e_RandomBtn_RandomOn:
			// Random-on maps to SHUFFLE_NORMAL, as randomActionFunc turns it on.
			mMediaPlaybackService.setShuffleMode(SHUFFLE_NORMAL);
			break;

		default:
			break;
		}

	}



	/**
	 * Coarse playback state as derived by getMediaState.
	 */
	public enum MediaState {
		stPlaying, stPaused, stStopped
	}


	/**
	 * Non-null after the first bind, which stops createMusicMediaManager from binding again.
	 */
	private MusicUtils.ServiceToken mServiceToken;

	private ServiceConnection mServiceConn = new ServiceConnection() {
		public void onServiceConnected(ComponentName classname, IBinder obj) {
			Log.d(TAG, "onServiceConnected");
			// The listener is told before syncSetting runs, so it sees the service before
			// Setting's modes are pushed; remote errors in that step are ignored.
			mMediaPlaybackService = IMediaBgtPlaybackService.Stub.asInterface(obj);

			if (mServiceListener != null) {
				mServiceListener.onServiceConnected();
			}

			try {
				syncSetting();
				mDuration = mMediaPlaybackService.duration();
			}
			catch (RemoteException e) {
			}
		}

		public void onServiceDisconnected(ComponentName classname) {
			// Clearing the reference turns every action method into a no-op until the service
			// connects again.
			mMediaPlaybackService = null;

			if (mServiceListener != null) {
				mServiceListener.onServiceDisconnected();
			}
		}
	};

	// Music Service Player IPC
	public interface IOServiceUpdate {
		public void onServiceConnected();
		public void onServiceDisconnected();
	}

	/**
	 * Holds a single listener; a new one replaces the old.
	 */
	public void setServiceUpdateListener(IOServiceUpdate callback) {
		mServiceListener = callback;
	}

	public void clearServiceUpdateListener() {
		// Also marks playback as paused, so a loaded but idle track resumes on the next
		// playActionFunc.
		mbPaused = true;
		mServiceListener = null;
	}

    /**
     * Instance constants compared against the ints the service returns for its shuffle and repeat
     * modes.
     */
    public final int SHUFFLE_NONE = 0;
    public final int SHUFFLE_NORMAL = 1;
    public final int SHUFFLE_AUTO = 2;

    public final int REPEAT_NONE = 0;
    public final int REPEAT_CURRENT = 1;
    public final int REPEAT_ALL = 2;


}
