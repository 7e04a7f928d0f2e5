/*
 * Robolectric tests that drive BGLAnimation subclasses by advancing the main looper's clock and
 * then calling control on each object, so each animation's progress follows the fake time. The
 * first test runs a key-frame, an alpha and a translate animation side by side for 1000 ms and
 * samples them at 0, 500 and 1000 ms. The second counts the repeat callbacks of an endless alpha
 * animation.
 */
package com.sylerex.minibgl.util.animation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sylerex.minibgl.util.BGLFloatVector;
import com.sylerex.minibgl.util.BGLObject;
import com.sylerex.minibgl.util.BGLWorld;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BGLAnimationTest {
    /**
     * These are the objects whose control runs after each clock step; each test must set the field
     * before it calls controlAfter.
     */
    private BGLObject[] mObjects;

    private void controlAfter(long millis) {
        // The clock moves first, so that control sees the elapsed time when it applies each
        // animation's value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (BGLObject o : mObjects) {
            o.control();
        }
    }

    @SuppressWarnings("unchecked")
    @Test
    public void animationsMoveKeyFrameAlphaAndPositionOverTime() {
        BGLWorld world = new BGLWorld(true);
        BGLObject cd = new BGLObject(world, "cd.B3D", true);
        BGLObject fading = new BGLObject(world, "fading.B3D", true);
        BGLObject moving = new BGLObject(world, "moving.B3D", true);
        mObjects = new BGLObject[] { cd, fading, moving };
        // The animation at index i runs on mObjects[i]: key frame on cd, alpha on fading,
        // translation on moving.
        BGLAnimation<?>[] animations = {
            new BGLKeyFrameAnimation(0, 50),
            new BGLAlphaAnimation(1f, 0f),
            new BGLTranslateAnimation(new BGLFloatVector(0, 0, 0), new BGLFloatVector(10, 0, 0), 1) };
        // Fill after is set on the key-frame animation alone.
        animations[0].setFillAfter(true);
        for (int i = 0; i < 3; i++) {
            animations[i].setDuration(1000);
            mObjects[i].startAnimation((BGLAnimation) animations[i]);
        }

        controlAfter(0);
        assertEquals(0, cd.getKeyFrame());
        assertEquals(1f, fading.getAlpha(), 0.01f);
        controlAfter(500);
        // At half of 1000 ms: key frame 0 + 50 * 0.5 = 25, alpha 1 + (0 - 1) * 0.5 = 0.5, and x 0
        // + 10 * 0.5 = 5.
        assertEquals(25, cd.getKeyFrame());
        assertEquals(0.5f, fading.getAlpha(), 0.01f);
        assertEquals(5f, new BGLFloatVector(moving.getPosition(1)).getX(), 0.01f);
        // At the end the key frame stays (fill after), the alpha goes back to its start, and a
        // translation always stays at its end.
        controlAfter(500);
        assertEquals(50, cd.getKeyFrame());
        assertEquals(1f, fading.getAlpha(), 0.01f);
        assertEquals(10f, new BGLFloatVector(moving.getPosition(1)).getX(), 0.01f);
    }

    @Test
    public void anEndlessAnimationReportsEveryRepeat() {
        BGLObject fading = new BGLObject(new BGLWorld(true), "fading.B3D", true);
        mObjects = new BGLObject[] { fading };
        int[] repeats = new int[1];
        BGLAlphaAnimation blink = new BGLAlphaAnimation(1f, 0f);
        blink.setDuration(100);
        blink.setRepeatCount(BGLAnimation.INFINITE);
        blink.setAnimationListener(new BGLAnimation.BGLAnimationListener() {
            public void onAnimationEnd(BGLAnimation<?> animation) {
            }

            public void onAnimationStart(BGLAnimation<?> animation) {
            }

            public void onAnimationRepeat(BGLAnimation<?> animation) {
                repeats[0]++;
            }
        });
        fading.startAnimation(blink);
        // Starts, ends its cycle, starts the next one, and so on.
        for (int i = 0; i < 5; i++) {
            controlAfter(100);
        }
        // Five 100 ms steps yield exactly two onAnimationRepeat calls, so any change in how a
        // start, an end and a restart fall across the steps changes this count.
        assertEquals(2, repeats[0]);
    }
}
