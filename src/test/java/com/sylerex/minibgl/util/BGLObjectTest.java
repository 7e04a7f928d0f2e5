/*
 * Robolectric tests of BGLObject. One checks that scale on a freshly loaded object multiplies its
 * loaded transform. The other checks that a press on a hidden object is refused for the whole
 * gesture after an earlier gesture was cancelled.
 */
package com.sylerex.minibgl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.sylerex.opengles.MiniBgl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BGLObjectTest {
    private static MotionEvent centre(int action) {
        // A single-pointer event at (50, 50), the centre of the 100 by 100 screen and camera used
        // in the touch test.
        return MotionEvent.obtain(0, 0, action, 50, 50, 0);
    }

    @Test
    public void scaleBeforeAnyOtherTransformCallMultipliesTheLoadedTransform() {
        BGLObject cd = new BGLObject(new BGLWorld(true), "cd.B3D", true);
        cd.scale(2f, 1f, 0.5f);
        BGLFloatVector s = cd.getScale(new BGLFloatVector());
        assertEquals(2f, s.getX(), 0.001f);
        // A scale of (2, 1, 0.5) applied to the loaded scale gives x 2 and z 0.5, so the loaded
        // scale here must be 1 on those axes.
        assertEquals(0.5f, s.getZ(), 0.001f);
    }

    @Test
    public void aPressOnTheHiddenObjectAfterACancelledGestureIsRefusedToTheEnd() {
        MiniBgl.bglOrientationChange(100, 100);
        BGLObject cd = new BGLObject(new BGLWorld(true), "cd.B3D", true);
        BGLCamera camera = new BGLCamera("camera", 100, 100);
        assertTrue(cd.onTouchEvent(camera, centre(MotionEvent.ACTION_DOWN)));
        cd.onTouchEvent(camera, centre(MotionEvent.ACTION_CANCEL));
        // The object is hidden only after the cancel, to check that the cancelled gesture leaves
        // no state that lets the next down through.
        cd.setVisibility(BGLObject.GONE);
        assertFalse(cd.onTouchEvent(camera, centre(MotionEvent.ACTION_DOWN)));
        assertFalse(cd.onTouchEvent(camera, centre(MotionEvent.ACTION_MOVE)));
        assertFalse(cd.onTouchEvent(camera, centre(MotionEvent.ACTION_UP)));
    }
}
