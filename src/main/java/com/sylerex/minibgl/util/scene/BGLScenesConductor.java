/*
 * Contract through which a scene controller reaches its host: the activity, context, window, main
 * layout and size, the controller stack for starting and finishing scenes, and hops onto the UI or
 * render thread.
 */
package com.sylerex.minibgl.util.scene;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.sylerex.minibgl.util.BGLWindow;

public interface BGLScenesConductor
{

    public Activity getActivity();

    public Context getContext();

    public BGLWindow getWindow();

    public ViewGroup getMainLayout();

    /**
     * Compared with a scene's class when back is released, to decide whether to finish the
     * activity.
     */
    public Class<? extends BGLSceneController> getClassOfRootController();
    
    public BGLSceneController getFocusController();

    public int getWidth();

    public int getHeight();

    public boolean finishToPreviousController();

    public boolean finishToControllerFromStack(
            Class<? extends BGLSceneController> clazz);

    public void startController(String clazzName, Integer id,
            Bundle extras);

    public void startControllerForResult(String clazzName, int id,
            int requestCode, Bundle extras);

    public void startController(Class<? extends BGLSceneController> clazz, Integer id,
            Bundle extras);

    /**
     * Controllers pass Integer.MIN_VALUE here when they have no id.
     */
    public void startControllerForResult(Class<? extends BGLSceneController> clazz, int id,
            int requestCode, Bundle extras);

    public void runOnUiThread(Runnable run);

    public void runOnRenderThread(Runnable run);

    public boolean doOnUiThread(Object target, String methodName,
            Object... params);

    public void setViewVisibility(final View view, final int visibility);

}
