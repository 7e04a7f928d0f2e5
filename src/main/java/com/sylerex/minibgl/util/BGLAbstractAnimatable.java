/*
 * Base for handles that run one BGLAnimation on themselves; BGLCamera.control, for one, calls
 * onAnimationControl.
 */
package com.sylerex.minibgl.util;

import android.os.SystemClock;

import com.sylerex.minibgl.util.animation.BGLAnimation;

/**
 * an abstract class for object that supports animation.
 *
 */

public abstract class BGLAbstractAnimatable <T extends BGLAnimatable>  extends BGLHandle  implements BGLAnimatable {

	protected BGLAnimation<T> mAnimation = null;
	
	public void startAnimation(BGLAnimation<T> anim)
	{
		mAnimation = anim;
		if(mAnimation != null)
			mAnimation.start();
	}
	
	public void clearAnimation()
	{
		if(mAnimation != null)
		{
			mAnimation = null;
		}
	}
	
	protected void onAnimationControl()
	{
		// Ended animations are skipped; otherwise the animation is initialized on first use and
		// applied to this object at the current uptime.
		if(mAnimation == null || mAnimation.hasEnded()) return;
		
		if (!mAnimation.isInitialized()) {
			mAnimation.initialize();
		}
		
		((BGLAnimation)mAnimation).getTransformation(SystemClock.uptimeMillis(), this);
	}
	
}
