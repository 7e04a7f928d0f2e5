/*
 * Drives a 3D music player scene by building its camera from a bundled resource file and switching
 * among a no-data view, a CD browser view and a playback view through a message-driven state
 * machine. Views and this class post codes with postMessage into mMessageQueue, and the activity
 * fills its own queue obtained from getControllerQ; control() drains both once per frame. Cover
 * and text bitmaps are loaded by queueing tasks on a static LoadingThread, and its onRunFinish
 * callback posts the state the loading was for, followed by MSG_LOAD_FINISH. The expected order is
 * the constructor, then onInitialization (camera), then onSceneCreated (CD browser view and enter
 * state), then control() each frame. prepareDestroy tears down the shared singletons and sets
 * mIsDeleted so that late loading callbacks are ignored.
 */
package com.sylerex.music;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.scene.BGLSceneController;
import com.sylerex.minibgl.util.scene.BGLScenesConductor;
import com.sylerex.music.engine.LoadingThread;
import com.sylerex.music.engine.MusicAlbumManager;
import com.sylerex.music.engine.MusicMediaManager;
import com.sylerex.music.engine.MusicTextureHandler;
import com.sylerex.music.engine.MusicUIManager;
import com.sylerex.music.landview.CDBroswerView;
import com.sylerex.music.landview.MusicView;
import com.sylerex.music.landview.NoDataView;
import com.sylerex.music.landview.PlaybackView;
import com.sylerex.music.util.BusyCursor;
import com.sylerex.music.util.MusicUtils;
import com.sylerex.music.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * MusicViewController class controls three views in music application.
 */
public class MusicViewController extends BGLSceneController implements LoadingThread.Listener {
    private final static String TAG = "MusicViewController";
    /**
     * Resource combiner built in the constructor; it selects the 3D resource file and is handed to
     * the busy cursor, the texture handler and every view.
     */
    private ResCombineManager mManager;
    private MusicActivity mActivity;
    /**
     * Messages from postMessage, added and removed under the lock on this controller and drained
     * in control(); prepareDestroy sets it to null, so neither postMessage nor control may run
     * after that.
     */
    private List<Message> mMessageQueue = new ArrayList<Message>(10);
    /**
     * The activity's own queue, taken once in the constructor; control() removes from it under
     * this controller's lock and passes each message to handleActivityMessage.
     */
    private List<Message> mActivityMessageQueue;
    private MusicTextureHandler mTextureHandler;
    /**
     * Static, so it is shared by every controller instance; setView replaces it, and it is null
     * before onSceneCreated and after prepareDestroy.
     */
    private static MusicView mCurrentView = null;
    private MusicMediaManager mMediaManager;
    private MusicAlbumManager mAlbumManager;
    /**
     * The VIEW_* value last passed to setView; state handlers compare against it so they only
     * rebuild a view when the type must change.
     */
    public int mView = MusicView.VIEW_CDBROSWER;
    /**
     * Set once in control() when the UI manager's task runnable reports through checkResourceList
     * that nothing is left; it is never reset.
     */
    private boolean mInitFinished;
    private boolean mIsLandscape = false;
    /**
     * True between MSG_MEDIA_SCANNER_STARTED and MSG_MEDIA_SCANNER_FINISHED; it is read and
     * written under sLock, and while it is true, loading and list-edited messages are skipped.
     */
    private boolean mScaning = false;
    private static Object sLock = new Object();
    /**
     * Static, so one loading thread is shared across controller instances; initMusic3DEngine
     * creates it when null, and prepareDestroy shuts it down and nulls it so the next controller
     * creates a fresh one.
     */
    private static LoadingThread mLoadingThread = null;
    /* the activity state of music application*/
    private int mViewState;

    /**
     * Activity message code; handleActivityMessage answers it by refreshing the play button, the
     * metadata, the media manager and the cover.
     */
    public static final int MSG_PREPARE_FINISH = 0x8101;
    // Set once the controller is destroyed; later loading callbacks are ignored.
    private boolean mIsDeleted = false;


    /**
     * Constructor of MusicViewController
     */
    public MusicViewController(String name, BGLScenesConductor widget) {
        super(name, widget);

        // Initial ResourceCombine
        Resources src = widget.getActivity().getResources();
        // Builds the resource combiner from the raw resource_split resource; it must exist before
        // the busy cursor and the texture handler, which both take it as an argument.
        mManager = ResCombineManager.initCombineInstantce(widget.getActivity(), src,
                R.raw.resource_split);
        // The cast requires the host activity to be a MusicActivity, or it throws
        // ClassCastException; getActivity reads it from the render conductor, so it works before
        // any field is set.
        mActivity = (MusicActivity) MusicViewController.this.getActivity();
        mActivityMessageQueue = mActivity.getControllerQ();

        Util.LOG(1, "", " w=" + widget.getWidth() + " h=" + widget.getHeight());
        // The busy cursor singleton must be initialised before createBusyCursor is called on it;
        // it draws from MUSICPLAYER.B3Z with two tga images.
        BusyCursor.initBusyCursor();
        BusyCursor.getBusyCursor().createBusyCursor(this, mManager,
                "MUSICPLAYER.B3Z", "bgbgbg.tga",
                "loading.tga");
        initMusic3DEngine();

    }

