package com.sylerex.util;

import com.sylerex.opengles.BglHandle;
import com.sylerex.opengles.MiniBgl;

/**
 * Stand-in for BgluImage, the image utility of the native 3D engine's binding, which cannot be
 * had here. A texture from an image buffer is a placeholder texture of the stand-in MiniBgl.
 */
public class BgluImage {
	public static int bgluLoadTextureFromImageBuffer(BglHandle texture, BgluImageBuffer buffer) {
		return MiniBgl.bglLoadTexture(null, texture);
	}
}
