/*
 * Checks that a BGLHandler bound to a MiniBGLSurfaceView's message queue runs sent, delayed and
 * posted work on the render thread in queue order, and drops removed messages. log marks any entry
 * made off the render thread, so a wrong thread shows up as a mismatch in the expected list.
 * barrier and hold are public so other tests can wait for the queue to drain or park the render
 * thread while they fill it.
 */
package com.sylerex.opengl.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BGLHandlerTest {
    /**
     * Written on the render thread and read on the test thread.
     */
    private final List<String> mRuns = Collections.synchronizedList(new ArrayList<String>());

    private void log(String s) {
        mRuns.add(Thread.currentThread() instanceof MiniBGLSurfaceView.MiniBGLThread ? s : s + " off the render thread");
    }

    /** Waits until the render thread has dispatched every message due before this one. */
    public static void barrier(BGLHandler h) throws InterruptedException {
        // Works because the posted countdown sits behind every message already due; the
        // five-second limit fails the test instead of hanging it.
        CountDownLatch done = new CountDownLatch(1);
        h.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    /** Keeps the render thread waiting inside an event until the returned latch counts down. */
    public static CountDownLatch hold(MiniBGLSurfaceView view) throws InterruptedException {
        // inside shows the render thread is parked in the event, so the messages that follow queue
        // up together instead of running one at a time.
        CountDownLatch inside = new CountDownLatch(1), hold = new CountDownLatch(1);
        view.queueEvent(() -> {
            inside.countDown();
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(inside.await(5, TimeUnit.SECONDS));
        return hold;
    }

    private static BGLMessage message(int what) {
        BGLMessage msg = BGLMessage.obtain();
        msg.what = what;
        return msg;
    }

    @Test
    public void sentDelayedPostedAndRemovedMessagesRunOnTheRenderThreadInQueueOrder() throws Exception {
        MiniBGLSurfaceView view = new MiniBGLSurfaceView(RuntimeEnvironment.getApplication());
        view.setRenderer(new MyRenderer(RuntimeEnvironment.getApplication(), 1, 1));
        BGLHandler h = new BGLHandler(view.getMessageQueue()) {
            @Override
            public void handleMessage(BGLMessage msg) {
                log("what " + msg.what);
            }
        };
        // The render thread waits inside an event while the queue fills.
        CountDownLatch hold = hold(view);
        h.sendMessageDelayed(message(1), 100);
        h.sendMessage(message(2));
        h.post(() -> log("posted"));
        h.sendMessage(message(3));
        // Message 3 is taken out while still queued, so it never reaches the log.
        h.removeMessages(3, 0, 0, null);
        hold.countDown();

        barrier(h);
        assertEquals(Arrays.asList("what 2", "posted"), mRuns);
        // Message 1 stays queued until the main looper's clock moves 100 ms forward, so the delay
        // follows that clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        barrier(h);
        assertEquals(Arrays.asList("what 2", "posted", "what 1"), mRuns);
        view.onDestroy();
    }
}
