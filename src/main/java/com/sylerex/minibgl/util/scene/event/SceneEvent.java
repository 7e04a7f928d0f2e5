package com.sylerex.minibgl.util.scene.event;

/**
 * An emotion event of a scene.
 */
public class SceneEvent {
}
