/*
 * Drives the playback-control panel and the row of nine album slots in a 3D scene, as a BGLObject
 * with one-time setup. initObjectAlbumCD builds five hit masks, binds the named scene objects and
 * buttons, and sets the fixed alpha fade across the slots; it must run before touch or visibility
 * updates, since those index the arrays it fills. A touch gesture works in three steps:
 * ACTION_DOWN picks a control from the masks, a move of more than 20 pixels cancels it, and
 * ACTION_UP runs the matching MusicMediaManager action. Button images follow the media state and
 * the Setting frames, and mTouchable and mPlayEnable gate input.
 */
package com.sylerex.music.landview;

import android.view.MotionEvent;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.scene.BGLSceneController;
import com.sylerex.music.MusicPosition;
import com.sylerex.music.MusicViewController;
import com.sylerex.music.Setting;
import com.sylerex.music.engine.MusicAlbumManager;
import com.sylerex.music.engine.MusicMediaManager;
import com.sylerex.music.engine.MusicTextureHandler;
import com.sylerex.music.engine.MusicUIManager;
import com.sylerex.music.util.MaskCover;
import com.sylerex.music.util.Util;
import com.sylerex.opengles.MiniBgl;

import java.util.ArrayList;

public class ObjectAlbumCD extends BGLObject {

	private static final String TAG = "ObjectAlbumCD";
	
    /**
     * Renderer cast from the scene controller passed in; shared with every BGLButton and MaskCover
     * this object builds, and nulled by delete.
     */
    private MusicViewController mRender;
    private ResCombineManager mManager;
    /**
     * Screen position of the last ACTION_DOWN; moves are measured against it to decide whether the
     * press is cancelled.
     */
    private float mOldx;
    private float mOldy;

    /**
     * Nine per-slot arrays are indexed by slot 0..8, but the shadow array holds only five entries,
     * which belong to slots 2..6 at index slot-2.
     */
    private BGLObject[] mBodyObjects = null;
    private BGLObject[] mShadowObjects = null;
    private BGLObject[] mCircleObjects = null;
    private BGLObject[] mTransparentObjects = null;
    /**
     * Holds six scene objects but only five BGLButtons, indices 0..4: random, prev, playmode,
     * next, play. Index 5 has an object and no button.
     */
    private BGLObject[] mSubButtonObject = null;
    private BGLButton[] mSubButtons = null;
    private BGLObject[] mSubObject = null;
    private BGLObject mTextObjects = null;
    private BGLObject mSubTextObjects = null;

    /**
     * Control pressed in the current gesture; null when no control is hit or after a cancel or
     * release.
     */
    private MusicControl mClickObject = null;
    private boolean mIsinital = false;
    /**
     * Hit masks in insertion order; setClickObject relies on exactly this order, so the list must
     * hold these five entries only.
     */
    private ArrayList<MaskCover> mButtons = new ArrayList<MaskCover>(5);

    private boolean mTouchable = true;
    private boolean mPlayEnable = true;
    
    
    public ObjectAlbumCD(BGLWorld world, String strName,
            Boolean bStartIsDisabled, BGLSceneController renderer,
            ResCombineManager manager) {
        super(world, strName, bStartIsDisabled);
        mRender = (MusicViewController) renderer;
        mManager = manager;
    }

    public void initObjectAlbumCD() {

        // Guards against building the masks and buttons twice; a second add to mButtons would push
        // new masks past index 4.
        if (!mIsinital) {
            mIsinital = true;
            createMusicCoverHit(mManager);
            getObjectHandler();
            setAlpha();
        }
    }

    public void delete() {
    	// References are cleared only after the base class has torn down the scene object.
    	super.delete();
    	
    	mManager = null;
    	mRender = null;
    }
    
    @Override
    public void setVisibility(int visibility) {
    	super.setVisibility(visibility);
    	// On becoming visible, the slots are recomputed from the texture handler's current start
    	// index, and the random and replay images are reread from Setting.
    	if (visibility == 1){
    		updateVisiable(MusicTextureHandler.getMusicTextureHandler()
    				.getStartIndex());
    		updateRandomButton();
    		updateRePlayButton();
    	}
    }
    