    /**
     * Sets up the loading thread and the engine singletons; it is called only from the
     * constructor, and initMusic3DEngine must run before startLoading or bindNewCover, which use
     * the fields it fills.
     */
    private void initMusic3DEngine() {
        // Singleton
        if (mLoadingThread == null) {
            // Created only when the static field is null, so a second controller reuses a thread
            // that has not been shut down.
            mLoadingThread = new LoadingThread();
            mLoadingThread.setName("MusicCDcoverLoading");
        }
        // Registered on every construction, so the newest controller becomes the thread's listener
        // even when the thread is reused.
        mLoadingThread.registerListener(this);

        // The texture handler has to be initialised before getMusicTextureHandler returns the
        // instance cached just below.
        MusicTextureHandler.initMusicTextureHandler();
        MusicTextureHandler.getMusicTextureHandler().initMusicTitle(getActivity(), mManager);
        mTextureHandler = MusicTextureHandler.getMusicTextureHandler();

        MusicUIManager.initMusicUIManager();
        mMediaManager = MusicMediaManager.getMusicMediaManager();

        mAlbumManager = MusicAlbumManager.getMusicAlbumManager();
        // Keeps the play button in step with the song count: count 0 disables it and any other
        // count (for example 12) enables it; nothing happens while no view exists.
        mAlbumManager.setSongListCountCallback(new MusicAlbumManager.IOSongListCallBack() {
            @Override
            public void onSongCountChange(int count) {

                Util.LOG(2, TAG, "onSongCountChange :" + count);
                if (count == 0) {
                    if (mCurrentView != null) {
                        mCurrentView.setPlayButtonEnable(false);
                    }
                } else {
                    if (mCurrentView != null) {
                        mCurrentView.setPlayButtonEnable(true);
                    }
                }
            }
        });
    }

    /**
     * prepareDestroy release source and singleton class
     */
    public void prepareDestroy() {
        // Destroys the four engine singletons first, then marks the controller deleted, destroys
        // the view and clears the fields; the base class teardown comes last.
        Log.i(TAG, "prepareDestroy()");
        MusicTextureHandler.destroyMusicTextureHandler();
        MusicUIManager.destroyMusicUIManager();
        MusicMediaManager.destroyMusicMediaManager();
        MusicAlbumManager.destroyMusicAlbumManager();

        // Set before the loading thread is shut down, so an onRunFinish arriving during teardown
        // returns without touching the cleared fields.
        mIsDeleted = true;
        if (mCurrentView != null) {
            mCurrentView.destory();
            mCurrentView = null;
        }
        if (mMessageQueue != null) {
            mMessageQueue.clear();
            mMessageQueue = null;
        }
        mMediaManager = null;
        mAlbumManager = null;
        mTextureHandler = null;
        mActivity = null;
        mActivityMessageQueue = null;
        if (null != mCurrentView) {
            mCurrentView.destory();
            mCurrentView = null;
        }

        // The listener is detached before shutdown so the dying thread cannot call back into this
        // controller; nulling the static field lets a later controller start a new thread.
        if (null != mLoadingThread) {
            mLoadingThread.registerListener(null);
            mLoadingThread.shutdown();
            mLoadingThread = null;
        }

        mManager = null;
        mMessageQueue = null;
        mTextureHandler = null;
        super.prepareDestroy();
    }

    /**
     * Empties and drops the message queue and destroys the four engine singletons; unlike
     * prepareDestroy it leaves the views and the loading thread alone.
     */
    public void onFinalization() {
        Util.LOG(2, TAG, "onFinalization");
        if (mMessageQueue != null) {
            mMessageQueue.clear();
            mMessageQueue = null;
        }
        MusicAlbumManager.destroyMusicAlbumManager();
        MusicTextureHandler.destroyMusicTextureHandler();
        MusicUIManager.destroyMusicUIManager();
        MusicMediaManager.destroyMusicMediaManager();
    }

    /**
     * Builds the world, selects MUSICPLAYER.B3Z, loads the model so the camera Fox_Music02.000 can
     * be created at the render size, then deletes the model object.
     */
    public BGLWorld onInitialization() {
        BGLWorld w = new BGLWorld(true);
        mManager.selectBglResourceFile("MUSICPLAYER.B3Z");
        // If loading throws, the error is logged and mActiveCamera is not assigned here;
        // onSceneCreated checks it against null to decide between starting and showing an error
        // toast.
        try {
            BGLObject obj = new BGLObject(w, "Fox_Music02.b3d", true);
            BGLCamera camera = new BGLCamera("Fox_Music02.000", mRender.getWidth(),
                    mRender.getHeight());
            mActiveCamera = camera;
            obj.delete();
        } catch (Exception e) {
            Util.printErrorLog("MusicViewController", e);
        }
        // Clears the resource file selection made at the top of this method.
        mManager.selectBglResourceFile(null);
        return w;
    }

