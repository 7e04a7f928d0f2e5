package com.sylerex.opengles;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Stand-in for MiniBgl, the Java binding of the native 3D engine, which cannot be had here. It is
 * no renderer: drawing calls draw nothing. The fixed point helpers compute for real. Each handle
 * (world, object, named child, material, camera, image, texture) is unique and keeps the state
 * the app sets and reads back. The scene file is missing art, so every name loads, as placeholder
 * geometry: an object is a sphere of radius RADIUS around its position, a named child starts where
 * its parent is, a camera starts at (0, 0, 100) looking at the origin, an image is IMAGE_SIZE
 * pixels square (a bitmap's image has the bitmap's size) and a resource file is a mask of that
 * square with every pixel set. Picking
 * and screen projection go through the camera info and the size given to bglOrientationChange.
 * Calls may come from any thread and may pass null handles.
 */
public final class MiniBgl {
	private static final double	RADIUS		= 20;
	private static final int	IMAGE_SIZE	= 64;

	/**
	 * State of one handle; an unknown or null handle finds NONE, which is never visible.
	 */
	private static class Node {
		final Node				mParent;
		final HashMap<String, Node>	mChildren	= new HashMap<String, Node>();
		final BglLocalWorld		mUcs		= new BglLocalWorld();	// m_Base is the position.
		final BglCameraInfo		mInfo		= new BglCameraInfo();	// the pose when used as a camera
		int	mHandle;
		int	mFlags	= 1;
		int	mAlpha	= 65536;
		int	mFrame;
		int	mWidth	= IMAGE_SIZE;
		int	mHeight	= IMAGE_SIZE;

		Node(Node parent) {
			mParent = parent;
			if (parent != null) {
				mUcs.setAs(parent.mUcs);
			} else {
				mUcs.m_X.setX(65536);
				mUcs.m_Y.setY(65536);
				mUcs.m_Z.setZ(65536);
			}
			mInfo.m_From.setXYZ(0, 0, 100 << 16);
			mInfo.m_Right.setXYZ(65536, 0, 0);
			mInfo.m_Up.setXYZ(0, 65536, 0);
			mInfo.m_Fov = 45 << 16;
			mInfo.m_Near_Clip = 1 << 16;
			mInfo.m_Far_Clip = 1000 << 16;
		}
	}

	private static final Node					NONE			= new Node(null);
	private static final HashMap<Integer, Node>	sNodes			= new HashMap<Integer, Node>();
	private static int							sNextHandle		= 1;
	private static int							sScreenWidth	= 1;
	private static int							sScreenHeight	= 1;

	static {
		NONE.mFlags = 0;
	}

	private MiniBgl() {
	}

	// ---------------------------------------------------------------
	// fixed point 16.16
	// ---------------------------------------------------------------

	public static int EGL_FixedFromFloat(float f) {
		return (int) (f * 65536);
	}

	public static float EGL_FloatFromFixed(int x) {
		return x / 65536f;
	}

	public static int EGL_Mul(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}

	public static int Vlen(BglVector v) {
		return (int) Math.sqrt((double) v.getX() * v.getX() + (double) v.getY() * v.getY()
				+ (double) v.getZ() * v.getZ());
	}

	public static void Vmm(BglVector a, BglVector b, BglVector out) {
		out.setXYZ(a.getX() - b.getX(), a.getY() - b.getY(), a.getZ() - b.getZ());
	}

	public static int Vdot(BglVector a, BglVector b) {
		return (int) (((long) a.getX() * b.getX() + (long) a.getY() * b.getY()
				+ (long) a.getZ() * b.getZ()) >> 16);
	}

	public static void Vcross(BglVector a, BglVector b, BglVector out) {
		out.setXYZ(EGL_Mul(a.getY(), b.getZ()) - EGL_Mul(a.getZ(), b.getY()),
				EGL_Mul(a.getZ(), b.getX()) - EGL_Mul(a.getX(), b.getZ()),
				EGL_Mul(a.getX(), b.getY()) - EGL_Mul(a.getY(), b.getX()));
	}

	public static int bglNormalize(BglVector v) {
		long len = Vlen(v);
		if (len != 0) {
			v.setXYZ((int) (v.getX() * 65536L / len), (int) (v.getY() * 65536L / len),
					(int) (v.getZ() * 65536L / len));
		}
		return 0;
	}

