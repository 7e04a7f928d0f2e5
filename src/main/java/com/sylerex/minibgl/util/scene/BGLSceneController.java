/*
 * Base for one scene: it holds the scene's world, active camera, images and controlled objects,
 * plus a conductor that supplies the host activity and moves between scenes. The conductor drives
 * it through the prepare methods, which wrap the overridable hooks and keep the created and focus
 * flags. Drawing happens only while the scene has focus. Touch input is routed per gesture: a down
 * event is offered to images first, then to touchable objects hit by a ray from the camera, and
 * whichever claims it gets the rest of the gesture.
 */
package com.sylerex.minibgl.util.scene;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.sylerex.minibgl.util.BGLAnimatable;
import com.sylerex.minibgl.util.BGLBackgroundImage;
import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLError;
import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLImage;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWindow;
import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.minibgl.util.scene.event.SceneEvent;
import com.sylerex.opengl.renderer.BGLHandler;
import com.sylerex.opengl.renderer.BGLMessage;
import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class BGLSceneController extends BGLBaseController
{

	private static final String TAG = "BGLSceneController";

	public static final int RESULT_OK = 1;
	public static final int RESULT_CANCEL = 0;

	/**
	 * Hidden so every subclass must pass a name and a conductor.
	 */
	private BGLSceneController()
	{
	}

	protected BGLSceneController(String name, BGLScenesConductor conductor)
	{
		mName = name;
		mH = new H();
		mRender = conductor;
	}

	private String mName;

	private Bundle mExtra;

	protected BGLWorld mWorld = null;

	protected BGLCamera mActiveCamera = null;

	private boolean isSceneCreated = false;

	private boolean hasFocus = false;

	private H mH;

	/**
	 * Integer.MIN_VALUE means no id; startController substitutes it for a null id and
	 * prepareFinalization restores it.
	 */
	private int mId = Integer.MIN_VALUE;

	protected BGLScenesConductor mRender = null;

	private int mRequestCode = 0;

	private Bundle mResultData = null;

	/**
	 * Records whether the current gesture's down event was claimed by an image or object; when
	 * false, later events of that gesture go to onTouchEvent.
	 */
	private boolean wasTouchHandled = true;

	private boolean isTouchingImage = false;

	protected BGLImage mHitImage = null;

	/**
	 * Reused output buffer that receives ray hit points, so a down event allocates no vector for
	 * them.
	 */
	private BglVector mHitVector = new BglVector();

	private boolean isTouchingObject = false;

	protected BGLObject mHitObject = null;

	private BGLFloatVector mTempVector = new BGLFloatVector();
	
	BglInt mTempValue = new BglInt();
	
	private BGLBackgroundImage mBackgroundImage = null;

	/**
	 * Objects advanced by control(), and released and deleted by prepareDestroy.
	 */
	private ArrayList<BGLObject> mControlledObjects = new ArrayList<BGLObject>();

	private ArrayList<BGLObject> mTouchableObjects = new ArrayList<BGLObject>();

	private ArrayList<BGLImage> mImages = new ArrayList<BGLImage>();

	/**
	 * Scratch list filled and emptied within each control() call.
	 */
	private ArrayList<BGLAnimatable> mObjectsToControl = new ArrayList<BGLAnimatable>();

	private BGLObject mSceneObject;

	public BGLWorld getWorld()
	{
		return mWorld;
	}

	public BGLWindow getWindow()
	{
		return mRender.getWindow();
	}

	public BGLCamera getCamera()
	{
		return mActiveCamera;
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean ret = false;
		// Back is acted on when released. The root controller's scene finishes the whole activity,
		// and any other scene returns to the previous controller; the event is consumed in both
		// cases.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP))
		{
		    if (getClass() == mRender.getClassOfRootController())
		    {
		        mRender.getActivity().finish();
		    }
		    else
		    {
		        finish();
		    }
			ret = true;
		}
		else
		{
			ret = onKeyEvent(event.getKeyCode(), event);
		}
		return ret;
	}

	public boolean dispatchTouchEvent(MotionEvent event)
	{
		// Each new gesture starts out as handled; later events keep the value set at its down
		// event.
		wasTouchHandled = (event.getAction() == MotionEvent.ACTION_DOWN) ? true
				: wasTouchHandled;

		// Deal with image touch, then object touch
		if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			// Images are tried before objects, so an image over an object wins. If neither claims
			// the down event, the scene's own onTouchEvent gets it and the rest of the gesture.
			boolean ret = dispatchToVisibleImages(event);
			if (!ret && !dispatchToTouchableObjects(mActiveCamera, event))
			{
				wasTouchHandled = false;
				return onTouchEvent(event);
			}
			wasTouchHandled = true;
			return true;
		}
		else if (isTouchingImage)
		{
			// Routes the rest of a gesture claimed by an image; the up or cancel event clears
			// isTouchingImage inside.
			wasTouchHandled = dispatchToVisibleImages(event);
			return wasTouchHandled;
		}
		// Deal with object touch
		else if (isTouchingObject)
		{
			wasTouchHandled = dispatchToTouchableObjects(mActiveCamera, event);
			return wasTouchHandled;
		}
		else if (!wasTouchHandled)
		{
			return onTouchEvent(event);
		}
		// Reached after a claimed gesture has ended, so stray events are not consumed.
		return false;
	}

	private boolean dispatchToVisibleImages(MotionEvent event)
	{
		boolean ret = false;
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Cleared first so a down that hits nothing leaves no stale claim.
			isTouchingImage = false;
			if (mImages != null)
			{
				BGLImage img = rayHitImage(x, y);
				if (img != null)
				{
					// An image claims the gesture only if its own handler returns true; images get
					// a null camera, unlike objects.
					isTouchingImage = ret = img.onTouchEvent(null, event);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			// Up and cancel report whether the gesture was held, pass the final event to the held
			// image, then release the claim.
			ret = isTouchingImage;
			if (isTouchingImage && mHitImage != null)
			{
				mHitImage.onTouchEvent(null, event);
			}
			isTouchingImage = false;
			break;
		case MotionEvent.ACTION_MOVE:
			ret = isTouchingImage;
			if (isTouchingImage && mHitImage != null)
			{
				mHitImage.onTouchEvent(null, event);
			}
			break;
		default:
			ret = isTouchingImage;
			break;
		}
		return ret;
	}

	private BGLImage rayHitImage(int x, int y)
	{
		// The first image in list order that reports a hit wins and is kept in mHitImage for the
		// rest of the gesture; the result is null if none is hit.
		mHitImage = null;
		for (BGLImage image : mImages)
		{
			if (image.rayHitImage(x, y))
			{
				mHitImage = image;
				break;
			}
		}
		return mHitImage;
	}

	private boolean dispatchToTouchableObjects(BGLCamera camera,
			MotionEvent event)
	{
		boolean ret = false;
		event.getPointerCount();
		if (camera == null)
		{
			return ret;
		}
		int x = (int) event.getX();
		int y = (int) event.getY();
		// Ray from the camera through the touched screen point.
		BglVector cameraSV = camera.getShootingVector(x, y);
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			isTouchingObject = false;
			BglVector position = camera.getCameraPosition();
			if (mTouchableObjects != null)
			{
				int flag = 1;
				BGLObject obj = rayHitObjectInFront(position, cameraSV,
						mHitVector, flag);
				if (obj != null)
				{
					// Same claim rule as for images: the nearest hit object must accept the down
					// event.
					isTouchingObject = ret = obj.onTouchEvent(camera, event);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			ret = isTouchingObject;
			if (isTouchingObject)
			{
				camera.getCameraPosition();
				if (mHitObject != null)
				{
					mHitObject.onTouchEvent(camera, event);
				}
			}
			isTouchingObject = false;
			break;
		case MotionEvent.ACTION_MOVE:
		{
			ret = isTouchingObject;
			if (isTouchingObject && mHitObject != null)
			{
				mHitObject.onTouchEvent(camera, event);
			}
			break;
		}
		default:
			ret = isTouchingObject;
			break;
		}
		return ret;
	}

	/**
	 * Picks the object whose hit point lies nearest the ray origin o; e.g. hits at distances 5 and
	 * then 3 leave the second object in mHitObject. Returns null when no object is hit.
	 */
	private BGLObject rayHitObjectInFront(BglVector o, BglVector v,
			BglVector hitV, int flag)
	{
		mHitObject = null;

		// Any first hit is nearer than this, so it becomes the candidate.
		double minDistance = Double.MAX_VALUE;
		BGLFloatVector toHit = mTempVector;
		for (BGLObject object : mTouchableObjects)
		{
			if (object.rayHitObject(o, v, hitV, flag))
			{
				// Distance is the length of hit point minus origin; mTempVector is reused so no
				// vector is allocated per object.
				toHit.setAs(hitV);
				toHit.substract(o);
				double d = toHit.getNorm();
				if (d < minDistance)
				{
					minDistance = d;
					mHitObject = object;
				}
			}
		}
		return mHitObject;
	}

	protected boolean onTouchEvent(MotionEvent event)
	{
		return false;
	}

	protected boolean onKeyEvent(int keyCode, KeyEvent event)
	{
		return false;
	}

	/**
	 * Default reports no hit; subclasses may override.
	 */
	public boolean isHit(
			BglVector cameraPosition,
			BglVector ray)
	{
		return false;
	}

	public boolean doOnUiThread(Object target, String methodName,
			Object... params)
	{
		return mRender.doOnUiThread(target, methodName, params);
	}

	public void setViewVisibility(View view, int visibility)
	{
		mRender.setViewVisibility(view, visibility);
	}

	/**
	 * The camera is reset before the subclass builds the scene, and the created flag turns true
	 * only after onSceneCreated returns.
	 */
	public void prepareCreate()
	{
		if (mActiveCamera != null)
		{
			mActiveCamera.reset();
		}
		onSceneCreated();
		isSceneCreated = true;
	}

	public void onSurfaceCreated()
	{
		// A null world from the subclass is replaced with a new BGLWorld, so mWorld is set once
		// this returns.
		mWorld = onInitialization();
		if (mWorld == null)
		{
			mWorld = new BGLWorld(true);
		}
	}

	public boolean isSceneCreated()
	{
		return isSceneCreated;
	}

	public boolean hasFocus()
	{
		return hasFocus;
	}

	public void onSceneResume()
	{
	}

	public void onScenePause()
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onStart()
	{
	}

	public void onStop()
	{
	}

	public void prepareSceneResume()
	{
		// The focus flag makes repeated calls harmless: onSceneResume runs once per focus gain,
		// and prepareScenePause mirrors this.
		if (!hasFocus)
		{
			hasFocus = true;
			onSceneResume();
		}
	}

	public void prepareScenePause()
	{
		if (hasFocus)
		{
			onScenePause();
			hasFocus = false;
		}
	}

	public void prepareResume()
	{
		// Order matters: onResume runs before the scene regains focus, and preparePause reverses
		// it, dropping focus before onPause.
		onResume();
		prepareSceneResume();
	}

	public void preparePause()
	{
		prepareScenePause();
		onPause();
	}

	public void prepareStop()
	{
		onStop();
	}

	public void prepareStart()
	{
		onStart();
	}

	public void prepareDestroy()
	{
		onSceneDestroy();
		// Objects are released before being deleted. Images are deleted and the image list is
		// emptied, so a re-created scene holds only the images it adds again.
		releaseResources();
		for (BGLObject obj : mControlledObjects)
		{
			obj.delete();
		}
		for (BGLImage img : mImages)
		{
			img.delete();
		}
		mControlledObjects.clear();
		mImages.clear();
		// Lets prepareCreate build the scene again on the same controller.
		isSceneCreated = false;
		Log.d(TAG, mName + " is destroyed");
	}

	/**
	 * Afterwards the conductor reference is null, so the navigation and activity calls that check
	 * mRender do nothing. The camera and world are deleted only when they are not shared (common).
	 */
	public void prepareFinalization()
	{
		onFinalization();
		mId = Integer.MIN_VALUE;
		mRender = null;
		if (mH != null)
		{
			mH.removeMessages();
			mH = null;
		}
		mExtra = null;
		if (mActiveCamera != null && !mActiveCamera.isCommonCamera())
		{
			mActiveCamera.delete();
			mActiveCamera = null;
		}
		if (mSceneObject != null)
		{
			mSceneObject.delete();
			mSceneObject = null;
		}
		if (mWorld != null && !mWorld.isCommonWorld())
		{
			mWorld.delete();
			mWorld = null;
		}
	}

	public void releaseResources()
	{
		BGLObject obj;
		for (Iterator<BGLObject> it = mControlledObjects.iterator(); it
				.hasNext();)
		{
			obj = it.next();
			try
			{
				// The first failure stops the loop, leaving later objects unreleased, and is
				// rethrown with the object's name and the controller's class name.
				obj.release();
			}
			catch (BGLError e)
			{
				throw new BGLError("unable to release obj : " + obj.getName()
						+ " in release resources of controller : "
						+ getClass().getSimpleName(), e);
			}
		}
	}

	public void render3D()
	{
		// Nothing is drawn for a shared (common) world here, nor while the scene lacks focus or a
		// camera.
		if (hasFocus && mWorld != null && !mWorld.isCommonWorld() 
			&& mActiveCamera != null)
		{
			mWorld.render(mActiveCamera);
		}
	}
	
	private void checkObjectCameraVisible(BGLObject obj)
	{
		MiniBgl.bglGetObjectVisibility(obj, mTempValue);
		// camera visibility bit
		int value = mTempValue.getValue() & 0x2000;
		Log.e("debug", "obj camera visible : " + value);
	}

	public void renderBackgroundImage()
	{
		if (hasFocus && mBackgroundImage != null)
		{
			mBackgroundImage.draw();
		}
	}

	public void renderImage()
	{
		if (hasFocus)
		{
			int count = mImages.size();
			// Images draw in list order, then the onRenderImage hook runs, still only while
			// focused.
			for (int i = 0; i < count; i++)
			{
				BGLImage img = mImages.get(i);
				img.draw();
			}
			onRenderImage();
		}
	}

	public void onRenderImage()
	{

	}

	protected void startActivity(Intent intent)
	{
		if (mRender != null)
		{
			mRender.getActivity().startActivity(intent);
		}
	}

	protected void startActivityForResult(Intent intent, int requestCode)
	{
		if (mRender != null)
		{
			mRender.getActivity().startActivityForResult(intent, requestCode);
		}
	}

	public void startController(Class<? extends BGLSceneController> clazz,
			Integer id, Bundle extras)
	{
		if (mRender != null)
		{
			// A plain start uses request code 0; a null id becomes Integer.MIN_VALUE.
			mRender.startControllerForResult(clazz, (id != null) ? id
					: Integer.MIN_VALUE, 0, extras);
		}
	}

	public void startControllerForResult(
			Class<? extends BGLSceneController> clazz, Integer id,
			int requestCode, Bundle extras)
	{
		if (mRender != null)
		{
			mRender.startControllerForResult(clazz, (id != null) ? id
					: Integer.MIN_VALUE, requestCode, extras);
		}
	}

	public void finish()
	{
		if (mRender != null)
		{
			mRender.finishToPreviousController();
		}
	}

	public final void finishBackToController(
			Class<? extends BGLSceneController> clazz)
	{
		if (mRender != null)
		{
			mRender.finishToControllerFromStack(clazz);
		}
	}

	public void onControllerResult(int requestCode, Bundle data)
	{
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	public void onFinishThroughToController(
			Class<? extends BGLSceneController> clazz)
	{

	}

	public void setResult(int requestCode, Bundle data)
	{
		// Only stored here; read back through getRequestCode and getResultData.
		mRequestCode = requestCode;
		mResultData = data;
	}

	public int getRequestCode()
	{
		return mRequestCode;
	}

	public Bundle getResultData()
	{
		return mResultData;
	}

	public void setId(int id)
	{
		mId = id;
	}

	public int getId()
	{
		return mId;
	}

	public void setExtra(Bundle extras)
	{
		mExtra = extras;
	}

	public Bundle getExtra()
	{
		return mExtra;
	}

	/**
	 * Set background image of this scene.
	 * 
	 * @param image
	 *            The {@link BGLBackgroundImage}
	 */
	protected void setBackgroundImage(BGLBackgroundImage image)
	{
		// Sized to the conductor's main layout at the time of the call, so mRender must be set.
		// The previous image is deleted, and null simply clears it.
		if (image != null)
		{
			image.initWithScreenSize(mRender.getMainLayout().getWidth(),
					mRender.getMainLayout().getHeight());
		}
		if (mBackgroundImage != null)
		{
			mBackgroundImage.delete();
		}
		mBackgroundImage = image;
	}

	/**
	 * Get background image of this scene.
	 * 
	 * @return The {@link BGLBackgroundImage}
	 */
	protected BGLBackgroundImage getBackgroundImage()
	{
		return mBackgroundImage;
	}

	public void addControlObject(BGLObject obj)
	{
		mControlledObjects.add(obj);
	}

	public void removeControlObject(BGLObject obj)
	{
		mControlledObjects.remove(obj);
	}

	protected void addTouchableObject(BGLObject obj)
	{
		mTouchableObjects.add(obj);
	}

	protected void removeTouchableObject(BGLObject obj)
	{
		mTouchableObjects.remove(obj);
	}

	protected void addImage(BGLImage image)
	{
		mImages.add(image);
	}

	protected void removeImage(BGLImage image)
	{
		mImages.remove(image);
	}

	/**
	 * Per tick, the camera goes first, then objects, then images, then the base pre and post
	 * hooks. Copying into the scratch list first means adding or removing an object during a
	 * control() call does not change this tick's pass.
	 */
	public void control()
	{
		if (mActiveCamera != null)
		{
			mActiveCamera.control();
		}
		int size = mControlledObjects.size();
		BGLAnimatable obj;
		for (int i = 0; i < size; i++)
		{
			obj = mControlledObjects.get(i);
			mObjectsToControl.add(obj);
		}
		size = mImages.size();
		for (int i = 0; i < size; i++)
		{
			obj = mImages.get(i);
			mObjectsToControl.add(obj);
		}
		size = mObjectsToControl.size();
		for (int i = 0; i < size; i++)
		{
			mObjectsToControl.get(i).control();
		}
		mObjectsToControl.clear();
		super.control();
	}

	/**
	 * Returns the scene's world, or null to get a default one.
	 */
	public abstract BGLWorld onInitialization();

	public abstract void onFinalization();

	public abstract void onSceneCreated();

	public abstract void onSceneDestroy();

	public abstract void restoreResources();

	public interface EmotionEventHandler
	{
		/**
		 * Callback method for receiving emotion event
		 * 
		 * @param event
		 *            SceneEvent wrapping the emotion event's values.
		 */
		@SuppressWarnings("unused")
		void dispatchEmotionEvent(SceneEvent event);
	}

	final class H extends BGLHandler
	{
		@Override
		public void handleMessage(BGLMessage msg)
		{
			// Messages tagged -3 are dropped here; every other message goes to the controller's
			// handleMessage.
			if (msg.what != -3)
			{
				BGLSceneController.this.handleMessage(msg);
			}
		}
	}

}
