/*
 * Steps a camera through a range of key frames by mapping interpolated time onto whole frame
 * numbers, and when the animation ends leaves it on the end or start frame.
 */
package com.sylerex.minibgl.util.animation.camera;

import com.sylerex.minibgl.util.BGLCamera;
import com.sylerex.minibgl.util.animation.BGLAnimation;

public class BGLCameraKeyFrameAnimation extends BGLAnimation<BGLCamera>
{

    private int mStartFrame;

    private int mEndFrame;

    private int mFrameCount;

    public BGLCameraKeyFrameAnimation(int startFrame, int endFrame)
    {
        mStartFrame = startFrame;
        mEndFrame = endFrame;
        mFrameCount = mEndFrame - mStartFrame;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, BGLCamera animatingObject)
    {
        // Rounded to the nearest frame; e.g. frames 10 to 20 at time 0.34 give 10 + round(3.4) =
        // 13.
        int frame = mStartFrame + Math.round(mFrameCount * interpolatedTime);
        animatingObject.setKeyFrame(frame);
    }

    @Override
    protected void applyEndTransformation(BGLCamera animatingObject)
    {
        // With fill-after the camera keeps the last frame; otherwise it returns to the start
        // frame.
        animatingObject.setKeyFrame(isFillAfter() ? mEndFrame : mStartFrame);
    }
}
