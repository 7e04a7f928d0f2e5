/*
 * Keeps a stack of scene controllers with one focused controller, and switches between them. The
 * focused controller receives the per-frame control and render calls and the input events. A start
 * runs at once on the GL render thread; from any other thread it becomes a message for the inner
 * handler H, and finishing to a previous or earlier controller is always posted through H. A
 * launch pauses and pushes the focused controller, then reuses a matching instance from the stack,
 * a cached instance from a soft-reference pool keyed by class name, or a newly reflected one.
 * Finishing destroys the focused controller, recycles it into the pool, resumes the one beneath it
 * and hands that one the finished controller's request code and result data; mLock guards the
 * stack and the focus swaps, and the pool is guarded by its own monitor.
 */
package com.sylerex.minibgl.util.scene;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.sylerex.minibgl.util.BGLWindow;
import com.sylerex.opengl.renderer.BGLHandler;
import com.sylerex.opengl.renderer.BGLMessage;
import com.sylerex.opengl.renderer.BGLMessageQueue;
import com.sylerex.opengl.renderer.MiniBGLSurfaceView;

import java.lang.ref.SoftReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/*
 * 多個Scene的切換, 透過內部的線程來實現立即的銜接
 */
public class BGLScenesSwitcher implements BGLScenesConductor {
	
	/**
	 * Message what codes handled by H: obj holds a Class for the first and a class name String for
	 * the second.
	 */
	private final static int LAUNCH_CONTROLLER_BY_CLASS = 0x10;
	private final static int LAUNCH_CONTROLLER_BY_NAME = 0x11;
	
	private H mH;
	/**
	 * True until onInitialize runs; while it is true, setRootController only records the root
	 * class and the launch waits for onInitialize.
	 */
	private boolean mJustCreated;
	private ClassLoader mClassLoader;
	private BGLScenesConductor mMainControl;
	/**
	 * The focused controller that receives frame, render, resume/pause and input calls; null when
	 * none is running.
	 */
	private BGLSceneController mController = null;
	private Class<? extends BGLSceneController> mRootControlClazz = null;

	/**
	 * Controllers paused beneath the focused one, most recent on top; the focused controller
	 * itself is taken off this stack when it is launched.
	 */
	private Stack<BGLSceneController> mControllerStack = new Stack<BGLSceneController>();

	/**
	 * Guards the stack and the swap of mController between launch and finish tasks.
	 */
	private Object mLock = new Object();
	/**
	 * Holds one finished instance per class name, held softly so the garbage collector may reclaim
	 * it; taking an entry removes it.
	 */
	private HashMap<String, SoftReference<BGLSceneController>> mControllerPool = new HashMap<String, SoftReference<BGLSceneController>>();
	
	/**
	 * Uses a handler built with BGLHandler's no-argument constructor and resolves class names
	 * through the context's class loader.
	 */
	public BGLScenesSwitcher(BGLScenesConductor main) {
		mMainControl = main;
		mH = new H();
		mClassLoader = main.getContext().getClassLoader();
		mJustCreated = true;
	}
	
	public BGLScenesSwitcher(BGLScenesConductor main, int glViewId) {
		mMainControl = main;
		
		// Launch messages go to the queue of the surface view with this id, so that view must
		// already be in the main layout; class names resolve through the activity's loader.
		MiniBGLSurfaceView glView = main.getMainLayout().findViewById(glViewId);
		mH = new H(glView.getMessageQueue());
		mClassLoader = main.getActivity().getClassLoader();
		mJustCreated = true;
		
	}
	
	/**
	 * Lookup order is the stack (by class and id), then the pool (by class only), then a new
	 * instance; only an instance not taken from the stack gets its id set. Example: with instances
	 * of one class at ids 1 and 2 on the stack, a start with id 1 returns the paused id-1 instance
	 * instead of creating another.
	 */
	private BGLSceneController loadSceneController(Class<? extends BGLSceneController> clazz, int id) {
		BGLSceneController controller = getControllerFromStack(clazz, id);
		if(controller == null) {
			
			controller = getControllerFromCache(clazz);
			
			if(controller == null) {
				controller = newControllerOfClass(clazz);
			}
			
			if(controller != null) {
				controller.setId(id);
			}
		}
		return controller;
	}
	
	@Override
	public BGLSceneController getFocusController() {
		return mController;
	}
	
