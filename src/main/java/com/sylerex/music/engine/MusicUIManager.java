/*
 * Keeps one shared instance that loads, hands out and releases the music player's 3D models and 2D
 * images. setMusicUIManager stores the world, resource manager and controller, then queues five
 * loading steps in a TaskRunnable. Those steps run only as a caller drives checkResourceList. The
 * last step maps named child nodes of the loaded models into an ObjectHandlerStructure and passes
 * it to MusicTextureHandler. getObject decides which of the CD and album views takes touches and
 * shows the chosen object at frame 0. destroyMusicUIManager deletes the loaded objects, while
 * destroyTaskRunnable discards queued steps separately.
 */
package com.sylerex.music.engine;

import android.util.Log;

import com.sylerex.development.tool.ResCombineManager;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLImage;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.scene.BGLSceneController;
import com.sylerex.music.MusicCommondef;
import com.sylerex.music.MusicPosition;
import com.sylerex.music.MusicViewController;
import com.sylerex.music.landview.ObjectAlbumCD;
import com.sylerex.music.landview.ObjectCDBroswer;
import com.sylerex.music.util.BGLImageEx;

public class MusicUIManager
{
	/**
	 * Keys for getObject and setObjectVisibility: getObject falls to its default branch and
	 * returns null for Object_Aureole, and setObjectVisibility acts only on Object_Aureole.
	 */
	public enum ObjectName {
		Object_Empty,
		Object_CD,
		Object_Album,
		Object_TimeText,
		Object_VolumeText,

		Object_Aureole,
	}

	/**
	 * Created by initMusicUIManager and cleared by destroyMusicUIManager, so getMusicUIManager
	 * returns null before the first or after the second.
	 */
	private static MusicUIManager mMusicBroswerUIManager = null;

	private BGLCamera mAlbumCamera;

	private TaskRunnable mTaskRunnable;

	private BGLWorld mWorld;

	private BGLImage mBGImage;
	private BGLImage mMaskImage;
	private BGLImage mNoDataImage;

	private ObjectCDBroswer mCDObject = null;
	private ObjectAlbumCD mAlbumObject = null;
	private BGLObject mEmptyObject = null;

	private BGLObject mTimeText = null;
	private BGLObject mVolumeBar = null;
	
	private BGLImageEx mSeekBar;
	
	/**
	 * Holds the 41 glow models light01.B3D to light41.B3D from the fourth queued step;
	 * setObjectVisibility indexes all 41 entries, so that step must have run first.
	 */
	private BGLObject[] mAureole = null;
	
	/**
	 * Filled by the last queued step, so getObjectHandler returns null until the whole queue has
	 * run.
	 */
	private ObjectHandlerStructure mHObjectHandler;
	
	private MusicTextureHandler mMusicTextureHandler;

	private MusicViewController mParentController;

	private ResCombineManager mManager;
	
	private MusicUIManager()
	{

	}

	public static void initMusicUIManager()
	{
		// A second call keeps the existing instance and its loaded objects.
		if(mMusicBroswerUIManager == null)
			mMusicBroswerUIManager = new MusicUIManager();
	}
	
	public static MusicUIManager getMusicUIManager()
	{
		return mMusicBroswerUIManager;
	}

	public static void destroyMusicUIManager()
	{
		if (mMusicBroswerUIManager != null) {

			// Deletes the loaded objects before dropping the instance; the task queue is left for
			// destroyTaskRunnable.
			mMusicBroswerUIManager.releaseAllObject();
			mMusicBroswerUIManager = null;
		}

	}

	/**
	 * The task list is not released here; destroyTaskRunnable clears the list separately.
	 */
	private void releaseAllObject()
	{
		// Each object is deleted once and its field set to null, so the getters afterwards return
		// null rather than a deleted object.
		if (mCDObject != null) {
			mCDObject.delete();
			mCDObject = null;
		}
		

		if (mEmptyObject != null) {
			mEmptyObject.delete();
			mEmptyObject = null;
		}
		

		if (mAlbumObject != null) {
			mAlbumObject.delete();
			mAlbumObject = null;
		}
		
		if (mTimeText != null) {
			mTimeText.delete();
			mTimeText = null;
		}

		if (mVolumeBar != null) {
			mVolumeBar.delete();
			mVolumeBar = null;
		}

		if (mSeekBar != null) {
			mSeekBar.delete();
			mSeekBar = null;
		}

		if (mBGImage != null) {
			mBGImage.delete();
			mBGImage = null;
		}

		if (mMaskImage != null) {
			mMaskImage.delete();
			mMaskImage = null;
		}

		if (mNoDataImage != null) {
			mNoDataImage.delete();
			mNoDataImage = null;
		}

		if (mAureole != null) {
			for (int i = 0; i < mAureole.length; i++) {
				if (mAureole[i] != null) {
					mAureole[i].delete();
				}
			}
			mAureole = null;
		}
	}

