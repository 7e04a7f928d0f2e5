/*
 * Hosts the music player screen: a GL scene surface for landscape, with a portrait list view and a
 * portrait playback view laid over it. Media mount and scanner broadcasts, playback service
 * broadcasts, database changes, orientation changes and back keys become integer codes posted as
 * Messages to a shared list, which is drained in FIFO order through getControllerMessage. State
 * codes come back in through setView, which records mCurrentPView and mShowMenu and switches
 * portrait views. onCreate creates the list before anything can post to it, and onDestroy nulls
 * it, so posts after that return false and are dropped.
 */
package com.sylerex.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sylerex.minibgl.util.scene.BGLSceneSurfaceView;
import com.sylerex.minibgl.util.scene.BGLScenesRender;
import com.sylerex.music.engine.MusicAlbumManager;
import com.sylerex.music.engine.MusicMediaManager;
import com.sylerex.music.engine.MusicTextureHandler;
import com.sylerex.music.landview.MusicView;
import com.sylerex.music.menulist.AddPlaylistActivity;
import com.sylerex.music.menulist.CreatePlaylistActivity;
import com.sylerex.music.menulist.EditPlaylistActivity;
import com.sylerex.music.menulist.RenamePlaylistActivity;
import com.sylerex.music.portview.PlayListView;
import com.sylerex.music.portview.TabListView;
import com.sylerex.music.util.BusyCursor;
import com.sylerex.music.util.MusicUtils;
import com.sylerex.music.util.Util;

import java.util.ArrayList;
import java.util.List;

public class MusicActivity extends Activity {

	private static final String TAG = "MusicActivity";

	public static final boolean THEME_WALLPAPER = true;

	/**
	 * Starts this activity from another activity with an explicit intent that carries no extras.
	 */
	public static void show(Activity context) {
		Intent intent = new Intent(context, MusicActivity.class);
		context.startActivity(intent);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Toast.makeText(this, "   sample_user Presents\n-apps-portal.example -", Toast.LENGTH_LONG).show();
		super.onCreate(savedInstanceState);

		// Screen size is read once here. Width greater than height makes createPortraitView start
		// in landscape, and the same pair is passed to the renderer and MusicPosition.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);

		mWidth = metric.widthPixels; // 屏幕宽度（像素）
		mHeight = metric.heightPixels; // 屏幕高度（像素）

		setContentView(R.layout.main);

		mMainLayout = (RelativeLayout) findViewById(R.id.main);
		// Posted so it runs on the UI thread after the current work, once the layout is attached.
		mMainLayout.post(new Runnable() {
			@Override
			public void run() {
				mMainLayout.setFocusableInTouchMode(true);
			}
		});

		mGLView = (BGLSceneSurfaceView) findViewById(R.id.glview);

		// The list must exist before the observer, receivers and service listener are set up
		// below, because postControllerMessage drops any message while it is null. The 10 is only
		// an initial capacity; the list grows as needed.
		if (mControllerMessageQueue == null) {
			mControllerMessageQueue = new ArrayList<Message>(10);
		}

		// The renderer gets the root layout, the GL view id and the screen size, and is handed the
		// controller class rather than an instance.
		BGLScenesRender render = new BGLScenesRender(this, mMainLayout, R.id.glview, mWidth, mHeight);
		render.setRootController(MusicViewController.class);

		mGLView.setRenderer(render);
		// Created on the UI thread here and kept in a static field, so mUpdater always runs on
		// this thread's looper, even for a later instance.
		if (mRunnableHandler == null) {
			mRunnableHandler = new Handler();
		}

		// Order matters: createPortraitView attaches a listener to the MusicMediaManager, which
		// initMusicEngine creates first.
		initMusicContentObserver();
		MusicPosition.setScreen(mWidth, mHeight);
		initMusicEngine();
		createPortraitView();
	}