    /**
     * Returns false without reacting when touch is disabled or the object is hidden, and true
     * otherwise, whatever the action.
     */
    public boolean onTouchEvent(BGLCamera camera, MotionEvent curEvent) {
        boolean bResult = true;

        if (mTouchable && isVisible()) {

            float x = curEvent.getX(), y = curEvent.getY();

            switch (curEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

                mOldx = x;
                mOldy = y;
                // A miss gives index -1, which setClickObject ignores, so mClickObject keeps its
                // value; that value is null after each ACTION_UP.
                setClickObject(getTouchButtons((int) x, (int) y));
                setButtonDownView(true);
                break;

            case MotionEvent.ACTION_MOVE:

                float dx = mOldx - x;
                float dy = mOldy - y;
                // Example: a press at (100,200) dragged to (100,225) has dy of -25, beyond 20, so
                // the pressed look is dropped and the release will do nothing.
                if (Math.abs(dx) > 20 || Math.abs(dy) > 20) {
                	setButtonDownView(false);
                    mClickObject = null;
                }
                break;
            case MotionEvent.ACTION_UP:

                if (mClickObject != null) {
                    objectClick();
                }

                // All five pressed looks are cleared, not only the clicked one, so no button stays
                // down after any release.
                for (int i = 0; i < 5; i++) {
                    mSubButtons[i].setDown(false);
                }

                mClickObject = null;
                break;
            }
        } else {
            bResult = false;
        }
        return bResult;
    }
    
    /**
     * Maps each control to its mSubButtons slot, which differs from the mask order. Prev, next and
     * play only show a pressed look while playback controls are enabled; random and playmode
     * always do.
     */
    private void setButtonDownView(boolean isDown) {
        if (mClickObject != null) {
            switch (mClickObject) {
            case BUTTON_PLAY:
                if (mPlayEnable)
                    mSubButtons[4].setDown(isDown);
                break;
            case BUTTON_PREV:
                if (mPlayEnable)
                    mSubButtons[1].setDown(isDown);
                break;
            case BUTTON_NEXT:
                if (mPlayEnable)
                    mSubButtons[3].setDown(isDown);
                break;
            case BUTTON_RANDOM:
            	mSubButtons[0].setDown(isDown);
                break;
            case BUTTON_PLAYMODE:
                mSubButtons[2].setDown(isDown);
                break;
            }
        }
    }
            
    public void updatePlayButton() {
        // Button 4 has two states registered: state 1 is shown while playing, state 0 otherwise.
        if (MusicMediaManager.getMusicMediaManager().getMediaState() == MusicMediaManager.MediaState.stPlaying) {
        	mSubButtons[4].setState(1);
        } else {
        	mSubButtons[4].setState(0);
        }
    }
    
    public void updateRandomButton(){
		// The stored frame is used directly as the state index; button 0 has two states, so frame
		// should be 0 or 1.
		int frame = Setting.getSetting().getRandomBtnCurrentFrame();
		Util.LOG(1, "button", "frame =" + frame);
		mSubButtons[0].setState(frame);
    }

	public void updateRePlayButton(){
		// Button 2 has three states registered, so replay frames 0..2 are valid.
		int frame = Setting.getSetting().getReplayBtnCurrentFrame();
		Util.LOG(1, "button", "frame =" + frame);
		mSubButtons[2].setState(frame);
	}

    /**
     * Each media call runs only when at least one album exists, but the button images refresh
     * either way. Only play, prev and next check mPlayEnable.
     */
    private void objectClick() {

        switch (mClickObject) {
        case BUTTON_PLAY:
			Util.LOG(2, TAG, "click play");
			if (mPlayEnable) {
				if (MusicAlbumManager.getMusicAlbumManager().getAlbumCount() != 0) {
					MusicMediaManager.getMusicMediaManager().playActionFunc();
				}
				updatePlayButton();
			}
			break;
       case BUTTON_PREV:
    	   Util.LOG(2, TAG, "click prev");
			if (mPlayEnable) {
				if (MusicAlbumManager.getMusicAlbumManager().getAlbumCount() != 0) {
					MusicMediaManager.getMusicMediaManager().previousActionFunc();
				}
				updatePlayButton();
			}
			break;
       case BUTTON_NEXT:
    	   Util.LOG(2, TAG, "click next");
    	   if (mPlayEnable) {
    		   if (MusicAlbumManager.getMusicAlbumManager().getAlbumCount() != 0) {
    			   MusicMediaManager.getMusicMediaManager().nextActionFunc();
    		   }					
    		   updatePlayButton();
    	   }
           break;
       case BUTTON_RANDOM:
    	   Util.LOG(2, TAG, "click random");
    	   if (MusicAlbumManager.getMusicAlbumManager().getAlbumCount() != 0) {
    		   MusicMediaManager.getMusicMediaManager().randomActionFunc();
    	   }
    	   // Random and replay both refresh after either click, so their images match the frames
    	   // Setting holds after the action.
    	   updateRePlayButton();
    	   updateRandomButton();
    	   break;
       case BUTTON_PLAYMODE:
    	   Util.LOG(2, TAG, "click playmode");
    	   if (MusicAlbumManager.getMusicAlbumManager().getAlbumCount() != 0) {
    		   MusicMediaManager.getMusicMediaManager().rePlayActionFunc();
    	   }
    	   updateRePlayButton();
    	   updateRandomButton();
    	   break;
       }
    }
    