	public void setMusicUIManager(BGLWorld pWorld, ResCombineManager pManager, BGLSceneController pController, boolean pIsHorizontal)
	{
		// These fields are stored before initTaskRunnable because the queued steps read them when
		// they run later; the controller must be a MusicViewController or the cast throws.
		mWorld = pWorld;
		mManager = pManager;
		mParentController = (MusicViewController)pController;

		mMusicTextureHandler = MusicTextureHandler.getMusicTextureHandler();
		initTaskRunnable();
	}

	public BGLObject getObject(ObjectName obj)
	{
		// Object_Empty is created on first request. The CD and album cases change which view takes
		// touches. Any non-null result is made visible and rewound to keyframe 0, while TimeText
		// and VolumeText stay null until the third step has run.
		BGLObject retObject = null;
		switch (obj) {
		case Object_Empty:
			if (mEmptyObject == null) {
				creatEmptyObject();
			}

			retObject = mEmptyObject;
			
			break;

		case Object_CD:
			retObject = mCDObject;

			// Only one of the CD and album views takes touches: the other is hidden and removed
			// from touch handling before the chosen one is added; the album case needs the CD
			// object already loaded.
			if(mAlbumObject != null)
			{
				mAlbumObject.setVisibility(0);
				mParentController.removeTouchable(mAlbumObject);
			}
			
			mParentController.addTouchable(mCDObject);

			break;

		case Object_Album:
			retObject = mAlbumObject;

			mCDObject.setVisibility(0);
			mParentController.removeTouchable(mCDObject);
			
			mParentController.addTouchable(mAlbumObject);

			break;

		case Object_TimeText:
			retObject = mTimeText;

			break;

		case Object_VolumeText:
			retObject = mVolumeBar;

			break;

		default:
			break;
		}
		if (retObject != null) {
			retObject.setVisibility(1);
			retObject.setKeyFrame(0);
		}

		return retObject;
	}

	public void initTaskRunnable()
	{
		// Steps run in the order added, and the last one reads objects the first three create.
		// Each model step selects MUSICPLAYER.B3Z before constructing and resets the selection
		// with null afterwards, so only these loads use that archive.
		mTaskRunnable = new TaskRunnable();

		mTaskRunnable.addRunable(new Runnable() {
			public void run()
			{
				mManager.selectBglResourceFile("MUSICPLAYER.B3Z");
				mCDObject = new ObjectCDBroswer(mWorld, "Fox_Music01.B3D", true, mParentController, mManager);
				mManager.selectBglResourceFile(null);
				
				// Loaded hidden at frame 0 and registered with the controller; getObject makes it
				// visible later.
				mCDObject.setKeyFrame(0);
				mCDObject.setVisibility(0);
				mParentController.addControlObject(mCDObject);
			}
		});

		mTaskRunnable.addRunable(new Runnable()
		{
			public void run()
			{
				mManager.selectBglResourceFile("MUSICPLAYER.B3Z");
				mAlbumObject = new ObjectAlbumCD(mWorld, "Fox_Music02.B3D", true, mParentController, mManager);
				mManager.selectBglResourceFile(null);
				
				mAlbumObject.setKeyFrame(0);
				mAlbumObject.setVisibility(0);
				mParentController.addControlObject(mAlbumObject);
			}
		});
		mTaskRunnable.addRunable(new Runnable() {
			public void run()
			{
				mManager.selectBglResourceFile("MUSICPLAYER.B3Z");
				mTimeText = new BGLObject(mWorld, "Fox_Music04.B3D", true);
				mTimeText.setVisibility(0);

				// A second instance of the same model as the time text, so the two bars can be
				// placed and shown separately.
				mVolumeBar = new BGLObject(mWorld, "Fox_Music04.B3D", true);
				mVolumeBar.setVisibility(0);

				// The images are also built while the archive is selected, before the selection is
				// reset.
				mSeekBar = new BGLImageEx("2dbar.tga", 50);
				mBGImage = new BGLImage("playBg.jpg");
				mMaskImage = new BGLImage("music_mask.tga");
				mNoDataImage = new BGLImage("no_music.tga");

				mManager.selectBglResourceFile(null);
			}
		});

		mTaskRunnable.addRunable(new Runnable() {
			public void run()
			{
				mManager.selectBglResourceFile("MUSICPLAYER.B3Z");
				
				// Must equal the bound of the loop in setObjectVisibility, which also uses 41.
				int numImage = 41;

				mAureole = new BGLObject[numImage];
				for (int i = 0; i < numImage; i++) {
					StringBuffer buf = new StringBuffer();
					buf.append("light");
					// two-digit, zero-padded index: light01.B3D .. light41.B3D
					String num = new Integer(i + 1 + 100).toString().substring(1);
					// For example i = 8 gives 109, whose text without its first character is "09",
					// so the name becomes light09.B3D.
					buf.append(num);
					buf.append(".B3D");
					mAureole[i] = new BGLObject(mWorld, buf.toString(), true);

					mAureole[i].setVisibility(0);
				}
				mManager.selectBglResourceFile(null);
			}
		});

		mTaskRunnable.addRunable(new Runnable() {
			public void run()
			{
				// The handler is filled before both views initialize and before the texture
				// handler receives it.
				initObjectHandler();
				mCDObject.initObjectCDBroswer();

				mAlbumObject.initObjectAlbumCD();
				
				mMusicTextureHandler.initMusicTexture(mParentController.getActivity(), getObjectHandler());
			}
		});
	}
	