	private void initMusicContentObserver() {
		mContentObserver = new MusicContentObserver(this, new MusicContentObserver.MusicChangeListener() {

			@Override
			public void onChanged() {
				// While a playlist edit is pending, change events are ignored; onResume does the
				// reload for that case and posts MSG_MEDIA_LIST_EDITED.
				Setting mSetting = Setting.getSetting();
				if (mSetting.getPlayListChanged()) {
					Util.LOG(1, TAG, "getPlayListChanged Music DB Start Update");
					return;
				}
				// sLock is shared with mUpdater, so the mUpdateStart and mUpdate flags change
				// together. A change arriving during a pending window only sets mUpdate, which
				// extends the debounce without queuing a second MSG_MEDIA_SCANNER_STARTED.
				synchronized (sLock) {
					if (mUpdateStart == false) {
						Util.LOG(1, TAG, "Music DB Start Update");
						// The first mUpdater run comes 10 ms later. It already sees mUpdate set,
						// so it starts the 3 s debounce instead of finishing at once. mUpdateStart
						// stays false if the queue is null, and mUpdater then retries the start
						// message.
						mRunnableHandler.postDelayed(mUpdater, 10);
						mUpdateStart = postControllerMessage(MusicView.MSG_MEDIA_SCANNER_STARTED, this);
					}
					mUpdate = true;
				}
			}

		});

	}

	/**
	 * Sets up the Setting, album and media singletons, with this activity as the album manager's
	 * shell handler, then registers two receivers that onDestroy unregisters.
	 */
	private void initMusicEngine() {
		Setting.initSetting();
		MusicAlbumManager.initMusicAlbumManager();
		MusicAlbumManager.getMusicAlbumManager().setShellHandler(this);

		MusicMediaManager.initMusicMediaManager(this);
		MusicMediaManager.getMusicMediaManager().createMusicMediaManager();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// With a data scheme set, the filter matches only intents whose data uses the "file"
		// scheme. The system mount and scanner broadcasts carry such URIs; the service actions go
		// in a separate filter with no scheme.
		intentFilter.addDataScheme("file");
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);

		IntentFilter serviceFilter = new IntentFilter();
		serviceFilter.addAction("com.sylerex.music.playstatechanged");
		serviceFilter.addAction("com.sylerex.music.metachanged");
		serviceFilter.addAction("com.sylerex.music.queuechanged");
		serviceFilter.addAction("com.sylerex.music.playbackcomplete");
		serviceFilter.addAction("com.sylerex.music.asyncopencomplete");
		serviceFilter.addAction("com.sylerex.music.openfaild");