    /**
     * Scans masks in insertion order and returns the first one hit, or -1 when none is hit.
     */
    private int getTouchButtons(int x, int y) {
    	int result = -1;
    	for (int i = 0; i < mButtons.size(); i++) {
    		if (mButtons.get(i).isHit(x, y)) {
    			result = i;
    			break;
    		}
    	}
    	return result;
    }
    
    // Index order follows the masks added in createMusicCoverHit
    private void setClickObject(int index) {
    	// For example, a touch inside the mask built at control position 5 (index 1) selects
    	// BUTTON_PLAYMODE.
    	switch (index){
    	case 0:
    		mClickObject = MusicControl.BUTTON_RANDOM;
    		break;
    	case 1:
    		mClickObject = MusicControl.BUTTON_PLAYMODE;
    		break;
    	case 2:
    		mClickObject = MusicControl.BUTTON_NEXT;
    		break;
    	case 3:
    		mClickObject = MusicControl.BUTTON_PREV;
    		break;
    	case 4:
    		mClickObject = MusicControl.BUTTON_PLAY;
    		break;
    	}
    }

    private enum MusicControl {
        BUTTON_PLAY, BUTTON_PREV, BUTTON_NEXT, BUTTON_RANDOM, BUTTON_PLAYMODE, BAR_TIME, BAR_VOLUME,
    };

    /**
     * Asks body objects 0..4 in turn whether the camera event hits them; the first that reports a
     * hit sets the control, and later ones are not tested.
     */
    private void getClickObject(BGLCamera camera, MotionEvent curEvent) {

        if (mBodyObjects[0].onTouchEvent(camera, curEvent)) {
            mClickObject = MusicControl.BUTTON_RANDOM;
        } else if (mBodyObjects[1].onTouchEvent(camera, curEvent)) {
            mClickObject = MusicControl.BUTTON_PREV;
        } else if (mBodyObjects[2].onTouchEvent(camera, curEvent)) {
            mClickObject = MusicControl.BUTTON_PLAYMODE;
        } else if (mBodyObjects[3].onTouchEvent(camera, curEvent)) {
            mClickObject = MusicControl.BUTTON_NEXT;
        } else if (mBodyObjects[4].onTouchEvent(camera, curEvent)) {
            mClickObject = MusicControl.BUTTON_PLAY;
        }
    }

    /**
     * Builds a symmetric fade across the nine slots: the ends (0,8) are fully transparent, slots 1
     * and 7 are at 0.2, and slots 2..6 are at 0.99 with their shadows.
     */
    private void setAlpha() {

        for (int i = 0; i < 9; i++) {
            switch (i) {
            case 0:
            case 8:
                mBodyObjects[i].setAlpha(0.000f);
                mCircleObjects[i].setAlpha(0.0f);
                mTransparentObjects[i].setAlpha(0.0f);
                break;
            case 1:
            case 7:
                mBodyObjects[i].setAlpha(0.200f);
                mCircleObjects[i].setAlpha(0.2f);
                mTransparentObjects[i].setAlpha(0.2f);
                break;
            case 2:
            case 6:
                mBodyObjects[i].setAlpha(0.990f);
                mShadowObjects[i - 2].setAlpha(0.990f);
                mCircleObjects[i].setAlpha(0.99f);
                mTransparentObjects[i].setAlpha(0.99f);
                break;
            case 3:
            case 4:
            case 5:
                mBodyObjects[i].setAlpha(0.990f);
                mShadowObjects[i - 2].setAlpha(0.990f);
                mCircleObjects[i].setAlpha(0.99f);
                mTransparentObjects[i].setAlpha(0.99f);
                break;
            }
        }

        // Both text objects start fully transparent.
        mTextObjects.setAlpha(0.00f);
        mSubTextObjects.setAlpha(0.00f);

    }