	public ObjectHandlerStructure getObjectHandler()
	{
		return mHObjectHandler;
	}
	
	/**
	 * Looks up named child nodes of the loaded models. Tube index 0 reads "Tube02" and index 8
	 * reads "Tube10" from both the CD and album models. The time text and voice icon are both the
	 * "bardate" node, taken from the two separate bar instances.
	 */
	private ObjectHandlerStructure initObjectHandler()
	{
		mHObjectHandler = new ObjectHandlerStructure();
		
		String[] childObjectNames = { "Tube02", "Tube03", "Tube04", "Tube05", "Tube06",
				"Tube07", "Tube08", "Tube09", "Tube10" };
		
		// CDOBJECTS matches both childObjectNames and the array size in ObjectHandlerStructure.
		for(int index = 0; index < MusicCommondef.CDOBJECTS; index++)
		{
			mHObjectHandler.mFocuseCDbject[index] = mCDObject.getObjectByName(childObjectNames[index], BGLObject.class);
			mHObjectHandler.mAlbumCDbject[index] = mAlbumObject.getObjectByName(childObjectNames[index], BGLObject.class);
		}
		
		mHObjectHandler.mMiddleTitleTextObject = mCDObject.getObjectByName("text06", BGLObject.class);
		mHObjectHandler.mLeftTitleTextObject = mCDObject.getObjectByName("text05", BGLObject.class);
		mHObjectHandler.mRightTitleTextObject = mCDObject.getObjectByName("text07", BGLObject.class);
		
		mHObjectHandler.mMiddleSubTitleTextObject = mCDObject.getObjectByName("text06a", BGLObject.class);
		mHObjectHandler.mLeftSubTitleTextObject = mCDObject.getObjectByName("text05a", BGLObject.class);
		mHObjectHandler.mRightSubTitleTextObject = mCDObject.getObjectByName("text07a", BGLObject.class);
		
		mHObjectHandler.mMiddleSecTitleTextObject = mAlbumObject.getObjectByName("text06", BGLObject.class);
		mHObjectHandler.mMiddleSecSubTitleTextObject = mAlbumObject.getObjectByName("text06a", BGLObject.class);
		
		mHObjectHandler.mRandomBtn = mAlbumObject.getObjectByName("pp01", BGLObject.class);
		mHObjectHandler.mReplayBtn = mAlbumObject.getObjectByName("pp03", BGLObject.class);
		mHObjectHandler.mNextBtn = mAlbumObject.getObjectByName("pp04", BGLObject.class);
		mHObjectHandler.mPreviousBtn = mAlbumObject.getObjectByName("pp02", BGLObject.class);
		mHObjectHandler.mPlayBtn = mAlbumObject.getObjectByName("pp05", BGLObject.class);
		
		mHObjectHandler.mAlbumSongTextObject = mAlbumObject.getObjectByName("textT01", BGLObject.class);
		mHObjectHandler.mTimeText = mTimeText.getObjectByName("bardate", BGLObject.class);
		mHObjectHandler.mVoiceIcon = mVolumeBar.getObjectByName("bardate", BGLObject.class);
				
		return mHObjectHandler;
	}

