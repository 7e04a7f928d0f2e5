package com.sylerex.minibgl.util;

import com.sylerex.opengles.BglCameraInfo;
import com.sylerex.opengles.MiniBgl;

/**
 * It holds the information about the state of a camera. 
 * @see BGLCamera
 *
 */
public class BGLCameraInfo {
	/**
	 * The location from where this camera is looking at the scene.
	 */
	BGLFloatVector mFrom;
	/**
	 * The point in the scene at which the camera is pointing.
	 */
	BGLFloatVector mAt;
	/**
	 * A vector towards the right of the screen. It is parallel to the screen
	 * surface.
	 */
	BGLFloatVector mRight;
	/**
	 * A vector from the center of the screen towards the head of a viewer
	 * looking into the screen.
	 */
	BGLFloatVector mUp;
	/**
	 * The center of the screen.
	 */
	BGLFloatVector mCenter;
	/**
	 * The angle of the viewing scope of the camera.
	 */
	float mFov;
	/**
	 * The minimum distance from the camera along the at vector at which a scene
	 * will be viewed.
	 */
	float mNearClip;
	
	/**
	 * The maximum distance from the camera along the at vector at which a scene 
	 * will be viewed.
	 */
	float mFarClip;

	/**
	 * Fixed point fields are converted to floats, and each vector is copied.
	 */
	public BGLCameraInfo(BglCameraInfo cameraInfo) {
		mFrom = new BGLFloatVector(cameraInfo.m_From);
		mAt = new BGLFloatVector(cameraInfo.m_At);
		mRight = new BGLFloatVector(cameraInfo.m_Right);
		mUp = new BGLFloatVector(cameraInfo.m_Up);
		mCenter = new BGLFloatVector(cameraInfo.m_Center);
		mFov = MiniBgl.EGL_FloatFromFixed(cameraInfo.m_Fov);
		mNearClip = MiniBgl.EGL_FloatFromFixed(cameraInfo.m_Near_Clip);
		mFarClip = MiniBgl.EGL_FloatFromFixed(cameraInfo.m_Far_Clip);
	}
	
	/**
	 * Deep copy; the new object shares no vectors with the source.
	 */
	public BGLCameraInfo(BGLCameraInfo cameraInfo) {
		mFrom = new BGLFloatVector(cameraInfo.mFrom);
		mAt = new BGLFloatVector(cameraInfo.mAt);
		mRight = new BGLFloatVector(cameraInfo.mRight);
		mUp = new BGLFloatVector(cameraInfo.mUp);
		mCenter = new BGLFloatVector(cameraInfo.mCenter);
		mFov = cameraInfo.mFov;
		mNearClip = cameraInfo.mNearClip;
		mFarClip = cameraInfo.mFarClip;
	}
	
	public BGLCameraInfo() {
		mFrom = new BGLFloatVector();
		mAt = new BGLFloatVector();
		mRight = new BGLFloatVector();
		mUp = new BGLFloatVector();
		mCenter = new BGLFloatVector();
	}

	public String toString() {
		return "from = " + mFrom + 
				", at = " + mAt + 
				", center = " + mCenter + 
				", up = " + mUp + 
				", right = " + mRight + 
				", fov = " + mFov + 
				", near = " + mNearClip + 
				", far = " + mFarClip;
	}

	/**
	 * Copies into the existing vectors so references held by others stay valid.
	 */
	public void setAs(BglCameraInfo cameraInfo) {
		mFrom.setAs(cameraInfo.m_From);
		mAt.setAs(cameraInfo.m_At);
		mRight.setAs(cameraInfo.m_Right);
		mUp.setAs(cameraInfo.m_Up);
		mCenter.setAs(cameraInfo.m_Center);
		mFov = MiniBgl.EGL_FloatFromFixed(cameraInfo.m_Fov);
		mNearClip = MiniBgl.EGL_FloatFromFixed(cameraInfo.m_Near_Clip);
		mFarClip = MiniBgl.EGL_FloatFromFixed(cameraInfo.m_Far_Clip);
	}
	
	public void setAs(BGLCameraInfo cameraInfo) {
		mFrom.setAs(cameraInfo.mFrom);
		mAt.setAs(cameraInfo.mAt);
		mRight.setAs(cameraInfo.mRight);
		mUp.setAs(cameraInfo.mUp);
		mCenter.setAs(cameraInfo.mCenter);
		mFov = cameraInfo.mFov;
		mNearClip = cameraInfo.mNearClip;
		mFarClip = cameraInfo.mFarClip;
	}
	
	/**
	 *
	 * @return A scalar indicating the distance between the {@code mFrom}
	 * and the {@code mAt}. 
	 */
	public float getCenterLength() {
		return mAt.getSubstract(mFrom).length();
	}
	
	/**
	 * Reverse of the fixed point constructor; floats outside fixed point range cannot be held.
	 */
	public void setToBglCameraInfo(BglCameraInfo cameraInfo) {
		mFrom.convertToFixedFormat(cameraInfo.m_From);
		mAt.convertToFixedFormat(cameraInfo.m_At);
		mCenter.convertToFixedFormat(cameraInfo.m_Center);
		mRight.convertToFixedFormat(cameraInfo.m_Right);
		mUp.convertToFixedFormat(cameraInfo.m_Up);
		
		cameraInfo.m_Fov = MiniBgl.EGL_FixedFromFloat(mFov);
		cameraInfo.m_Near_Clip = MiniBgl.EGL_FixedFromFloat(mNearClip);
		cameraInfo.m_Far_Clip = MiniBgl.EGL_FixedFromFloat(mFarClip);
	}
	
	public BGLFloatVector getCenter() {
		return this.mCenter;
	}
	
	public BGLFloatVector getRight() {
		return this.mRight;
	}
	
	public void setUp(BGLFloatVector up) {
		this.mUp.setAs(up);
	}
	
	/**
	 * Returns copies, while getCenter and getRight return the live vectors.
	 */
	public BGLFloatVector getFrom() {
		return new BGLFloatVector(mFrom);
	}
	
	public BGLFloatVector getAt() {
		return new BGLFloatVector(mAt);
	}
	
	public float getFov() {
		return mFov;
	}
	
	public void setFov(float fov) {
		mFov = fov;
	}
	
	public void setFrom(BGLFloatVector from) {
		this.mFrom.setAs(from);
	}
	
	public void setAt(BGLFloatVector at) {
		this.mAt.setAs(at);
	}
	
	public float getNearClip()
	{
		return mNearClip;
	}
	public void setNearClip(float near)
	{
		mNearClip = near;
	}
	
	public float getFarClip()
	{
		return mFarClip;
	}

	public void setFarClip(float far)
	{
		mFarClip = far;
	}
}
