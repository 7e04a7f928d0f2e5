/*
 * Runs a carousel of nine CD slots as keyframe animations on a 3D object. Taps and flings start
 * rolls left or right, and a tap on the centre slot plays the enter-album animation. Each slot
 * index is the same slot across the body, circle, transparent, shadow and text arrays, so one
 * index moves its whole group. When a roll animation ends, the listener advances the album manager
 * and texture handler, refreshes visibility and alpha, and then either starts the next queued roll
 * or restarts playback. mIsAniming, mRollTimes and the two roll-end flags are shared between the
 * touch, fling and animation callbacks, and together they decide whether a new roll may start.
 */
package com.sylerex.music.landview;

import android.util.Log;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.sylerex.application3d.util.BGLGestureDetector;
import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.animation.BGLAlphaAnimation;
import com.sylerex.minibgl.util.animation.BGLAnimation;
import com.sylerex.minibgl.util.animation.BGLKeyFrameAnimation;
import com.sylerex.minibgl.util.scene.BGLSceneController;
import com.sylerex.music.MusicPosition;
import com.sylerex.music.MusicViewController;
import com.sylerex.music.engine.MusicAlbumManager;
import com.sylerex.music.engine.MusicMediaManager;
import com.sylerex.music.engine.MusicTextureHandler;
import com.sylerex.music.engine.MusicUIManager;
import com.sylerex.music.util.MaskCover;
import com.sylerex.music.util.Util;
import com.sylerex.opengles.MiniBgl;

import java.util.ArrayList;