	/**
	 * out = base + x * X + y * Y + z * Z of the frame ucs; out may be local.
	 */
	public static void GlobalBase(BglVector local, BglLocalWorld ucs, BglVector out) {
		int x = local.getX(), y = local.getY(), z = local.getZ();
		out.setXYZ(ucs.m_Base.getX() + EGL_Mul(x, ucs.m_X.getX()) + EGL_Mul(y, ucs.m_Y.getX()) + EGL_Mul(z, ucs.m_Z.getX()),
				ucs.m_Base.getY() + EGL_Mul(x, ucs.m_X.getY()) + EGL_Mul(y, ucs.m_Y.getY()) + EGL_Mul(z, ucs.m_Z.getY()),
				ucs.m_Base.getZ() + EGL_Mul(x, ucs.m_X.getZ()) + EGL_Mul(y, ucs.m_Y.getZ()) + EGL_Mul(z, ucs.m_Z.getZ()));
	}

	// ---------------------------------------------------------------
	// handles
	// ---------------------------------------------------------------

	private static Node create(Node parent, BglHandle out) {
		Node n = new Node((parent == NONE) ? null : parent);
		n.mHandle = sNextHandle++;
		sNodes.put(n.mHandle, n);
		if (out != null) {
			out.mHandle = n.mHandle;
		}
		return n;
	}

	private static Node find(BglHandle h) {
		Node n = (h == null) ? null : sNodes.get(h.mHandle);
		return (n == null) ? NONE : n;
	}

	private static int ok(Node n) {
		return (n == NONE) ? -1 : 0;
	}

	/**
	 * The child of parent under that key; the same one each time.
	 */
	private static int child(BglHandle parent, String key, BglHandle out) {
		Node p = find(parent);
		if (p == NONE) {
			return -1;
		}
		Node c = p.mChildren.get(key.toLowerCase());
		if (c == null) {
			c = create(p, null);
			p.mChildren.put(key.toLowerCase(), c);
		}
		out.mHandle = c.mHandle;
		return 0;
	}

	/**
	 * Deletes the handle and all that was made in or under it.
	 */
	private static synchronized int delete(BglHandle h) {
		Node n = find(h);
		if (n.mParent != null) {
			n.mParent.mChildren.values().remove(n);
		}
		for (Iterator<Node> it = sNodes.values().iterator(); it.hasNext();) {
			for (Node p = it.next(); p != null; p = p.mParent) {
				if (p == n) {
					it.remove();
					break;
				}
			}
		}
		return ok(n);
	}

	// ---------------------------------------------------------------
	// resources, worlds, rendering
	// ---------------------------------------------------------------

	public static synchronized int bglSelectResourceFile(String path) {
		return 0;
	}

	public static synchronized int bglLoadResourceFile(String name, byte[] buffer, BglInt size) {
		// A mask: little-endian ints width, height and the bits, one word more than they fill.
		int words = 2 + IMAGE_SIZE * IMAGE_SIZE / 32 + 1;
		size.mValue = words * 4;
		if (buffer != null) {
			for (int i = 0; i < words; i++) {
				int word = (i < 2) ? IMAGE_SIZE : -1;
				for (int j = 0; j < 4; j++) {
					buffer[i * 4 + j] = (byte) (word >> (j * 8));
				}
			}
		}
		return 0;
	}

	public static synchronized int bglNewWorld(int visible, BglHandle world) {
		create(null, world).mFlags = visible;
		return 0;
	}

	public static synchronized int bglDeleteWorld(BglHandle world) {
		return delete(world);
	}

	public static synchronized int bglRenderWorld(BglHandle camera, BglHandle world) {
		return 0;
	}

	public static synchronized int bglSetWorldAmbientLight(BglHandle world, BglAmbientLight light) {
		return 0;
	}

	public static synchronized int bglHint(int hint, int value) {
		return 0;
	}

	public static synchronized int bglOrientationChange(int width, int height) {
		sScreenWidth = width;
		sScreenHeight = height;
		return 0;
	}

	public static synchronized int bglClearRenderBuffer(int r, int g, int b, int a) {
		return 0;
	}