    /**
     * Slot i shows album iIdx+i when that index is in 0..count-1. Example: iIdx=-4 and count=3
     * give c=0,1,2 at slots 4,5,6, so only those show. With no albums, only the slot where c is 0
     * stays visible.
     */
    private void updateVisiable(int iIdx) {
        int n = 9;

        int count = MusicAlbumManager.getMusicAlbumManager().getAlbumCount();

        for (int i = 0; i < n; i++) {
            int c = iIdx + i;
            boolean visible = true;
            if (c < 0 || c >= count) {
                visible = false;
            }
            if (count == 0 && c == 0) {
                visible = true;
            }
            switch (i) {
            case 0:
            case 8:
                mBodyObjects[i].setVisibility(((visible)) ? 1 : 0);
                mCircleObjects[i].setVisibility(((visible)) ? 1 : 0);
                mTransparentObjects[i].setVisibility(((visible)) ? 1 : 0);
                break;
            case 1:
            case 7:
                mBodyObjects[i].setVisibility(((visible)) ? 1 : 0);
                mCircleObjects[i].setVisibility(((visible)) ? 1 : 0);
                mTransparentObjects[i].setVisibility(((visible)) ? 1 : 0);
                break;
            case 2:
            case 6:
                mBodyObjects[i].setVisibility(((visible)) ? 1 : 0);
                // Slot i uses shadow i-2, so only slots 2..6 toggle a shadow.
                mShadowObjects[i - 2].setVisibility(((visible)) ? 1 : 0);
                mCircleObjects[i].setVisibility(((visible)) ? 1 : 0);
                mTransparentObjects[i].setVisibility(((visible)) ? 1 : 0);
                break;
            case 3:
            case 4:
            case 5:
                mBodyObjects[i].setVisibility(((visible)) ? 1 : 0);
                mShadowObjects[i - 2].setVisibility(((visible)) ? 1 : 0);
                mCircleObjects[i].setVisibility(((visible)) ? 1 : 0);
                mTransparentObjects[i].setVisibility(((visible)) ? 1 : 0);
                break;
            }
        }

        boolean visible = false;
        Setting.GROUP_METHOD method = Setting.getSetting().getSortMode();
        // The sub text is shown only for genre or album sorting and hidden for any other mode.
        if (method == Setting.GROUP_METHOD.REF_GENRE
                || method == Setting.GROUP_METHOD.REF_ALBUM)

            visible = true;
        mSubTextObjects.setVisibility(((visible)) ? 1 : 0);

        n = 6;

        // All six sub objects are always hidden here, whatever the album count.
        for (int i = 0; i < n; i++) {
            mSubObject[i].setVisibility(0);

        }

    }

