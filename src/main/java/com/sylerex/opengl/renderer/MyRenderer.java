/*
 * Renderer with a fixed width and height set at construction, which counts drawn frames. Each
 * onDrawFrame call increments the counter under mLock and returns true. resetFrameCount zeroes the
 * counter under the same lock. The surface and resource callbacks do nothing, and setColor only
 * stores the RGBA values.
 */
package com.sylerex.opengl.renderer;

import android.content.Context;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MyRenderer implements MiniBGLSurfaceView.Renderer {
	protected Context mContext;
	protected int mWidth;
	protected int mHeight;
	protected float mRed = 0.0f;
	protected float mGreen = 0.0f;
	protected float mBlue = 0.0f;
	protected float mAlpha = 0.0f;
	private final Object mLock = new Object();
	private int mFrameCount;	
	
	public MyRenderer(Context context,int width, int height) {
		mContext = context;
		mWidth = width;
		mHeight = height;
		mFrameCount = 0;
	}

	@Override
	public int getWidth() {
		return mWidth;
	}
	
	@Override
	public int getHeight() {
		return mHeight;
	}

	@Override
	public boolean onDrawFrame(GL10 gl) {
        synchronized (mLock){
        	mFrameCount++;
            return true;
        }
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void releaseResources(){
		
	}
	
	@Override
	public void restoreResources(){
	}

	public void setColor(float r, float g, float b, float a) {
		mRed = r;
		mGreen = g;
		mBlue = b;
		mAlpha = a;
	}
	
	public long getFrameCount(){
		// The int counter is widened to long on return.
		return mFrameCount;
	}
	
	public void resetFrameCount(){
		  synchronized (mLock){
	        	mFrameCount = 0;
	        }
	}	
}
