/*
 * Abstract base for the landscape music scenes: the constructor stores the rendering world and
 * resource manager, casts the scene controller to a MusicViewController, and caches the shared
 * album, texture, media and UI engine objects from their static getters. Subclasses supply touch
 * handling, enter and exit animations, playlist and play-button updates, and reactions to metadata
 * and play-state changes. The base class gives empty defaults for teardown, per-frame control,
 * both render passes and resource release and restore. The int constants are shared codes for view
 * types, widget messages and state transitions that views send through the controller.
 */
package com.sylerex.music.landview;

import android.os.Message;
import android.view.MotionEvent;

import com.sylerex.application3d.util.BGLGestureDetector;
import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.animation.BGLAnimation;
import com.sylerex.minibgl.util.scene.BGLSceneController;
import com.sylerex.music.MusicViewController;
import com.sylerex.music.UIObjectList;
import com.sylerex.music.engine.MusicAlbumManager;
import com.sylerex.music.engine.MusicMediaManager;
import com.sylerex.music.engine.MusicTextureHandler;
import com.sylerex.music.engine.MusicUIManager;

public abstract class MusicView implements BGLAnimation.BGLAnimationListener {

	/** Debug TAG */
	private static final String TAG = "MusicView";
			
	/**
	 * View type identifiers, one for each kind of scene: no data, CD browser and playback.
	 */
	public static final int VIEW_NODATA = 0;
	
	public static final int VIEW_CDBROSWER = 1;
		
	public static final int VIEW_PLAYBACK = 2;
	
	/**
	 * Message codes passed to the controller's postMessage; NoDataView posts MSG_UPDATE_PLAYBUTTON
	 * after stopping playback.
	 */
	public static final int MSG_BACK_KEY = 32776;
	
	public static final int MSG_FILELIST_PLAYING = 32769;
	
	public static final int MSG_LOAD_FINISH = 32771;
	
	public static final int MSG_SHOW_PLAYLIST = 32774;
	
	public static final int MSG_HIDE_PLAYLIST = 32775;
	
	public static final int MSG_UPDATE_PLAYBUTTON = 32773;
		
	public static final int MSG_ENTER_PLAYLIST = 33282;
	
	public static final int MSG_EXIT_PLAYLIST = 33281;
	
	public static final int MSG_META_CHANGED = 33025;

	public static final int MSG_PLAYBACK_COMPLETE = 33026;
	
	public static final int MSG_PLAYSTATE_CHANGED = 33027;
	
	public static final int MSG_MEDIA_MOUNT = 33041;

	public static final int MSG_MEDIA_UNMOUNT = 33042;
	
	public static final int MSG_MEDIA_SCANNER_STARTED = 33043;
	
	public static final int MSG_MEDIA_SCANNER_FINISHED = 33044;
	
	public static final int MSG_MEDIA_LIST_EDITED = 33045; 
	
	public static final int MSG_MEDIA_LIST_DELETED = 33046;
	
	/**
	 * State-transition codes; NoDataView posts MSG_STATE_CDBROSWER_LOADING after the sort mode
	 * changes so the browser reloads.
	 */
	public static final int MSG_STATE_ENTER = 34049;
	
	public static final int MSG_STATE_CDBROSWER_LOADING = 34050;
	
	public static final int MSG_STATE_CDBROSWER = 34051;
	
	public static final int MSG_STATE_ENTER_PLAYBACK = 34052;
	
	public static final int MSG_STATE_PLAYBACK_LOADING = 34053;
	
	public static final int MSG_STATE_PLAYBACK = 34054;
	
	public static final int MSG_STATE_EXIT_PLAYBACK = 34055;
	
	public static final int MSG_STATE_ENTER_CDBROSWER_PLAYLIST = 34056;
	
	public static final int MSG_STATE_ENTER_PLAYBACK_PLAYLIST = 34057;
	
	public static final int MSG_STATE_CDBROSWER_PLAYLIST = 34064;
	
	public static final int MSG_STATE_CDBROSWER_PLAYLIST_LOADING = 34080;
		
