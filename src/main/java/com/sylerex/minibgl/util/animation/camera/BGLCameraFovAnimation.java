/*
 * Animates a camera's field of view linearly from a start value to an end value. Each step is
 * written into one shared camera-info object, which is then handed back to the camera.
 */
package com.sylerex.minibgl.util.animation.camera;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.BGLCameraInfo;
import com.sylerex.minibgl.util.animation.BGLAnimation;

public class BGLCameraFovAnimation extends BGLAnimation<BGLCamera> {

	private float mStartFov;

	private float mEndFov;

	private BGLCameraInfo mInfo;
	
	private float mDiffFov;
	
	public BGLCameraFovAnimation(BGLCameraInfo info, float startFov,
			float endFov) {
		mStartFov = startFov;
		mEndFov = endFov;
		mInfo = info;
		// Precomputed span; e.g. start 30 and end 60 give 30, so interpolated time 0.5 yields 30 +
		// 30 * 0.5 = 45.
		mDiffFov = mEndFov - mStartFov;
	}

	@Override
	protected void applyTransformation(float interpolatedTime,
			BGLCamera animatingObject) {
		float fov = mStartFov + mDiffFov * interpolatedTime;
		mInfo.setFov(fov);
		animatingObject.setCameraInfo(mInfo);
	}

	@Override
	protected void applyEndTransformation(BGLCamera animatingObject) {
		// The end step sets the end value without checking the fill-after setting.
		mInfo.setFov(mEndFov);
		animatingObject.setCameraInfo(mInfo);
	}
}