	/**
	 * Built on demand from getObject rather than in the queue, using the same archive selection
	 * and reset as the queued steps; the declared BGLObjectNotFoundError passes up to the caller.
	 */
	private void creatEmptyObject() throws BGLObject.BGLObjectNotFoundError
	{
		mManager.selectBglResourceFile("MUSICPLAYER.B3Z");
		mEmptyObject = new BGLObject(mWorld, "Fox_Music00.B3D", true);
		mManager.selectBglResourceFile(null);
		mEmptyObject.setKeyFrame(0);
		mEmptyObject.setVisibility(0);
		mParentController.addControlObject(mEmptyObject);
	}

	public TaskRunnable getTaskRunnable()
	{
		return mTaskRunnable;
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Discards any steps still queued when the instance is collected.
		if (mTaskRunnable != null) {
			mTaskRunnable.clearResourceList();
		}
		super.finalize();
	}

	public BGLCamera getAlbumCamera()
	{
		// Logs an error when the camera is null but still returns it, so callers must check for
		// null.
		if (mAlbumCamera == null) {
			Log.e("getAlbumCamera", "AlbumCamera =null");
		}
		return mAlbumCamera;
	}

	public BGLWorld getWorld()
	{
		return mWorld;
	}

	public void deleteEmptyObjet()
	{
		// The next getObject(Object_Empty) call creates the object again.
		if (mEmptyObject != null) {
			mEmptyObject.delete();
			mEmptyObject = null;
		}
	}

	public void destroyTaskRunnable()
	{
		if (mTaskRunnable != null) {
			// Steps not yet run are dropped, and getTaskRunnable returns null from then on.
			mTaskRunnable.clearResourceList();
			mTaskRunnable = null;
		}
	}

	public BGLImage getNoDataImage()
	{
		return mNoDataImage;
	}

	public BGLImage getBGImage()
	{
		return mBGImage;
	}

	public BGLImage getMaskImage()
	{
		return mMaskImage;
	}

	public BGLImageEx getSeekImage()
	{
		return mSeekBar;
	}

	public void setObjectVisibility(ObjectName obj, boolean visiable)
	{
		int v;

		v = visiable ? 1 : 0;

		// Only the glow models are handled; other keys do nothing.
		switch (obj) {

		case Object_Aureole:
			for (int i = 0; i < 41; i++) {
				mAureole[i].setVisibility(v);
			}
			break;
		default:
			break;
		}
	}

	public void removeAllControllerObject()
	{
		// Detaches the loaded views from the controller without deleting them;
		// addAllControllerObject attaches them again.
		if (mCDObject != null)
		{
			mParentController.removeControlObject(mCDObject);
		}
		
		if (mAlbumObject != null)
		{
			mParentController.removeControlObject(mAlbumObject);
		}
	}
	
	public void addAllControllerObject()
	{
		if (mCDObject != null)
		{
			mParentController.addControlObject(mCDObject);
		}
		
		if (mAlbumObject != null)
		{
			mParentController.addControlObject(mAlbumObject);
		}
	}

	public void receiveLandscape()
	{
		// Resets the mask click state of whichever views are loaded.
		if(mCDObject != null)
			mCDObject.resetMaskClick();

		if(mAlbumObject != null)
			mAlbumObject.resetMaskClick();
	}
	
	public void hideAllObject()
	{
		// Only hides the objects: touch registration, the glow models and the 2D images are left
		// as they are.
		if (mEmptyObject != null) {

			mEmptyObject.setVisibility(0);
		}

		if (mAlbumObject != null) {

			mAlbumObject.setVisibility(0);
		}
	
		
		if (mCDObject != null) {

			mCDObject.setVisibility(0);
		}
		

		if (mTimeText != null) {

			mTimeText.setVisibility(0);
		}

		if (mVolumeBar != null) {

			mVolumeBar.setVisibility(0);
		}
		
	}
	
	public static void setBGLImage(BGLImage bglImage, int[] pos)
	{
		// pos needs at least an x and a y entry; z is fixed at 0 and the scale comes from
		// MusicPosition.
		bglImage.setPosition(new BGLFloatVector(pos[0], pos[1], 0), 0);
		bglImage.setScale(MusicPosition.getScaleX(), MusicPosition.getScaleY());
	}
}
