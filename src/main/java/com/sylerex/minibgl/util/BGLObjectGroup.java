/*
 * Groups named siblings under one parent without a native object of its own: initFromParent only
 * records the parent, and child lookups are resolved against that parent. Visibility, alpha,
 * position and rotation calls fan out to each cached child, while native-only queries do nothing
 * or return 0 or null.
 */
package com.sylerex.minibgl.util;

import android.util.Log;

import com.sylerex.opengles.BglLocalWorld;
import com.sylerex.opengles.BglVector;

public class BGLObjectGroup extends BGLObject {

	private BGLObject parentObject = null;

	public BGLObjectGroup(BGLWorld environment, String name, Boolean toInit) {
		// toInit is ignored and false is always passed, so constructing a group never loads
		// anything by name.
		super(environment, name, false);
	}

	@Override
	protected void initFromParent(BGLObject parent) {
		this.parentObject = parent;
	}

	@Override
	public BGLObject getObjectByName(String objectName, Class<? extends BGLObject> clazz) {
		BGLObject bglObject = mChildren.get(objectName);
		// Without a recorded parent, as with a group constructed directly rather than through a
		// lookup, only cached children are returned.
		if (parentObject != null && bglObject == null && clazz != null) {
			bglObject = getObjectByNameWithoutAddToList(mWorld, parentObject, objectName, clazz);
			if(bglObject != null) {
				mChildren.put(objectName, bglObject);
				mChildrenList.add(bglObject);
			}
		}
		
		return bglObject;
	}

	@Override
	public boolean rayHitObject(BglVector from, BglVector ray, BglVector hitV,
			int intersecting) {
		// The group itself never reports a hit. onTouchEvent therefore tracks only touches that
		// land on a child, and the UP click test always fails, so a listener set on the group is
		// never called.
		return false;
	}

	@Override
	public void setKeyFrame(int frameNumber) {
		
	}

	@Override
	public int getKeyFrame() {
		return 0;
	}

	@Override
	public void backKeyFrame() {
	}

	@Override
	public void nextKeyFrame() {
	}

	private void setVisibleFlag() {
		
	}
		
	@Override
	public void setVisibility(int visibility) {
		// Each child gets the value, while the group's own mVisibilityFlag stays unchanged, so
		// isVisible on the group keeps reporting its initial state.
		setChildrenVisibility(visibility);
	}

	@Override
	public void setAlpha(float fAlpha) {
		Log.e("debug", "set alpha to : " + fAlpha);
		setChildrenAlpha(fAlpha);
	}
	
	@Override
	protected void setFixedAlpha(int alpha) {
		// Routes through setChildrenAlpha, which calls each child's setFixedAlpha, so nested
		// groups pass the value further down.
		setChildrenAlpha(alpha);
	}

	@Override
	public BglVector getPosition(int coordinate) {
		return null;
	}

	@Override
	public void setPosition(BglVector pos, int coordinate) {
		// Every child receives the same position, so children are placed at pos rather than moved
		// together by an offset.
		for (int i = 0, size = mChildrenList.size(); i < size; i++) {
			mChildrenList.get(i).setPosition(pos, coordinate);
		}
	}

	@Override
	public void rotate(BglVector rotation, int coordinate) {
		for (int i = 0, size = mChildrenList.size(); i < size; i++) {
			mChildrenList.get(i).rotate(rotation, coordinate);
		}
	}

	@Override
	public void rotateQuat(BglVector axis, int deg, int coordinate) {
		for (int i = 0, size = mChildrenList.size(); i < size; i++) {
			mChildrenList.get(i).rotateQuat(axis, deg, coordinate);
		}
	}

	@Override
	public void delete() {
		// Only drops the world reference; the children are not deleted.
		mWorld = null;
	}

	@Override
	public int getCameraKeyFrame() {
		return 0;
	}
	
	@Override
	public BGLMaterial getMaterialByName(String materialName) {
		return null;
	}

	@Override
	public int getKeyFrameLength() {
		return 0;
	}

	@Override
	public void getTransformMatrix(BglLocalWorld transformMatrix) {
	}

	@Override
	public void setTransformMatrix(BglLocalWorld transformMatrix) {
	}

	@Override
	public void getAABoundingBox(BGLAABoundingBox bbox) {
	}

	@Override
	public float getBoundingSphereRadius() {
		return 0;
	}

	@Override
	public BglVector getPivot() {
		return null;
	}

	@Override
	protected void onRelease() {
	}
	
	@Override
	public BGLObject duplicate(int coordinate) {
		return null;
	}

	public boolean equals(BGLObject obj) {
		// Matches only the very same instance.
		if(obj == null)	{
			return false;
		}

		if(this == obj)	{
			return true;
		}
		
		return false;
	}
}