    public void onSceneCreated() {

        int w = getWidth();
        int h = getHeight();
        // Orientation comes from the surface size: 1280x720 gives landscape, while 720x1280 and a
        // square surface give portrait; the flag is only logged here.
        if (w > h) {
            mIsLandscape = true;
        } else {
            mIsLandscape = false;
        }
        Util.LOG(2, TAG, "onSceneCreated()  mIsLandscape = " + mIsLandscape);

        // The camera is the signal that onInitialization succeeded; only then is the CD browser
        // view built and the enter state posted.
        if (mActiveCamera != null) {
            setView(MusicView.VIEW_CDBROSWER);
            // The enter state plays the entry animation and then starts a media data
            // update.
            postMessage(MusicView.MSG_STATE_ENTER, null);
        } else {
            Log.e(TAG, "Load Obj error...");
            Toast.makeText(mActivity, "Loading error, please reinstall APP.", Toast.LENGTH_LONG)
                    .show();
        }

    }

    /**
     * Acts only on key-up events and returns true for every event, so the base class and the
     * system never receive keys routed here.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        Util.LOG(2, TAG, "dispatchKeyEvent event=" + event.getAction());

        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                detectBackKey();
            }

            // After a volume key, the volume percentage is stored in Setting and the media manager
            // applies it as a level; this is skipped when the manager is gone.
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                    || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (mMediaManager != null) {
                    Setting.getSetting().setVolume(mMediaManager.getVolumeByPercent());
                    mMediaManager.setVolumeByLevel();
                }
            }
        }

        return true;
    }

    /**
     * Maps the current state to the message that leaves it; loading, enter and exit states fall
     * through the switch and post nothing, so Back is ignored while they are active.
     */
    public void detectBackKey() {
        // Maps the current state to the state that leaves it.
        switch (mViewState) {
            case MusicView.MSG_STATE_CDBROSWER:
            case MusicView.MSG_STATE_NODATA:
                postMessage(MusicView.MSG_STATE_EXIT, null);
                break;
            case MusicView.MSG_STATE_PLAYBACK:
                postMessage(MusicView.MSG_STATE_EXIT_PLAYBACK, null);
                break;
            case MusicView.MSG_STATE_CDBROSWER_PLAYLIST:
                postMessage(MusicView.MSG_STATE_EXIT_CDBROSWER_PLAYLIST, null);
                break;
            case MusicView.MSG_STATE_PLAYBACK_PLAYLIST:
                postMessage(MusicView.MSG_STATE_EXIT_PLAYBACK_PLAYLIST, null);
                break;
        }

    }

    public void onSceneDestroy() {
        Util.LOG(2, TAG, "onSceneDestroy");
    }

    /**
     * The texture handler and the base class release inside one try, so an exception from either
     * is logged; the current view still releases its own resources afterwards.
     */
    public void releaseResources() {
        try {
            mTextureHandler.releaseResources();
            super.releaseResources();
        } catch (Exception e) {
            Util.printErrorLog("MusicViewController", e);
        }
        if (mCurrentView != null) {
            mCurrentView.releaseResources();
        }
    }

    /**
     * Asks the media manager for the current song and lets the album manager compare it; a false
     * result restores the textures as they were, and a true result rebuilds the play list, redraws
     * the music screen and resumes playback when updatePlayList reports it was playing.
     */
    public void restoreResources() {
        long songid = mMediaManager.checkCurrentPlaySong();
        if (!mAlbumManager.updateAlbumeInfo(songid)) {
            mTextureHandler.restoreResources();
            if (mCurrentView != null) {
                mCurrentView.restoreResources();
            }
        } else {
            boolean isplay = mMediaManager.updatePlayList();
            mTextureHandler.updateMusicScreen();
            if (isplay) {
                mMediaManager.playActionFunc();
            }
        }
        // Restores the current view after either branch.
        if (mCurrentView != null) {
            mCurrentView.restoreResources();
        }
    }

    /**
     * Handles the Touch events of whole application here. If different view need other ways to
     * control, it would implement its own touch event handling.
     * 
     * @param event
     */
    public boolean dispatchTouchEvent(MotionEvent event) {

        // The base class sees every touch; views only get touches while the busy cursor is idle,
        // and the event is reported as consumed otherwise.
        super.dispatchTouchEvent(event);

        if (!BusyCursor.getBusyCursor().isBusy()) {
            if (null != mCurrentView) {
                // When a view exists, its result is returned; without a view the event is only
                // logged.
                return mCurrentView.dispatchTouchEvent(event);
            }

            int action = event.getAction();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    Util.LOG(2, TAG, "Action Down");
                    break;
                case MotionEvent.ACTION_UP:
                    Util.LOG(2, TAG, "Ation Up");
                    break;
                case MotionEvent.ACTION_MOVE:
                    Util.LOG(2, TAG, "Action Move");
                    break;
            }
        }