	public static synchronized int bglDrawLine(BglVector p0, BglColorRGBAx c0, BglVector p1, BglColorRGBAx c1) {
		return 0;
	}

	// ---------------------------------------------------------------
	// objects and materials
	// ---------------------------------------------------------------

	public static synchronized int bglLoadObject(String name, BglHandle world, BglHandle object) {
		create(find(world), object);
		return 0;
	}

	public static synchronized int bglGetObjectByName(BglHandle parent, String name, BglHandle object) {
		return child(parent, name, object);
	}

	public static synchronized int bglDeleteObject(BglHandle object) {
		return delete(object);
	}

	public static synchronized int bglDuplicateObject(BglHandle src, BglHandle dst, int coordinate) {
		Node s = find(src);
		Node d = create(s.mParent, dst);
		d.mUcs.setAs(s.mUcs);
		d.mFlags = s.mFlags;
		d.mAlpha = s.mAlpha;
		d.mFrame = s.mFrame;
		return ok(s);
	}

	public static synchronized int bglSetObjectVisibility(BglHandle object, int flags) {
		Node n = find(object);
		n.mFlags = flags;
		return ok(n);
	}

	public static synchronized int bglGetObjectVisibility(BglHandle object, BglInt flags) {
		flags.mValue = find(object).mFlags;
		return ok(find(object));
	}

	public static synchronized int bglSetObjectKeyFrame(BglHandle object, int frame) {
		Node n = find(object);
		n.mFrame = frame;
		return ok(n);
	}

	public static synchronized int bglGetObjectKeyFrame(BglHandle object, BglInt frame) {
		frame.mValue = find(object).mFrame;
		return ok(find(object));
	}

	public static synchronized int bglBackObjectKeyFrame(BglHandle object) {
		return bglSetObjectKeyFrame(object, find(object).mFrame - 1);
	}

	public static synchronized int bglNextObjectKeyFrame(BglHandle object) {
		return bglSetObjectKeyFrame(object, find(object).mFrame + 1);
	}

	/**
	 * The placeholder geometry has no key frame track.
	 */
	public static synchronized int bglGetObjectKeyFrameLength(BglHandle object, BglInt length) {
		length.mValue = 0;
		return ok(find(object));
	}

	public static synchronized int bglGetCameraKeyFrame(BglHandle handle, BglInt frame) {
		return bglGetObjectKeyFrame(handle, frame);
	}

	public static synchronized int bglGetObjectBoundingBox(BglHandle object, BglBoundBox box) {
		int r = (int) (RADIUS * 65536);
		box.m_BB_Min.setXYZ(-r, -r, -r);
		box.m_BB_Max.setXYZ(r, r, r);
		return ok(find(object));
	}

	public static synchronized int bglGetObjectSphere(BglHandle object, BglInt radius) {
		radius.mValue = (int) (RADIUS * 65536);
		return ok(find(object));
	}

	public static synchronized int bglSetObjectAlpha(BglHandle object, int alpha) {
		Node n = find(object);
		n.mAlpha = alpha;
		return ok(n);
	}

	public static synchronized int bglGetObjectAlpha(BglHandle object, BglInt alpha) {
		alpha.mValue = find(object).mAlpha;
		return ok(find(object));
	}

	public static synchronized int bglSetObjectPosition(BglHandle object, BglVector pos, int coordinate) {
		Node n = find(object);
		n.mUcs.m_Base.setAs(pos);
		return ok(n);
	}

	public static synchronized int bglGetObjectPosition(BglHandle object, BglVector pos, int coordinate) {
		pos.setAs(find(object).mUcs.m_Base);
		return ok(find(object));
	}

	public static synchronized int bglGetObjectGlobalPivot(BglHandle object, BglVector pivot) {
		return bglGetObjectPosition(object, pivot, 1);
	}

	public static synchronized int bglSetObjectTransform(BglHandle object, BglLocalWorld ucs, int coordinate) {
		Node n = find(object);
		n.mUcs.setAs(ucs);
		return ok(n);
	}

	public static synchronized int bglGetObjectTransform(BglHandle object, BglLocalWorld ucs, int coordinate) {
		ucs.setAs(find(object).mUcs);
		return ok(find(object));
	}

