/*
 * Connects an Android activity and a GL renderer to a scene-controller switcher. The constructor
 * takes the activity, its layout and the GL view's ID. Activity lifecycle calls and renderer
 * callbacks (surface creation, resize, per-frame draw) are passed to a BGLScenesSwitcher, which
 * also handles all controller navigation. Work crosses threads in both directions:
 * runOnRenderThread queues runnables on the GL view, while a main-looper Handler runs posted
 * runnables, reflectively found methods and view visibility changes on the UI thread. TouchEvent
 * and HardKeyEvent wrap input events as Runnables that hand them to the switcher when run.
 */
package com.sylerex.minibgl.util.scene;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sylerex.minibgl.util.BGLWindow;
import com.sylerex.opengl.renderer.BGLHandler;
import com.sylerex.opengl.renderer.BGLMessageQueue;
import com.sylerex.opengl.renderer.MiniBGLSurfaceView;
import com.sylerex.opengl.renderer.MyRenderer;
import com.sylerex.opengles.MiniBgl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class BGLScenesRender extends MyRenderer implements
		BGLScenesConductor {
	
	/**
	 * Message codes read by mUICallback to pick the UI-thread action.
	 */
	private final static int DO_METHOD_ON_UI_THREAD = 0X20;

	private final static int SET_VIEW_VISIBILITY = 0X21;

	/**
	 * Set only in the constructor, so the one-time setup in onSurfaceCreated runs once unless a
	 * subclass sets it again.
	 */
	protected boolean mJustCreated;

	private Activity mActivity;

	private ViewGroup mMainLayout;

	/**
	 * Stays null until the first onSurfaceCreated, and is replaced on every onSurfaceChanged.
	 */
	private BGLWindow mWindow=null;

	private MiniBGLSurfaceView mGLView;
	
	private BGLScenesSwitcher mControllerSwitcher;
	

	private Handler mUIHandler = null;

	public BGLScenesRender(Activity activity, ViewGroup mainLayout, int glViewID, int width, int height)
	{
		super(activity.getApplicationContext(), width, height);
		
		mActivity = activity;
		mJustCreated = true;
		
		mMainLayout = mainLayout;
		// The GL view must be a descendant of mainLayout, since getRenderMessageQueue and
		// runOnRenderThread use it without a null check.
		mGLView = mainLayout.findViewById(glViewID);		
		// mUICallback is a field initializer, so it is already assigned here; the main looper is
		// used so that messages run on the UI thread whichever thread builds this object.
		mUIHandler = new Handler(Looper.getMainLooper(), mUICallback);
		mControllerSwitcher = new BGLScenesSwitcher(this, glViewID);		
	}

	public Activity getActivity()
	{
		return mActivity;
	}

	public ViewGroup getMainLayout()
	{
		return mMainLayout;
	}
	public BGLWindow getWindow()
	{
		return mWindow;
	}

	public BGLMessageQueue getRenderMessageQueue() {
		return mGLView.getMessageQueue();
	}


	private boolean isTouchEnabled = true;

	public void setTouchEnable(boolean isEnabled) {
		isTouchEnabled = isEnabled;
	}

	public boolean isTouchEnabled() {
		return isTouchEnabled;
	}
	

	// ------------------------------------------------------------------
	// Activity lifecycle delegation	
	// ------------------------------------------------------------------
	
	public void onResume()
	{
		if(mControllerSwitcher!=null)
			mControllerSwitcher.onResume();
	}


	public void onPause()
	{
		 if(mControllerSwitcher!=null)
			 mControllerSwitcher.onPause();
	}
	 
	public void onDestroy()
	{
		if(mControllerSwitcher!=null)
			mControllerSwitcher.onDestroy();
		
		// getContext dereferences mActivity, so it must not be called after onDestroy.
		mActivity = null;
		mContext = null;
	}

	public void releaseResources()
	{
		if(mControllerSwitcher!=null)
			mControllerSwitcher.onReleaseResources();
	}

	public void restoreResources()
	{
		if(mControllerSwitcher!=null)
			mControllerSwitcher.onRestoreResources();
	}
	
	// ---------------------------------------------------------------
	// renderer life cycle delegation
	// ---------------------------------------------------------------
	
	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		super.onSurfaceCreated(gl, config);
		// Later surface recreations skip this block and reuse the switcher's existing controllers.
		if(mJustCreated)
		{
			mJustCreated = false;
			
			MiniBgl.bglHint(4,1);

			// The window covers the whole surface at the current mWidth and mHeight, and it must
			// be active before the controllers initialize.
			mWindow =new BGLWindow(0, 0, mWidth, mHeight, 0);

			mWindow.setActive();				
			
			mControllerSwitcher.onInitialize();
		}
	}

	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {		
		super.onSurfaceChanged(gl, width, height);

		// The size is stored first so that the new window below uses the resized dimensions.
		mWidth = width;
		mHeight = height;
		
		MiniBgl.bglOrientationChange(width, height);
		
		mWindow= new BGLWindow(0,0,mWidth,mHeight,0);
		mWindow.setActive();	
		
	}	

	@Override
	public boolean onDrawFrame(GL10 gl) {
		super.onDrawFrame(gl);
		// The buffer is cleared with 0,0,0,255 before the controllers draw, so nothing carries
		// over between frames.
		MiniBgl.bglClearRenderBuffer(0,0,0,255);	

		// Repaint the screen
		if(mControllerSwitcher!=null)
			mControllerSwitcher.onControlAndDraw();

		// Always reports a frame as drawn, whether or not a switcher exists.
		return true;
	}	
	
	// ---------------------------------------------------------------
	// functions of BGLScenesConductor
	// ---------------------------------------------------------------
	
	public void setRootController(Class<? extends BGLSceneController> controllerClass)
	{
		mControllerSwitcher.setRootController(controllerClass);
	}

	public void startController(Class<? extends BGLSceneController> controllerClass,
			Integer viewId, Bundle bundle) 
	{
		mControllerSwitcher.startController(controllerClass, viewId, bundle);
	}

	public void startController(String controllerName,
			Integer viewid, Bundle bundle) {
		mControllerSwitcher.startController(controllerName, viewid, bundle);
		
	}
	@Override
	public void startControllerForResult(
			Class<? extends BGLSceneController> controllerClass, int viewId,
			int requestCode, Bundle bundle) {
		mControllerSwitcher.startControllerForResult(controllerClass, viewId, requestCode, bundle);		
	}

	@Override
	public void startControllerForResult(String controllerName, int viewId,
			int requestCode, Bundle bundle) {
		mControllerSwitcher.startControllerForResult(controllerName, viewId, requestCode, bundle);
		
	}

	public boolean finishToPreviousController() {
			
		return mControllerSwitcher.finishToPreviousController();
	}

	public boolean finishToControllerFromStack(
			Class<? extends BGLSceneController> controller) {
		
		return mControllerSwitcher.finishToControllerFromStack(controller);
	}

	public BGLSceneController getFocusController() {		
		return mControllerSwitcher.getFocusController();
	}

	public Class<? extends BGLSceneController> getClassOfRootController() {
		
		return mControllerSwitcher.getClassOfRootController();
	}
	
	// ---------------------------------------------------------------
	// variables and functions used to execute methods on the main thread
	// ---------------------------------------------------------------
	static final class H extends BGLHandler {
		public H(BGLMessageQueue queue) {
			super(queue);
		}
	}	
	
	public void runOnUiThread(Runnable runnable)
	{
		// mUIHandler is assigned in the constructor, so posts are dropped only if a subclass
		// clears it.
		if (mUIHandler != null)
			mUIHandler.post(runnable);						
	}
	
	/**
	 * Parameter types come from the arguments' runtime classes, so getMethod matches only public
	 * methods declared with exactly those types. For example, doOnUiThread(view, "setVisibility",
	 * 0) boxes 0 to Integer, looks for setVisibility(Integer), finds none and returns false. A
	 * null argument throws before the try. A true result means only that the call was queued;
	 * errors during the call are printed on the UI thread.
	 */
	public boolean doOnUiThread(Object obj, String methodName, Object... params) 
	{
		Class<?> cls = obj.getClass();
		Class<?>[] parameters = null;

		// A call with no arguments gives an empty array here, which getMethod treats as a
		// no-parameter lookup.
		if (params != null) {
			parameters = new Class<?>[params.length];

			for (int i = 0; i < params.length; i++) {
				parameters[i] = params[i].getClass();
			}
		}
		
		try {
			MethodPackage pkg = new MethodPackage();
			pkg.method = cls.getMethod(methodName, parameters);
			pkg.target = obj;
			pkg.params = params;

			mUIHandler.sendMessage(mUIHandler.
					obtainMessage(DO_METHOD_ON_UI_THREAD, pkg));

			return true;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		return false;
	}
	
	public void setViewVisibility(View view, int visibility)
	{
		// The visibility value travels in arg1 and the view in obj, so no extra holder object is
		// needed.
		mUIHandler.sendMessage(mUIHandler.
				obtainMessage(SET_VIEW_VISIBILITY, visibility, 0, view));
	}
	
	
	Handler.Callback mUICallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case DO_METHOD_ON_UI_THREAD:
				performMethodOnUiThread(msg);
				break;
			case SET_VIEW_VISIBILITY:
				View view = (View)msg.obj;
				if (view != null)
				{
					view.setVisibility(msg.arg1);
				}
				break;
			default:
				break;
			}

			// Every message code, including unknown ones, is reported as handled.
			return true;
		}
		
		private void performMethodOnUiThread(android.os.Message msg)
		{
			MethodPackage pkg = (MethodPackage) msg.obj;

			try {

				// An exception thrown by the target method arrives wrapped in
				// InvocationTargetException and is only printed.
				pkg.method.invoke(pkg.target, pkg.params);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}			
		}
	};
	
	public interface TouchEventListener {
		public void onTouchEvent(TouchEvent event);
	}

	/**
	 * Single-use: run dispatches the MotionEvent, recycles it and clears the reference, so the
	 * caller must hand over an event it no longer uses. If the switcher is null, the event is
	 * neither dispatched nor recycled.
	 */
	public class TouchEvent implements Runnable {
		private MotionEvent mEvent;

		public TouchEvent(MotionEvent event) {
			mEvent = event;
		}

		@Override
		public void run() {
			if (mControllerSwitcher != null) {
				mControllerSwitcher.dispatchTouchEvent(mEvent);
				mEvent.recycle();
				mEvent = null;
			}
		}
	}
	
	/**
	 * Carries the resolved method, its target and its arguments from doOnUiThread to
	 * performMethodOnUiThread through msg.obj.
	 */
	class MethodPackage {
		Method method;

		Object target;

		Object[] params;
	}
	
	public class HardKeyEvent implements Runnable {
		private KeyEvent mEvent;

		public HardKeyEvent(KeyEvent event)
		{
			mEvent = event;
		}
		
		@Override
		public void run() {
			// Unlike TouchEvent, the KeyEvent is not recycled; only the reference is cleared after
			// dispatch.
			if (mControllerSwitcher != null) {
				mControllerSwitcher.dispatchKeyEvent(mEvent);
				mEvent = null;
			}
		}
		
	}

	@Override
	public void runOnRenderThread(Runnable runnable) {
		// Null runnables are ignored instead of being queued on the GL view.
		if(runnable != null)
			mGLView.queueEvent(runnable);
		
	}

	@Override
	public Context getContext() {
		return mActivity.getApplicationContext();
	}


}