	public static final int MSG_STATE_PLAYBACK_PLAYLIST = 34065;
	
	public static final int MSG_STATE_PLAYBACK_PLAYLIST_LOADING = 34081;
	
	public static final int MSG_STATE_EXIT_CDBROSWER_PLAYLIST = 34066;

	public static final int MSG_STATE_EXIT_PLAYBACK_PLAYLIST = 34067;
	
	public static final int MSG_STATE_EXIT = 34068;
	
	
	//************public state********************
	
	public static final int MSG_STATE_NODATA = 34179;
		
	/** Rendering world */
	protected BGLWorld mWorld;
	
	/** Resource Manager */
	protected ResCombineManager mManager;
	
	/** ParentController */
	protected MusicViewController mParentController;
	
	protected MusicAlbumManager mMusicAlbumManager = null;
	
	protected MusicTextureHandler mMusicTextureHandler = null;
	
	protected MusicUIManager mMusicUIManager = null;
	
	protected MusicMediaManager mMusicMediaManager = null;
	
	/**
	 * Playlist widget; it stays null unless a subclass assigns it, and every use below checks for
	 * null first.
	 */
	protected UIObjectList mUIList = null;
	
	public MusicView(BGLWorld world, ResCombineManager manager, BGLSceneController controller) {
		
		mWorld = world;
		mManager = manager;
		// The controller must really be a MusicViewController; any other BGLSceneController makes
		// this cast throw ClassCastException.
		mParentController = (MusicViewController) controller;
		
		// The engine objects are fetched once, here, and then reused, rather than being looked up
		// on each call.
		mMusicAlbumManager = MusicAlbumManager.getMusicAlbumManager();
		mMusicTextureHandler = MusicTextureHandler.getMusicTextureHandler();
		mMusicMediaManager =MusicMediaManager.getMusicMediaManager();
		mMusicUIManager = MusicUIManager.getMusicUIManager();
		
	}
	

	/**
	 * Empty teardown hook; subclasses override it and call super first, as NoDataView does.
	 */
	public void destory()
	{
		
	}
	
	public void control()
	{
		
	}
	
	public void renderBackgroundImage()
	{
		
	}
	
	public void renderImage()
	{
		
	}

	public abstract void setShowList(boolean show);

	/**
	 * refresh ui list on the UI thread
	 */
	public void updateList()
	{
		if (mUIList != null)
		{
			// runOnUiThread runs the Runnable at once if the caller is already on the UI thread,
			// and otherwise posts it there.
			mParentController.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					// Checked again because the posted Runnable can run after mUIList has been
					// cleared.
					if (mUIList != null) {
						mUIList.updatePlayList();
					}
				}
			});
		}
	}
	
	
	/**
	 * update play button images
	 */
	public abstract void updatePlayButton();

	
	public void setPlayListVisible(boolean visible)
	{
		// With no playlist widget this does nothing.
		if (mUIList != null)
			mUIList.setVisible(visible); 
	}
	
	
	public abstract void setPlayButtonEnable(boolean enable);
	
	/**
	 * set list's touch enable
	 * @param enable
	 */
	public abstract void setTouchEnable(boolean enable);
	
	
	/**
	 * manage gesture
	 * @param event
	 */
	public abstract boolean dispatchTouchEvent(MotionEvent event);

	public abstract void startEnterList();
	
	public abstract void startExitList();
		
	public abstract void handleWidgetMessage(Message msg);
	
	public abstract void playEnter();
	
	public abstract void playExit();
	
	public abstract void onMetaChanged();
	
	public abstract void onPlayStateChange();
	
	public abstract void showView();
	
	public void releaseResources()
	{
	
	}
	
	public void restoreResources()
	{
	
	}
	
	/**
	 * Only stored here; subclasses read it to decide whether to show their buttons.
	 */
	protected boolean mIsShowButton = false;
	
	public void setShowButton(boolean show)
	{
		this.mIsShowButton = show;
	}
	
	public abstract void setOrientation(int orientation);
	
	/** For pinch an other zoom events */
	private BGLGestureDetector mGesture;
	
}
