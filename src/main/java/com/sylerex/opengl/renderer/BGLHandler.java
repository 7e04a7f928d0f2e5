package com.sylerex.opengl.renderer;

import android.os.SystemClock;

/**
 * Sends messages and runnables to a BGLMessageQueue; the render thread that drains the queue
 * hands them to dispatchMessage.
 */
public class BGLHandler {
    final BGLMessageQueue mQueue;

    /**
     * Uses the queue of the render thread it is made on; off a render thread, the queue of the
     * last MiniBGLSurfaceView made.
     */
    public BGLHandler() {
        Thread t = Thread.currentThread();
        // A handler made on a MiniBGLThread uses that thread's queue. Made on any other thread, it
        // takes sLastQueue, which is null until some MiniBGLSurfaceView exists.
        mQueue = (t instanceof MiniBGLSurfaceView.MiniBGLThread)
                ? ((MiniBGLSurfaceView.MiniBGLThread) t).mQueue : MiniBGLSurfaceView.sLastQueue;
    }

    public BGLHandler(BGLMessageQueue queue) {
        mQueue = queue;
    }

    public void handleMessage(BGLMessage msg) {
    }

    public void dispatchMessage(BGLMessage msg) {
        // A posted runnable runs instead of handleMessage.
        if (msg.callback != null) {
            msg.callback.run();
        } else {
            handleMessage(msg);
        }
    }

    public final BGLMessage obtainMessage() {
        BGLMessage msg = BGLMessage.obtain();
        msg.target = this;
        return msg;
    }

    public final boolean sendMessage(BGLMessage msg) {
        return sendMessageDelayed(msg, 0);
    }

    public final boolean sendMessageDelayed(BGLMessage msg, long delayMillis) {
        msg.target = this;
        // Due at an uptime, so a delay of 0 means as soon as the render thread drains the queue.
        return mQueue.enqueueMessage(msg, SystemClock.uptimeMillis() + delayMillis);
    }

    public final boolean post(Runnable r) {
        BGLMessage msg = obtainMessage();
        msg.callback = r;
        return sendMessage(msg);
    }

    public final void removeMessages(int what, int arg1, int arg2, Object obj) {
        mQueue.removeMessages(this, what, arg1, arg2, obj, true);
    }

    public final void removeMessages() {
        mQueue.removeMessages(this);
    }
}
