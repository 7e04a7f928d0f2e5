package com.sylerex.minibgl.util.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengl.renderer.BGLHandler;
import com.sylerex.opengl.renderer.MiniBGLSurfaceView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BGLScenesSwitcherTest {
    public static class Scene extends BGLSceneController {
        final Thread mMadeOn = Thread.currentThread();

        public Scene(String name, BGLScenesConductor conductor) {
            super(name, conductor);
        }

        @Override
        public BGLWorld onInitialization() {
            return null;
        }

        @Override
        public void onFinalization() {
        }

        @Override
        public void onSceneCreated() {
        }

        @Override
        public void onSceneDestroy() {
        }

        @Override
        public void restoreResources() {
        }
    }

    @Test
    public void launchesAtOnceOnTheRenderThreadAndThroughTheQueueFromAnother() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout layout = new FrameLayout(activity);
        BGLSceneSurfaceView view = new BGLSceneSurfaceView(activity);
        view.setId(1);
        layout.addView(view);
        BGLScenesRender render = new BGLScenesRender(activity, layout, 1, 320, 480);
        render.setRootController(Scene.class);
        view.setRenderer(render);

        // The first surface starts the root controller, on the render thread at once.
        Scene[] root = new Scene[1];
        CountDownLatch created = new CountDownLatch(1);
        view.queueEvent(() -> {
            render.onSurfaceCreated(null, null);
            root[0] = (Scene) render.getFocusController();
            created.countDown();
        });
        assertTrue(created.await(5, TimeUnit.SECONDS));
        assertEquals(Integer.MAX_VALUE, root[0].getId());
        assertTrue(root[0].mMadeOn instanceof MiniBGLSurfaceView.MiniBGLThread);
        assertTrue(root[0].hasFocus());

        // From this thread the launch goes through the view's queue to the render thread.
        render.startController(Scene.class, 7, null);
        CountDownLatch launched = new CountDownLatch(1);
        new BGLHandler(view.getMessageQueue()).post(launched::countDown);
        assertTrue(launched.await(5, TimeUnit.SECONDS));
        Scene next = (Scene) render.getFocusController();
        assertEquals(7, next.getId());
        assertTrue(next.mMadeOn instanceof MiniBGLSurfaceView.MiniBGLThread);
        assertFalse(root[0].hasFocus());
        view.onDestroy();
    }
}