    private void getObjectHandler() {

        mBodyObjects = new BGLObject[9];
        for (int i = 0; i < 9; i++) {
            // Body objects come from the shared UI manager's handler; the other arrays are looked
            // up by name in this object's own scene.
            mBodyObjects[i] = MusicUIManager.getMusicUIManager()
                    .getObjectHandler().mAlbumCDbject[i];
        }

        String[] sObjectName = { "Tube04s", "Tube05s", "Tube06s", "Tube07s",
                "Tube08s" };
        mShadowObjects = new BGLObject[5];
        for (int i = 0; i < 5; i++) {
            mShadowObjects[i] = getObjectByName(sObjectName[i], BGLObject.class);

            // Each shadow gets the same renderer hint through its native handle, right after
            // lookup.
            MiniBgl.bglHint(32770,
                    mShadowObjects[i].getHandle());
        }

        sObjectName = new String[] { "Circle02", "Circle03", "Circle04",
                "Circle05", "Circle06", "Circle07", "Circle08", "Circle09",
                "Circle10" };
        mCircleObjects = new BGLObject[9];
        for (int i = 0; i < 9; i++) {
            mCircleObjects[i] = getObjectByName(sObjectName[i], BGLObject.class);
        }

        sObjectName = new String[] { "x02", "x03", "x04", "x05", "x06", "x07",
                "x08", "x09", "x10" };
        mTransparentObjects = new BGLObject[9];
        for (int i = 0; i < 9; i++) {
            mTransparentObjects[i] = getObjectByName(sObjectName[i], BGLObject.class);
        }

        sObjectName = new String[] { "pp01", "pp02", "pp03", "pp04", "pp05",
                "Qbg" };
        String[] sBntName_01 = new String[] { "playA1a.tga", "playA1c.tga",
                "playA1b.tga", "playA1d.tga", "playA1Z.tga" };
        String[] sBntName_02 = new String[] { "playA2a.tga", "playA2b.tga",
        		"playA2Z.tga" };
        String[] sBntName_03 = new String[] { "playA3a.tga", "playA3c.tga",
                "playA3b.tga", "playA3d.tga", "playA5b.tga", "playA5d.tga",
                "playA3Z.tga" };
        String[] sBntName_04 = new String[] { "playA4a.tga", "playA4b.tga" ,
        		"playA4Z.tga" };
        String[] sBntName_05 = new String[] { "playA7.jpg", "playA7a.jpg",
                "playA8.jpg", "playA8a.jpg", "playA7Z.jpg" };

        mSubButtonObject = new BGLObject[6];
        mSubButtons = new BGLButton[6];
        // Six objects are looked up, but a BGLButton is built only for indices 0..4; "Qbg" stays
        // an object only.
        for (int i = 0; i < 6; i++) {
            mSubButtonObject[i] = getObjectByName(sObjectName[i], BGLObject.class);
            if (i != 5) {
            	mSubButtons[i] = new BGLButton(mSubButtonObject[i], sObjectName[i],
                        mRender, mManager);
            }
        }
        
        // Each addState takes a pair of images for one state, and state indices follow call order.
        // Button 0 gets two states, 1 gets one, 2 gets three, 3 gets one and 4 gets two, and each
        // also gets a disabled image.
        mSubButtons[0].addState(sBntName_01[0], sBntName_01[1]);
        mSubButtons[0].addState(sBntName_01[2], sBntName_01[3]);
        mSubButtons[0].addDisableState(sBntName_01[4]);
        mSubButtons[1].addState(sBntName_02[0], sBntName_02[1]);
        mSubButtons[1].addDisableState(sBntName_02[2]);
        mSubButtons[2].addState(sBntName_03[0], sBntName_03[1]);
        mSubButtons[2].addState(sBntName_03[2], sBntName_03[3]);
        mSubButtons[2].addState(sBntName_03[4], sBntName_03[5]);
        mSubButtons[2].addDisableState(sBntName_03[6]);
        mSubButtons[3].addState(sBntName_04[0], sBntName_04[1]);
        mSubButtons[3].addDisableState(sBntName_04[2]);
        mSubButtons[4].addState(sBntName_05[0], sBntName_05[1]);
        mSubButtons[4].addState(sBntName_05[2], sBntName_05[3]);
        mSubButtons[4].addDisableState(sBntName_05[4]);
        
        sObjectName = new String[] { "ppp1", "ppp2", "ppp3", "ppp4", "ppp5",
                "light" };
        mSubObject = new BGLObject[6];
        for (int i = 0; i < 6; i++) {
            mSubObject[i] = getObjectByName(sObjectName[i], BGLObject.class);
        }

        mTextObjects = getObjectByName("text06", BGLObject.class);
        mSubTextObjects = getObjectByName("text06a", BGLObject.class);
    }

    /**
     * Adds masks at control positions 4, 5, 2, 3, 1, so mask indices 0..4 mean random, playmode,
     * next, prev, play; changing this order changes setClickObject's mapping.
     */
    private void createMusicCoverHit(ResCombineManager manager) {

        int[] pos = MusicPosition.getPlayControlBtnPos(4);
        mButtons.add(new MaskCover(mRender, manager,
                "TPP04.MSK", pos[0], pos[1]));

        pos = MusicPosition.getPlayControlBtnPos(5);
        mButtons.add(new MaskCover(mRender, manager,
        		"TPP05.MSK", pos[0], pos[1]));

        pos = MusicPosition.getPlayControlBtnPos(2);
        mButtons.add(new MaskCover(mRender, manager,
                "TPP02.MSK", pos[0], pos[1]));

        pos = MusicPosition.getPlayControlBtnPos(3);
        mButtons.add(new MaskCover(mRender, manager, "TPP03.MSK",
                pos[0], pos[1]));

        pos = MusicPosition.getPlayControlBtnPos(1);
        mButtons.add(new MaskCover(mRender, manager, "TPP01.MSK",
                pos[0], pos[1]));
    }

    /**
     * When false, onTouchEvent returns false and leaves the press state untouched.
     */
    public void setTouchEnable(boolean enable) {
        mTouchable = enable;
    }

    /**
     * Clearing first keeps the list at five masks. Without it, the new masks would sit at 5..9 and
     * the old ones at 0..4 would still be hit first.
     */
    public void resetMaskClick() {

        if (mButtons != null)
            mButtons.clear();
        createMusicCoverHit(mManager);
    }

    public void setPlayButtonEnable(boolean enable) {
        // Enable state is applied to all five buttons, but objectClick checks the flag only for
        // play, prev and next.
        mPlayEnable = enable;
        for (int i = 0; i < 5; i++) {
            mSubButtons[i].setEnable(enable);
        }
    }
}
