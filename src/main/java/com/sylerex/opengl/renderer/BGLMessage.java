package com.sylerex.opengl.renderer;

import android.os.Bundle;

/**
 * A message for a BGLHandler, run on the render thread that drains its BGLMessageQueue.
 */
public class BGLMessage {
    public int what;
    public int arg1;
    public int arg2;
    public Object obj;

    /**
     * Uptime at which the message is due; 0 while it is not queued.
     */
    long when;
    BGLMessage next;
    BGLHandler target;
    Runnable callback;
    private Bundle mData;

    public static BGLMessage obtain() {
        // Always a new message, with no pool. recycle only clears it.
        return new BGLMessage();
    }

    /**
     * Clears the message once it is dispatched or removed, so it can be queued again.
     */
    void recycle() {
        // Runs after dispatchMessage returns, so a handler that keeps msg afterwards sees its
        // fields cleared.
        what = arg1 = arg2 = 0;
        obj = null;
        when = 0;
        next = null;
        target = null;
        callback = null;
        mData = null;
    }

    public void setData(Bundle data) {
        mData = data;
    }

    public Bundle getData() {
        return mData;
    }
}
