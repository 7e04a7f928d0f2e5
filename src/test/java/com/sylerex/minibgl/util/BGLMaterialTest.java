/*
 * Binds one texture twice to a material and then to a second material, and expects the second
 * material to hold that same texture instance.
 */
package com.sylerex.minibgl.util;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BGLMaterialTest {
    @Test
    public void rebindingTheBoundTextureKeepsItLoadedForAnotherMaterial() {
        BGLObject cd = new BGLObject(new BGLWorld(true), "cd.B3D", true);
        BGLMaterial front = cd.getMaterialByName("front");
        BGLMaterial back = cd.getMaterialByName("back");
        BGLTexture cover = new BGLTexture("cover.png");
        front.bindTexture(cover);
        front.bindTexture(cover);
        back.bindTexture(cover);
        assertSame(cover, back.getTexture());
    }
}