	/**
	 * Spheres look the same turned any way, so a rotation changes nothing.
	 */
	public static synchronized int bglRotateObject(BglHandle object, int rx, int ry, int rz, int coordinate) {
		return ok(find(object));
	}

	public static synchronized int bglRotateObjectQuat(BglHandle object, BglVector axis, int degree, int coordinate) {
		return ok(find(object));
	}

	/**
	 * Returns 0 with the nearest point where the ray meets the sphere of a visible object, else 1.
	 */
	public static synchronized int bglRayHitObject(BglVector from, BglVector ray, BglHandle object,
			BglVector hit, int intersecting) {
		Node n = find(object);
		for (Node p = n; p != null; p = p.mParent) {
			if ((p.mFlags & 1) == 0) {
				return 1;
			}
		}
		double[] o = doubles(from), dir = unit(doubles(ray)), c = add(doubles(n.mUcs.m_Base), -1, o);
		double t = dot(c, dir), h = RADIUS * RADIUS - dot(c, c) + t * t;
		if (h < 0 || t + Math.sqrt(h) < 0) {
			return 1;
		}
		put(hit, add(o, (t - Math.sqrt(h) >= 0) ? t - Math.sqrt(h) : t + Math.sqrt(h), dir));
		return 0;
	}

	public static synchronized int bglGetObjectMaterialByName(BglHandle object, String name, BglHandle material) {
		return child(object, "material " + name, material);
	}

	public static synchronized int bglBindMaterialTexture(BglHandle material, BglHandle texture) {
		return ok(find(material));
	}

	public static synchronized int bglSetMaterialColor(BglHandle material, BglColorRGBA color) {
		return ok(find(material));
	}

	// ---------------------------------------------------------------
	// cameras
	// ---------------------------------------------------------------

	public static synchronized int bglNewCamera(BglCamera src, BglHandle camera) {
		create(null, camera);
		return 0;
	}

	public static synchronized int bglGetCameraByName(String name, BglHandle camera) {
		return bglNewCamera(null, camera);
	}

	public static synchronized int bglDeleteCamera(BglHandle camera) {
		return delete(camera);
	}

	public static synchronized int bglSetDefaultCam(BglHandle camera) {
		return ok(find(camera));
	}

	private static void copy(BglCameraInfo src, BglCameraInfo dst) {
		dst.m_From.setAs(src.m_From);
		dst.m_At.setAs(src.m_At);
		dst.m_Right.setAs(src.m_Right);
		dst.m_Up.setAs(src.m_Up);
		dst.m_Center.setAs(src.m_Center);
		dst.m_Fov = src.m_Fov;
		dst.m_Near_Clip = src.m_Near_Clip;
		dst.m_Far_Clip = src.m_Far_Clip;
	}

	public static synchronized int bglGetCameraInfo(BglHandle camera, BglCameraInfo info) {
		copy(find(camera).mInfo, info);
		return ok(find(camera));
	}

	public static synchronized int bglSetCameraInfo(BglHandle camera, BglCameraInfo info) {
		copy(info, find(camera).mInfo);
		return ok(find(camera));
	}

	public static synchronized int bglGetCameraPos(BglHandle camera, BglVector pos) {
		pos.setAs(find(camera).mInfo.m_From);
		return ok(find(camera));
	}

	public static synchronized int bglSetCameraPos(BglHandle camera, BglVector pos) {
		find(camera).mInfo.m_From.setAs(pos);
		return ok(find(camera));
	}

	public static synchronized int bglSetCameraAt(BglHandle camera, BglVector at) {
		find(camera).mInfo.m_At.setAs(at);
		return ok(find(camera));
	}

	/**
	 * The placeholder camera has no path: a key frame is kept and the pose stays.
	 */
	public static synchronized int bglSetCameraKeyFrame(BglHandle camera, int frame) {
		return bglSetObjectKeyFrame(camera, frame);
	}

	public static synchronized int bglNextCameraKeyFrame(BglHandle camera) {
		return bglNextObjectKeyFrame(camera);
	}