        return true;
    }

    /**
     * Needs a current view; before onSceneCreated or after prepareDestroy, mCurrentView is null
     * and this throws.
     */
    public void setTouchEnable(boolean b) {
        mCurrentView.setTouchEnable(b);
    }

    /**
     * Sets current view
     * 
     * @param view MusicView.VIEW_NODATA, VIEW_CDBROSWER or VIEW_PLAYBACK
     */
    private void setView(int view) {

        // A new view is built only when the current one is not already of the requested type; for
        // example, VIEW_PLAYBACK while a CDBroswerView is shown destroys that view and creates a
        // PlaybackView.
        switch (view) {
            case MusicView.VIEW_NODATA:

                // destory other views
                clearView();

                if (!(mCurrentView instanceof NoDataView)) {
                    clearView();
                    mCurrentView = new NoDataView(getWorld(), mManager, this);
                }
                break;
            case MusicView.VIEW_CDBROSWER:
                if (!(mCurrentView instanceof CDBroswerView)) {
                    clearView();
                    mCurrentView = new CDBroswerView(getWorld(), mManager, this);
                }
                break;
            case MusicView.VIEW_PLAYBACK:
                if (!(mCurrentView instanceof PlaybackView)) {
                    clearView();

                    mCurrentView = new PlaybackView(getWorld(), mManager, this);
                }

                break;
        }

        mView = view;
    }

    /**
     * Destroys the current view and nulls the static field, so the next instanceof test in setView
     * fails and a new view is built.
     */
    private void clearView() {
        if (null != mCurrentView) {
            mCurrentView.destory();
            mCurrentView = null;
        }
    }

    /**
     * Controls logic here.
     */
    public void control() {
        // Runs once per frame: the base step, a one-time resource check, the view and the busy
        // cursor, then both message queues.
        super.control();

        if (!mInitFinished) {
            MusicUIManager umanager = MusicUIManager.getMusicUIManager();
            if (umanager != null && umanager.getTaskRunnable() != null) {
                if (!umanager.getTaskRunnable().checkResourceList()) {
                    mInitFinished = true;
                }
            }
        }
        if (mCurrentView != null) {
            mCurrentView.control();

        }
        if (BusyCursor.getBusyCursor() != null) {
            BusyCursor.getBusyCursor().frameControl();
        }

        // The size is read before the loop, so messages posted while handling (such as the exit
        // state posted for MSG_EXIT_PLAYLIST) wait for the next frame instead of running in this
        // one.
        int size = mMessageQueue.size();
        for (int i = 0; i < size; i++) {
            Message msg;
            synchronized (this) {
                msg = mMessageQueue.remove(0);
            }
            if (msg != null) {
                handleViewMessage(msg);
            }
        }

        // Activity messages are handled after view messages; any state they post lands in
        // mMessageQueue and is handled on the next frame.
        size = mActivityMessageQueue.size();
        for (int i = 0; i < size; i++) {
            Message msg;
            synchronized (this) {
                msg = mActivityMessageQueue.remove(0);
            }
            if (msg != null) {
                handleActivityMessage(msg);
            }
        }

    }

    /**
     * Renders the current view and then the busy cursor.
     */
    public void renderImage() {
        // The busy cursor is drawn after the view so that it appears on top.
        super.renderImage();
        if (mCurrentView != null) {
            mCurrentView.renderImage();
        }
        if (BusyCursor.getBusyCursor() != null) {
            BusyCursor.getBusyCursor().drawImage();
        }
    }

    /**
     * Renders the background image of the current view, if there is one.
     */
    public void renderBackgroundImage() {
        super.renderBackgroundImage();
        if (mCurrentView != null) {
            mCurrentView.renderBackgroundImage();
        }
    }

    /**
     * Disables touch, shows the busy cursor and resets the music screen, then queues bitmap tasks
     * and starts the loading thread; onRunFinish undoes touch and cursor when the work completes.
     */
    public void startLoading() {
        Util.LOG(1, TAG, "startLoading");
        if (mCurrentView != null) {
            mCurrentView.setTouchEnable(false);
        }
        BusyCursor.getBusyCursor().startDraw();
        mTextureHandler.resetMusicScreen(false);
        // With albums present, covers for indexes 0 to CDOBJECTS-1 are queued; with no albums,
        // index 4 and count 5 queue only cover 4.
        int index = 0;
        int count = MusicCommondef.CDOBJECTS;
        if (MusicAlbumManager.getMusicAlbumManager().getAlbumCount() == 0) {
            index = 4;
            count = 5;
        }
        Util.LOG(2, TAG, "Start bitmap index=" + index + ", count=" + count);
        for (int i = index; i < count; i++) {
            Pair<Object, Runnable> pair = new Pair<Object, Runnable>(null, new BitmapRunnable(i, 0));
            mLoadingThread.addToQueue(pair);
        }
        // For indexes 3, 4 and 5, an album text task and an artist text task are queued, which
        // makes six tasks in all.
        for (int i = 3; i < 6; i++) {
            Pair<Object, Runnable> pair = new Pair<Object, Runnable>(null, new BitmapRunnable(i, 1));
            mLoadingThread.addToQueue(pair);
            Pair<Object, Runnable> pair2 = new Pair<Object, Runnable>(null, new BitmapRunnable(i, 2));
            mLoadingThread.addToQueue(pair2);
        }
        mLoadingThread.start();
    }

    /**
     * One loading task: mIndex selects the slot and mType selects the texture handler call; a type
     * other than 0, 1 or 2 does nothing.
     */
    public class BitmapRunnable implements Runnable {
        private int mIndex = 0;
        private int mType = 0;

        public BitmapRunnable(int index, int type) {
            mIndex = index;
            mType = type;
        }

        @Override
        public void run() {
            // 0: cover, 1: album text, 2: artist text
            switch (mType) {

                case 0:
                    mTextureHandler.getCoverBitmapByRunnable(mIndex);
                    break;
                case 1:
                    mTextureHandler.getAlbumTextBitmapByRunnable(mIndex);
                    break;
                case 2:
                    mTextureHandler.getArtistTextBitmapByRunnable(mIndex);
                    break;
            }
        }

    }

    /**
     * UI controller objects are removed before the base class pauses; onResume adds them back
     * after the base class resumes.
     */
    public void onPause() {
        Util.LOG(2, TAG, "onPause()");
        MusicUIManager umanager = MusicUIManager.getMusicUIManager();
        if (null != umanager) {
            umanager.removeAllControllerObject();
        }
        super.onPause();
    }

    public void onResume() {
        Util.LOG(2, TAG, "onResume()");
        super.onResume();
        MusicUIManager umanager = MusicUIManager.getMusicUIManager();
        if (null != umanager) {
            umanager.addAllControllerObject();
        }
        // Rebinds the cover in case playback changed while paused, then refreshes the view's play
        // button and list.
        bindNewCover();

        if (mCurrentView != null) {
            mCurrentView.updatePlayButton();
            mCurrentView.updateList();
        }

    }

    /**
     * Called when the loading thread finishes its queue; after prepareDestroy it does nothing.
     */
    public void onRunFinish() {
        if (!mIsDeleted) {
            Util.LOG(2, TAG, "onRunFinish");
            if (mCurrentView != null) {
                mCurrentView.setTouchEnable(true);
            }
            firstInintResource();
            BusyCursor.getBusyCursor().stopDraw();
            if (mCurrentView != null) {
                mCurrentView.updateList();
            }
            // Each loading state moves on to the state it was loading for.
            switch (mViewState) {
                case MusicView.MSG_STATE_CDBROSWER_LOADING:
                    postMessage(MusicView.MSG_STATE_CDBROSWER, this);
                    break;
                case MusicView.MSG_STATE_PLAYBACK_LOADING:
                    postMessage(MusicView.MSG_STATE_PLAYBACK, this);
                    break;
                case MusicView.MSG_STATE_CDBROSWER_PLAYLIST_LOADING:
                    postMessage(MusicView.MSG_STATE_CDBROSWER_PLAYLIST, this);
                    break;
                case MusicView.MSG_STATE_PLAYBACK_PLAYLIST_LOADING:
                    postMessage(MusicView.MSG_STATE_PLAYBACK_PLAYLIST, this);
                    break;
            }

            // MSG_LOAD_FINISH rebinds the music screen, subject and cover textures once loading
            // completes.
            postMessage(MusicView.MSG_LOAD_FINISH, this);
        }

    }

    /**
     * Destroys the UI manager's task runnable once the first loading run has finished; control()
     * checks that runnable to set mInitFinished.
     */
    private void firstInintResource() {
        MusicUIManager umanager = MusicUIManager.getMusicUIManager();
        if (null != umanager) {
            umanager.destroyTaskRunnable();
        }
    }

    public void addTouchable(BGLObject obj) {
        addTouchableObject(obj);
    }

    public void removeTouchable(BGLObject obj) {
        removeTouchableObject(obj);
    }

    /**
     * Read from the render conductor rather than from mActivity, so it can be used in the
     * constructor before mActivity is assigned.
     */
    public Activity getActivity() {
        return mRender.getActivity();
    }

    public int getWidth() {
        return mRender.getWidth();
    }

    public int getHeight() {
        return mRender.getHeight();
    }

    public ViewGroup getMainLayout() {
        return mRender.getMainLayout();
    }

    public BGLScenesConductor getRender() {
        return mRender;
    }

    /**
     * Queues a message for MusicViewController; it is handled in the next control() call.
     * 
     * @param what
     * @param object
     */
    public void postMessage(int what, Object object) {
        // Takes a pooled Message, so posting allocates little; it can be called from any thread
        // because the queue is locked on this controller, and the message is handled on the next
        // control() pass.
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = object;
        synchronized (this) {
            mMessageQueue.add(msg);
        }
    }

    /**
     * Handles the message received from sub-views.
     * 
     * @param msg
     */
    protected void handleViewMessage(final Message msg) {

        // Every code except four non-state ones counts as a state: the activity's setView is
        // scheduled on the UI thread, while mViewState changes here at once, so the switch below
        // already sees the new state.
        if (checkIsStateEvent(msg)) {
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mActivity.setView(msg.what);
                }
            });
            mViewState = msg.what;
        }

        switch (msg.what) {
            case MusicView.MSG_FILELIST_PLAYING:
            case MusicView.MSG_UPDATE_PLAYBUTTON: {
                Util.LOG(2, TAG, "MSG_UPDATE_PLAYBUTTON");
                // Forwarded to the view unchanged; this requires a current view.
                mCurrentView.handleWidgetMessage(msg);
            }
                break;
            // Binds the music screen and subject textures filled by the loading tasks, then binds
            // the cover for the playing album.
            case MusicView.MSG_LOAD_FINISH: {
                mTextureHandler.bindMusicScreenTexture();
                mTextureHandler.bindSubjectTexture();
                bindNewCover();
            }
                break;
            // Not a state event, so mViewState still holds the playlist state and picks the exit
            // path; any other state is logged in hex and falls back to the CD browser exit.
            case MusicView.MSG_EXIT_PLAYLIST: {
                if (mViewState == MusicView.MSG_STATE_CDBROSWER_PLAYLIST) {
                    postMessage(MusicView.MSG_STATE_EXIT_CDBROSWER_PLAYLIST, null);
                } else if (mViewState == MusicView.MSG_STATE_PLAYBACK_PLAYLIST) {
                    postMessage(MusicView.MSG_STATE_EXIT_PLAYBACK_PLAYLIST, null);
                } else {
                    Log.e(TAG, "exit list view=" + Integer.toHexString(mViewState));
                    postMessage(MusicView.MSG_STATE_EXIT_CDBROSWER_PLAYLIST, null);
                }
            }
                break;
            // Starts the view's entry animation, then refreshes the media data with false; the
            // onSceneCreated path reaches this with the CD browser view.
            case MusicView.MSG_STATE_ENTER: {
                Util.LOG(2, TAG, "STATE_ENTER");
                mCurrentView.playEnter();
                MusicAlbumManager.getMusicAlbumManager().updateMediaData(false);
            }
                break;
            // The subject texture is bound before the view switch, so a new PlaybackView starts
            // with it.
            case MusicView.MSG_STATE_ENTER_PLAYBACK: {
                Util.LOG(2, TAG, "STATE_ENTER_PLAYBACK");
                mTextureHandler.bindSubjectTexture();
                if (mView != MusicView.VIEW_PLAYBACK) {
                    setView(MusicView.VIEW_PLAYBACK);
                }
                mCurrentView.playEnter();
            }
                break;
            case MusicView.MSG_STATE_PLAYBACK: {
                Util.LOG(2, TAG, "MSG_STATE_PLAYBACK");
                if (mView != MusicView.VIEW_PLAYBACK) {
                    setView(MusicView.VIEW_PLAYBACK);
                }
                mCurrentView.showView();
            }
                break;
            // The four loading states all start the same loading run. onRunFinish() then maps each
            // one to the state it loads for.
            case MusicView.MSG_STATE_CDBROSWER_LOADING:
            case MusicView.MSG_STATE_PLAYBACK_LOADING:
            case MusicView.MSG_STATE_CDBROSWER_PLAYLIST_LOADING:
            case MusicView.MSG_STATE_PLAYBACK_PLAYLIST_LOADING: {
                Util.LOG(2, TAG, "MSG_STATE_XXXX_LOADING");
                // The break leaves the whole switch, so no loading starts during a scan;
                // mViewState is already the loading state, so MSG_MEDIA_SCANNER_FINISHED later
                // reaches the final else branch and posts MSG_STATE_CDBROSWER_LOADING.
                synchronized (sLock) {
                    if (mScaning) {
                        break;
                    }
                }
                startLoading();
            }
                break;
            case MusicView.MSG_STATE_CDBROSWER: {
                Util.LOG(2, TAG, "MSG_STATE_CDBROSWER");
                if (mView != MusicView.VIEW_CDBROSWER) {
                    setView(MusicView.VIEW_CDBROSWER);
                }
                // Touch is re-enabled here before the view is shown.
                mCurrentView.setTouchEnable(true);
                mCurrentView.showView();
            }
                break;
            // A view mismatch is only logged; playExit runs on whatever view is current.
            case MusicView.MSG_STATE_EXIT_PLAYBACK: {
                Util.LOG(2, TAG, "STATE_EXIT_PLAYBACK");
                if (mView != MusicView.VIEW_PLAYBACK) {
                    Util.LOG(1, TAG, "WorngViewException");
                }
                mCurrentView.playExit();
            }
                break;
            case MusicView.MSG_STATE_CDBROSWER_PLAYLIST: {
                Util.LOG(2, TAG, "MSG_STATE_CDBROSWER_PLAYLIST");
                if (mView != MusicView.VIEW_CDBROSWER) {
                    setView(MusicView.VIEW_CDBROSWER);
                }
                mCurrentView.showView();
            }
                break;
            case MusicView.MSG_STATE_PLAYBACK_PLAYLIST: {
                Util.LOG(2, TAG, "MSG_STATE_PLAYBACK_PLAYLIST");
                if (mView != MusicView.VIEW_PLAYBACK) {
                    setView(MusicView.VIEW_PLAYBACK);
                }
                mCurrentView.showView();
            }
                break;
            // Both playlist exits make the same call; the view itself decides what the list exit
            // does.
            case MusicView.MSG_STATE_EXIT_CDBROSWER_PLAYLIST:
            case MusicView.MSG_STATE_EXIT_PLAYBACK_PLAYLIST: {
                Util.LOG(2, TAG, "MSG_STATE_EXIT_PLAYBACK_PLAYLIST");
                mCurrentView.startExitList();
            }
                break;
            case MusicView.MSG_STATE_EXIT: {
                Util.LOG(2, TAG, "STATE_EXIT");
                mCurrentView.playExit();
            }
                break;
            case MusicView.MSG_STATE_ENTER_CDBROSWER_PLAYLIST:
            case MusicView.MSG_STATE_ENTER_PLAYBACK_PLAYLIST:
                Util.LOG(2, TAG, "MSG_STATE_ENTER_PLAYBACK_PLAYLIST");
                mCurrentView.startEnterList();
                break;
            // The no-data view is shown before touch is enabled, matching the order used for the
            // CD browser.
            case MusicView.MSG_STATE_NODATA: {
                Util.LOG(2, TAG, "MSG_STATE_NODATA");
                if (mView != MusicView.VIEW_NODATA) {
                    setView(MusicView.VIEW_NODATA);
                }
                mCurrentView.showView();
                mCurrentView.setTouchEnable(true);
            }
                break;
            default:
                Util.LOG(2, TAG, "handleViewMessage msg:" + Integer.toHexString(msg.what));
                break;

        }
    }

    /**
     * Returns false only for the four listed codes; every other code, including ones no handler
     * knows, counts as a state and so updates mViewState and the activity.
     */
    private boolean checkIsStateEvent(Message msg) {

        boolean isState = true;
        switch (msg.what) {
            case MusicView.MSG_FILELIST_PLAYING:
            case MusicView.MSG_LOAD_FINISH:
            case MusicView.MSG_UPDATE_PLAYBUTTON:
            case MusicView.MSG_EXIT_PLAYLIST:
                isState = false;
                break;
        }

        return isState;
    }

    /**
     * Configuration orientation values share this switch with MusicView codes, which compiles only
     * because no two case values are equal.
     */
    protected void handleActivityMessage(Message msg) {

        switch (msg.what) {
            case Configuration.ORIENTATION_PORTRAIT:
                if (mCurrentView != null) {
                    mCurrentView.setOrientation(msg.what);
                }
                break;
            // Landscape notifies the UI manager and then falls through into the scan-finished and
            // list-edited steps, so when no scan is running it also reloads the current state, for
            // example CD browser to MSG_STATE_CDBROSWER_LOADING.
            case Configuration.ORIENTATION_LANDSCAPE:
                MusicUIManager.getMusicUIManager().receiveLandscape();
                if (mCurrentView != null) {
                    mCurrentView.setOrientation(msg.what);
                }
                // falls through
            case MusicView.MSG_MEDIA_SCANNER_FINISHED: {
                Log.i(TAG, "MSG_MEDIA_SCANNER_FINISHED");
                synchronized (sLock) {
                    // The finish step runs only if a scan start was seen. Touch and the busy
                    // cursor are restored here because MSG_MEDIA_SCANNER_STARTED turned them off.
                    if (mScaning) {
                        mScaning = false;
                        if (mCurrentView != null) {
                            mCurrentView.setTouchEnable(true);
                        }
                        BusyCursor.getBusyCursor().stopDraw();
                        // If the play list changed, the flag is cleared and the media data is not
                        // refreshed; otherwise the media data is refreshed with true before the
                        // reload below.
                        if (Setting.getSetting().getPlayListChanged()) {
                            Setting.getSetting().clearPlayListChanged();
                        } else {
                            MusicAlbumManager.getMusicAlbumManager().updateMediaData(true);
                        }
                    }
                }
            }
                // falls through
            case MusicView.MSG_MEDIA_LIST_EDITED:
                // Checked again because landscape also falls into this step; during a scan the
                // break leaves the switch without posting a loading state.
                synchronized (sLock) {
                    if (mScaning) {
                        Log.d(TAG, "Scaning = " + mScaning);
                        break;
                    }
                }
                Log.d(TAG, "view state: " + mViewState);
                // Each shown state maps to the loading state that returns to it. No-data and
                // unknown states go back to CD browser loading, and no-data also refreshes
                // the media data first.
                if (mViewState == MusicView.MSG_STATE_NODATA) {
                    MusicAlbumManager.getMusicAlbumManager().updateMediaData(true);
                    postMessage(MusicView.MSG_STATE_CDBROSWER_LOADING, null);
                } else if (mViewState == MusicView.MSG_STATE_CDBROSWER_PLAYLIST) {
                    postMessage(MusicView.MSG_STATE_CDBROSWER_PLAYLIST_LOADING, null);
                } else if (mViewState == MusicView.MSG_STATE_CDBROSWER) {
                    postMessage(MusicView.MSG_STATE_CDBROSWER_LOADING, null);
                } else if (mViewState == MusicView.MSG_STATE_PLAYBACK_PLAYLIST) {
                    postMessage(MusicView.MSG_STATE_PLAYBACK_PLAYLIST_LOADING, null);
                } else if (mViewState == MusicView.MSG_STATE_PLAYBACK) {
                    postMessage(MusicView.MSG_STATE_PLAYBACK_LOADING, null);
                } else {
                    postMessage(MusicView.MSG_STATE_CDBROSWER_LOADING, null);
                }
                break;

            // Turns off touch and shows the busy cursor until the matching finished message;
            // loading requests are skipped until then.
            case MusicView.MSG_MEDIA_SCANNER_STARTED: {
                synchronized (sLock) {
                    mScaning = true;
                }
                Log.i(TAG, "MSG_MEDIA_SCANNER_STARTED");
                if (mCurrentView != null) {
                    mCurrentView.setTouchEnable(false);
                }
                BusyCursor.getBusyCursor().startDraw();
                break;
            }

            case MSG_PREPARE_FINISH:
                if (mCurrentView != null) {
                    mCurrentView.updatePlayButton();
                    mCurrentView.onMetaChanged();
                }
                if (mMediaManager != null) {
                    mMediaManager.receiveMetaChangeMsg();
                }
                bindNewCover();

                break;

            // Resets the play album index to -1, the current song to 0 and the progress to 0, and
            // binds the old cover; it then falls into the play-state handling, so updatePlayButton
            // runs twice.
            case MusicView.MSG_PLAYBACK_COMPLETE:
                Setting.getSetting().setPlayAlbumIndex(-1);
                MusicAlbumManager.getMusicAlbumManager().setCurrentSong(0);
                Setting.getSetting().setSecondPercent(0);
                MusicTextureHandler.getMusicTextureHandler().bindOldCoverBitmap();
                if (mCurrentView != null) {
                    mCurrentView.updatePlayButton();
                    mCurrentView.onMetaChanged();
                }
                if (mMediaManager != null) {
                    mMediaManager.receivePlayBackCompleteMsg();
                }
                // falls through
            case MusicView.MSG_PLAYSTATE_CHANGED:
                if (mCurrentView != null) {
                    mCurrentView.updatePlayButton();
                    mCurrentView.onPlayStateChange();
                }

                break;

            // Needs a current view; from the CD browser it moves to the CD browser playlist, and
            // from any other state to the playback playlist.
            case MusicView.MSG_SHOW_PLAYLIST: {
                mCurrentView.setShowList(true);

                if (mViewState == MusicView.MSG_STATE_CDBROSWER) {
                    postMessage(MusicView.MSG_STATE_CDBROSWER_PLAYLIST, null);
                } else {
                    postMessage(MusicView.MSG_STATE_PLAYBACK_PLAYLIST, null);
                }
            }
                break;
            case MusicView.MSG_ENTER_PLAYLIST: {
                if (mViewState == MusicView.MSG_STATE_CDBROSWER) {
                    postMessage(MusicView.MSG_STATE_ENTER_CDBROSWER_PLAYLIST, null);
                } else {
                    postMessage(MusicView.MSG_STATE_ENTER_PLAYBACK_PLAYLIST, null);
                }
            }
                break;
            // Always returns to the playback state, whatever state the list was opened from.
            case MusicView.MSG_HIDE_PLAYLIST: {
                mCurrentView.setShowList(false);
                postMessage(MusicView.MSG_STATE_PLAYBACK, null);
            }
                break;
            // Playback and the CD browser playlist go back to the CD browser, the playback
            // playlist goes back to playback, and any other state goes to the CD browser.
            case MusicView.MSG_BACK_KEY: {
                mCurrentView.setShowList(false);

                switch (mViewState) {
                    case MusicView.MSG_STATE_PLAYBACK:
                    case MusicView.MSG_STATE_CDBROSWER_PLAYLIST:
                        postMessage(MusicView.MSG_STATE_CDBROSWER, null);
                        break;
                    case MusicView.MSG_STATE_PLAYBACK_PLAYLIST:
                        postMessage(MusicView.MSG_STATE_PLAYBACK, null);
                        break;
                    default:
                        postMessage(MusicView.MSG_STATE_CDBROSWER, null);
                        break;
                }

            }
                break;

            case MusicView.MSG_MEDIA_UNMOUNT:
                postMessage(MusicView.MSG_STATE_NODATA, null);
                break;

            // Same mapping as MSG_MEDIA_LIST_EDITED, except that playback states reload into the
            // CD browser instead of playback.
            case MusicView.MSG_MEDIA_LIST_DELETED:
                if (mViewState == MusicView.MSG_STATE_NODATA) {
                    MusicAlbumManager.getMusicAlbumManager().updateMediaData(true);
                    postMessage(MusicView.MSG_STATE_CDBROSWER_LOADING, null);
                } else if (mViewState == MusicView.MSG_STATE_CDBROSWER_PLAYLIST) {
                    postMessage(MusicView.MSG_STATE_CDBROSWER_PLAYLIST_LOADING, null);
                } else if (mViewState == MusicView.MSG_STATE_CDBROSWER) {
                    postMessage(MusicView.MSG_STATE_CDBROSWER_LOADING, null);
                } else {
                    postMessage(MusicView.MSG_STATE_CDBROSWER_LOADING, null);
                }
                break;

            // Unlike the view-queue handler for the same code, any state other than the CD browser
            // playlist takes the playback playlist exit, with no log.
            case MusicView.MSG_EXIT_PLAYLIST:
                if (mViewState == MusicView.MSG_STATE_CDBROSWER_PLAYLIST) {
                    postMessage(MusicView.MSG_STATE_EXIT_CDBROSWER_PLAYLIST, null);
                } else {
                    postMessage(MusicView.MSG_STATE_EXIT_PLAYBACK_PLAYLIST, null);
                }
                break;

            // Reposted unchanged into the view queue, where handleViewMessage treats it as a state
            // on the next frame; it then falls through to the log.
            case MusicView.MSG_STATE_CDBROSWER:
            case MusicView.MSG_STATE_PLAYBACK:
                postMessage(msg.what, null);
                // falls through
            default:
                Util.LOG(2, TAG, "handleActivityMessage msg:" + msg.what);
                break;

        }

    }

    private void bindNewCover() {
        // A stopped player keeps the cover it has; otherwise the playing album id is fetched from
        // the service, staying 0 if the remote call fails, and bound with the current artwork.
        if (mMediaManager.getMediaState() == MusicMediaManager.MediaState.stStopped) {
            // Keep old image.
        } else {
            long aid = 0;
            try {
                aid = MusicUtils.sService.getAlbumId();
            } catch (RemoteException ex) {
            }
            MusicTextureHandler.getMusicTextureHandler().bindNewCoverBitmap(
                    MusicUtils.getPlayingArtwork(mActivity), aid);
        }

    }

}
