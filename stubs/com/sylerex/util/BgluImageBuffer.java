package com.sylerex.util;

/**
 * Stand-in for BgluImageBuffer, an image decoded by the native 3D engine's binding, which cannot
 * be had here.
 */
public class BgluImageBuffer {
}
