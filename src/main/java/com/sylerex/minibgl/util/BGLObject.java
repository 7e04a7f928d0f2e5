/*
 * Wraps one native scene object, loaded by name into a world, and keeps a tree of child objects
 * that are fetched lazily by name and cached. Visibility, transform, alpha, key-frame and bounding
 * queries are forwarded to MiniBgl. Children are built by reflection through a (BGLWorld, String,
 * Boolean) constructor, then bound to their native node by initFromParent. control, release and
 * touch handling walk the child list recursively. Several getters return shared scratch objects
 * (mBox, mPosition, mBound, mPivot) that the next call overwrites, and the first transform access
 * snapshots the native transform into mInitialUCS.
 */
package com.sylerex.minibgl.util;

import android.util.Log;
import android.view.MotionEvent;

import com.sylerex.opengles.BglBoundBox;
import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.BglLocalWorld;
import com.sylerex.opengles.BglVector;
import com.sylerex.opengles.MiniBgl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BGLObject extends BGLAbstractAnimatable implements
		BGLTouchable {
	private static final String TAG = "BGLObject";

	public static final int RENDER_AXIS = 0x1000;
	public static final int RENDER_BBOX = 0x0100;

	public static final int VISIBLE = 1;
	public static final int GONE = 0;

	protected BGLWorld mWorld;
	protected String mName;

	/**
	 * Name-keyed cache of children. getObjectByName adds each child here and to mChildrenList
	 * together, and the list gives the iteration order for control, release and hit tests.
	 */
	protected Map<String, BGLObject> mChildren = new HashMap<String, BGLObject>();
	protected List<BGLObject> mChildrenList = new ArrayList<BGLObject>();

	/**
	 * Child that received the last ACTION_DOWN. Later MOVE and UP events are forwarded to it, and
	 * it is cleared on UP.
	 */
	protected BGLObject mHitObject = null;

	protected Map<String, BGLMaterial> mMaterialMap = new HashMap<String, BGLMaterial>();
	
	/**
	 * Local copy of the flags last pushed to the native side. isVisible, isBBoxVisible and
	 * isAxisVisible read this copy, while getVisibility asks the native object.
	 */
	protected int mVisibilityFlag = VISIBLE;

	private BglBoundBox mBox = new BglBoundBox();

	/**
	 * Snapshot of the native transform taken on the first transform access. scale and
	 * getAABoundingBox use it as their base, and only updateInitialTransformMatrix refreshes it.
	 */
	private BglLocalWorld mInitialUCS = null;
	
	private BglLocalWorld mUCS = new BglLocalWorld();
	private BglVector mPivot = new BglVector();
	
	/**
	 * Only gates the click listener in onTouchEvent; touches are still tracked and forwarded when
	 * this is false.
	 */
	protected boolean isClickable = true;

	// camera culling is enabled by default
	private boolean isCameraCullingEnabled = true;

	private BglInt mTempValue = new BglInt();
	/**
	 * Scratch matrix shared by setScale, getScale and getDisplayBound; each of them refills it
	 * with a fresh native read before use.
	 */
	protected BglLocalWorld mTransformMatrix = new BglLocalWorld();
	private BGLFloatBoundBox mBound = null;
	
	/**
	 * When toInit is false nothing is loaded and the instance stays unbound until initFromParent
	 * or bglDuplicateObject fills it; child lookups and duplicate rely on this.
	 */
	public BGLObject(BGLWorld environment, String name, Boolean toInit) {
		this.mWorld = environment;
		this.mName = name;

		if (toInit) {
			init();
		}
	}

	private BGLObject(BGLWorld environment) {
		this(environment, "No Name", new Boolean(false));
	}

	protected void init() {
		// A non-zero return from the native loader is treated as failure, so construction with
		// toInit true either binds the object or throws.
		int ret = MiniBgl.bglLoadObject(mName, mWorld, this);
		if (ret != 0) {
			throw new BGLObjectNotFoundError("unable to load object : " + mName
					+ " with return : " + ret);
		}
	}

	protected void initFromParent(BGLObject parent) {
		// Binds this instance to the child named mName inside the parent's native node. A non-zero
		// result throws, which getObjectByNameWithoutAddToList turns into a null return.
		int ret = MiniBgl.bglGetObjectByName(parent, mName, this);
		if (ret != 0) {
			throw new BGLObjectNotFoundError("unable to get object : " + mName
					+ " from " + parent.getName() + " with return : " + ret);
		}
	}

	public BGLWorld getWorld() {
		return mWorld;
	}

	public String getName() {
		return mName;
	}

	public void setClickable(boolean clickable) {
		isClickable = clickable;
	}

	public boolean isClickable() {
		return isClickable;
	}
	
	/**
	 * The culling choice lives in the 0x4000 bit: enabling culling clears it (0xbfff masks it out)
	 * and disabling sets it. The whole flag word, including the VISIBLE, RENDER_BBOX and
	 * RENDER_AXIS bits, is then pushed to the native object.
	 */
	private void setVisibleFlag() {
		if(isCameraCullingEnabled)
			mVisibilityFlag &= 0xbfff;
		else
			mVisibilityFlag |= 0x4000;
		MiniBgl.bglSetObjectVisibility(this, mVisibilityFlag);
	}
	
	public void setCameraCullingEnabled(boolean flag) {
		isCameraCullingEnabled = flag;
		setVisibleFlag();
	}
	
	public int getVisibility() {
		// Reads the native flags into the reused mTempValue, so the result can include bits, such
		// as 0x2000 tested by isCameraVisible, that are never set in mVisibilityFlag.
		MiniBgl.bglGetObjectVisibility(this, mTempValue);
		return mTempValue.getValue();
	}
	
	public boolean isCameraVisible() {
		return (getVisibility() & 0x2000) != 0; 
	}

	/**
	 * Replaces every flag bit, so render bits set earlier are dropped unless they are passed
	 * again. For example, with the bounding box shown, setVisibility(VISIBLE) leaves 0x0001 and
	 * hides the box; the culling bit is reapplied afterwards from isCameraCullingEnabled.
	 */
	public void setVisibility(int visibility) {
		this.mVisibilityFlag = visibility;
		setVisibleFlag();
	}
	
	public void setChildrenVisibility(int visibility) {
		for (int i = 0, size = mChildrenList.size(); i < size; i++) {
			mChildrenList.get(i).setVisibility(visibility);
		}
	}
	
	public boolean isVisible() {
		return (mVisibilityFlag & VISIBLE) == VISIBLE;
	}
	
	public void setBBoxVisibility(boolean visible) {
		if (visible) {
			mVisibilityFlag |= RENDER_BBOX;
		} else {
			mVisibilityFlag &= ~RENDER_BBOX;
		}
		setVisibleFlag();
	}

	public boolean isBBoxVisible() {
		return (mVisibilityFlag & RENDER_BBOX) == RENDER_BBOX;
	}

	public void setAxisVisibility(boolean visible) {
		if (visible) {
			mVisibilityFlag |= RENDER_AXIS;
		} else {
			mVisibilityFlag &= ~RENDER_AXIS;
		}
		setVisibleFlag();
	}

	public boolean isAxisVisible() {
		return (mVisibilityFlag & RENDER_AXIS) == RENDER_AXIS;
	}
	
	public BGLObject getObjectByNameWithoutAddToList(String objectName) {
		return getObjectByNameWithoutAddToList(mWorld, this, objectName, BGLObject.class);
	}
	
	/**
	 * Returns null instead of throwing when clazz lacks a public (BGLWorld, String, Boolean)
	 * constructor, construction fails, or the native lookup reports a missing child; the failure
	 * is only printed. The instance is built with toInit false so nothing is loaded by name before
	 * initFromParent binds it.
	 */
	protected static BGLObject getObjectByNameWithoutAddToList(BGLWorld world, BGLObject parent, String objectName, Class<? extends BGLObject> clazz) {
		BGLObject bglObject = null;
		if(clazz != null) {
			try {
				bglObject = clazz.getConstructor(
							new Class[] {BGLWorld.class, String.class, Boolean.class}).
							newInstance(world, objectName, new Boolean(false));
				bglObject.initFromParent(parent);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (BGLObjectNotFoundError e) {
				e.printStackTrace();
				bglObject = null;
			}
		}
		
		return bglObject;
	}

	public BGLObject getObjectByName(String objectName) {
		return getObjectByName(objectName, BGLObject.class);
	}

	public BGLObject getObjectByName(String objectName, Class<? extends BGLObject> clazz) {
		// A cache hit wins regardless of clazz, so a second call with a different class returns
		// the first instance. A failed lookup is not cached, so the next call searches the native
		// side again.
		BGLObject bglObject = mChildren.get(objectName);
		if (bglObject == null && clazz != null) {
			bglObject = getObjectByNameWithoutAddToList(mWorld, this, objectName, clazz);
			if(bglObject != null) {
				mChildren.put(objectName, bglObject);
				mChildrenList.add(bglObject);
			}
		}

		return bglObject;
	}

	/**
	 * Values are converted to 16.16 fixed point (1.5 becomes 98304) and written only into the
	 * diagonal entries of the current transform; all other entries, including the translation,
	 * keep their current values.
	 */
	public void setScale(float sx, float sy, float sz) {
		getTransformMatrix(mTransformMatrix);
		
		mTransformMatrix.m_X.setX((int)(sx * 0x10000));
		mTransformMatrix.m_Y.setY((int)(sy * 0x10000));
		mTransformMatrix.m_Z.setZ((int)(sz * 0x10000));
		
		setTransformMatrix(mTransformMatrix);
	}
	
	public void setScale(BGLFloatVector sv) {
		getTransformMatrix(mTransformMatrix);
		
		mTransformMatrix.m_X.setX((int)(sv.getX() * 0x10000));
		mTransformMatrix.m_Y.setY((int)(sv.getY() * 0x10000));
		mTransformMatrix.m_Z.setZ((int)(sv.getZ() * 0x10000));
		
		setTransformMatrix(mTransformMatrix);
	}

	public BglVector getScale(BglVector sv) {
		if(sv == null) {
			sv = new BglVector();
		}

		getTransformMatrix(mTransformMatrix);
		// Copies the raw fixed-point diagonal entries, so a scale of 1.0 reads back as 65536.
		sv.setXYZ(mTransformMatrix.m_X.getX(), mTransformMatrix.m_Y.getY(), mTransformMatrix.m_Z.getZ());
		
		return sv;
	}

	public BGLFloatVector getScale(BGLFloatVector sv) {
		if(sv == null) {
			sv = new BGLFloatVector();
		}

		getTransformMatrix(mTransformMatrix);
		sv.setXYZ(mTransformMatrix.m_X.getX(), mTransformMatrix.m_Y.getY(), mTransformMatrix.m_Z.getZ());
		
		return sv;
	}
	
	/**
	 * Gets the current display bounding box with this object's scale
	 * @param initWidth The initial width of the bounding box
	 * @param initHeight The initial height of the bounding box
	 * @return The BGLFloatBoundBox represents the display bounding box
	 */
	public BGLFloatBoundBox getDisplayBound(float initWidth, float initHeight) {
		// The box is a flat rectangle centred on the transform's base point at its z. With
		// initWidth 2, an x scale of 1.5 and a base x of 1, the half-width is 1.5, giving x from
		// -0.5 to 2.5. The same mBound instance is returned every time, and init() is called after
		// its corners change.
		getTransformMatrix(mTransformMatrix);
		float x = initWidth * MiniBgl.EGL_FloatFromFixed(mTransformMatrix.m_X.getX());
		float y = initHeight * MiniBgl.EGL_FloatFromFixed(mTransformMatrix.m_Y.getY());
		float px = MiniBgl.EGL_FloatFromFixed(mTransformMatrix.m_Base.getX());
		float py = MiniBgl.EGL_FloatFromFixed(mTransformMatrix.m_Base.getY());
		float pz = MiniBgl.EGL_FloatFromFixed(mTransformMatrix.m_Base.getZ());

		if (mBound == null) {
			BGLFloatVector min = new BGLFloatVector(px - x / 2, py - y / 2, pz);
			BGLFloatVector max = new BGLFloatVector(px + x / 2, py + y / 2, pz);

			mBound = new BGLFloatBoundBox(min, max);
		} else {
			mBound.getMin().setXYZ(px - x / 2, py - y / 2, pz);
			mBound.getMax().setXYZ(px + x / 2, py + y / 2, pz);

			mBound.init();
		}

		return mBound;
	}

	public void setKeyFrame(int frameNumber) {
		MiniBgl.bglSetObjectKeyFrame(this, frameNumber);
	}

	public int getKeyFrame() {
		BglInt frame = new BglInt();
		MiniBgl.bglGetObjectKeyFrame(this, frame);

		return frame.mValue;
	}

	public void backKeyFrame() {
		MiniBgl.bglBackObjectKeyFrame(this);
	}

	public void nextKeyFrame() {
		MiniBgl.bglNextObjectKeyFrame(this);
	}

	public BglBoundBox getBoundingBox() {
		// Returns the shared mBox, which later calls, including getAABoundingBox, overwrite.
		return getBoundingBox(mBox);
	}

	public BglBoundBox getBoundingBox(BglBoundBox box) {
		if(box == null)	{
			box = new BglBoundBox();
		}

		MiniBgl.bglGetObjectBoundingBox(this, box);
		return box;
	}
	
	public BGLFloatBoundBox getFloatBoundingBox() {
		return new BGLFloatBoundBox(getBoundingBox());
	}

	public boolean rayHitObject(BglVector from, BglVector ray, BglVector hitV,
			int intersecting) {
		return MiniBgl.bglRayHitObject(from, ray, this, hitV, intersecting) == 0;
	}

	/**
	 * Tests children in list order and returns the first hit, which is not necessarily the
	 * closest; rayHitChildrenInFront picks the nearest one.
	 */
	public BGLObject rayHitChildren(BglVector from, BglVector ray,
			BglVector hitV, int intersecting) {
		mHitObject = null;
		for (BGLObject object : mChildrenList) {
			if (object.rayHitObject(from, ray, hitV, intersecting)) {
				mHitObject = object;
				break;
			}
		}

		return mHitObject;
	}

	/**
	 * Each hit point is measured from `from`, and the child at the smallest distance wins; with no
	 * hits mHitObject stays null. Because hitV is reused for every test, it ends up holding the
	 * point of the last child hit in list order.
	 */
	public BGLObject rayHitChildrenInFront(BglVector from, BglVector ray,
			BglVector hitV, int intersecting) {
		mHitObject = null;
		double distance = Double.MAX_VALUE;
		for (BGLObject object : mChildrenList) {
			if (object.rayHitObject(from, ray, hitV, intersecting)) {
				BGLFloatVector hitPoint = new BGLFloatVector(hitV);
				BGLFloatVector toHit = new BGLFloatVector(from, hitPoint);
				double norm = toHit.getNorm();
				if (norm < distance) {
					distance = norm;
					mHitObject = object;
				}
			}
		}

		return mHitObject;
	}

	private BglVector mHitVector = new BglVector();
	private boolean isTouching = false;
	
	// A touch goes to the nearest hit child first, otherwise to this object itself
	@Override
	public boolean onTouchEvent(BGLCamera camera, MotionEvent event) {
		int x = (int) event.getX();
		int y = (int) event.getY();

		BglVector cameraSV = camera.getShootingVector(x, y);
		boolean touched;
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mHitObject = null;
			// An invisible object ignores the gesture, and because isTouching becomes false, the
			// MOVE and UP events that follow are ignored too.
			if(!isVisible()) {
				touched = false;
				isTouching = false;
				break;
			}
			
			BglVector position = camera.getCameraPosition();

			if (!mChildrenList.isEmpty()) {
				// rayHitChildrenInFront also stores the winning child in mHitObject, which routes
				// later MOVE and UP events to that child. The child's own result decides whether
				// this object keeps tracking the gesture.
				BGLObject obj = rayHitChildrenInFront(position, cameraSV,
						mHitVector, 1);
				if (obj != null) {
					touched = obj.onTouchEvent(camera, event);
					isTouching = touched;
					break;
				}
			}

			// Reached when no child was hit or there are no children, so the gesture is kept only
			// if the ray hits this object's own geometry.
			touched = rayHitObject(position, cameraSV, mHitVector, 1);
			isTouching = touched;
			break;
		case MotionEvent.ACTION_MOVE:
			if (isTouching && mHitObject != null) {
				mHitObject.onTouchEvent(camera, event);
			}
			touched = isTouching;
			break;
		case MotionEvent.ACTION_UP:
			if (isTouching) {
				position = camera.getCameraPosition();
				if (mHitObject != null) {
					mHitObject.onTouchEvent(camera, event);
				}
	
				// The child handles the UP first. The click then fires only if the UP ray still
				// hits this object itself, so lifting the finger off the object cancels the click
				// even after a successful DOWN.
				if (isClickable && mOnClickListener != null
						&& rayHitObject(position, cameraSV, mHitVector, 1)) {
					mOnClickListener.onClick(this);
				}
			}

			touched = isTouching;
			isTouching = false;
			mHitObject = null;
			
			break;
		// Other actions, such as ACTION_CANCEL, report the current state without resetting
		// isTouching or mHitObject.
		default:
			touched = isTouching;
			break;
		}

		return touched;
	}

	protected OnClickListener mOnClickListener = null;

	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}

	public BGLObject getHitChild() {
		return mHitObject;
	}

	public float getAlpha() {
		// Native alpha is fixed point and is converted to float here; setAlpha converts back with
		// EGL_FixedFromFloat.
		return MiniBgl.EGL_FloatFromFixed(getFixedAlpha());
	}
	
	protected int getFixedAlpha() {
		BglInt alpha = new BglInt();
		MiniBgl.bglGetObjectAlpha(this, alpha);
		
		return alpha.mValue;
	}

	@Override
	public void setAlpha(float fAlpha) {
		int alpha = MiniBgl.EGL_FixedFromFloat(fAlpha);
		MiniBgl.bglSetObjectAlpha(this, alpha);
	}
	
	protected void setFixedAlpha(int alpha) {
		MiniBgl.bglSetObjectAlpha(this, alpha);
	}
	
	/**
	 * Only direct children are changed. Deeper levels are reached only when a child overrides
	 * setFixedAlpha to forward the value, as BGLObjectGroup does.
	 */
	protected void setChildrenAlpha(int alpha) {
		for (int i = 0, size = mChildrenList.size(); i < size; i++) {
			mChildrenList.get(i).setFixedAlpha(alpha);
		}
	}
	
	public void setChildrenAlpha(float fAlpha) {
		int alpha = MiniBgl.EGL_FixedFromFloat(fAlpha);
		setChildrenAlpha(alpha);
	}

	private BglVector mPosition = new BglVector();

	/**
	 * Returns the shared mPosition, which the next getPosition or setPosition(BGLFloatVector) call
	 * overwrites, so callers must copy it to keep it.
	 */
	public BglVector getPosition(int coordinate) {
		MiniBgl.bglGetObjectPosition(this, mPosition, coordinate);
		return mPosition;
	}
	
	public BGLFloatVector getScreenPosition(BGLCamera camera) {
		BglVector pos = getPosition(1);
		BglVector scrPos = new BglVector();
		MiniBgl.bglTransformToScreenPosition(pos, camera, scrPos);
		return new BGLFloatVector(scrPos);
	}

	public void setPosition(BglVector pos, int coordinate) {
		MiniBgl.bglSetObjectPosition(this, pos, coordinate);
	}
	
	@Override
	public void setPosition(BGLFloatVector pos, int coordinate) {
		// Uses mPosition as the conversion buffer, so a vector previously returned by getPosition
		// changes as well.
		pos.convertToFixedFormat(mPosition);
		MiniBgl.bglSetObjectPosition(this, mPosition, coordinate);
	}

	public void rotate(BglVector rotation, int coordinate) {
		MiniBgl.bglRotateObject(this, rotation.getX(), rotation.getY(), rotation.getZ(), coordinate);
	}

	public void rotateQuat(BglVector axis, int deg, int coordinate) {
		MiniBgl.bglRotateObjectQuat(this, axis, deg, coordinate);
	}

	public void rotateQuat(BglVector axis, int deg) {
		MiniBgl.bglRotateObjectQuat(this, axis, deg, 1);
	}

	/**
	 * Scales relative to mInitialUCS rather than the current transform, so repeated calls do not
	 * compound: calling scale(2,2,2) twice leaves each diagonal entry at twice its initial value,
	 * computed as the fixed-point EGL_Mul product of the initial entry and the factor.
	 */
	public void scale(float sx, float sy, float sz) {
		mUCS.setAs(getInitialTransformMatrix());
		mUCS.m_X.setX(MiniBgl.EGL_Mul(mUCS.m_X.getX(),
				MiniBgl.EGL_FixedFromFloat(sx)));
		mUCS.m_Y.setY(MiniBgl.EGL_Mul(mUCS.m_Y.getY(),
				MiniBgl.EGL_FixedFromFloat(sy)));
		mUCS.m_Z.setZ(MiniBgl.EGL_Mul(mUCS.m_Z.getZ(),
				MiniBgl.EGL_FixedFromFloat(sz)));

		setTransformMatrix(mUCS);
	}

	/**
	 * After the native delete and clearing animations, only the world and listener references are
	 * dropped; children and cached materials are not touched here.
	 */
	public void delete() {
		MiniBgl.bglDeleteObject(this);
		clearAnimation();

		mWorld = null;
		
		mOnClickListener = null;
	}

	public int getCameraKeyFrame() {
		BglInt frame = new BglInt();
		MiniBgl.bglGetCameraKeyFrame(this, frame);

		return frame.mValue;
	}

	public BGLMaterial getMaterialByName(String materialName) {
		BGLMaterial material = mMaterialMap.get(materialName);
		if(material == null) {
			material = new BGLMaterial();
			int ret = MiniBgl.bglGetObjectMaterialByName(this, materialName, material);
			// A missing material throws. Names that fail are not cached, while found materials are
			// reused until onRelease releases them.
			if(ret != 0) {
				throw new BGLMaterial.BGLMaterialNotFoundError("material with name : " + materialName
						+ " does not exist!");
			}
			mMaterialMap.put(materialName, material);
		}

		return material;
	}

	public int getKeyFrameLength() {
		BglInt length = new BglInt();
		MiniBgl.bglGetObjectKeyFrameLength(this, length);

		return length.mValue;
	}

	public void getTransformMatrix(BglLocalWorld transformMatrix) {
		// Calling getInitialTransformMatrix first snapshots the untouched transform before any
		// write, because setTransformMatrix does the same before it changes the native transform.
		getInitialTransformMatrix();
		MiniBgl.bglGetObjectTransform(this, transformMatrix, 1);
	}

	public void setTransformMatrix(BglLocalWorld transformMatrix) {
		getInitialTransformMatrix();
		MiniBgl.bglSetObjectTransform(this, transformMatrix, 1);
	}

	public void getAABoundingBox(BGLAABoundingBox bbox) {
		// The native local box corners are converted in place with the initial transform, so the
		// result ignores transforms applied after the snapshot unless updateInitialTransformMatrix
		// was called. mBox is left holding the converted corners.
		MiniBgl.bglGetObjectBoundingBox(this, mBox);
		Log.d(TAG, "local bounding box = " + mBox);
		
		getInitialTransformMatrix();
		
		MiniBgl.GlobalBase(mBox.m_BB_Min, mInitialUCS, mBox.m_BB_Min);
		MiniBgl.GlobalBase(mBox.m_BB_Max, mInitialUCS, mBox.m_BB_Max);

		bbox.setBoundingPoint(mBox.m_BB_Min, mBox.m_BB_Max);
	}

	public BglLocalWorld getInitialTransformMatrix() {
		if (mInitialUCS == null) {
			mInitialUCS = new BglLocalWorld();
			MiniBgl.bglGetObjectTransform(this, mInitialUCS, 1);
		}

		return mInitialUCS;
	}

	/**
	 * Re-reads the current native transform into the existing snapshot, making it the new base for
	 * scale and getAABoundingBox.
	 */
	public void updateInitialTransformMatrix() {
		if (mInitialUCS == null) {
			getInitialTransformMatrix();
		} else {
			MiniBgl.bglGetObjectTransform(this, mInitialUCS, 1);
		}
	}

	public float getBoundingSphereRadius() {
		BglInt radius = new BglInt();
		MiniBgl.bglGetObjectSphere(this, radius);

		// The native radius is fixed point and is converted to float before it is returned.
		return MiniBgl.EGL_FloatFromFixed(radius.getValue());
	}

	public BglVector getPivot() {
		// The shared mPivot is refilled on every call and returned.
		MiniBgl.bglGetObjectGlobalPivot(this, mPivot);

		return mPivot;
	}

	public static class BGLObjectNotFoundError extends BGLError {
		private static final long serialVersionUID = -8230863944610630521L;

		public BGLObjectNotFoundError(String detailMessage) {
			super(detailMessage);
		}
	}

	public static class BGLObjectDuplicateError extends BGLError {
		private static final long serialVersionUID = -8420913686223409805L;

		public BGLObjectDuplicateError(String detailMessage) {
			super(detailMessage);
		}
	}

	private Object mTag = null;
	public void setTag(Object tag) {
		mTag = tag;
	}
	
	public Object getTag() {
		return mTag;
	}
	
	private int mId = 0;
	public void setId(int id) {
		mId = id;
	}
	
	public int getId() {
		return mId;
	}

	@Override
	public void control() {
		// Each object runs its own animation step before its children, depth first in list order.
		onAnimationControl();

		for (int i = 0, size = mChildrenList.size(); i < size; i++) {
			mChildrenList.get(i).control();
		}
	}

	public void release() {
		// Releases children depth first, before this object's own onRelease. The first child
		// failure is wrapped with both names and stops the remaining releases.
		if (!mChildrenList.isEmpty()) {
			for (BGLObject obj : mChildrenList) {
				try {
					obj.release();
				} catch (BGLError e) {
					throw new BGLError("unable to release sub-object : "
							+ obj.mName + ", of object : " + this.mName, e);
				}
			}
		}
		
		onRelease();
	}
	
	protected void onRelease() {
		for (Map.Entry<String, BGLMaterial> entry : mMaterialMap.entrySet()) {
			BGLMaterial material = entry.getValue();
			material.release();
		}
	}
	
	public BGLObject duplicate(int coordinate) {
		// The copy has the same runtime class and is constructed with toInit false, so nothing is
		// loaded, then the native duplicate fills it. It keeps mName and is not added to any child
		// list. Reflection failures return null, while a non-zero native result throws
		// BGLObjectDuplicateError to the caller.
		Class<? extends BGLObject> clazz = this.getClass();
		try {
			Constructor<? extends BGLObject> c = clazz.getConstructor(BGLWorld.class, String.class, Boolean.class);
			BGLObject o = c.newInstance(mWorld, mName, false);

			int ret = MiniBgl.bglDuplicateObject(this, o, coordinate);
			if(ret != 0) {
				throw new BGLObjectDuplicateError("unable to duplicate object : " + mName + " of handle : " 
						+ getHandle());
			}
			
			return o;
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
