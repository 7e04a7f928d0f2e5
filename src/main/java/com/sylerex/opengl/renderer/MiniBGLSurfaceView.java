package com.sylerex.opengl.renderer;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * A SurfaceView that a Renderer draws on its own render thread, in the manner of GLSurfaceView.
 * The thread also runs the events given to queueEvent and the messages of the view's
 * BGLMessageQueue, with or without a surface; it calls the renderer only while it has a surface
 * and is not paused.
 */
public class MiniBGLSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * The queue of the view made last.
     */
    static BGLMessageQueue sLastQueue;

    private final MiniBGLThread mThread = new MiniBGLThread();

    public MiniBGLSurfaceView(Context context) {
        super(context);
        init();
    }

    public MiniBGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getHolder().addCallback(this);
        // Each new view replaces this, so BGLHandler() off a render thread uses the queue of the
        // newest view.
        sLastQueue = mThread.mQueue;
    }

    /**
     * Starts the render thread; it draws continuously while it has a surface.
     */
    public void setRenderer(Renderer renderer) {
        mThread.mRenderer = renderer;
        // A thread starts only once, so a second setRenderer throws IllegalThreadStateException.
        mThread.start();
    }

    public BGLMessageQueue getMessageQueue() {
        return mThread.mQueue;
    }

    /**
     * Runs r once on the render thread, after the events queued before it.
     */
    public void queueEvent(Runnable r) {
        // The events list is guarded by the queue's monitor, the same lock run() takes to remove
        // from it.
        synchronized (mThread.mQueue) {
            mThread.mEvents.add(r);
        }
        mThread.wake();
    }

    /**
     * Stops drawing; queued events and messages still run. With actOnEGL the renderer releases its
     * resources and the EGL context goes, until onResume.
     */
    public void onPause(boolean actOnEGL) {
        // Written before mPaused, so a thread that sees the pause also sees whether to release.
        mThread.mReleaseOnPause = actOnEGL;
        mThread.mPaused = true;
        mThread.wake();
    }

    public void onResume() {
        mThread.mPaused = false;
        mThread.wake();
    }

    /**
     * Ends the render thread once the events queued so far have run.
     */
    public void onDestroy() {
        mThread.mDone = true;
        mThread.wake();
    }

    public void surfaceCreated(SurfaceHolder holder) {
        mThread.mHolder = holder;
        mThread.wake();
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        mThread.mWidth = width;
        mThread.mHeight = height;
        // The flag is written after the size, so a thread that sees it set reads the new width and
        // height.
        mThread.mSizeChanged = true;
        mThread.wake();
    }

    /**
     * Returns once the render thread no longer draws on the surface.
     */
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The holder is cleared first so the thread stops drawing. The wait then lasts until
        // releaseEgl clears mEglSurface, or the thread has ended. An interrupt returns without
        // waiting.
        mThread.mHolder = null;
        synchronized (mThread.mQueue) {
            mThread.mQueue.notifyAll();
            while (mThread.mEglSurface != null && mThread.isAlive()) {
                try {
                    mThread.mQueue.wait();
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    public interface Renderer {
        int getWidth();

        int getHeight();

        /**
         * @return true to show the frame drawn
         */
        boolean onDrawFrame(GL10 gl);

        void onSurfaceChanged(GL10 gl, int width, int height);

        void onSurfaceCreated(GL10 gl, EGLConfig config);

        /**
         * Called before the EGL context goes.
         */
        void releaseResources();

        /**
         * Called when a new EGL context replaces one whose resources were released.
         */
        void restoreResources();
    }

    /**
     * The render thread. Its monitor is its message queue, which wakes it when a message comes.
     */
    public static class MiniBGLThread extends Thread {
        final BGLMessageQueue mQueue = new BGLMessageQueue();
        private final ArrayList<Runnable> mEvents = new ArrayList<Runnable>();
        private Renderer mRenderer;
        private volatile SurfaceHolder mHolder;
        private volatile int mWidth;
        private volatile int mHeight;
        private volatile boolean mSizeChanged;
        private volatile boolean mPaused;
        private volatile boolean mReleaseOnPause;
        private volatile boolean mDone;
        private EGL10 mEgl;
        private EGLDisplay mEglDisplay;
        private EGLContext mEglContext;
        private volatile EGLSurface mEglSurface;
        /**
         * The renderer released its resources with the last context.
         */
        private boolean mReleased;

        MiniBGLThread() {
            super("MiniBGLThread");
        }

        void wake() {
            synchronized (mQueue) {
                mQueue.notifyAll();
            }
        }

        @Override
        public void run() {
            try {
                for (;;) {
                    Runnable event = null;
                    synchronized (mQueue) {
                        // The thread ends only once every queued event has run.
                        if (mEvents.isEmpty() && mDone) {
                            break;
                        }
                        if (!mEvents.isEmpty()) {
                            // One event per pass, so messages and a frame may run between two
                            // events.
                            event = mEvents.remove(0);
                        }
                    }
                    if (event != null) {
                        event.run();
                    }
                    // Runs every message already due before drawing.
                    for (BGLMessage msg; (msg = mQueue.next()) != null;) {
                        msg.target.dispatchMessage(msg);
                        msg.recycle();
                    }
                    // While it draws there is no wait, so events and messages are checked once per
                    // frame.
                    if (mHolder != null && !mPaused) {
                        drawFrame();
                        continue;
                    }
                    // A plain pause keeps the context. It goes when the surface does, or on a
                    // pause with actOnEGL.
                    if (mEglContext != null && (mHolder == null || mReleaseOnPause)) {
                        releaseEgl();
                    }
                    synchronized (mQueue) {
                        BGLMessage head = mQueue.mMessages;
                        // With no messages the delay is 0, and wait(0) waits until woken. For
                        // example, a head due in 40 ms gives wait(40).
                        long delay = (head == null) ? 0 : head.when - SystemClock.uptimeMillis();
                        // Checked again under the lock that wake() takes, so a wake between the
                        // check and the wait is not lost.
                        if (mEvents.isEmpty() && !mDone && (mHolder == null || mPaused)
                                && (head == null || delay > 0)) {
                            mQueue.wait(delay);
                        }
                    }
                }
            } catch (InterruptedException e) {
                // ends the thread
            } finally {
                // The renderer releases its resources and EGL is torn down even when the thread
                // ends on an interrupt.
                if (mEglContext != null) {
                    releaseEgl();
                }
            }
        }

        private void drawFrame() {
            if (mEglContext == null) {
                mEgl = (EGL10) EGLContext.getEGL();
                mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                mEgl.eglInitialize(mEglDisplay, new int[2]);
                EGLConfig[] configs = new EGLConfig[1];
                // Only a 16-bit depth buffer is asked for, and the first matching config is used.
                mEgl.eglChooseConfig(mEglDisplay, new int[] { EGL10.EGL_DEPTH_SIZE, 16, EGL10.EGL_NONE },
                        configs, 1, new int[1]);
                mEglContext = mEgl.eglCreateContext(mEglDisplay, configs[0], EGL10.EGL_NO_CONTEXT, null);
                mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, configs[0], mHolder, null);
                mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
                mRenderer.onSurfaceCreated((GL10) mEglContext.getGL(), configs[0]);
                // onSurfaceCreated runs for every new context, while restoreResources runs only
                // after an earlier release.
                if (mReleased) {
                    mReleased = false;
                    mRenderer.restoreResources();
                }
                // A new context always gets onSurfaceChanged at the current size.
                mSizeChanged = true;
            }
            GL10 gl = (GL10) mEglContext.getGL();
            if (mSizeChanged) {
                mSizeChanged = false;
                mRenderer.onSurfaceChanged(gl, mWidth, mHeight);
            }
            if (mRenderer.onDrawFrame(gl)) {
                mEgl.eglSwapBuffers(mEglDisplay, mEglSurface);
            }
        }

        private void releaseEgl() {
            // Called while the context is still current, so the renderer can free its GL objects.
            mRenderer.releaseResources();
            mReleased = true;
            mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
            mEgl.eglDestroyContext(mEglDisplay, mEglContext);
            mEgl.eglTerminate(mEglDisplay);
            mEglContext = null;
            mEglSurface = null;
            // Wakes a surfaceDestroyed call waiting for mEglSurface to become null.
            wake();
        }
    }
}
