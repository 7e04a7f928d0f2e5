/*
 * Builds a plane from the unnormalized normal (0, 0, 2) and distance -4, and expects its stored
 * point at z = 4 to lie on the plane, at distance zero from it.
 */
package com.sylerex.minibgl.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BGLPlaneTest {
    @Test
    public void aPlaneFromANormalOfAnyLengthAndADistanceHoldsItsPoint() {
        BGLPlane plane = new BGLPlane(new BGLFloatVector(0f, 0f, 2f), -4f);
        assertEquals(4f, plane.getPoint().getZ(), 0.0001f);
        assertEquals(0f, plane.distanceWithPoint(plane.getPoint()), 0.0001f);
    }
}