public class ObjectCDBroswer extends BGLObject
                             implements BGLGestureDetector.OnGestureListener,
                             BGLAnimation.BGLAnimationListener {

    /**
     * Enter runs keyframes 125 to 138 and exit runs the same span backwards. Both keep their last
     * frame and report to this listener.
     */
    private BGLKeyFrameAnimation mEnterAlbumAnim;
    private BGLKeyFrameAnimation mExitAlbumAnim;

    /**
     * Left rolls run frames 90 to 121 and right rolls run 55 to 86. Both report to this listener,
     * so their end chains the next roll.
     */
    private BGLKeyFrameAnimation mCDRollLeftAnim;
    private BGLKeyFrameAnimation mCDRollRightAnim;
    private BGLKeyFrameAnimation mSlideCDAnim;

    /**
     * Alpha fades for the slots entering and leaving the carousel edge. They have no listener, so
     * they never change mIsAniming.
     */
    private BGLAlphaAnimation mCDRollFadeInAnim;
    private BGLAlphaAnimation mCDRollFadeOutAnim;
    private BGLAlphaAnimation mCDRollHalfFadeInAnim;
    private BGLAlphaAnimation mCDRollHalfFadeOutAnim;

    /**
     * Music View Controller
     */
    private MusicViewController mController = null;

    private ResCombineManager mManager;

    private BGLGestureDetector mGesture;

    /**
     * Slot hit on ACTION_DOWN. Values 1 to 8 are slot indices and -1 means nothing was hit.
     */
    private int mClickObject = -1;
    
    /**
     * Slot-indexed arrays. Body, circle and transparent hold slots 0 to 8, shadows hold slots 2 to
     * 6 at index slot-2, and text holds slots 3 to 5 at index slot-3.
     */
    private BGLObject []mBodyObjects = null;
    private BGLObject []mShadowObjects = null;
    private BGLObject []mCircleObjects = null;
    private BGLObject []mTextObjects = null;
    private BGLObject []mSubTextObjects = null;
    private BGLObject []mTransparentObjects = null;

    private float mOldx;
    private float mOldy;

    private long mOldTime;
    private boolean mClick;

    /**
     * Guards initObjectCDBroswer so the objects, masks and animations are built only once.
     */
    private boolean mIsinital = false ;
    
    /**
     * True from onAnimationStart to onAnimationEnd of a listened animation. While set, touches are
     * ignored and rollStart returns early.
     */
    private boolean mIsAniming;

    private MusicAlbumManager mAlbumManager = null;
    private MusicMediaManager mMediaManager = null;

    /** move one cd when fling one cdwidth*/
    private int mMoveDegree= 300;
    
    private static final String TAG = "ObjectCDBroswer";
    
    /**
     * Seven 2D hit masks for covers 3 to 9. List index i reports slot i+1.
     */
    private ArrayList<MaskCover> mButtons = new ArrayList<MaskCover>(7);

    /**
     * Set by updateVisiable when slot 5 (left) or slot 3 (right) is hidden, meaning there is no
     * album to roll into from that side.
     */
    private boolean mRollLeftEnd;
    private boolean mRollRightEnd;

    /**
     * The cast fails with ClassCastException if render is not a MusicViewController. The album and
     * media managers are process-wide singletons.
     */
    public ObjectCDBroswer(BGLWorld world, String name,
                           Boolean toInit, BGLSceneController render,ResCombineManager manager) {
        super(world, name, toInit);
        mController = (MusicViewController) render;
        mManager= manager;
        mAlbumManager = MusicAlbumManager.getMusicAlbumManager();
        mMediaManager = MusicMediaManager.getMusicMediaManager();
    }

    /**
     * The order matters: the objects must be looked up before setAlpha touches them, and the masks
     * need mManager set by the constructor.
     */
    public void initObjectCDBroswer() {
        if (!mIsinital) {
            mIsinital = true;
            getObjectHandler();
            createMusicCoverHit(mManager);
            setAlpha();
            initAnim();
        }
    }

    /**
     * Fade-outs wait 400 ms, which is half of the default 800 ms roll, so each slot fades in
     * during the first half and out during the second.
     */
    private void initAnim() {

        mEnterAlbumAnim = new BGLKeyFrameAnimation(125, 138);
        mEnterAlbumAnim.setInterpolator(new LinearInterpolator());
        mEnterAlbumAnim.setDuration(500);
        mEnterAlbumAnim.setFillAfter(true);
        mEnterAlbumAnim.setAnimationListener(this);

        mExitAlbumAnim = new BGLKeyFrameAnimation(138, 125);
        mExitAlbumAnim.setInterpolator(new LinearInterpolator());
        mExitAlbumAnim.setDuration(500);
        mExitAlbumAnim.setFillAfter(true);
        mExitAlbumAnim.setAnimationListener(this);

        mCDRollLeftAnim = new BGLKeyFrameAnimation(90, 121);
        mCDRollLeftAnim.setInterpolator(new DecelerateInterpolator(1.0f));
        mCDRollLeftAnim.setDuration(800);
        mCDRollLeftAnim.setAnimationListener(this);

        mCDRollRightAnim = new BGLKeyFrameAnimation(55, 86);
        mCDRollRightAnim.setInterpolator(new DecelerateInterpolator(1.0f));
        mCDRollRightAnim.setDuration(800);
        mCDRollRightAnim.setAnimationListener(this);

        mCDRollFadeInAnim = new BGLAlphaAnimation(0.0f, 0.2f);
        mCDRollFadeInAnim.setInterpolator(new LinearInterpolator());
        mCDRollFadeInAnim.setDuration(400);
        mCDRollFadeInAnim.setFillAfter(true);

        mCDRollFadeOutAnim = new BGLAlphaAnimation(0.2f, 0.0f);
        mCDRollFadeOutAnim.setInterpolator(new LinearInterpolator());
        mCDRollFadeOutAnim.setStartOffset(400);
        mCDRollFadeOutAnim.setDuration(400);

        mCDRollHalfFadeInAnim = new BGLAlphaAnimation(0.2f, 0.99f);
        mCDRollHalfFadeInAnim.setInterpolator(new LinearInterpolator());
        mCDRollHalfFadeInAnim.setDuration(400);
        mCDRollHalfFadeInAnim.setFillAfter(true);
        
        mCDRollHalfFadeOutAnim = new BGLAlphaAnimation(0.99f, 0.2f);
        mCDRollHalfFadeOutAnim.setInterpolator(new LinearInterpolator());
        mCDRollHalfFadeOutAnim.setStartOffset(400);
        mCDRollHalfFadeOutAnim.setDuration(400);
    }

    /***
     * set cd roll speed 
     */
    private void setRollSpeed(int rolltimes){
        // rolltimes is the number of rolls still queued after the current one, so chained rolls
        // slow down. With 3 rolls the durations are 300, 500 and 800 ms. A single roll takes 800
        // ms.
        int rollDuration;
        if(rolltimes==0){
            rollDuration=800;
        }else if(rolltimes==1){
            rollDuration=500;
        }else{
            rollDuration=300;
        }
        mCDRollLeftAnim.setDuration(rollDuration);
        mCDRollRightAnim.setDuration(rollDuration);
        
        // The alpha fades get half the roll time. Their start offsets are not changed here.
        int helfDuration=rollDuration/2;
        mCDRollFadeInAnim.setDuration(helfDuration);
        mCDRollFadeOutAnim.setDuration(helfDuration);
        mCDRollHalfFadeInAnim.setDuration(helfDuration);
        mCDRollHalfFadeOutAnim.setDuration(helfDuration);
    }

    /**
     * Showing the browser re-syncs slot visibility with the texture handler's current start index.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == 1) {
            updateVisiable(MusicTextureHandler.getMusicTextureHandler()
                    .getStartIndex());
        }
    }

    /**
     * Drops every object and manager reference. After this, any roll, touch or visibility call
     * that indexes the arrays throws NullPointerException, so it must be the last call.
     */
    @Override
    public void delete() {
        Util.LOG(2, TAG, "delete()");
        mBodyObjects = null;
        mShadowObjects = null;
        mCircleObjects = null;
        mTextObjects = null;
        mSubTextObjects = null;
        mTransparentObjects = null;
        mTextObjects = null;

        mEnterAlbumAnim = null;
        mExitAlbumAnim = null;
        mCDRollLeftAnim = null;
        mCDRollRightAnim = null;

        mCDRollFadeInAnim = null;
        mCDRollFadeOutAnim = null;
        mCDRollHalfFadeInAnim = null;
        mCDRollHalfFadeOutAnim = null;

        mAlbumManager = null;
        mMediaManager = null;
        mController = null;
        mManager = null;
    }

    /**
     * Returns false only when touch is disabled. Otherwise the event is consumed even while
     * invisible or animating, and then it is simply ignored.
     */
    @Override
    public boolean onTouchEvent(BGLCamera camera, MotionEvent event) {
        // Any new touch cancels a queued chain of rolls, even one that arrives while touch is
        // disabled.
        mRollTimes=0;
        if (!mTouchable) {
            Log.d(TAG, "touch disable");
            return false;
        }
        float x = event.getX();
        float y = event.getY();

        // ACTION_MOVE does nothing, so a down followed by an up triggers the click however far the
        // finger moved.
        if (isVisible() && !mIsAniming) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mOldx = x;
                    mOldy = y;
                    mOldTime = System.currentTimeMillis();
                    mClickObject = getClickObject((int) x, (int) y, event);
                    // A miss (-1) leaves mClick unchanged. It is cleared on every ACTION_UP.
                    if (mClickObject > 0) {
                        mClick = true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                    if (mClickObject != -1 && mClick) {
                        objectClick();
                    }
                    mClick = false;
                    break;
            }
        }
        return true;
    }

    
    /**
     * Settles a partly dragged roll to the nearer end. Past the midpoint (106 going left, 71 going
     * right) it completes the roll and returns true. Otherwise it snaps back and returns false.
     * Frames on or outside a range's bounds start nothing.
     */
    boolean finishSlideCD(){
        boolean isNeedToCheckSpeed = false;
        int currentKeyFrame=getKeyFrame();
        int rolldist;
        int rollDuration;
        // The bounds are exclusive, so frame 90 or 121 starts no animation. Slot 5 must hold an
        // album for a left roll to exist.
        if(currentKeyFrame>90&&currentKeyFrame<121&&mBodyObjects[5].isVisible()){
            if(currentKeyFrame > 106){
                rolldist=121;
                isNeedToCheckSpeed = true;
            }else{
                rolldist=90;
            }
            mSlideCDAnim=new BGLKeyFrameAnimation(currentKeyFrame, rolldist);
            // Duration is scaled from the 800 ms full roll over 30 frames; e.g. from frame 110 the
            // remaining 11 frames to 121 take 11*800/30 = 293 ms, and from frame 95 the 5 frames
            // back to 90 take 133 ms.
            rollDuration=Math.abs(rolldist-currentKeyFrame)*800/30;
            mSlideCDAnim.setDuration(rollDuration);
            mSlideCDAnim.setAnimationListener(this);
            startAnimation(mSlideCDAnim);
        }else if(currentKeyFrame>55&&currentKeyFrame<86&&mBodyObjects[3].isVisible()){
            if(currentKeyFrame > 71){
                rolldist=86;
                isNeedToCheckSpeed = true;
            }else{
                rolldist=55;
            }
            mSlideCDAnim=new BGLKeyFrameAnimation(currentKeyFrame, rolldist);
            rollDuration=Math.abs(rolldist-currentKeyFrame)*800/30;
            mSlideCDAnim.setDuration(rollDuration);
            mSlideCDAnim.setAnimationListener(this);
            startAnimation(mSlideCDAnim);
        }

        return isNeedToCheckSpeed;
    }
    /**
     * Maps horizontal drag distance to a roll keyframe. A drag of mMoveDegree (300 px) spans the
     * whole 30-frame roll.
     */
    void setMouseMoveSlideCD(float dx){
        if(dx>0&&mBodyObjects[5].isVisible()){
            // Example: dx = 150 gives 90 + 150/300*30 = 105. The cap at 120 keeps the drag one
            // frame short of the roll's end frame.
            int thisKeyFrame=(int) (90 + dx / mMoveDegree * 30);
            if(thisKeyFrame> 120){
                thisKeyFrame =  120;
            }else if(thisKeyFrame< 90){
                thisKeyFrame =  90;
            }
            setKeyFrame(thisKeyFrame);
        }
        else if(mBodyObjects[3].isVisible()){//<0
            // Example: dx = -100 gives 55 + 10 = 65. With dx > 0 and slot 5 hidden, this branch
            // also runs, and the negative offset clamps to 55.
            int thisKeyFrame=(int) (55 + -dx / mMoveDegree * 30);
            if(thisKeyFrame> 85){
                thisKeyFrame =  85;
            }else if(thisKeyFrame< 55){
                thisKeyFrame =  55;
            }
            setKeyFrame(thisKeyFrame);
        }

    }

    /**
     * Slot 4 is the centre, so a tap there enters the album. Any other slot rolls the carousel
     * until that slot reaches the centre.
     */
    private void objectClick() {
        if (mClickObject == 4) {
            Util.LOG(2, TAG, "Enter Album");
            startAnimation(mEnterAlbumAnim);
        } else {
            Util.LOG(2, TAG, "goto " + mClickObject);
            // Slots 5 to 8 roll left. Example: tapping slot 6 starts 2 left rolls, and tapping
            // slot 1 starts 3 right rolls.
            boolean isLeft = mClickObject >= 4;
            int rolltime=Math.abs(4-mClickObject);
            rollStart(isLeft,rolltime);
            mKeyFramePlayMode = KeyFramePlayMode.PLAYBY_CLICK;
        }
    }

    /**
     * The 2D masks are tested first, in list order. If none is hit, the 3D hit test on the visible
     * slot meshes is used.
     */
    private int getClickObject(int x,int y,MotionEvent event) {
        int size = mButtons.size();
        for(int i = 0; i < size; i++){
            if(mButtons.get(i).isHit(x, y)){
                return i + 1;
            }
        }
        // The 3D test uses the controller's camera, not the camera passed to onTouchEvent.
        return getClickObject(mController.getCamera(),event);
    }

    /**
     * Tests the centre slot first, then slots 5 to 7, then 3 down to 1. Slots 0 and 8 are never
     * tested, so they cannot be tapped.
     */
    private int getClickObject(BGLCamera camera, MotionEvent event) {

        // Hidden slots are skipped so a slot without an album cannot be selected.
        if (mBodyObjects[4].isVisible()) {
            if (mBodyObjects[4].onTouchEvent(camera, event)) {
                return 4;
            }
        }

        for (int nIndex = 5; nIndex < 8; nIndex++) {
            if (mBodyObjects[nIndex].isVisible()
                    && mBodyObjects[nIndex].onTouchEvent(camera, event)) {
                return nIndex;
            }
        }

        for (int nIndex = 3; nIndex > 0; nIndex--) {
            if (mBodyObjects[nIndex].isVisible()
                    && mBodyObjects[nIndex].onTouchEvent(camera, event)) {
                return nIndex;
            }
        }

        return -1;
    }

    @Override
    public boolean onDown(MotionEvent arg0, BGLCamera arg1) {
        return false;
    }

    /**
     * Only horizontal speed matters. Flings at or below 1000 px/s are not consumed.
     */
    @Override
    public boolean onFling(BGLCamera camera, MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {
        if(isVisible()){
            Util.LOG(2, TAG, "onFling Vx = " + velocityX);
            int moveTime=Math.abs((int)velocityX);
            if(moveTime>1000){
                // A leftward fling (negative velocity) rolls left. Zero velocity cannot reach this
                // line because of the threshold above.
                boolean dir = !(velocityX > 0);
                // One roll per full 1000 px/s, capped at three. Example: -2500 gives 2 left rolls.
                moveTime=moveTime/1000;
                if(moveTime>3){
                    moveTime=3;
                }
                rollStart(dir,moveTime);
                mKeyFramePlayMode = KeyFramePlayMode.PLAYBY_FLING;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent arg0, BGLCamera arg1) {
        
    }

    @Override
    public boolean onScroll(BGLCamera arg0, MotionEvent arg1, MotionEvent arg2,
            float arg3, float arg4) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent arg0, BGLCamera arg1) {
        
    }

    @Override
    public boolean onSingleTapUp(MotionEvent arg0, BGLCamera arg1) {
        return false;
    }
    
    /**
     * Flings and clicks are dropped while the media manager reports a file opening. Otherwise the
     * count is stored and the first roll starts.
     */
    private void rollStart(boolean isLeft,int rolltimes){
        if (mMediaManager.getIsMediaFileOpening()) {
            Log.i(TAG, "MediaOpening");
        } else {
            mRollTimes=rolltimes;
            rollStart(isLeft);
        }
    }
    
    /**
     * Starts one step of a roll chain. The roll-end handler calls this again until mRollTimes
     * reaches 0.
     */
    private void rollStart(boolean isLeft) {
        // The count is taken before the busy check, so a call rejected because an animation is
        // running still uses up one queued roll.
        mRollTimes--;
        Util.LOG(2, TAG, "rollStart() isLeft = " + isLeft
                + " isRightEnd:" + mRollRightEnd + " isLeftEnd:" + mRollLeftEnd+" Animing:"+mIsAniming);
        // if the animiation is running ignore fling event
        if (mIsAniming)
            return;
        // Uses the count left after this roll, which is how setRollSpeed slows down the last rolls
        // of a chain.
        setRollSpeed(mRollTimes);
        // Nothing happens when the carousel is already at the end in the requested direction.
        if (!isLeft && !mRollRightEnd) {
            startAnimation(mCDRollRightAnim);
            startCDsAlphaAnim(0, mCDRollFadeInAnim);
            startCDsAlphaAnim(7, mCDRollFadeOutAnim);
            startCDsAlphaAnim(1, mCDRollHalfFadeInAnim);
            startCDsAlphaAnim(6, mCDRollHalfFadeOutAnim);

            mShadowObjects[0].startAnimation(mCDRollFadeInAnim);
            mShadowObjects[3].startAnimation(mCDRollFadeOutAnim);
            mShadowObjects[1].startAnimation(mCDRollHalfFadeInAnim);
            mShadowObjects[2].startAnimation(mCDRollHalfFadeOutAnim);
            
        } else if (isLeft && !mRollLeftEnd) {
            // Left roll: slot 1 leaves and slot 8 enters at the edge, while slot 2 dims and slot 7
            // brightens. The shadows use index slot-2.
            startAnimation(mCDRollLeftAnim);
            startCDsAlphaAnim(1, mCDRollFadeOutAnim);
            startCDsAlphaAnim(8, mCDRollFadeInAnim);
            startCDsAlphaAnim(2, mCDRollHalfFadeOutAnim);
            startCDsAlphaAnim(7, mCDRollHalfFadeInAnim);

            mShadowObjects[4].startAnimation(mCDRollFadeInAnim);
            mShadowObjects[1].startAnimation(mCDRollFadeOutAnim);
            mShadowObjects[3].startAnimation(mCDRollHalfFadeInAnim);
            mShadowObjects[2].startAnimation(mCDRollHalfFadeOutAnim);
        }
    }
    
    /**
     * set the same anim to cd in index
     */
    private void startCDsAlphaAnim(int index ,BGLAlphaAnimation anim){
        // One animation instance drives all three layers of the slot, so they fade together.
        mBodyObjects[index].startAnimation(anim);
        mCircleObjects[index].startAnimation(anim);
        mTransparentObjects[index].startAnimation(anim);
    }

    /**
     * Every animation that has this listener blocks controller touch until its end handler turns
     * it back on.
     */
    @Override
    public void onAnimationStart(BGLAnimation<?> animation) {
        mIsAniming = true;
        mController.setTouchEnable(false);
    }

    /**
     * Roll ends advance the albums and may chain another roll. Enter hides the browser and
     * switches to playback. Exit re-enables touch. Slide ends settle the drag result.
     */
    @Override
    public void onAnimationEnd(BGLAnimation<?> animation) {
        mIsAniming = false;
        // updateCD runs before clearAllAnim, so the new albums are mapped to slots before the
        // rolled pose is cleared.
        if (animation == mCDRollLeftAnim || animation == mCDRollRightAnim) {
            boolean isLeft=false;
            if(animation == mCDRollLeftAnim ){
                isLeft=true;
            }
            updateCD(isLeft);
            clearAllAnim();
            // Once the chain ends, updatePlayingAlbumIndex is also what turns controller touch
            // back on.
            if (mRollTimes != 0 ) {
                rollStart(isLeft);
            } else {
                updatePlayingAlbumIndex();
            }

        } else if (animation == mEnterAlbumAnim) {
            // Hides the browser before posting the playback state, so the touch and fling handlers
            // ignore it from then on.
            setVisibility(0);
            mController.postMessage(MusicView.MSG_STATE_ENTER_PLAYBACK, null);
            mController.setTouchEnable(true);
        } else if (animation == mExitAlbumAnim) {
            mController.setTouchEnable(true);
        }else if(animation == mSlideCDAnim){
            // Works out from the final keyframe whether the slide completed a roll. Frames above
            // 106 (left) or 72 to 86 (right) count as complete. Snap-backs change nothing.
            boolean needToUpdate = false;
            boolean isLeftRoll=false;
            int currentKeyFrame=getKeyFrame();
            if(currentKeyFrame>86){
                if(currentKeyFrame > 106){
                    updateCD(true);
                    isLeftRoll=true;
                    needToUpdate=true;       
                }
            }else if(currentKeyFrame>71){
                updateCD(false);
                isLeftRoll=false;
                needToUpdate=true;
            }
            // Frame 50 lies outside both roll ranges and is used as the rest pose after a slide.
            setKeyFrame(50);
            clearAllAnim();
            // Continues any queued rolls. Otherwise playback is restarted only when the album
            // actually changed.
            if (mRollTimes >0) {
                rollStart(isLeftRoll);
            } else if(needToUpdate){
                mIsAniming=false;
                updatePlayingAlbumIndex();
            }
            mController.setTouchEnable(true);
            mSlideCDAnim=null;
        }
    }

    /**
     * Called after the centre album has changed. A playing track is stopped and played again, and
     * a paused one is stopped. Both are skipped when there are no albums.
     */
    private void updatePlayingAlbumIndex() {
        mController.setTouchEnable(true);
        if (mMediaManager.getMediaState() == MusicMediaManager.MediaState.stPlaying) {
            if (mAlbumManager.getAlbumCount() != 0) {
                mMediaManager.stopActionFunc();
                mMediaManager.playActionFunc();
            }
            mController.postMessage(MusicView.MSG_UPDATE_PLAYBUTTON, this);
        } else if (mMediaManager.getMediaState() == MusicMediaManager.MediaState.stPaused) {
            // Paused state does not post a play-button update, unlike the playing branch.
            if (mAlbumManager.getAlbumCount() != 0) {

                mMediaManager.stopActionFunc();
            }
        }
    }

    /**
     * Clears the object's own keyframe animation and every slot layer's fade, so setAlpha's values
     * hold for the next roll.
     */
    private void clearAllAnim() {
        clearAnimation();
        for (int i = 0; i < 9; i++) {
            mBodyObjects[i].clearAnimation();
            mCircleObjects[i].clearAnimation();
            mTransparentObjects[i].clearAnimation();
            // Only slots 2 to 6 have shadows, at index slot-2.
            if (i >= 2 && i <= 6) {
                mShadowObjects[i - 2].clearAnimation();
            }
        }
    }

    @Override
    public void onAnimationRepeat(BGLAnimation<?> animation) {
    }

    /**
     * Moves the album window by one. The texture handler shifts only when the album manager
     * accepts the move, so the two stay in step at the ends.
     */
    private void updateCD(boolean isLeft) {
        if (isLeft) {
            if (mAlbumManager.nextAlbum()) {
                MusicTextureHandler.getMusicTextureHandler().rollLeft();
            }
        } else {
            if (mAlbumManager.previousAlbum()) {
                MusicTextureHandler.getMusicTextureHandler().rollRight();
            }
        }
        // The start index is the album shown in slot 0, so the centre slot 4 shows startIndex + 4.
        // Example: start index -4 puts album 0 in the centre.
        updateVisiable(MusicTextureHandler.getMusicTextureHandler()
                .getStartIndex());
        setAlpha();
        int startIndex = MusicTextureHandler.getMusicTextureHandler()
                .getStartIndex();
        Log.i(TAG, "updateCD mCurrentStartCDIndex" + startIndex);
        // Changing album always resets the current song to the first one.
        mAlbumManager.setCurrentAlbum(startIndex + 4);
        mAlbumManager.setCurrentSong(0);

    }

    /**
     * Slot i shows album startCover + i and is hidden when that falls outside 0 to albumNum-1.
     */
    private void updateVisiable(int startCover) {
        int albumNum = mAlbumManager.getAlbumCount();
        for (int i = 0; i < 9; i++) {
            int position = startCover + i;
            int visibility = 1;
            if (position < 0 || position >= albumNum) {
                visibility = 0;
            }
            // With no albums, the slot mapped to position 0 stays visible, so an empty carousel
            // still shows one cover.
            if(albumNum == 0 && position == 0){
                visibility = 1;
            }
            // Each case updates only the layers that exist for that slot: shadows for slots 2 to
            // 6, text for slots 3 to 5.
            switch (i) {
                case 0:
                case 8:
                    mBodyObjects[i].setVisibility(visibility);
                    mCircleObjects[i].setVisibility(visibility);
                    mTransparentObjects[i].setVisibility(visibility);
                    break;
                case 1:
                case 7:
                    mBodyObjects[i].setVisibility(visibility);
                    mCircleObjects[i].setVisibility(visibility);
                    mTransparentObjects[i].setVisibility(visibility);
                    break;
                case 2:
                case 6:
                    mBodyObjects[i].setVisibility(visibility);

                    mShadowObjects[i - 2].setVisibility(visibility);
                    mCircleObjects[i].setVisibility(visibility);
                    mTransparentObjects[i].setVisibility(visibility);
                    break;
                case 3:
                case 4:
                case 5:
                    mBodyObjects[i].setVisibility(visibility);

                    mShadowObjects[i - 2].setVisibility(visibility);
                    mCircleObjects[i].setVisibility(visibility);
                    mTransparentObjects[i].setVisibility(visibility);
                    mTextObjects[i - 3].setVisibility(visibility);
                    break;
            }
        }
        // Slots 5 and 3 are the first ones a left or right roll brings in. If one is empty, that
        // direction is locked and any queued chain stops. Example: 3 albums with start -4 lock
        // right rolls only.
        if (!mBodyObjects[5].isVisible()) {
            mRollLeftEnd = true;
            mRollTimes=0;
        }else{
            mRollLeftEnd = false;
        }
        if (!mBodyObjects[3].isVisible()) {
            mRollRightEnd = true;
            mRollTimes=0;
        }else{
            mRollRightEnd = false;
        }
    }

    /**
     * Sets the resting alpha ramp from the edges to the centre: 0, 0.2, then 0.99 for slots 2 to
     * 6. These match the fade animations' start and end values.
     */
    private void setAlpha() {
        Util.LOG(2, TAG, "setAlpha");
        // Shadow alpha peaks at the centre: 0 at slots 2 and 6, 0.2 at 3 and 5, 0.99 at 4.
        for (int i = 0; i < 9; i++) {
            switch (i) {
                case 0:
                case 8:
                    mBodyObjects[i].setAlpha(0.0f);
                    mCircleObjects[i].setAlpha(0.0f);
                    mTransparentObjects[i].setAlpha(0.0f);
                    break;
                case 1:
                case 7:
                    mBodyObjects[i].setAlpha(0.2f);
                    mCircleObjects[i].setAlpha(0.2f);
                    mTransparentObjects[i].setAlpha(0.2f);
                    break;
                case 2:
                case 6:
                    mBodyObjects[i].setAlpha(0.99f);
                    mShadowObjects[i - 2].setAlpha(0.0f);
                    mCircleObjects[i].setAlpha(0.99f);
                    mTransparentObjects[i].setAlpha(0.99f);
                    break;
                case 3:
                case 5:
                    mBodyObjects[i].setAlpha(0.99f);
                    mShadowObjects[i - 2].setAlpha(0.2f);
                    mCircleObjects[i].setAlpha(0.99f);
                    mTransparentObjects[i].setAlpha(0.99f);
                    mTextObjects[i - 3].setAlpha(0.99f);
                    break;
                case 4:
                    mBodyObjects[i].setAlpha(0.99f);
                    mShadowObjects[i - 2].setAlpha(0.99f);
                    mCircleObjects[i].setAlpha(0.99f);
                    mTransparentObjects[i].setAlpha(0.99f);
                    mTextObjects[i - 3].setAlpha(0.99f);
                    break;
            }
        }
    }

    /**
     * Fills the slot arrays. The name tables are listed in slot order, so index i of each array is
     * slot i.
     */
    private void getObjectHandler() {

        mBodyObjects = new BGLObject[9];
        for (int cdIndex = 0; cdIndex < 9; cdIndex++) {
            // Body meshes come from the UI manager's shared object handler, not from a lookup by
            // name.
            mBodyObjects[cdIndex] = MusicUIManager.getMusicUIManager().getObjectHandler().mFocuseCDbject[cdIndex];
        }

        String ShadowObjectName[] = {"Tube04s", "Tube05s", "Tube06s",
                "Tube07s", "Tube08s"};

        mShadowObjects = new BGLObject[5];
        for (int shaodowIndex = 0; shaodowIndex < 5; shaodowIndex++) {
            mShadowObjects[shaodowIndex] = getObjectByName(
                    (ShadowObjectName[shaodowIndex]), BGLObject.class);
            // Sets a renderer hint on each shadow mesh by its native handle.
            MiniBgl.bglHint(32770, mShadowObjects[shaodowIndex]
                    .getHandle());
        }

        String circleObjectName[] = {"Circle02", "Circle03", "Circle04",
                "Circle05", "Circle06", "Circle07", "Circle08", "Circle09",
                "Circle10",};

        mCircleObjects = new BGLObject[9];
        for (int circleIndex = 0; circleIndex < 9; circleIndex++) {
            mCircleObjects[circleIndex] = getObjectByName((circleObjectName[circleIndex]), BGLObject.class);
        }

        String textObjectName[] = {"text05", "text06", "text07"};

        mTextObjects = new BGLObject[3];
        for (int textIndex = 0; textIndex < 3; textIndex++) {
            mTextObjects[textIndex] = getObjectByName((textObjectName[textIndex]), BGLObject.class);
        }

        String subTextObjectName[] = {"text05a", "text06a", "text07a",};

        mSubTextObjects = new BGLObject[3];
        for (int textIndex = 0; textIndex < 3; textIndex++) {
            mSubTextObjects[textIndex] = getObjectByName((subTextObjectName[textIndex]), BGLObject.class);
        }

        String transparentObjectName[] = {"x02", "x03", "x04", "x05", "x06", "x07",
                "x08", "x09", "x10",};

        mTransparentObjects = new BGLObject[9];
        for (int textIndex = 0; textIndex < 9; textIndex++) {
            mTransparentObjects[textIndex] = getObjectByName((transparentObjectName[textIndex]), BGLObject.class);
        }
    }

    /**
     * Records what started the current keyframe play: a touch, a fling or a click.
     */
    private enum KeyFramePlayMode {
        /** Play the curve used to touch-down */
        PLAYBY_TOUCH,
        /** Play the curve used to fling */
        PLAYBY_FLING,
        /* Play the curve used to Click */
        PLAYBY_CLICK,
    }
    private KeyFramePlayMode mKeyFramePlayMode;

    /**
     * Cleared through setTouchEnable. While false, onTouchEvent returns false right away.
     */
    private boolean mTouchable = true;

    /**
     * Builds masks for covers 3 to 9 in order at the positions from MusicPosition. The add order
     * decides the slot number that getClickObject reports.
     */
    private void createMusicCoverHit(ResCombineManager mResCombineManager) {

        // add cd 3
        int cdPosition[] = MusicPosition.getCDCover(3);
        mButtons.add(new MaskCover(mController, mResCombineManager,
                "2DCD3.MSK", cdPosition[0], cdPosition[1]));

        // add cd 4
        cdPosition = MusicPosition.getCDCover(4);
        mButtons.add(new MaskCover(mController, mResCombineManager,
                "2DCD4.MSK", cdPosition[0], cdPosition[1]));

        // add cd 5
        cdPosition = MusicPosition.getCDCover(5);
        mButtons.add(new MaskCover(mController, mResCombineManager,
                "2DCD5.MSK", cdPosition[0], cdPosition[1]));

        // add cd 6
        cdPosition = MusicPosition.getCDCover(6);
        mButtons.add(new MaskCover(mController, mResCombineManager,
                "2DCD6.MSK", cdPosition[0], cdPosition[1]));

        // add cd 7
        cdPosition = MusicPosition.getCDCover(7);
        mButtons.add(new MaskCover(mController, mResCombineManager,
                "2DCD7.MSK", cdPosition[0], cdPosition[1]));

        // add cd 8
        cdPosition = MusicPosition.getCDCover(8);
        mButtons.add(new MaskCover(mController, mResCombineManager,
                "2DCD8.MSK", cdPosition[0], cdPosition[1]));

        // add cd 9
        cdPosition = MusicPosition.getCDCover(9);
        mButtons.add(new MaskCover(mController, mResCombineManager,
                "2DCD9.MSK", cdPosition[0], cdPosition[1]));

    }
    /**
     * Plays the reverse of the enter-album keyframes. Its end handler re-enables controller touch.
     */
    public void playExitAblumAnim(){
        startAnimation(mExitAlbumAnim);
    }

    public void setTouchEnable(boolean b){
        mTouchable = b;
    }
    
    /**
     * Rebuilds the hit masks from the stored resource manager. The list is cleared first so the
     * masks do not pile up.
     */
    public void resetMaskClick(){
        if(mButtons!=null) mButtons.clear();
        createMusicCoverHit(mManager);
    }

    public void setIsAniming(boolean b){
        mIsAniming = b;
    }
    
    /**
     * Also true while rolls are still queued, since there is a gap between one roll ending and the
     * next starting.
     */
    public boolean isAniming(){
        return mIsAniming || mRollTimes>0 ;
    }
    /**
     * Rolls still left in the current chain. It is set by rollStart, decremented at each step, and
     * zeroed by new touches and when the carousel reaches an end.
     */
    int mRollTimes;
}
