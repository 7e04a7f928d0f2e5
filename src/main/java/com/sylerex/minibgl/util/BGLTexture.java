package com.sylerex.minibgl.util;

import android.graphics.Bitmap;

import com.sylerex.opengles.BglInt;
import com.sylerex.opengles.MiniBgl;
import com.sylerex.util.BgluImage;
import com.sylerex.util.BgluImageBuffer;

import java.util.Hashtable;

/**
 * <p>Texture handle object ID for textures loaded into OpenGL.This class also loads and maintains texture
 * images loaded from files.</p>
 */
public class BGLTexture extends BGLHandle{
	private static final String TAG = "BGLTexture";
	
	/**
	 * Shared reference counts keyed by texture; hashCode is the handle, so the count exists only
	 * after a load succeeds and the handle is set.
	 */
	private static Hashtable<BGLTexture, Integer> sRefCounts;
	
	protected String	mImageName;
	private boolean		isUnload;
	
	static {
		sRefCounts = new Hashtable<BGLTexture, Integer>();
	}
	
	/**
	 * Creates an untracked texture: it has no count, so unloadTexture returns false for it.
	 */
	BGLTexture() {
		mImageName	= null;
		isUnload	= false;
	}
	
	/**
	 * <p>Create a texture from a loaded Bitmap.<p>
	 * @param 	bitmap A loaded Bitmap.
	 * @throws 	BGLTextureLoadError if
	 * 			a. The bitmap cannot be load into internal
	 * 			b. The bitmap is already recycled
	 */
	public BGLTexture(Bitmap bitmap) {
		mImageName	= null;
		isUnload	= false;
		// A null bitmap gives an untracked texture with no exception.
		if(bitmap != null) {
			int ret = MiniBgl.bglLoadTextureFromBitmap(bitmap, this);
			if (ret != 0) {
				throw new BGLTextureLoadError("could not load texture from bitmap!");
			} else if (bitmap.isRecycled()) {
				throw new BGLTextureLoadError("could not load texture from recycled bitmap!");
			}
			// A new texture starts at count 0; callers must retain before the first release.
			initCount();
		}
	}
	
	/**
	 * <p>Create a texture from an image buffer.<p>
	 * @param 	buffer A BgluImageBuffer that contains a loaded image.
	 * @throws 	BGLTextureLoadError if the image buffer cannot be load into internal
	 */
	public BGLTexture(BgluImageBuffer buffer) {
		mImageName = null;
		isUnload = false;
		// A null buffer gives an untracked texture with no exception.
		if(buffer != null) {
			int ret = BgluImage.bgluLoadTextureFromImageBuffer(this, buffer);
			if (ret != 0) {
				throw new BGLTextureLoadError("could not load texture from image buffer!");
			}
			initCount();
		}
	}
	
	/**
	 * <p>Create a texture from an image file.<p>
	 * @param 	imageName The path to the image file.
	 * @throws 	BGLTextureLoadError if the image cannot be loaded into internal. (cannot be created).
	 */
	public BGLTexture(String imageName) {
		mImageName	= imageName;
		isUnload	= false;
		// A null name gives an untracked texture.
		if(imageName != null) {
			int ret = MiniBgl.bglLoadTexture(imageName, this);
			// 0 means no error
			if (ret != 0) {
				throw new BGLTextureLoadError("could not load texture from image : " + imageName);
			}
			initCount();
		}
	}
	
	/**
	 * <p>Get the image file name.</p>
	 * @return Image file name.
	 */
	public String getName() {
		return mImageName;
	}
	
	/**
	 * @deprecated This function is now deprecated since the immediate unloading of texture resources may
	 * affect 3D objects and Worlds that are referencing this texture.<p>
	 * Unload the internally stored texture.
	 * After a texture is unloaded, all attempt to use this texture is not guaranteed.</p>
	 * @return true if the texture is unloaded, false if the texture has already been unloaded
	 * 			or this texture is not tracked.
	 * @throws 	BGLTextureUnloadError if unable to unload the texture
	 * @throws 	BGLTextureAlreadyUnloadError if the texture was already unloaded
	 */
	@Deprecated
	public boolean unloadTexture() {
		// The entry is removed first, so a second call finds no count and returns false instead of
		// throwing.
		Integer count = sRefCounts.remove(this);
		if(count != null) {
			// A negative count still holds the entry removed, but the texture is not unloaded and
			// false is returned.
			if(count >= 0) {
				if(isUnload) {
					throw new BGLTextureAlreadyUnloadError("texture unload second time, handle : " + this.getHandle());
				}
				int ret = MiniBgl.bglUnloadTexture(this);
				if(ret != 0) {
					throw new BGLTextureUnloadError("unable to unload texture of handle : " + this.getHandle());
				}
				// Reached only when ret is 0, so this always sets isUnload to true.
				isUnload = (ret == 0); // 0 means no error
				return true;
			}
		}
		return false;
	}
	
	/**
	 * <p>Retrieve the width and height properties of a texture.</p>
	 * @param w The width of the texture in pixels.
	 * @param h The height of the texture in pixels.
	 * @param ref Receives the texture's reference value.
	 */
	public void getTextureInfo( BglInt w, BglInt h, BglInt ref ) {
		MiniBgl.bglGetTextureInfo(this, w, h, ref);
	}

	@Override
	public int hashCode() {
		return this.getHandle();
	}
	
	void retain() {
		incrementCount();
	}
	
	void release() {
		// Unloads when the count drops from 1 to 0; untracked textures return -1 and are never
		// unloaded here.
		if(decrementCount() == 0){
			unloadTexture();
		}
	}
	
	int getRefCount() {
		Integer count = sRefCounts.get(this);
		// -1 means the texture is not tracked or was already unloaded.
		return (count != null)? count : -1;
	}
	
	private final void initCount() {
		// Does not reset an existing count for a handle already present.
		if(!sRefCounts.containsKey(this)) {
			sRefCounts.put(this, 0);
		}
	}
	
	private final int incrementCount() {
		// Returns -1 without creating an entry when the texture is not tracked.
		int count = -1;
		if(sRefCounts.containsKey(this)) {
			count = sRefCounts.get(this);
			++count;
			sRefCounts.put(this, count);
		}
		return count;
	}
	
	private final int decrementCount() {
		int count = -1;
		if(sRefCounts.containsKey(this)) {
			count = sRefCounts.get(this);
			--count;
			sRefCounts.put(this, count);
		}
		return count;
	}
	
	/**
	 * <p>Indicates that texture was unloaded
	 * Should not unload again before it recreated.</p>
	 */
	public static class BGLTextureAlreadyUnloadError extends BGLError {
		private static final long serialVersionUID = -8045988365834134964L;
		public BGLTextureAlreadyUnloadError(String detailMessage) {
			super(detailMessage);
		}
	}
	/**
	 * <p>Indicates that texture cannot be loaded.</p>
	 */	
	public static class BGLTextureLoadError extends BGLError {
		private static final long serialVersionUID = 3952348029703756291L;
		public BGLTextureLoadError(String detailMessage) {
			super(detailMessage);
		}
	}
	/**
	 * <p>Indicates that texture cannot be unloaded</p>
	 */
	public static class BGLTextureUnloadError extends BGLError {
		private static final long serialVersionUID = 4318599938594417608L;
		public BGLTextureUnloadError(String detailMessage) {
			super(detailMessage);
		}
	}
}