		registerReceiver(mMediaListener, intentFilter);
		registerReceiver(mPlayListener, serviceFilter);

	}

	/**
	 * Inflates both portrait layouts into the main layout (attach to root), so they stack above
	 * the GL view. Landscape hides both; portrait shows the list and hides playback.
	 */
	private void createPortraitView() {

		LayoutInflater mInflater = getLayoutInflater();
		ViewGroup v = (ViewGroup) findViewById(R.id.main);

		mInflater.inflate(R.layout.media_picker, v, true);
		mInflater.inflate(R.layout.media_play, v, true);
		mPListView = (TabListView) findViewById(R.id.media_picker);
		mPPlayView = (PlayListView) findViewById(R.id.media_play);
		if (mWidth > mHeight) {
			mPListView.setVisibility(View.INVISIBLE);
			mPPlayView.setVisibility(View.INVISIBLE);
			mIsLandscape = true;
		} else {
			mIsLandscape = false;
			mPListView.setVisibility(View.VISIBLE);
			mPPlayView.setVisibility(View.INVISIBLE);
			mPListView.updateSongInfo();
		}

		MusicMediaManager manager = MusicMediaManager.getMusicMediaManager();
		if (manager != null) {
			// When the playback service connects, both portrait views refresh and the controller
			// gets MSG_META_CHANGED, so the GL scene shows current track data too.
			manager.setServiceUpdateListener(new MusicMediaManager.IOServiceUpdate() {

				@Override
				public void onServiceDisconnected() {
				}

				@Override
				public void onServiceConnected() {
					Util.LOG(2, TAG, "onServiceConnected");
					if (mPListView != null) {

						mPListView.updateSongInfo();
					}

					if (mPPlayView != null) {

						mPPlayView.updateAllInfo();
					}

					postControllerMessage(MusicView.MSG_META_CHANGED, this);
				}

			});
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Util.LOG(2, TAG, "onConfigurationChanged");
		// mIsLandscape is cleared before setPortView, which only changes visibility when it is
		// false. The raw Configuration orientation constant is posted as the message code itself.
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsLandscape = false;
			setPortView(mCurrentPView);
			mPListView.setSortMode();
			postControllerMessage(Configuration.ORIENTATION_PORTRAIT, this);
		}
		else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Both portrait views are hidden, and the GL view is resumed to render the landscape
			// scene.
			mPListView.setVisibility(View.INVISIBLE);
			mPPlayView.setVisibility(View.INVISIBLE);
			postControllerMessage(Configuration.ORIENTATION_LANDSCAPE, this);
			mIsLandscape = true;
			mGLView.onResume();
		}

		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Called with a controller state code. Loading, enter, exit and no-data states hide the
	 * options menu, and portrait widgets are only switched outside landscape. Example:
	 * MSG_STATE_PLAYBACK_LOADING sets mShowMenu false and, in portrait, shows the playback view.
	 */
	public void setView(int view) {
		mCurrentPView = view;
		mShowMenu = true;
		switch (view) {
			// Hide options menu in these views.
			case MusicView.MSG_STATE_ENTER:
			case MusicView.MSG_STATE_CDBROSWER_LOADING:
			case MusicView.MSG_STATE_PLAYBACK_LOADING:
			case MusicView.MSG_STATE_EXIT:
			case MusicView.MSG_STATE_CDBROSWER_PLAYLIST_LOADING:
			case MusicView.MSG_STATE_PLAYBACK_PLAYLIST_LOADING:
			case MusicView.MSG_STATE_NODATA:
				mShowMenu = false;
				break;
		}
		if (!mIsLandscape) {
			setPortView(view);
		}
	}

	/**
	 * Maps a state to one of three layouts: browser states show the list, playback states show the
	 * playback view without its list, and playlist states show it with the list. Codes outside
	 * these cases change nothing.
	 */
	public void setPortView(int view) {
		switch (view) {
			case MusicView.MSG_STATE_ENTER:
			case MusicView.MSG_STATE_CDBROSWER_LOADING:
			case MusicView.MSG_STATE_CDBROSWER:
			case MusicView.MSG_STATE_EXIT_PLAYBACK:
			case MusicView.MSG_STATE_EXIT_CDBROSWER_PLAYLIST:
			case MusicView.MSG_STATE_EXIT:
			case MusicView.MSG_STATE_NODATA: {
				Util.LOG(2, TAG, "MSG_STATE_CDBROSWER");
				if (!mIsLandscape) {
					if (mPListView.getVisibility() != View.VISIBLE) {
						mPListView.setVisibility(View.VISIBLE);
					}
					if (mPPlayView.getVisibility() != View.INVISIBLE) {
						mPPlayView.setVisibility(View.INVISIBLE);
					}
				}
				break;
			}
			case MusicView.MSG_STATE_ENTER_PLAYBACK:
			case MusicView.MSG_STATE_PLAYBACK_LOADING:
			case MusicView.MSG_STATE_PLAYBACK:
			case MusicView.MSG_STATE_EXIT_PLAYBACK_PLAYLIST: {
				Util.LOG(2, TAG, "MSG_STATE_PLAYBACK");
				if (!mIsLandscape) {
					if (mPListView.getVisibility() != View.INVISIBLE) {
						mPListView.setVisibility(View.INVISIBLE);
					}
					if (mPPlayView.getVisibility() != View.VISIBLE) {
						mPPlayView.setVisibility(View.VISIBLE);
					}
				}
				// Runs even in landscape, so the playback view's list flag is correct when
				// portrait is restored.
				mPPlayView.setShowList(false);
				break;
			}

			case MusicView.MSG_STATE_ENTER_CDBROSWER_PLAYLIST:
			case MusicView.MSG_STATE_ENTER_PLAYBACK_PLAYLIST:
			case MusicView.MSG_STATE_CDBROSWER_PLAYLIST:
			case MusicView.MSG_STATE_PLAYBACK_PLAYLIST:
			case MusicView.MSG_STATE_CDBROSWER_PLAYLIST_LOADING:
			case MusicView.MSG_STATE_PLAYBACK_PLAYLIST_LOADING: {
				// This branch applies its changes through runOnUiThread, so it takes effect on the
				// UI thread whichever thread calls setView.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (!mIsLandscape) {
							if (mPListView.getVisibility() != View.INVISIBLE) {
								mPListView.setVisibility(View.INVISIBLE);
							}
							if (mPPlayView.getVisibility() != View.VISIBLE) {
								mPPlayView.setVisibility(View.VISIBLE);
							}
						}
						mPPlayView.setShowList(true);
					}
				});
				break;
			}
		}
	}

	/**
	 * Forwards a state code to the controller queue; onKeyUp uses it to send MSG_BACK_KEY.
	 */
	public void setControllerView(int state) {
		postControllerMessage(state, this);
		if (!mIsLandscape) {
			switch (state) {
				default: {
					break;
				}
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		String action = intent.getAction();
		if (Intent.ACTION_MAIN.equals(action)) {
			getWindow().closeAllPanels();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Util.LOG(2, TAG, "onCreateOptionsMenu");
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Util.LOG(2, TAG, "onPrepareOptionsMenu");
		// onPrepareOptionsMenu runs each time the menu opens, so clearing first stops items from
		// piling up.
		menu.clear();
		// The full menu needs mShowMenu and either landscape or a shown playback view (isShown
		// also checks ancestors). Otherwise only the info item is offered.
		if (mShowMenu && (mIsLandscape || mPPlayView.isShown())) {
			// Every branch adds the info item with id Menu.FIRST + 16, which opens the about
			// activity. Its order argument Menu.FIRST - Menu.NONE is 1 - 0 = 1. Album, artist and
			// genre modes add a submenu with id Menu.FIRST filled by MusicUtils.makePlaylistMenu.
			switch (Setting.getSetting().getSortMode()) {
				case REF_ALBUM:
					SubMenu sub = menu.addSubMenu(Menu.NONE, Menu.FIRST,
							Menu.NONE, R.string.str_menu_albumlist);
					MusicUtils.makePlaylistMenu(MusicActivity.this, sub);
					MenuItem infodetai = menu.add(Menu.NONE, Menu.FIRST + 16,
							Menu.FIRST - Menu.NONE,
							R.string.str_menu_info);
					infodetai.setIcon(R.drawable.menu_info);
					break;
				case REF_ARTIST:
					SubMenu sub2 = menu.addSubMenu(Menu.NONE, Menu.FIRST,
							Menu.NONE, R.string.str_menu_artistlist);
					MusicUtils.makePlaylistMenu(MusicActivity.this, sub2);
					MenuItem infodetai2 = menu.add(Menu.NONE, Menu.FIRST + 16,
							Menu.FIRST - Menu.NONE,
							R.string.str_menu_info);
					infodetai2.setIcon(R.drawable.menu_info);
					break;
				case REF_GENRE:
					SubMenu sub3 = menu.addSubMenu(Menu.NONE, Menu.FIRST,
							Menu.NONE, R.string.str_menu_genreslist);
					MusicUtils.makePlaylistMenu(MusicActivity.this, sub3);
					MenuItem infodetai3 = menu.add(Menu.NONE, Menu.FIRST + 16,
							Menu.FIRST - Menu.NONE,
							R.string.str_menu_info);
					infodetai3.setIcon(R.drawable.menu_info);
					break;
				case REF_LIST:
					// List mode offers edit (Menu.FIRST + 1), rename (+20) and delete (+21), all
					// in group Menu.FIRST, with the info item placed last at order Menu.FIRST + 2.
					menu.addSubMenu(Menu.FIRST, Menu.FIRST + 1, Menu.NONE, R.string.str_menu_listedit);
					menu.addSubMenu(Menu.FIRST, Menu.FIRST + 20, Menu.FIRST, R.string.str_menu_listrename);
					menu.addSubMenu(Menu.FIRST, Menu.FIRST + 21, Menu.FIRST + 1, R.string.str_menu_listdelete);
					MenuItem infodetai4 = menu.add(Menu.FIRST, Menu.FIRST + 16,
							Menu.FIRST + 2,
							R.string.str_menu_info);
					infodetai4.setIcon(R.drawable.menu_info);
					break;
			}
		}
		else {
			MenuItem inforealy = menu.add(Menu.NONE, Menu.FIRST + 16,
					Menu.NONE,
					R.string.str_menu_info);
			inforealy.setIcon(R.drawable.menu_info);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every id, known or not, is reported as handled by returning true.
		int id = item.getItemId();

		switch (id) {
			case Menu.FIRST + 1: {
				Intent intent = new Intent();
				intent.setClass(this, EditPlaylistActivity.class);
				startActivity(intent);
				break;
			}
			case Menu.FIRST + 21: {
				// Builds the playlist row URI by appending the current album type id. For example,
				// id 5 gives the external playlists URI ending in /5, and that row is deleted.
				Uri uri = ContentUris.withAppendedId(
						MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
						MusicAlbumManager.getMusicAlbumManager().getCurrentAlbumTypeId());
				getContentResolver().delete(uri, null, null);
				MusicMediaManager mediamanager = MusicMediaManager.getMusicMediaManager();
				if (mediamanager != null)
					mediamanager.stopActionFunc();
				Toast.makeText(this, R.string.playlist_deleted_message, Toast.LENGTH_SHORT).show();
				MusicAlbumManager.getMusicAlbumManager().updateMediaData(true);
				postControllerMessage(MusicView.MSG_MEDIA_LIST_DELETED, this);
				break;
			}
			case Menu.FIRST + 20: {
				Intent intent = new Intent();
				intent.setClass(this, RenamePlaylistActivity.class);
				startActivity(intent);
				break;
			}
			case Menu.FIRST + 3:
				// Adding to a playlist is skipped in list mode. The "playlist" extra comes from
				// the item's own intent and defaults to 0 when absent.
				if (Setting.getSetting().getSortMode() != Setting.GROUP_METHOD.REF_LIST) {
					long playlist = item.getIntent().getLongExtra("playlist",
							0);
					Intent intent = new Intent();
					intent.setClass(this, AddPlaylistActivity.class);
					intent.putExtra("playlist", playlist);
					startActivity(intent);
				}
				break;
			case Menu.FIRST + 4: {
				Intent intent = new Intent();
				intent.setClass(this, CreatePlaylistActivity.class);
				startActivity(intent);
				break;
			}
			case Menu.FIRST + 16: {
				Intent intent = new Intent();
				intent.setClass(this, SylerexAboutActivity.class);
				startActivity(intent);
				break;
			}
		}
		return true;
	}

	@Override
	protected void onStop() {
		Util.LOG(1, TAG, "  ################# onStop() ");

		// mStop makes both receivers ignore broadcasts while the activity is not started.
		mStop = true;
		super.onStop();
	}

	@Override
	protected void onStart() {
		Util.LOG(1, TAG, "  ################# onStart() ");
		mStop = false;
		super.onStart();
	}

	@Override
	protected void onPause() {
		Util.LOG(1, TAG, "  ################# onPause() ");
		super.onPause();
		// save
		MusicMediaManager mediaManager = MusicMediaManager.getMusicMediaManager();
		if (mediaManager != null) {
			// Saves the playing queue on every pause.
			mediaManager.updatePlayingQueue();
		}
		// The GL view learns whether this pause follows a back key. The flag is then reset, so a
		// later pause for another reason passes false.
		mGLView.onPause(mBackKeyPressed);
		mBackKeyPressed = false;
	}

	@Override
	protected void onResume() {
		Util.LOG(1, TAG, "  ################# onResume() ");
		super.onResume();

		if (mGLView != null)
			mGLView.onResume();
		// Returning from a playlist edit activity: clears the cover, reloads the lists and queue,
		// and tells the controller with MSG_MEDIA_LIST_EDITED.
		if (Setting.getSetting().getPlayListChanged()) {
			if (MusicTextureHandler.getMusicTextureHandler() != null) {
				MusicTextureHandler.getMusicTextureHandler().bindNewCoverBitmap(null, 0);
			}
			if (MusicAlbumManager.getMusicAlbumManager() != null) {
				MusicAlbumManager.getMusicAlbumManager().updateListMediaData();
			}
			if (MusicMediaManager.getMusicMediaManager() != null) {
				MusicMediaManager.getMusicMediaManager().stopActionFunc();
				MusicMediaManager.getMusicMediaManager().updatePlayingQueue();
			}

			postControllerMessage(MusicView.MSG_MEDIA_LIST_EDITED, this);
		}
		// In portrait, the list view drops its temporary bitmap before reloading song info, and
		// the playback view refreshes.
		if (!mIsLandscape) {
			if (mPListView != null) {
				mPListView.releaseTempBitmap();
				mPListView.updateSongInfo();
			}
			if (mPPlayView != null) {
				mPPlayView.updateAllInfo();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The flag is read by the next onPause. Every key down goes to the GL view in either
		// orientation, and false reports the event as not handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Util.LOG(1, TAG, "BACK KEY.");
			mBackKeyPressed = true;
		}
		if (mGLView != null)
			mGLView.onKeyEvent(event);
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// In portrait, back from a browsing state closes the activity. From any other state it
		// asks the controller for MSG_BACK_KEY instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && !mIsLandscape) {
			switch (mCurrentPView) {
				case MusicView.MSG_STATE_ENTER:
				case MusicView.MSG_STATE_CDBROSWER_LOADING:
				case MusicView.MSG_STATE_CDBROSWER:
				case MusicView.MSG_STATE_EXIT_PLAYBACK:
				case MusicView.MSG_STATE_EXIT_CDBROSWER_PLAYLIST:
				case MusicView.MSG_STATE_EXIT:
				case MusicView.MSG_STATE_NODATA:
					finish();
					break;
				default:
					setControllerView(MusicView.MSG_BACK_KEY);
					break;
			}
		}

		// In landscape, key-ups go only to the GL view; the portrait back handling above is
		// skipped.
		if (mIsLandscape) {
			if (mGLView != null)
				mGLView.onKeyEvent(event);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are not consumed at the activity level; the child views handle them.
		return false;
	}

	@Override
	protected void onDestroy() {
		Util.LOG(1, TAG, "onDestroy");
		// The portrait views and the queue are released first, so later posts from receivers or
		// the observer return false.
		if (mPListView != null) {
			mPListView.destory();
			mPListView = null;
		}

		if (mPPlayView != null) {
			mPPlayView.destory();
			mPPlayView = null;
		}
		if (mControllerMessageQueue != null) {
			mControllerMessageQueue.clear();
			mControllerMessageQueue = null;
		}

		MusicUtils.clearAlbumArtCache();
		BusyCursor.destroyBusyCursor();
		mGLView.onDestroy();
		// The layout teardown is posted so it runs after the current UI-thread work. mGLView is
		// nulled there, after its onDestroy call above.
		mMainLayout.post(new Runnable() {
			@Override
			public void run() {
				mMainLayout.removeAllViews();
				mMainLayout = null;
				mGLView = null;
				System.gc();
			}
		});

		mContentObserver.destroy();
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; any exception here is ignored so super.onDestroy still runs.
		try {
			unregisterReceiver(mMediaListener);
			unregisterReceiver(mPlayListener);
		}
		catch (Exception e) {}
		super.onDestroy();
	}

	/**
	 * Static, so one Handler serves every instance, bound to the thread of the first onCreate.
	 */
	private static Handler mRunnableHandler = null;

	private MusicContentObserver mContentObserver;

	/**
	 * Static, so every instance shares this lock, though the flags it guards belong to each
	 * instance.
	 */
	private static final Object sLock = new Object();

	/**
	 * True while a debounce cycle has queued MSG_MEDIA_SCANNER_STARTED and not yet posted
	 * MSG_MEDIA_SCANNER_FINISHED.
	 */
	private boolean mUpdateStart = false;
	/**
	 * Set by each database change and cleared by each mUpdater run that sees it.
	 */
	private boolean mUpdate = false;
	/**
	 * Debounces database change bursts. Each run that sees mUpdate set clears it and reschedules
	 * itself 3000 ms later. Once a whole 3 s window passes with no onChanged call, the else branch
	 * posts MSG_MEDIA_SCANNER_FINISHED and clears mUpdateStart. For example, changes at 0 s and
	 * 2 s give runs at 0.01 s, 3.01 s and 6.01 s, and the last run posts
	 * MSG_MEDIA_SCANNER_FINISHED.
	 */
	private Runnable mUpdater = new Runnable() {
		@Override
		public void run() {
			synchronized (sLock) {
				if (mUpdate == true) {
					mUpdate = false;
					Util.LOG(1, TAG, "Music DB Updateing");
					// Removing before reposting keeps at most one mUpdater pending.
					mRunnableHandler.removeCallbacks(mUpdater);
					mRunnableHandler.postDelayed(mUpdater, 3000);
					// When postControllerMessage failed earlier, mUpdateStart is still false, so
					// the start message MSG_MEDIA_SCANNER_STARTED is retried here.
					if (!mUpdateStart) {
						postControllerMessage(MusicView.MSG_MEDIA_SCANNER_STARTED, this);
					}
				}
				else {
					Util.LOG(1, TAG, "Music DB Update Finished");
					mRunnableHandler.removeCallbacks(mUpdater);
					mUpdateStart = false;
					postControllerMessage(MusicView.MSG_MEDIA_SCANNER_FINISHED, this);
				}
			}
		}
	};

	private BroadcastReceiver mMediaListener = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Util.LOG(2, TAG, "MediaListener action:" + action);
			if (mStop) {
				// if activity stoped, do nothing
				return;
			}

			if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
				Util.LOG(2, TAG, "media mounted");
				postControllerMessage(MusicView.MSG_MEDIA_MOUNT, this);
			} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
				Util.LOG(2, TAG, "media unmounted");
				postControllerMessage(MusicView.MSG_MEDIA_UNMOUNT, this);
			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
				Util.LOG(2, TAG, "media scanner started");
				postControllerMessage(MusicView.MSG_MEDIA_SCANNER_STARTED, this);
			} else if (action.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
				Util.LOG(2, TAG, "media scanner finished");
				// A system scanner finish cancels any pending debounce and clears mUpdateStart, so
				// the next database change starts a new cycle.
				mRunnableHandler.removeCallbacks(mUpdater);
				mUpdateStart = false;
				postControllerMessage(MusicView.MSG_MEDIA_SCANNER_FINISHED, this);
			}

			// Media broadcasts reach both portrait views in either orientation, unlike the play
			// listener, which skips them in landscape.
			if (mPPlayView != null) {
				mPPlayView.setReceive(intent);
			}

			if (mPListView != null) {
				mPListView.setReceive(intent);
			}
		}
	};

	private BroadcastReceiver mPlayListener = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Util.LOG(2, TAG, "PlayListener action:" + action);
			if (mStop) {
				// if activity stoped, do nothing
				return;
			}

			if (action.equals("com.sylerex.music.metachanged")) {
				Util.LOG(2, TAG, "meta changed");
				postControllerMessage(MusicView.MSG_META_CHANGED, this);
			} else if (action.equals("com.sylerex.music.playbackcomplete")) {
				Util.LOG(2, TAG, "play complete");
				postControllerMessage(MusicView.MSG_PLAYBACK_COMPLETE, this);
			} else if (action.equals("com.sylerex.music.playstatechanged")) {
				Util.LOG(2, TAG, "Play state changed");
				postControllerMessage(MusicView.MSG_PLAYSTATE_CHANGED, this);
			} else if (action.equals("com.sylerex.music.openfaild")) {
				// show error message
				Util.LOG(2, TAG, "open faild");

				MusicMediaManager mMedia = MusicMediaManager.getMusicMediaManager();
				if (mMedia != null) {
					// A failed open shows a toast only when playback is not stopped.
					if (mMedia.getMediaState() != MusicMediaManager.MediaState.stStopped) {

						Toast.makeText(MusicActivity.this, R.string.playback_failed, Toast.LENGTH_SHORT).show();
					}
				}
			}

			// In landscape, service events reach only the controller queue.
			if (mIsLandscape) {
				return;
			}

			if (mPPlayView != null) {
				mPPlayView.setReceive(intent);
			}

			if (mPListView != null) {
				mPListView.setReceive(intent);
			}
		}
	};

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public RelativeLayout getMainLayout() {
		return mMainLayout;
	}

	/**
	 * Message.obtain takes a Message from the pool. obj carries the sender; in the inner classes
	 * above, `this` is the inner object, not the activity. Returns false, dropping the message,
	 * when the queue is null before onCreate or after onDestroy.
	 */
	public boolean postControllerMessage(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		boolean isSend = false;
		synchronized (this) {
			if (mControllerMessageQueue != null) {
				mControllerMessageQueue.add(msg);
				isSend = true;
			}
		}
		return isSend;
	}

	/**
	 * Removes and returns the oldest message, or null when the queue is empty.
	 */
	public Message getControllerMessage() {
		int size = mControllerMessageQueue.size();
		Message msg = null;
		if (size > 0) {
			synchronized (this) {
				msg = mControllerMessageQueue.remove(0);
			}
		}
		return msg;
	}

	/**
	 * Returns the live list itself; it is null after onDestroy.
	 */
	public List<Message> getControllerQ() {
		return mControllerMessageQueue;
	}

	private BGLSceneSurfaceView mGLView;
	private TabListView mPListView;
	private PlayListView mPPlayView;

	private ImageView mAdBgtView;

	private RelativeLayout mMainLayout = null;

	private int mWidth;
	private int mHeight;

	private boolean mIsLandscape;

	private boolean mBackKeyPressed = false;

	private List<Message> mControllerMessageQueue = null;

	/**
	 * Starts as the browser state, so onConfigurationChanged and onKeyUp have a state before the
	 * first setView call.
	 */
	private int mCurrentPView = MusicView.MSG_STATE_CDBROSWER;

	private boolean mStop = true; // onStart onStop

	/**
	 * Cleared by setView for loading, enter, exit and no-data states; read by
	 * onPrepareOptionsMenu.
	 */
	private boolean mShowMenu = true;

	private static LinearLayout sAdView;

}
