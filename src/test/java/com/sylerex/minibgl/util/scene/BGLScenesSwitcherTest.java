/*
 * Robolectric tests of BGLScenesRender switching scene controllers on a BGLSceneSurfaceView. Scene
 * records the thread that built it, so the tests can check that controllers are made on the render
 * thread. This holds whether the launch came from that thread or from the test thread through the
 * view's queue. The second test holds the render thread, posts several finish requests, and then
 * checks that the stack ends on a running root controller.
 */
package com.sylerex.minibgl.util.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;

import com.sylerex.minibgl.util.BGLWorld;
import com.sylerex.opengl.renderer.BGLHandler;
import com.sylerex.opengl.renderer.BGLHandlerTest;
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
        /**
         * Set during construction, so it holds the thread that instantiated the controller.
         */
        final Thread mMadeOn = Thread.currentThread();

        public Scene(String name, BGLScenesConductor conductor) {
            super(name, conductor);
        }

        @Override
        public BGLWorld onInitialization() {
            // No world is returned, since these tests exercise only launching, focus and the
            // controller stack.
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

    /**
     * A separate class, so finishToControllerFromStack can be asked for a class that is not the
     * root's.
     */
    public static class Other extends Scene {
        public Other(String name, BGLScenesConductor conductor) {
            super(name, conductor);
        }
    }

    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The view in a layout, with a renderer whose root controller is Scene. */
    private BGLScenesRender render(BGLSceneSurfaceView view) {
        FrameLayout layout = new FrameLayout(mActivity);
        // Id 1 matches the id that is passed to the BGLScenesRender constructor below.
        view.setId(1);
        layout.addView(view);
        BGLScenesRender render = new BGLScenesRender(mActivity, layout, 1, 320, 480);
        render.setRootController(Scene.class);
        view.setRenderer(render);
        return render;
    }

    @Test
    public void launchesAtOnceOnTheRenderThreadAndThroughTheQueueFromAnother() throws Exception {
        BGLSceneSurfaceView view = new BGLSceneSurfaceView(mActivity);
        BGLScenesRender render = render(view);

        // The first surface starts the root controller, on the render thread at once.
        Scene[] root = new Scene[1];
        CountDownLatch created = new CountDownLatch(1);
        view.queueEvent(() -> {
            // Runs inside queueEvent, so it is on the render thread, where the root controller is
            // expected to be built at once.
            render.onSurfaceCreated(null, null);
            root[0] = (Scene) render.getFocusController();
            created.countDown();
        });
        assertTrue(created.await(5, TimeUnit.SECONDS));
        // The root controller carries Integer.MAX_VALUE as its id, apart from the ids 7 and 8 the
        // tests give to later launches.
        assertEquals(Integer.MAX_VALUE, root[0].getId());
        assertTrue(root[0].mMadeOn instanceof MiniBGLSurfaceView.MiniBGLThread);
        assertTrue(root[0].hasFocus());

        // From this thread the launch goes through the view's queue to the render thread.
        render.startController(Scene.class, 7, null);
        CountDownLatch launched = new CountDownLatch(1);
        // This runnable is posted after the launch through the same queue, so it runs after the
        // launch and the latch acts as a barrier.
        new BGLHandler(view.getMessageQueue()).post(launched::countDown);
        assertTrue(launched.await(5, TimeUnit.SECONDS));
        Scene next = (Scene) render.getFocusController();
        assertEquals(7, next.getId());
        assertTrue(next.mMadeOn instanceof MiniBGLSurfaceView.MiniBGLThread);
        // Launching the new controller takes focus from the root.
        assertFalse(root[0].hasFocus());
        view.onDestroy();
    }

    @Test
    public void finishingBackToAControllerThatEarlierFinishesTookOffTheStackLeavesTheRootRunning() throws Exception {
        BGLSceneSurfaceView view = new BGLSceneSurfaceView(mActivity);
        BGLScenesRender render = render(view);
        BGLHandler h = new BGLHandler(view.getMessageQueue());
        view.queueEvent(() -> render.onSurfaceCreated(null, null));
        render.startController(Other.class, 7, null);
        render.startController(Scene.class, 8, null);
        // Waits until the render thread has handled the surface creation and both launches,
        // leaving root, Other 7 and Scene 8 stacked in that order.
        BGLHandlerTest.barrier(h);

        // While the render thread waits, two finishes and a finish back to Other are posted.
        CountDownLatch hold = BGLHandlerTest.hold(view);
        render.finishToPreviousController();
        render.finishToPreviousController();
        // This returns true when posted, while Other 7 is still on the stack; by the time it runs,
        // the two finishes have already removed 8 and then 7.
        assertTrue(render.finishToControllerFromStack(Other.class));
        hold.countDown();
        BGLHandlerTest.barrier(h);

        Scene root = (Scene) render.getFocusController();
        assertEquals(Integer.MAX_VALUE, root.getId());
        // The late request must not finish the root, which must still have focus and a created
        // scene.
        assertTrue(root.hasFocus());
        assertTrue(root.isSceneCreated());
        view.onDestroy();
    }
}
