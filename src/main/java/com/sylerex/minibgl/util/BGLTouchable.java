/*
 * Contract for objects that handle touch events seen through a camera and report clicks to a
 * listener.
 */
package com.sylerex.minibgl.util;

import android.view.MotionEvent;

public interface BGLTouchable {
	public interface OnClickListener {
		public void onClick(BGLTouchable touchable);
	}
	public boolean onTouchEvent(BGLCamera cam, MotionEvent event);
	public void setOnClickListener(OnClickListener listener);
}
