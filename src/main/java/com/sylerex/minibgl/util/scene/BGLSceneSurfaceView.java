/*
 * Surface view that hands touch, key and lifecycle events to the scene renderer by wrapping them
 * as runnables or event objects and passing them to queueEvent. The renderer is held weakly and
 * set through setRenderer, which must be called before any of these callbacks because each one
 * dereferences mRender. Lifecycle calls queue the renderer's matching step before the superclass
 * handles its own.
 */
package com.sylerex.minibgl.util.scene;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.sylerex.opengl.renderer.MiniBGLSurfaceView;

import java.lang.ref.WeakReference;

public class BGLSceneSurfaceView extends MiniBGLSurfaceView
{
    private Context mContext = null;
    private WeakReference<BGLScenesRender> mRender = null;

    public BGLSceneSurfaceView(Context context)
    {
        super(context);
        mContext = context;
    }

    public BGLSceneSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mContext = context;
    }

    public void setRenderer(BGLScenesRender renderer)
    {
        mRender = new WeakReference<BGLScenesRender>(renderer);
        super.setRenderer(renderer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean ret = false;
        final BGLScenesRender render = mRender.get();
        if (render != null && render.isTouchEnabled())
        {
            // Copied because the framework may recycle the original event after onTouchEvent
            // returns, while the queued one runs later.
            MotionEvent ev = MotionEvent.obtain(event);
            queueEvent(render.new TouchEvent(ev));
            // Touches are consumed only while the renderer accepts them; otherwise false lets the
            // view system handle them.
            ret = true;
        }
        return ret;
    }

    public boolean onKeyEvent(KeyEvent event)
    {
        boolean ret = false;
        final BGLScenesRender render = mRender.get();
        if (render != null)
        {
            queueEvent(render.new HardKeyEvent(event));
            ret = true;
        }
        return ret;
    }

    @Override
    public void onPause(final boolean actOnEGL)
    {
        final BGLScenesRender render = mRender.get();
        if (render != null)
        {
            queueEvent(new Runnable()
            {
                public void run()
                {
                    render.onPause();
                }
            });
        }
        super.onPause(actOnEGL);
    }

    @Override
    public void onResume()
    {
        final BGLScenesRender render = mRender.get();
        if (render != null)
        {
            queueEvent(new Runnable()
            {
                public void run()
                {
                    render.onResume();
                }
            });
        }
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        final BGLScenesRender render = mRender.get();
        if (render != null)
        {
            queueEvent(new Runnable()
            {
                public void run()
                {
                    render.onDestroy();
                    // Runs after the renderer's own destroy, so later callbacks find no renderer
                    // and do nothing.
                    mRender.clear();
                }
            });
        }
        super.onDestroy();
    }

}