	@Override
	public Class<? extends BGLSceneController> getClassOfRootController() {
		return mRootControlClazz;
	}
	
	/**
	 * 找到該Controller實體(若無則回傳null)
	 */
	private BGLSceneController getControllerFromStack(Class<? extends BGLSceneController> clazz, int id) {
		synchronized (mLock) {
			for(BGLSceneController controller : mControllerStack) {
				if(controller.getClass() == clazz && controller.getId()==id) {
					return controller;
				}
			}
		}
		return null;
	}
	
	/**
	 * 從cache中取出該物件(若無則回傳null)
	 */
	private BGLSceneController getControllerFromCache(Class<? extends BGLSceneController> clazz) {
		BGLSceneController controller = null;
		synchronized (mControllerPool) {
			String className = clazz.getName();
			// The entry is removed rather than read, so a cached instance is handed out once and a
			// second start of the same class builds a new object.
			SoftReference<BGLSceneController> ref = mControllerPool.remove(className);
			
			if(ref!=null) {
				controller = ref.get();
				if(controller != null) {
					return controller;
				} else {
					// The referent was already collected, so the empty reference is discarded.
					ref.enqueue();
					ref.clear();
				}
			}
		}
		return null;
	}
	
	/**
	 * 產生出該Controller的實體物件
	 */
	@SuppressWarnings("unchecked")
	private BGLSceneController newControllerOfClass(Class<? extends BGLSceneController> clazz) {
		Constructor<? extends BGLSceneController> c;
		try {
			// The controller class needs a public (String, BGLScenesConductor) constructor; any
			// reflection failure is printed and yields null, and then the launch does nothing.
			c = clazz.getConstructor(new Class[] { String.class, BGLScenesConductor.class });
			return c.newInstance(clazz.getName(), mMainControl);
			
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void startController(Class<? extends BGLSceneController> clazz, Integer id, Bundle extras) {
		// A null id becomes Integer.MIN_VALUE. Request code 0 means the caller gets no
		// onControllerResult when the started controller finishes, because results are delivered
		// only for codes above zero.
		startControllerForResult(clazz, id==null?Integer.MIN_VALUE:id, 0, extras);
	}
	
	@Override
	public void startController(String className, Integer id, Bundle extras) {
		startControllerForResult(className, id==null?Integer.MIN_VALUE:id, 0, extras);
	}
	
	@Override
	public void startControllerForResult(Class<? extends BGLSceneController> clazz, int id, int requestCode, Bundle extras) {
		
		// Only a MiniBGLThread caller launches inline; any other caller queues a message, and H
		// turns it back into launchController with the same class, id, request code and extras.
		Thread t = Thread.currentThread();
		if (t instanceof MiniBGLSurfaceView.MiniBGLThread) {
			launchController(clazz, id, requestCode, extras);
		} else {
			BGLMessage msg = mH.obtainMessage();
			msg.what = LAUNCH_CONTROLLER_BY_CLASS;
			msg.arg1 = id;
			msg.arg2 = requestCode;
			msg.obj = clazz;
			msg.setData(extras);
			
			mH.sendMessage(msg);
		}
	}
	
	@Override
	public void startControllerForResult(String className, int id, int requestCode, Bundle extras) {
		
		Thread t = Thread.currentThread();
		// Same dispatch as the Class variant; the name is resolved through mClassLoader only when
		// the launch actually runs.
		if (t instanceof MiniBGLSurfaceView.MiniBGLThread) {
			launchController(className, id, requestCode, extras);
		} else {
			BGLMessage msg = mH.obtainMessage();
			msg.what = LAUNCH_CONTROLLER_BY_NAME;
			msg.arg1 = id;
			msg.arg2 = requestCode;
			msg.obj = className;
			msg.setData(extras);
			
			mH.sendMessage(msg);
		}
	}
	
	void launchController(Class<? extends BGLSceneController> clazz, int id, int requestCode, Bundle data) {
		
		BGLSceneController controller = loadSceneController(clazz, id);
		
		if(controller!=null) {
			launchControllerForResult(controller, requestCode, data);
		}
	}
	
	@SuppressWarnings("unchecked")
	void launchController(String name, int id, int requestCode, Bundle data) {
		
		Class<? extends BGLSceneController> clazz;
		try {
			// An unknown name prints the ClassNotFoundException and launches nothing.
			clazz = (Class<? extends BGLSceneController>) mClassLoader.loadClass(name);
			launchController(clazz, id, requestCode, data);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 建立新的Scene並進到Scene Stack中
	 */
	private void launchControllerForResult(BGLSceneController controller, int requestCode, Bundle extras) {
		
		if(controller != null) {
			if(mControllerStack == null) mControllerStack = new Stack<BGLSceneController>();
			
			synchronized (mLock) {
				// Only a focused current controller is paused and pushed; removing it first leaves
				// a single copy of it on the stack, at the top.
				if(mController != null && mController.hasFocus()) {
					mController.prepareScenePause();	// 把先前的往後推
					if(mControllerStack.contains(mController)) mControllerStack.remove(mController);
					mControllerStack.push(mController);
				}
			
				// A controller reused from the stack is taken off it, because the focused
				// controller is held only in mController.
				if(mControllerStack.contains(controller)) mControllerStack.remove(controller);
			}
			controller.setExtra(extras);
			// The request code stored here routes the result later. Example: with A focused, start
			// B with code 7; when B finishes, A gets onControllerResult(7, B's result data).
			controller.setResult(requestCode, null);
			// Each lifecycle step runs in this order and only if it is not already done, so a
			// controller reused from the stack or pool skips creation and is just resumed.
			if(controller.getWorld()==null) controller.onSurfaceCreated();
			if(!controller.isSceneCreated()) controller.prepareCreate();
			if(!controller.hasFocus()) controller.prepareSceneResume();
			mController = controller;
		}
	}
	
	@Override
	public boolean finishToPreviousController() {
		if(mController != null) {
			// The finish is posted, so it runs after launches already queued on H; the returned
			// true only means that a controller existed at posting time.
			mH.post(new Runnable() {
				public void run() {
					
					// Checked again because an earlier posted finish may already have cleared the
					// focus.
					if(mController != null) {
						int requestCode;
						Bundle data;
						synchronized (mLock) {
							if(mController.hasFocus()) {
								mController.prepareScenePause();
							}
							requestCode = mController.getRequestCode();
							data = mController.getResultData();
							
							mController.prepareDestroy();
							// The finished controller goes into the pool instead of being
							// finalized, so a later start of its class can reuse it.
							recycle(mController);
							
							if(!mControllerStack.isEmpty()) {
								// 從Stack中取出下一個要執行的Controller
								mController = mControllerStack.pop();
							} else {
								mController = null;
							}	
						}						
						if(mController != null) {
							if(mController.getWorld() == null) mController.onSurfaceCreated();
							if(!mController.isSceneCreated()) mController.prepareCreate();
							if(requestCode > 0) mController.onControllerResult(requestCode, data);
							if(!mController.hasFocus()) mController.prepareSceneResume();
						}
					}
				}
			});
			return true;
		}
		return false;
	}

	/**
	 * Putting an instance under a class name that is already cached evicts the older instance, and
	 * it is finalized at once, so at most one pooled instance per class stays alive.
	 */
	private void recycle(BGLSceneController controller) {
		synchronized (mControllerPool) {
			SoftReference<BGLSceneController> ref = mControllerPool.put(controller.getClass().getName(), new SoftReference<BGLSceneController>(controller));
			if(ref != null) {
				BGLSceneController replaced = ref.get();
				if(replaced != null) {
					// 把舊的Scene回收
					replaced.prepareFinalization();
				}
			}
		}
	}
	
	@Override
	public boolean finishToControllerFromStack(Class<? extends BGLSceneController> clazz) {
		if(mController != null) {
			synchronized (mLock) {
				// A Stack iterates from bottom to top, so when the class appears twice the deepest
				// instance is chosen and everything above it is finished.
				for(BGLSceneController c : mControllerStack) {
					if(c.getClass() == clazz) {
						finishBackToController(c);
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Runs on the caller's thread right away, not through H. Controllers are finalized directly
	 * instead of recycled, and each created one still gets the result of the one above it.
	 */
	private void finishAllControllers() {
		Runnable r = new Runnable() {
			public void run() {
				
				Log.e("debug", "finish all controllers");
				
				int requestCode = 0;
				Bundle data = null;
				synchronized (mLock) {
					if(mController != null) {
						// Uses the activity-level preparePause, where the other finish paths call
						// prepareScenePause.
						if(mController.hasFocus()) mController.preparePause();
						if(mController.isSceneCreated()) {
							mController.onFinishThroughToController(null);
							requestCode = mController.getRequestCode();
							data = mController.getResultData();
							mController.prepareDestroy();
							mController.prepareFinalization();
						}
					}	
					
					while(!mControllerStack.isEmpty()) {
						mController = mControllerStack.pop();
						if(mController == null) break;
						if(mController.isSceneCreated()) {
							if(requestCode > 0) mController.onControllerResult(requestCode, data);
							mController.onFinishThroughToController(null);
							requestCode = mController.getRequestCode();
							data = mController.getResultData();
							mController.prepareDestroy();
							mController.prepareFinalization();
						}
					}
					
					mController = null;
				}
			}
		};
		r.run();
	}
	
	/**
	 * Pops and destroys every controller above the target and passes each one's result down the
	 * chain. Example: stack [A, B] with C focused and target A: C's result goes to B, B's result
	 * goes to A, then A resumes.
	 */
	private void finishBackToController(final BGLSceneController controller) {
		
		mH.post(new Runnable() {
			public void run() {
				int requestCode = 0;
				Bundle data = null;
				synchronized (mLock) {
					// A target that left the stack before this ran (e.g. an earlier posted finish)
					// cannot be finished back to, so nothing is finished.
					if(!mControllerStack.contains(controller)) return;
					if(mController != null) {
						if(mController.hasFocus()) mController.prepareScenePause();
						if(mController.isSceneCreated()) {
							mController.onFinishThroughToController(controller.getClass());
							requestCode = mController.getRequestCode();
							data = mController.getResultData();
							mController.prepareDestroy();
							recycle(mController);
						}
					}	
					
					while(!mControllerStack.isEmpty()) {
						mController = mControllerStack.pop();
						// The loop breaks after the pop, so the target leaves the stack and
						// becomes mController.
						if(mController == controller) break;
						if(mController.isSceneCreated()) {
							if(requestCode > 0) mController.onControllerResult(requestCode, data);
							mController.onFinishThroughToController(controller.getClass());
							
							requestCode = mController.getRequestCode();
							data = mController.getResultData();
							mController.prepareDestroy();
							recycle(mController);
						}
					}
				}
				
				// The target was on the stack when the posted task ran, so it is the current one now.
				if(mController == controller) {
					if(mController.getWorld() == null) mController.onSurfaceCreated();
					if(!mController.isSceneCreated()) mController.prepareCreate();
					if(requestCode > 0) mController.onControllerResult(requestCode, data);
					if(!mController.hasFocus()) mController.prepareSceneResume();
				}
			}
		});
	}

	
	/**
	 * Full teardown used for pooled controllers on destroy: pause if focused, destroy if created,
	 * then finalize.
	 */
	private void releaseController(BGLSceneController controller) {
		
		if(controller.hasFocus()) {
			controller.preparePause();
		}
		if(controller.isSceneCreated()) {
			controller.prepareDestroy();
		}
		controller.prepareFinalization();
	}
	
	/**
	 * Per-frame order: control first, then the background image, the 3D scene, and the foreground
	 * images last.
	 */
	public void onControlAndDraw() {
		if(mController != null) {
			mController.control();
			mController.renderBackgroundImage();
			mController.render3D();
			mController.renderImage();
		} 
	}
	
	public void onControl() {
		if(mController != null) {
			mController.control();
		} 
	}
	
	public void onRenderBackgroundImage() {
		if(mController != null) {
			mController.renderBackgroundImage();
		} 
	}
	
	public void onRenderImage() {
		if(mController != null) {
			mController.renderImage();
		} 
	}
	
	public void onRender3D() {
		if(mController != null) {
			mController.render3D();
		} 
	}
	
	@Override
	public ViewGroup getMainLayout() {
		return mMainControl.getMainLayout();
	}
	
	@Override
	public void runOnUiThread(Runnable r) {
		mMainControl.runOnUiThread(r);
	}
	
	@Override
	public void runOnRenderThread(Runnable r) {
		mMainControl.runOnRenderThread(r);
	}
	
	
	/**
	 * Only the focused controller is told; paused controllers on the stack are not.
	 */
	public void onReleaseResources() {
		if(mController != null) {
			mController.releaseResources();
		}
	}
	
	public void onRestoreResources() {
		if(mController != null) {
			mController.restoreResources();
		}
	}
	
	/**
	 * Activity-level resume and pause use prepareResume/preparePause, not the scene-level calls
	 * used when switching controllers.
	 */
	public void onResume() {
		if(mController != null) {
			mController.prepareResume();
		}
	}
	
	public void onPause() {
		if(mController != null) {
			mController.preparePause();
		}
	}
	
	/**
	 * Finishes every controller first, then fully releases each pooled instance that is still
	 * reachable and drops the pool.
	 */
	public void onDestroy() {
		finishAllControllers();	// 自己所有的controller全部release掉
		
		// 自己的cache也release掉(其他地方叫new的不理他)
		if(mControllerPool != null) {
			synchronized (mControllerPool) {
				BGLSceneController controller;
				for(Map.Entry<String, SoftReference<BGLSceneController>> entry : mControllerPool.entrySet()) {
					
					SoftReference<BGLSceneController> ref = entry.getValue();
					if(ref != null) {
						controller = ref.get();
						if(controller != null) { 
							releaseController(controller);
							ref.clear();
						}
					}
				}
				
				mControllerPool.clear();
				mControllerPool = null;
			}
		}
		
		// drop the reference to the root controller class
		mRootControlClazz = null;
		
		System.gc();
	}

	/**
	 * Launches the root recorded by setRootController with id Integer.MAX_VALUE; clearing the flag
	 * afterwards makes later setRootController calls start their root at once.
	 */
	public void onInitialize() {
		if(mRootControlClazz != null) {
			startController(mRootControlClazz, Integer.MAX_VALUE, null);
		}
		mJustCreated = false;
	}

	/**
	 * Input reaches only a focused controller, so events are dropped between a pause and the next
	 * resume.
	 */
	public void dispatchTouchEvent(MotionEvent event) {
		if(mController != null && mController.hasFocus()) mController.dispatchTouchEvent(event);
	}

	public void dispatchKeyEvent(KeyEvent event) {
		if(mController != null && mController.hasFocus()) mController.dispatchKeyEvent(event);
	}

	/**
	 * Before onInitialize the class is only stored; afterwards it is also started right away with
	 * the root id Integer.MAX_VALUE.
	 */
	public synchronized void setRootController(
			Class<? extends BGLSceneController> clazz) {
		mRootControlClazz = clazz;
		if(!mJustCreated) {
			Log.e("debug", "surface created, start root controller");
			startController(mRootControlClazz, Integer.MAX_VALUE, null);
		}
	}

	@Override
	public BGLWindow getWindow() {
		return mMainControl.getWindow();
	}

	@Override
	public Activity getActivity() {
		return mMainControl.getActivity();
	}
	
	@Override
	public void setViewVisibility(View view, int visibility) {
		mMainControl.setViewVisibility(view, visibility);
	}

	@Override
	public boolean doOnUiThread(Object target, String methodName, Object... params) {
		return mMainControl.doOnUiThread(target, methodName, params);
	}

	@Override
	public int getWidth() {
		return mMainControl.getWidth();
	}

	@Override
	public int getHeight() {
		return mMainControl.getHeight();
	}

	@Override
	public Context getContext() {
		return mMainControl.getContext();
	}

	/**
	 * Turns queued launch messages back into launchController calls; messages with any other what
	 * code are ignored.
	 */
	final class H extends BGLHandler {

		public H() {
			super();
		}

		public H(BGLMessageQueue q) {
			super(q);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(BGLMessage msg) {
			Bundle data;
			
			// arg1 carries the controller id and arg2 the request code, as packed by
			// startControllerForResult.
			final int id = msg.arg1;
			final int requestCode = msg.arg2;
			
			data = msg.getData();
			switch (msg.what) {
			case LAUNCH_CONTROLLER_BY_CLASS: {
				Class<? extends BGLSceneController> clazz = (Class<? extends BGLSceneController>) msg.obj;
				launchController(clazz, id, requestCode, data);
				break;
			}
			case LAUNCH_CONTROLLER_BY_NAME: {
				String name = (String) msg.obj;
				launchController(name, id, requestCode, data);
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Groups a target object, a reflected Method and its arguments.
	 */
	class MethodPackage {
		Object target;
		Method method;
		Object[] params;
	}
}