	/**
	 * The eye, the unit forward, right and up vectors, and the half width and height of the view at
	 * distance 1.
	 */
	private static double[][] view(BglCameraInfo i) {
		double t = Math.tan(Math.toRadians(i.m_Fov / 65536.0) / 2);
		double[] from = doubles(i.m_From);
		return new double[][] { from, unit(add(doubles(i.m_At), -1, from)), unit(doubles(i.m_Right)), unit(doubles(i.m_Up)),
				{ t * sScreenWidth / sScreenHeight, t } };
	}

	/**
	 * The unit direction of the ray from the eye through the screen pixel (x, y), y downwards.
	 */
	public static synchronized int bglGetShootingVector(BglHandle camera, int x, int y, BglVector out) {
		double[][] v = view(find(camera).mInfo);
		double sx = (2.0 * x / sScreenWidth - 1) * v[4][0], sy = (1 - 2.0 * y / sScreenHeight) * v[4][1];
		put(out, unit(add(add(v[1], sx, v[2]), sy, v[3])));
		return ok(find(camera));
	}

	/**
	 * The screen pixel of a world point, and its depth along the view.
	 */
	public static synchronized int bglTransformToScreenPosition(BglVector pos, BglHandle camera, BglVector out) {
		double[][] v = view(find(camera).mInfo);
		double[] p = add(doubles(pos), -1, v[0]);
		double z = dot(p, v[1]);
		put(out, new double[] { (1 + dot(p, v[2]) / (z * v[4][0])) * sScreenWidth / 2,
				(1 - dot(p, v[3]) / (z * v[4][1])) * sScreenHeight / 2, z });
		return ok(find(camera));
	}

	// ---------------------------------------------------------------
	// images and textures
	// ---------------------------------------------------------------

	public static synchronized int bglNewImage(String name, BglHandle image) {
		create(null, image);
		return 0;
	}

	public static synchronized int bglNewImageEx(String name, int frameCount, BglHandle image) {
		create(null, image);
		return 0;
	}

	public static synchronized int bglNewImageFromBitmap(Bitmap bitmap, int flag, BglHandle image) {
		Node n = create(null, image);
		n.mWidth = bitmap.getWidth();
		n.mHeight = bitmap.getHeight();
		return 0;
	}

	public static synchronized int bglDeleteImage(BglHandle image) {
		return delete(image);
	}

	public static synchronized int bglGetImageInfo(BglHandle image, BglImageInfo info) {
		info.m_width = find(image).mWidth;
		info.m_height = find(image).mHeight;
		return ok(find(image));
	}

	public static synchronized int bglDrawImage(BglHandle image, int x, int y, int scaleX, int scaleY, int alpha) {
		return ok(find(image));
	}

	public static synchronized int bglSetImageFrame(BglHandle image, int frame) {
		return bglSetObjectKeyFrame(image, frame);
	}

	public static synchronized int bglLoadTexture(String name, BglHandle texture) {
		return bglNewImage(name, texture);
	}

	public static synchronized int bglLoadTextureFromBitmap(Bitmap bitmap, BglHandle texture) {
		return bglNewImageFromBitmap(bitmap, 1, texture);
	}

	public static synchronized int bglUnloadTexture(BglHandle texture) {
		return delete(texture);
	}

	public static synchronized int bglGetTextureInfo(BglHandle texture, BglInt width, BglInt height, BglInt ref) {
		width.mValue = find(texture).mWidth;
		height.mValue = find(texture).mHeight;
		return ok(find(texture));
	}

	// ---------------------------------------------------------------
	// vectors in doubles, for picking
	// ---------------------------------------------------------------

	private static double[] doubles(BglVector v) {
		return new double[] { v.getX() / 65536.0, v.getY() / 65536.0, v.getZ() / 65536.0 };
	}

	private static void put(BglVector out, double[] v) {
		out.setXYZ((int) (v[0] * 65536), (int) (v[1] * 65536), (int) (v[2] * 65536));
	}

	/**
	 * a + s * b
	 */
	private static double[] add(double[] a, double s, double[] b) {
		return new double[] { a[0] + s * b[0], a[1] + s * b[1], a[2] + s * b[2] };
	}

	private static double dot(double[] a, double[] b) {
		return a[0] * b[0] + a[1] * b[1] + a[2] * b[2];
	}

	private static double[] unit(double[] a) {
		double len = Math.sqrt(dot(a, a));
		return (len == 0) ? a : add(new double[3], 1 / len, a);
	}
}
