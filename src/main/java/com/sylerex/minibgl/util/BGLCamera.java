package com.sylerex.minibgl.util;

import android.util.Log;

import com.sylerex.opengles.BglCamera;
import com.sylerex.opengles.BglCameraInfo;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

  /**
  * It is a handle that holds onto a camera from the scene currently being worked on.
  *
  */

public class BGLCamera extends BGLAbstractAnimatable<BGLCamera> 
{
	public final static int PLANE_LEFT = 0;
	public final static int PLANE_RIGHT = 1;
	public final static int PLANE_TOP = 2;
	public final static int PLANE_BOTTOM = 3;
	public final static int PLANE_NEAR = 4;
	public final static int PLANE_FAR = 5;

	String mName;
	BglVector mPosition;
	BglVector mShootingVector;
	
	BglCameraInfo mInitialInfo;
	BglCameraInfo mTempInfo;
	BGLCameraInfo mCurrentInfo;
	
	int mScreenWidth;
	int mScreenHeight;
	
	CameraListener mListener = null;
	
	public interface CameraListener
	{
		public void onCameraInfoChanged(BGLCamera cam);
	}
	
	boolean mIsCommonCamera = false;
	
	/**
	 * Throws when the native call returns nonzero; mName stays null for cameras made this way.
	 */
	public BGLCamera(BglCamera bglCameraPtr, int screenWidth, int screenHeight)
	{
		int ret = MiniBgl.bglNewCamera(bglCameraPtr, this);
		
		if(ret != 0)
		{
			throw new RuntimeException("cannot new camera from BglCamera.");
		}
		else
		{
			init(screenWidth, screenHeight);
		}
	}
	
	public BGLCamera(String cameraName, int screenWidth, int screenHeight)
	{
		int ret = MiniBgl.bglGetCameraByName(cameraName, this);
		
		if(ret != 0)
		{
			throw new RuntimeException("cannot get camera of : " + cameraName);
		}
		else
		{
			mName = cameraName;
			init(screenWidth, screenHeight);
		}
	}
	
	public void setCommonCamera(boolean isCommonCam)
	{
		mIsCommonCamera = isCommonCam;
	}
	
	public boolean isCommonCamera()
	{
		return mIsCommonCamera;
	}
	
	private void init(int screenWidth, int screenHeight)
	{
		mPosition = new BglVector();
		mShootingVector = new BglVector();
		mInitialInfo = new BglCameraInfo();
		mTempInfo = new BglCameraInfo();
		
		// The initial info is captured once here and used by reset.
		MiniBgl.bglGetCameraInfo(this, mInitialInfo);
		mCurrentInfo = new BGLCameraInfo(mInitialInfo);
		Log.d("BGLCamera", "camera[" + mName + "] = " + mCurrentInfo);
		
		mScreenWidth = screenWidth;
		mScreenHeight = screenHeight;
	}
	
	public String getName() {
		return this.mName;
	}
	
	/*
	 * Set this camera as the default camera.
	 */
	public void setAsDefault() {
		MiniBgl.bglSetDefaultCam(this);
	}
	
	/*
	 * Return an instance of {@code BglCameraInfo} 
	 */
	public BglCameraInfo getCameraInitialInfo()
	{
		return mInitialInfo;
	}
	
	/**
	 * Get the current info of the camera as a new object.
	 */
	public BGLCameraInfo getCameraInfo()
	{
		MiniBgl.bglGetCameraInfo(this, mTempInfo);
		return new BGLCameraInfo(mTempInfo);
	}

	/**
	 * Get the info of the camera for the current frame.
	 * 
	 * @param cameraInfo the object that receives the info
	 * @return the given {@code cameraInfo}
	 */
	public BGLCameraInfo getCameraInfo(BGLCameraInfo cameraInfo)
	{
		MiniBgl.bglGetCameraInfo(this, mTempInfo);
		cameraInfo.setAs(mTempInfo);
		return cameraInfo;
	}
	
	/*
	 * Reload the {@code mCurrentInfo} variable from the camera and notify the listener.
	 * 
	 */
	public void updateCameraInfo()
	{
		MiniBgl.bglGetCameraInfo(this, mTempInfo);
		mCurrentInfo.setAs(mTempInfo);
		if(mListener != null)
		{
			mListener.onCameraInfoChanged(this);
		}
	}
	
	/*
	 * Get the position of the camera as a BglVector object. 
	 */
	public BglVector getCameraPosition()
	{
		MiniBgl.bglGetCameraPos(this, mPosition);
		return mPosition;
	}
	
