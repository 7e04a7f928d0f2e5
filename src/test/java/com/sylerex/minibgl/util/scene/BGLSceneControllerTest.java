/*
 * Checks that a scene that is destroyed and then created again routes a tap only to the image
 * added by its latest onSceneCreated, and that this image is loaded when clicked.
 */
package com.sylerex.minibgl.util.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.sylerex.minibgl.util.BGLImage;
import com.sylerex.minibgl.util.BGLTouchable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BGLSceneControllerTest {
    public static class ImageScene extends BGLScenesSwitcherTest.Scene {
        /**
         * Collects each touchable whose click listener fires, so the test can count clicks and
         * inspect the image clicked.
         */
        final List<BGLTouchable> mClicked = new ArrayList<BGLTouchable>();

        public ImageScene(String name, BGLScenesConductor conductor) {
            super(name, conductor);
        }

        @Override
        public void onSceneCreated() {
            BGLImage button = new BGLImage("button.png");
            button.setOnClickListener(mClicked::add);
            addImage(button);
        }
    }

    @Test
    public void aTapOnAnImageIsHandledAndReachesOnlyTheImageOfTheLiveScene() {
        // A null conductor is enough here, since the test drives the scene through direct
        // prepareCreate, prepareDestroy and dispatchTouchEvent calls.
        ImageScene scene = new ImageScene("scene", null);
        scene.prepareCreate();
        // Destroyed and created again, the scene holds only its new image.
        scene.prepareDestroy();
        scene.prepareCreate();
        assertTrue(scene.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        scene.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        // Down and up at (10, 10) make one click, and a single entry means the image from before
        // the destroy received nothing.
        assertEquals(1, scene.mClicked.size());
        assertTrue(((BGLImage) scene.mClicked.get(0)).isLoaded());
    }
}
