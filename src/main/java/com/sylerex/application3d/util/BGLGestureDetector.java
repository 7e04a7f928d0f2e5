/*
 * Declares only a callback interface, with the same six callbacks as Android's gesture listener;
 * each callback also receives the BGLCamera the scene is seen through, and the class holds no
 * detection logic itself.
 */
package com.sylerex.application3d.util;

import android.view.MotionEvent;

import com.sylerex.minibgl.util.BGLCamera;

/**
 * Detects gestures on a 3D scene, seen through a camera.
 */
public class BGLGestureDetector {
	public interface OnGestureListener {
		boolean onDown(MotionEvent e, BGLCamera camera);

		/**
		 * The camera comes first in onFling and onScroll but last in the other callbacks, so
		 * implementers must follow each signature as written.
		 */
		boolean onFling(BGLCamera camera, MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);

		void onLongPress(MotionEvent e, BGLCamera camera);

		boolean onScroll(BGLCamera camera, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

		void onShowPress(MotionEvent e, BGLCamera camera);

		boolean onSingleTapUp(MotionEvent e, BGLCamera camera);
	}
}
