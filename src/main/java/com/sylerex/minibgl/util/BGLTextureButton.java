/*
 * An object that acts as a button. When pressed it binds its pressed texture to its material, or
 * lowers its alpha if no pressed texture is set. Touches that the base class reports as hitting
 * the object drive the state. A down event presses the button. A move event casts the ray again,
 * so sliding off the object releases it. An up event releases it.
 */
package com.sylerex.minibgl.util;

import android.view.MotionEvent;

import com.sylerex.opengles.BglVector;

public class BGLTextureButton extends BGLObject {
	private static final String TAG = "BGLButton";
	private BGLTexture		mNormalTexture = null;
	private BGLTexture		mPressedTexture = null;
	private BGLMaterial		mMaterial = null;
	private String			mMaterialName = null;
	private boolean			mPressed = false;
	private BglVector		mHitV = new BglVector();

	public BGLTextureButton(BGLWorld world, String name, Boolean toInit) {
		super(world, name, toInit);
		mMaterialName = this.getName();
	}

	public BGLTexture getNormalTexture() {
		return mNormalTexture;
	}

	public BGLTexture getPressedTexture() {
		return mPressedTexture;
	}

	public void setMaterialName(String name)
	{
		mMaterialName = name;
	}
	
	public void setTextures(BGLTexture normal, BGLTexture pressed) {
		// The material is looked up on the first call, by mMaterialName, which defaults to the
		// object's name. setMaterialName only takes effect if it is called before this first
		// lookup.
		if(mMaterial == null) mMaterial = getMaterialByName(mMaterialName);
		// Both textures are needed; if either is null, neither one is stored.
		if(normal != null && pressed != null) {
			mNormalTexture = normal;
			mMaterial.bindTexture(mNormalTexture);
			mPressedTexture = pressed;
		}
	}

	@Override
	public boolean onTouchEvent(BGLCamera camera, MotionEvent event) {
		boolean touching = super.onTouchEvent(camera, event);
		if(touching) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mPressed = true;
				changeState(mPressed);
				break;
			case MotionEvent.ACTION_MOVE:
				BglVector cameraSV = camera.getShootingVector((int)event.getX(), (int)event.getY());
				// Casts a ray from the camera position through the touch point. The button stays
				// pressed only while this ray still hits the object.
				boolean pressed = this.rayHitObject(camera.getCameraPosition(), cameraSV, mHitV, 1);
				if(mPressed != pressed) {
					changeState(pressed);
					mPressed = pressed;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(mPressed) {
					changeState(false);
					mPressed = false;
				}
				break;
			default:
				break;
			}
		}

		return touching;
	}
	
	private void changeState(boolean pressed) {
		// When the button is not clickable, mPressed still follows the touches, but its appearance
		// does not change.
		if(isClickable) {
			if(pressed) setPressed();
			else setUnPressed();
		}
	}

	private void setUnPressed() {
		if(mPressedTexture == null) {
			setAlpha(1f);
		} else {
			mMaterial.bindTexture(mNormalTexture);
		}
	}

	private void setPressed() {
		if(mPressedTexture != null) {
			mMaterial.bindTexture(mPressedTexture);
		} else {
			setAlpha(0.3f);
		}
	}

}