	/**
	 * Returns the live cached vector, which is only refreshed by updateCameraInfo,
	 * setCameraPosition, setFromAtAlongZAxis or setCameraInfo.
	 */
	public BGLFloatVector getFloatPosition()
	{
		return mCurrentInfo.mFrom;
	}
	
	/*
	 * Set the position of the camera.
	 */
	public void setCameraPosition(BglVector pos)
	{
		MiniBgl.bglSetCameraPos(this, pos);
		
		MiniBgl.bglGetCameraInfo(this, mTempInfo);
		mCurrentInfo.setAs(mTempInfo);
		if(mListener != null)
		{
			mListener.onCameraInfoChanged(this);
		}
		
	}
	
	public void setKeyFrame(int keyFrame)
	{
		MiniBgl.bglSetCameraKeyFrame(this, keyFrame);
	}
	
	public void nextKeyframe() {
		MiniBgl.bglNextCameraKeyFrame(this);
	}
	
	/**
	 * reset the camera information
	 */
	public void reset() {
		MiniBgl.bglSetCameraInfo(this, mInitialInfo);
	}
	
	/**
	 * Get the shooting vector for a point on the screen.
	 * 
	 * @param screenX
	 * @param screenY
	 */
	public BglVector getShootingVector(int screenX, int screenY)
	{
		MiniBgl.bglGetShootingVector(this, screenX, screenY, mShootingVector);
		return mShootingVector;
	}
	
	/**
	 * Offsets the from and at vector along the z axis. This usually results in
	 * moving the camera up or down the z axis.
	 * 
	 * @param z
	 */
	public void setFromAtAlongZAxis(float z) {
		// Changes the cached from and at in place, then pushes each to the native camera.
		mCurrentInfo.mFrom.add(0.0f, 0.0f, z);
		MiniBgl.bglSetCameraPos(this, mCurrentInfo.mFrom.asBglVector());
		
		mCurrentInfo.mAt.add(0.0f, 0.0f, z);
		MiniBgl.bglSetCameraAt(this, mCurrentInfo.mAt.asBglVector());
		
		if (mListener != null) {
			mListener.onCameraInfoChanged(this);
		}
		
	}
	
	public BglVector getCenter() {
		return mCurrentInfo.mCenter.asBglVector();
	}
	
	public BGLFloatVector getFloatCenter() {
		return mCurrentInfo.mCenter;
	}
	
	@Override
	/**
	 * Call this function to run the current animation of this camera.
	 */
	public void control() {
		onAnimationControl();
	}
	
	public void setCameraListener(CameraListener cameraListener)
	{
		mListener = cameraListener;
	}
	
	/**
	 * Sets the information of this camera.
	 * @param cameraInfo the information that you want to set to the camera. 
	 */
	public void setCameraInfo(BGLCameraInfo cameraInfo) {
		mCurrentInfo.setAs(cameraInfo);
		mCurrentInfo.setToBglCameraInfo(mTempInfo);
		
		MiniBgl.bglSetCameraInfo(this, mTempInfo);
	}
	
	/**
	 * Free the memory of the camera.
	 */
	public void delete() {
		MiniBgl.bglDeleteCamera(this);
	}
	
	@Override
	@Deprecated
	public void setAlpha(float value) {
		
	}

	/**
	 * Move the camera to a new position.
	 * 
	 * @param position
	 */
	public void moveTo(BGLFloatVector position) {
		BGLCameraInfo cameraInfo = getCameraInfo();
		BGLFloatVector offset = position.getSubstract(cameraInfo.mFrom);
		cameraInfo.mAt.add(offset);
		cameraInfo.mFrom.setAs(position);
		setCameraInfo(cameraInfo);
	}
	
	/**
	 * Move the camera by a given offset vector.
	 * 
	 * @param x
	 * @param y
	 * @param z
	 */
	public void moveBy(float x, float y, float z) {
		BGLCameraInfo cameraInfo = getCameraInfo();
		BGLFloatVector offset = new BGLFloatVector(x, y, z);
		cameraInfo.mAt.add(offset);
		cameraInfo.mFrom.add(offset);
		setCameraInfo(cameraInfo);
	}
	
	
	@Override
	public void setPosition(BGLFloatVector p, int flags) {
		// Converts into mPosition, which getCameraPosition also hands out.
		setCameraPosition(p.asBglVector(mPosition));
	}
	
	public class CameraRotateTask {
		
	}
	
}
